package org.apache.ignite.internal.rest.exception.handler;

import io.micronaut.context.AbstractExecutableMethodsDefinition;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.reflect.ReflectionUtils;
import io.micronaut.core.type.Argument;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.inject.annotation.AnnotationMetadataHierarchy;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.ignite.internal.rest.api.Problem;

@Generated
class $JavaExceptionHandler$Definition$Exec extends AbstractExecutableMethodsDefinition {
  private static final AbstractExecutableMethodsDefinition.MethodReference metadataHandle() {
    return new MethodReference(JavaExceptionHandler.class, new AnnotationMetadataHierarchy(new AnnotationMetadata[]{$JavaExceptionHandler$Definition.$ANNOTATION_METADATA, new DefaultAnnotationMetadata(Map.of(), Map.of(), Map.of(), Map.of("io.micronaut.context.annotation.Executable", Map.of()), Map.of(), false, false)}), "handle", Argument.of(HttpResponse.class, "io.micronaut.http.HttpResponse", null, new Argument[]{ Argument.ofTypeVariable(Problem.class, "B", null, new Argument[0])}), 
    new Argument[]{ Argument.of(HttpRequest.class, "request", null, new Argument[]{ Argument.ofTypeVariable(Object.class, "B")}), 
    Argument.of(Throwable.class, "exception")}, 
    false, false);
  }

  public $JavaExceptionHandler$Definition$Exec() {
    super(new MethodReference[]{metadataHandle()});
  }

  @Override
  protected Object dispatch(int index, Object bean, Object[] args) {
    switch (index) {
      case 0:
      return ((JavaExceptionHandler)bean).handle((HttpRequest)args[0], (Throwable)args[1]);

      default:
      throw unknownDispatchAtIndexException(index);
    }
  }

  @Override
  protected Method getTargetMethodByIndex(int index) {
    switch (index) {
      case 0:
      return ReflectionUtils.getRequiredMethod(JavaExceptionHandler.class, "handle", HttpRequest.class, Throwable.class);

      default:
      throw unknownDispatchAtIndexException(index);
    }
  }
}
