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

import org.apache.ignite.internal.lang.IgniteInternalException;
import org.apache.ignite.internal.rest.api.Problem;

@Generated
class $IgniteInternalExceptionHandler$Definition$Exec extends AbstractExecutableMethodsDefinition {
  private static final AbstractExecutableMethodsDefinition.MethodReference metadataHandle() {
    return new MethodReference(IgniteInternalExceptionHandler.class, new AnnotationMetadataHierarchy(new AnnotationMetadata[]{$IgniteInternalExceptionHandler$Definition.$ANNOTATION_METADATA, new DefaultAnnotationMetadata(Map.of(), Map.of(), Map.of(), Map.of("io.micronaut.context.annotation.Executable", Map.of()), Map.of(), false, false)}), "handle", Argument.of(HttpResponse.class, "io.micronaut.http.HttpResponse", null, new Argument[]{ Argument.ofTypeVariable(Problem.class, "B", null, new Argument[0])}), 
    new Argument[]{ Argument.of(HttpRequest.class, "request", null, new Argument[]{ Argument.ofTypeVariable(Object.class, "B")}), 
    Argument.of(IgniteInternalException.class, "exception")}, 
    false, false);
  }

  public $IgniteInternalExceptionHandler$Definition$Exec() {
    super(new MethodReference[]{metadataHandle()});
  }

  @Override
  protected Object dispatch(int index, Object bean, Object[] args) {
    switch (index) {
      case 0:
      return ((IgniteInternalExceptionHandler)bean).handle((HttpRequest)args[0], (IgniteInternalException)args[1]);

      default:
      throw unknownDispatchAtIndexException(index);
    }
  }

  @Override
  protected Method getTargetMethodByIndex(int index) {
    switch (index) {
      case 0:
      return ReflectionUtils.getRequiredMethod(IgniteInternalExceptionHandler.class, "handle", HttpRequest.class, IgniteInternalException.class);

      default:
      throw unknownDispatchAtIndexException(index);
    }
  }
}
