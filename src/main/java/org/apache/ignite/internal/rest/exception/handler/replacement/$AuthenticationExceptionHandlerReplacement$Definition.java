package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.context.conditions.MatchesPresenceOfClassesCondition;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.security.authentication.AuthenticationException;
import io.micronaut.security.authentication.AuthenticationExceptionHandler;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.ignite.internal.rest.api.Problem;

/**
 * The bean definition instance in order to generate {@link org.apache.ignite.internal.rest.exception.handler.replacement.AuthenticationExceptionHandlerReplacement}.
 *
 * @see io.micronaut.context.AbstractInitializableBeanDefinition
 */
@Generated(
    service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $AuthenticationExceptionHandlerReplacement$Definition extends AbstractInitializableBeanDefinitionAndReference {

  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
      Map.of(
      "io.micronaut.context.annotation.Replaces", Map.of("bean", loadAuthenticationExceptionHandlerClass(), "value", loadAuthenticationExceptionHandlerClass()),
      "io.micronaut.context.annotation.Requirements", Map.of("value",new AnnotationValue[] {  new AnnotationValue<>(
      "io.micronaut.context.annotation.Requires",
      Map.of("classes", new AnnotationClassValue[] {  loadAuthenticationExceptionClass(), loadExceptionHandlerClass() }),
      AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }),
      "jakarta.inject.Singleton", Map.of()),
      Map.of("jakarta.inject.Scope", Map.of()),
      Map.of("jakarta.inject.Scope", Map.of()),
      Map.of(
      "io.micronaut.context.annotation.Replaces", Map.of("bean", loadAuthenticationExceptionHandlerClass(), "value", loadAuthenticationExceptionHandlerClass()),
      "io.micronaut.context.annotation.Requirements", Map.of("value",new AnnotationValue[] {  new AnnotationValue<>(
      "io.micronaut.context.annotation.Requires",
      Map.of("classes", new AnnotationClassValue[] {  loadAuthenticationExceptionClass(), loadExceptionHandlerClass() }),
      AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }),
      "jakarta.inject.Singleton", Map.of()),
      Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")),
      false,
      false
  );

  private static final Throwable $FAILURE;

  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

  private static Map $TYPE_ARGUMENTS;

  private static $AuthenticationExceptionHandlerReplacement$Definition$Exec $EXEC;

  private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"),false,false,true,false,false,false,false,false);

  private static final Condition[] $PRE_CONDITIONS = new Condition[] {  new MatchesPresenceOfClassesCondition(new AnnotationClassValue[] {  loadAuthenticationExceptionClass(), loadExceptionHandlerClass() }) };

  private static final Condition[] $POST_CONDITIONS = new Condition[] {  };

  static {
    Throwable failure;
    AbstractInitializableBeanDefinition.MethodOrFieldReference constructor = null;
    try {
      constructor = new AbstractInitializableBeanDefinition.MethodReference(AuthenticationExceptionHandlerReplacement.class, "<init>", null, null
    );
      $TYPE_ARGUMENTS = Map.of("io.micronaut.http.server.exceptions.ExceptionHandler", new Argument[] {  Argument.of(AuthenticationException.class, "T"),
      Argument.of(HttpResponse.class,"R",(AnnotationMetadata) null,Argument.ofTypeVariable(Problem.class,"B",null,new Argument[0])) },  "org.apache.ignite.internal.rest.exception.handler.replacement.AuthenticationExceptionHandlerReplacement", new Argument[] {   });
      $EXEC = new $AuthenticationExceptionHandlerReplacement$Definition$Exec();
      failure = null;
    } catch (Throwable e) {
      // The failure is kept and reported by the definition instead of breaking class loading.
      $TYPE_ARGUMENTS = null;
      $EXEC = null;
      failure = e;
    }
    $CONSTRUCTOR = constructor;
    $FAILURE = failure;
  }

  @Override
  public BeanDefinition load() {
    return new $AuthenticationExceptionHandlerReplacement$Definition();
  }

  @Override
  public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
    return new AuthenticationExceptionHandlerReplacement();
  }

  protected $AuthenticationExceptionHandlerReplacement$Definition(Class beanType,
      AbstractInitializableBeanDefinition.MethodOrFieldReference constructorReference) {
    super(beanType, constructorReference, $ANNOTATION_METADATA, null, null, null, $EXEC, $TYPE_ARGUMENTS, $INFO, $PRE_CONDITIONS, $POST_CONDITIONS, $FAILURE);
  }

  public $AuthenticationExceptionHandlerReplacement$Definition() {
    this(AuthenticationExceptionHandlerReplacement.class, $CONSTRUCTOR);
  }

  private static final AnnotationClassValue loadAuthenticationExceptionHandlerClass() {
    try {
      return new AnnotationClassValue<>(AuthenticationExceptionHandler.class);
    } catch (Throwable e) {
      return new AnnotationClassValue<>("io.micronaut.security.authentication.AuthenticationExceptionHandler");
    }
  }
  private static final AnnotationClassValue loadAuthenticationExceptionClass() {
    try {
      return new AnnotationClassValue<>(AuthenticationException.class);
    } catch (Throwable e) {
      return new AnnotationClassValue<>("io.micronaut.security.authentication.AuthenticationException");
    }
  }
  private static final AnnotationClassValue loadExceptionHandlerClass() {
    try {
      return new AnnotationClassValue<>(ExceptionHandler.class);
    } catch (Throwable e) {
      return new AnnotationClassValue<>("io.micronaut.http.server.exceptions.ExceptionHandler");
    }
  }
}
