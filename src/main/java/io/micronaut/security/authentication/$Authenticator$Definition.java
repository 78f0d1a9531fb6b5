package io.micronaut.security.authentication;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.context.conditions.MatchesCustomCondition;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.security.authentication.provider.ReactiveAuthenticationProvider;
import io.micronaut.security.config.SecurityConfiguration;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The bean definition class for {@link Authenticator}.
 * @generated
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $Authenticator$Definition extends AbstractInitializableBeanDefinitionAndReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
      Map.of("io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[] {new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("condition", new AnnotationClassValue(new AuthenticatorCondition())), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "jakarta.inject.Singleton", Map.of()),
      Map.of("jakarta.inject.Scope", Map.of()),
      Map.of("jakarta.inject.Scope", Map.of()),
      Map.of("io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[] {new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("condition", new AnnotationClassValue(new AuthenticatorCondition())), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "jakarta.inject.Singleton", Map.of()),
      Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")),
     false,false);

  private static Throwable $FAILURE;

  private static AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

  private static Map $TYPE_ARGUMENTS;

  private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(
      Optional.of("jakarta.inject.Singleton"), false,false,true,false,false,false,false,false
    );

  private static final Condition[] $PRE_CONDITIONS;

  private static final Condition[] $POST_CONDITIONS;

  static {
    try {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(
          // declaring type
          io.micronaut.security.authentication.Authenticator.class, 
          // name
          "<init>", 
          // arguments
          new Argument[] {Argument.of(BeanContext.class, "beanContext"),Argument.of(List.class, "reactiveAuthenticationProviders",null,new Argument[] {Argument.of(ReactiveAuthenticationProvider.class, "E",null,new Argument[] {Argument.ofTypeVariable(Object.class, "T"),Argument.ofTypeVariable(Object.class, "I"),Argument.ofTypeVariable(Object.class, "S")})}),Argument.of(List.class, "authenticationProviders",null,new Argument[] {Argument.of(io.micronaut.security.authentication.provider.AuthenticationProvider.class, "E",null,new Argument[] {Argument.ofTypeVariable(Object.class, "T"),Argument.ofTypeVariable(Object.class, "I"),Argument.ofTypeVariable(Object.class, "S")})}),Argument.of(List.class, "deprecatedAuthenticationProviders",null,new Argument[] {Argument.of(AuthenticationProvider.class, "E",null,new Argument[] {Argument.ofTypeVariable(Object.class, "T")})}),Argument.of(SecurityConfiguration.class, "securityConfiguration")}, 
          // annotation metadata
          new DefaultAnnotationMetadata(Map.of("jakarta.inject.Inject", Map.of()), Map.of(), Map.of(), Map.of("jakarta.inject.Inject", Map.of()), Map.of(), false, false)
      );
      $TYPE_ARGUMENTS = Map.of("io.micronaut.security.authentication.Authenticator", new Argument[] {Argument.ofTypeVariable(Object.class, "T")});
    } catch (Throwable e) {
      $FAILURE = e;
      $TYPE_ARGUMENTS = null;
    }
    $PRE_CONDITIONS = new Condition[0];
    $POST_CONDITIONS = new Condition[] {
      new MatchesCustomCondition(authenticatorConditionClassValue())
    };
  }

  @Override
  public BeanDefinition load() {
    return new io.micronaut.security.authentication.$Authenticator$Definition();
  }

  @Override
  public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
    AbstractInitializableBeanDefinition.MethodReference constructorDef = (AbstractInitializableBeanDefinition.MethodReference) $CONSTRUCTOR;
    return new io.micronaut.security.authentication.Authenticator<>(
      context,
      (java.util.List) super.getBeansOfTypeForConstructorArgument(resolutionContext, context, 1, constructorDef.arguments[1].getTypeParameters()[0], null),
      (java.util.List) super.getBeansOfTypeForConstructorArgument(resolutionContext, context, 2, constructorDef.arguments[2].getTypeParameters()[0], null),
      (java.util.List) super.getBeansOfTypeForConstructorArgument(resolutionContext, context, 3, constructorDef.arguments[3].getTypeParameters()[0], null),
      (SecurityConfiguration) super.getBeanForConstructorArgument(resolutionContext, context, 4, null)
    );
  }

  protected $Authenticator$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(beanType, constructor, $ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, $INFO, $PRE_CONDITIONS, $POST_CONDITIONS, $FAILURE);
  }

  public $Authenticator$Definition() {
    this(Authenticator.class, $CONSTRUCTOR);
  }

  private static final AnnotationClassValue authenticatorConditionClassValue() {
    try {
      return new AnnotationClassValue<>(AuthenticatorCondition.class);
    } catch (Throwable e) {
      return new AnnotationClassValue<>("io.micronaut.security.authentication.AuthenticatorCondition");
    }
  }
}
