package io.micronaut.security.authentication;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.context.conditions.MatchesPresenceOfBeansCondition;
import io.micronaut.context.conditions.MatchesPresenceOfClassesCondition;
import io.micronaut.context.conditions.MatchesPropertyCondition;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.http.HttpRequest;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;

@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $BasicAuthAuthenticationFetcher$Definition extends AbstractInitializableBeanDefinitionAndReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
            Map.of(
                    "io.micronaut.context.annotation.Requirements", Map.of(
                            "value", new AnnotationValue[] {new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of(
                                    "classes", new AnnotationClassValue<?>[] {loadHttpRequestClass()}
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
    , new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of(
                                    "notEquals", "false",
                                    "property", "micronaut.security.basic-auth.enabled"
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
    , new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of(
                                    "beans", new AnnotationClassValue<?>[] {loadAuthenticatorClass()}
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
    }
                    ),
                    "jakarta.inject.Singleton", Map.of()
            ),
            Map.of(
                    "jakarta.inject.Scope", Map.of()
            ),
            Map.of(
                    "jakarta.inject.Scope", Map.of()
            ),
            Map.of(
                    "io.micronaut.context.annotation.Requirements", Map.of(
                            "value", new AnnotationValue[] {new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of(
                                    "classes", new AnnotationClassValue<?>[] {loadHttpRequestClass()}
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
    , new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of(
                                    "notEquals", "false",
                                    "property", "micronaut.security.basic-auth.enabled"
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
    , new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of(
                                    "beans", new AnnotationClassValue<?>[] {loadAuthenticatorClass()}
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
    }
                    ),
                    "jakarta.inject.Singleton", Map.of()
            ),
            Map.of(
                    "jakarta.inject.Scope", List.of(
                            "jakarta.inject.Singleton"
                    )
            ),
            false,
            false
    );

    private static final Throwable $FAILURE;

    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

    private static Map $TYPE_ARGUMENTS;

    private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(
            Optional.of("jakarta.inject.Singleton"),
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false
    );

    private static final Condition[] $PRE_CONDITIONS;

    private static final Condition[] $POST_CONDITIONS;

    @Override
    public BeanDefinition load() {
        return new $BasicAuthAuthenticationFetcher$Definition();
    }

    @Override
    @SuppressWarnings({
            "unchecked",
            "rawtypes"
    })
    public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
        return new BasicAuthAuthenticationFetcher(
            (io.micronaut.security.authentication.Authenticator) super.getBeanForConstructorArgument(resolutionContext, context, 0, null)
        );
    }

    protected $BasicAuthAuthenticationFetcher$Definition(Class beanType,
            AbstractInitializableBeanDefinition.MethodOrFieldReference constructorReference) {
        super(beanType, constructorReference, $ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, $INFO, $PRE_CONDITIONS, $POST_CONDITIONS, $FAILURE);
    }

    public $BasicAuthAuthenticationFetcher$Definition() {
        this(BasicAuthAuthenticationFetcher.class, $CONSTRUCTOR);
    }

    private static final AnnotationClassValue loadHttpRequestClass() {
        // fall back to the class name in case io.micronaut.http.HttpRequest cannot be found on the environment
        try {
            return new AnnotationClassValue(HttpRequest.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.http.HttpRequest");
        }
    }

    private static final AnnotationClassValue loadAuthenticatorClass() {
        // fall back to the class name in case io.micronaut.security.authentication.Authenticator cannot be found on the environment
        try {
            return new AnnotationClassValue(Authenticator.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.security.authentication.Authenticator");
        }
    }

    static {
        Throwable failure = null;
        AbstractInitializableBeanDefinition.MethodOrFieldReference constructor = null;
        try {
            constructor = new AbstractInitializableBeanDefinition.MethodReference(BasicAuthAuthenticationFetcher.class, "<init>", new Argument[]{
            Argument.of(Authenticator.class, "authenticator", null, new Argument[]{
            Argument.of(HttpRequest.class, "T", null, new Argument[]{
            Argument.ofTypeVariable(Object.class, "B")
    })
    })
    }, null);
            $TYPE_ARGUMENTS = Map.of("io.micronaut.core.order.Ordered", new Argument[]{
    }, "io.micronaut.security.authentication.BasicAuthAuthenticationFetcher", new Argument[]{
            Argument.ofTypeVariable(Object.class, "B")
    }, "io.micronaut.security.filters.AuthenticationFetcher", new Argument[]{
            Argument.of(HttpRequest.class, "T", null, new Argument[]{
            Argument.ofTypeVariable(Object.class, "B")
    })
    });
        } catch(Throwable e) {
            failure = e;
            $TYPE_ARGUMENTS = null;
        }
        $FAILURE = failure;
        $CONSTRUCTOR = constructor;
        $PRE_CONDITIONS = new Condition[] {new MatchesPresenceOfClassesCondition(new AnnotationClassValue[] {loadHttpRequestClass()}), new MatchesPropertyCondition("micronaut.security.basic-auth.enabled", "false", null, MatchesPropertyCondition.Condition.NOT_EQUALS), new MatchesPresenceOfClassesCondition(new AnnotationClassValue[] {loadAuthenticatorClass()})};
        $POST_CONDITIONS = new Condition[] {new MatchesPresenceOfBeansCondition(new AnnotationClassValue[] {loadAuthenticatorClass()})};
    }
}
