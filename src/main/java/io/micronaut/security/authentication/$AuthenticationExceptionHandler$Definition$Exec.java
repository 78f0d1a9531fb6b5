package io.micronaut.security.authentication;

import io.micronaut.context.AbstractExecutableMethodsDefinition;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.reflect.ReflectionUtils;
import io.micronaut.core.type.Argument;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.MutableHttpResponse;
import io.micronaut.inject.annotation.AnnotationMetadataHierarchy;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.lang.reflect.Method;
import java.util.Map;

@Generated
class $AuthenticationExceptionHandler$Definition$Exec extends AbstractExecutableMethodsDefinition {
  private static final AbstractExecutableMethodsDefinition.MethodReference metadataHandle(
      ) {
    return new AbstractExecutableMethodsDefinition.MethodReference(
        // declaring type
        io.micronaut.security.authentication.AuthenticationExceptionHandler.class,
        // annotation metadata
        new AnnotationMetadataHierarchy(
        $AuthenticationExceptionHandler$Definition.$ANNOTATION_METADATA,
        new DefaultAnnotationMetadata(
            Map.of(),
            Map.of(),
            Map.of(),
            Map.of("io.micronaut.context.annotation.Executable", Map.of()),
            Map.of(),
           false,false)
        ),
      // method name
              "handle",
      // return type
              Argument.of(MutableHttpResponse.class, "io.micronaut.http.MutableHttpResponse",null,new Argument[] {Argument.ofTypeVariable(Object.class, "B")}),
      // arguments
              new Argument[] {Argument.of(HttpRequest.class, "request",null,new Argument[] {Argument.ofTypeVariable(Object.class, "B")}),Argument.of(AuthenticationException.class, "exception")},
      // is abstract
              false,
      // is suspended
              false
    );
  }

  public $AuthenticationExceptionHandler$Definition$Exec() {
    super(new AbstractExecutableMethodsDefinition.MethodReference[]{metadataHandle()});
  }

  @Override
  protected Object dispatch(int index, Object target, Object[] args) {
    switch (index) {
      case 0: return ((io.micronaut.security.authentication.AuthenticationExceptionHandler)target).handle(
        (HttpRequest)args[0],
        (AuthenticationException)args[1]
      );
      default: throw unknownDispatchAtIndexException(index);
    }
  }

  @Override
  protected Method getTargetMethodByIndex(int index) {
    switch (index) {
      case 0: return ReflectionUtils.getRequiredMethod(io.micronaut.security.authentication.AuthenticationExceptionHandler.class, "handle", HttpRequest.class, AuthenticationException.class);
      default: throw unknownDispatchAtIndexException(index);
    }
  }
}
