package org.apache.ignite.internal.rest.authentication;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.context.env.Environment;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Bean definition of {@link ConfiguredUsersAuthenticationProvider}, a singleton built with the users of the configuration
 * (written in the style of the generated definitions beside it, as the build runs no annotation processor).
 */
@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $ConfiguredUsersAuthenticationProvider$Definition extends AbstractInitializableBeanDefinitionAndReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of("jakarta.inject.Singleton", Map.of()), Map.of("jakarta.inject.Scope", Map.of()), Map.of("jakarta.inject.Scope", Map.of()), Map.of("jakarta.inject.Singleton", Map.of()), Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")), false, false);

  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ConfiguredUsersAuthenticationProvider.class, "<init>", new Argument[]{ Argument.mapOf(String.class, String.class) }, null);

  private static final Map $TYPE_ARGUMENTS = Map.of("io.micronaut.security.authentication.provider.AuthenticationProvider", new Argument[]{ Argument.of(Object.class, "T"), Argument.of(Object.class, "I"), Argument.of(Object.class, "S")});

  private static final PrecalculatedInfo $INFO = new PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"), false, false, true, false, false, false, false, false);

  @Override
  public BeanDefinition load() {
    return new $ConfiguredUsersAuthenticationProvider$Definition();
  }

  @Override
  public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
    Map<String, String> users = context.getBean(Environment.class)
        .getProperty(ConfiguredUsersAuthenticationProvider.USERS_PROPERTY, Argument.mapOf(String.class, String.class))
        .orElse(Map.of());

    return new ConfiguredUsersAuthenticationProvider(users);
  }

  public $ConfiguredUsersAuthenticationProvider$Definition() {
    super(ConfiguredUsersAuthenticationProvider.class, $CONSTRUCTOR, $ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, $INFO, new Condition[0], new Condition[0], null);
  }
}
