package org.apache.ignite.internal.rest.exception.handler;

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

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.ignite.internal.lang.IgniteInternalException;
import org.apache.ignite.internal.rest.api.Problem;

@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $IgniteInternalExceptionHandler$Definition extends AbstractInitializableBeanDefinitionAndReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("classes", new AnnotationClassValue[]{igniteInternalExceptionClassValue(),exceptionHandlerClassValue()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "jakarta.inject.Singleton", Map.of()), Map.of("jakarta.inject.Scope", Map.of()), Map.of("jakarta.inject.Scope", Map.of()), Map.of("io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("classes", new AnnotationClassValue[]{igniteInternalExceptionClassValue(),exceptionHandlerClassValue()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "jakarta.inject.Singleton", Map.of()), Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")), false, false);

  private static Throwable $FAILURE;

  private static AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

  private static Map $TYPE_ARGUMENTS;

  private static $IgniteInternalExceptionHandler$Definition$Exec $EXEC;

  private static final PrecalculatedInfo $INFO = new PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"), false, false, true, false, false, false, false, false);

  private static final Condition[] $PRE_CONDITIONS;

  private static final Condition[] $POST_CONDITIONS;
    static {
      try {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(IgniteInternalExceptionHandler.class, "<init>", null, null);
       $TYPE_ARGUMENTS = Map.of("io.micronaut.http.server.exceptions.ExceptionHandler", new Argument[]{ Argument.of(IgniteInternalException.class, "T"),  Argument.of(HttpResponse.class, "R", null, new Argument[]{ Argument.ofTypeVariable(Problem.class, "B", null, new Argument[0])})}, "org.apache.ignite.internal.rest.exception.handler.IgniteInternalExceptionHandler",  new Argument[0]);
       $EXEC = new $IgniteInternalExceptionHandler$Definition$Exec();
    
      } catch(Throwable e) {
        $FAILURE = e;
        $TYPE_ARGUMENTS = null;
       $EXEC = null;
      }

      $PRE_CONDITIONS = new Condition[]{new MatchesPresenceOfClassesCondition(new AnnotationClassValue[]{igniteInternalExceptionClassValue(),exceptionHandlerClassValue()})};

      $POST_CONDITIONS = new Condition[0];
    
  }
  
  @Override
  public BeanDefinition load() {
  return new $IgniteInternalExceptionHandler$Definition();
}

@Override
   public Object instantiate(BeanResolutionContext resolutionContext,
                          BeanContext context) {
    return new IgniteInternalExceptionHandler();
  }

  
  

  protected $IgniteInternalExceptionHandler$Definition(Class beanType,
                                          AbstractInitializableBeanDefinition.MethodOrFieldReference constructorReference) {
    super(beanType,
      constructorReference,
      $ANNOTATION_METADATA,
      null,
      
    null,
    null,
      $EXEC,
      $TYPE_ARGUMENTS,
      $INFO,
      $PRE_CONDITIONS,
      $POST_CONDITIONS,
      $FAILURE);
  }

  
  public $IgniteInternalExceptionHandler$Definition() {
  this(IgniteInternalExceptionHandler.class, $CONSTRUCTOR);
}

  private static final AnnotationClassValue igniteInternalExceptionClassValue() {
            try {
                return new AnnotationClassValue<>(IgniteInternalException.class);
              } catch (Throwable e) {
                return new AnnotationClassValue<>("org.apache.ignite.internal.lang.IgniteInternalException");
              }
  }private static final AnnotationClassValue exceptionHandlerClassValue() {
            try {
                return new AnnotationClassValue<>(ExceptionHandler.class);
              } catch (Throwable e) {
                return new AnnotationClassValue<>("io.micronaut.http.server.exceptions.ExceptionHandler");
              }
  }
}
