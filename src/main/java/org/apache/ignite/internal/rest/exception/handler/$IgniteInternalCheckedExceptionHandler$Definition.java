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

import org.apache.ignite.internal.lang.IgniteInternalCheckedException;
import org.apache.ignite.internal.rest.api.Problem;

@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $IgniteInternalCheckedExceptionHandler$Definition extends AbstractInitializableBeanDefinitionAndReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("classes", new AnnotationClassValue[]{igniteInternalCheckedExceptionClassValue(),exceptionHandlerClassValue()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "jakarta.inject.Singleton", Map.of()), Map.of("jakarta.inject.Scope", Map.of()), Map.of("jakarta.inject.Scope", Map.of()), Map.of("io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("classes", new AnnotationClassValue[]{igniteInternalCheckedExceptionClassValue(),exceptionHandlerClassValue()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "jakarta.inject.Singleton", Map.of()), Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")), false, false);

  private static Throwable $FAILURE;

  private static AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

  private static Map $TYPE_ARGUMENTS;

  private static $IgniteInternalCheckedExceptionHandler$Definition$Exec $EXEC;

  private static final PrecalculatedInfo $INFO = new PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"), false, false, true, false, false, false, false, false);

  private static final Condition[] $PRE_CONDITIONS;

  private static final Condition[] $POST_CONDITIONS;
    static {
      try {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(IgniteInternalCheckedExceptionHandler.class, "<init>", null, null);
       $TYPE_ARGUMENTS = Map.of("io.micronaut.http.server.exceptions.ExceptionHandler", new Argument[]{ Argument.of(IgniteInternalCheckedException.class, "T"),  Argument.of(HttpResponse.class, "R", null, new Argument[]{ Argument.ofTypeVariable(Problem.class, "B", null, new Argument[0])})}, "org.apache.ignite.internal.rest.exception.handler.IgniteInternalCheckedExceptionHandler",  new Argument[0]);
       $EXEC = new $IgniteInternalCheckedExceptionHandler$Definition$Exec();
    
      } catch(Throwable e) {
        $FAILURE = e;
        $TYPE_ARGUMENTS = null;
       $EXEC = null;
      }

      $PRE_CONDITIONS = new Condition[]{new MatchesPresenceOfClassesCondition(new AnnotationClassValue[]{igniteInternalCheckedExceptionClassValue(),exceptionHandlerClassValue()})};

      $POST_CONDITIONS = new Condition[0];
    
  }
  
  @Override
  public BeanDefinition load() {
  return new $IgniteInternalCheckedExceptionHandler$Definition();
}

@Override
   public Object instantiate(BeanResolutionContext resolutionContext,
                          BeanContext context) {
    return new IgniteInternalCheckedExceptionHandler();
  }

  
  

  protected $IgniteInternalCheckedExceptionHandler$Definition(Class beanType,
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

  
  public $IgniteInternalCheckedExceptionHandler$Definition() {
  this(IgniteInternalCheckedExceptionHandler.class, $CONSTRUCTOR);
}

  private static final AnnotationClassValue igniteInternalCheckedExceptionClassValue() {
            try {
                return new AnnotationClassValue<>(IgniteInternalCheckedException.class);
              } catch (Throwable e) {
                return new AnnotationClassValue<>("org.apache.ignite.internal.lang.IgniteInternalCheckedException");
              }
  }private static final AnnotationClassValue exceptionHandlerClassValue() {
            try {
                return new AnnotationClassValue<>(ExceptionHandler.class);
              } catch (Throwable e) {
                return new AnnotationClassValue<>("io.micronaut.http.server.exceptions.ExceptionHandler");
              }
  }
}
