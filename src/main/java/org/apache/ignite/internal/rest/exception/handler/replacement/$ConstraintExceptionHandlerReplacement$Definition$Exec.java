package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.context.AbstractExecutableMethodsDefinition;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.reflect.ReflectionUtils;
import io.micronaut.core.type.Argument;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.inject.annotation.AnnotationMetadataHierarchy;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import jakarta.validation.ConstraintViolationException;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.ignite.internal.rest.api.Problem;

/**
 * Executable Method available for {@link io.micronaut.inject.ExecutableMethod} definitions of type {@link org.apache.ignite.internal.rest.exception.handler.replacement.ConstraintExceptionHandlerReplacement}.
 *
 * @see io.micronaut.context.AbstractExecutableMethodsDefinition
 */
@Generated
class $ConstraintExceptionHandlerReplacement$Definition$Exec extends AbstractExecutableMethodsDefinition {
  private static final AbstractExecutableMethodsDefinition.MethodReference $metadata$handle() {
    return  new AbstractExecutableMethodsDefinition.MethodReference(ConstraintExceptionHandlerReplacement.class,
        new AnnotationMetadataHierarchy(
            $ConstraintExceptionHandlerReplacement$Definition.$ANNOTATION_METADATA,
            new DefaultAnnotationMetadata(Map.of(),
                Map.of(),
                Map.of(),
                Map.of("io.micronaut.context.annotation.Executable",Map.of()),
                Map.of(),
                false,
                false)
        ),
        "handle",
        Argument.of(HttpResponse.class,"io.micronaut.http.HttpResponse",(AnnotationMetadata) null,Argument.ofTypeVariable(Problem.class,"B",null,new Argument[0])),
        new Argument[] {
        Argument.of(HttpRequest.class,"request",(AnnotationMetadata) null,Argument.ofTypeVariable(Object.class,"B")),
        Argument.of(ConstraintViolationException.class,"exception")
        },
        false,
        false
    );
  }


  public $ConstraintExceptionHandlerReplacement$Definition$Exec() {
    super(new AbstractExecutableMethodsDefinition.MethodReference[] { $metadata$handle() });
  }

  @Override
  protected Object dispatch(int methodIndex, Object object,
      Object[] arguments) {
    switch (methodIndex) {
      case 0:
        return ((ConstraintExceptionHandlerReplacement)object).handle((HttpRequest)arguments[0],(ConstraintViolationException)arguments[1]);
      default:
        throw unknownDispatchAtIndexException(methodIndex);
    }
  }

  @Override
  protected Method getTargetMethodByIndex(int methodIndex) {
    switch (methodIndex) {
      case 0:
        return ReflectionUtils.getRequiredMethod(ConstraintExceptionHandlerReplacement.class,"handle",HttpRequest.class,ConstraintViolationException.class);
      default:
        throw unknownDispatchAtIndexException(methodIndex);
    }
  }
}
