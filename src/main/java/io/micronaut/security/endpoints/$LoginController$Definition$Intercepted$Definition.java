package io.micronaut.security.endpoints;

import io.micronaut.aop.Interceptor;
import io.micronaut.aop.InterceptorBindingDefinitions;
import io.micronaut.aop.InterceptorRegistry;
import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanRegistration;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.Qualifier;
import io.micronaut.context.condition.Condition;
import io.micronaut.context.conditions.MatchesPresenceOfBeansCondition;
import io.micronaut.context.conditions.MatchesPresenceOfClassesCondition;
import io.micronaut.context.conditions.MatchesPropertyCondition;
import io.micronaut.context.event.ApplicationEventPublisher;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.EntryPoint;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.async.annotation.SingleResult;
import io.micronaut.core.type.Argument;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.MutableHttpResponse;
import io.micronaut.http.annotation.Body;
import io.micronaut.http.annotation.Consumes;
import io.micronaut.http.annotation.Controller;
import io.micronaut.http.annotation.HttpMethodMapping;
import io.micronaut.http.annotation.Post;
import io.micronaut.http.annotation.UriMapping;
import io.micronaut.http.server.util.HttpHostResolver;
import io.micronaut.http.server.util.locale.HttpLocaleResolver;
import io.micronaut.inject.AdvisedBeanType;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.ProxyBeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.inject.qualifiers.Qualifiers;
import io.micronaut.security.annotation.Secured;
import io.micronaut.security.authentication.Authenticator;
import io.micronaut.security.event.LoginFailedEvent;
import io.micronaut.security.event.LoginSuccessfulEvent;
import io.micronaut.security.handlers.LoginHandler;
import io.micronaut.validation.Validated;
import io.micronaut.validation.ValidatingInterceptor;

import jakarta.inject.Singleton;
import jakarta.validation.Valid;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The bean definition for {@link $LoginController$Definition$Intercepted}.
 *
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $LoginController$Definition$Intercepted$Definition extends $LoginController$Definition implements AdvisedBeanType, ProxyBeanDefinition {
    private static final Throwable $FAILURE;
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
    private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO;
    private static final Condition[] $PRE_CONDITIONS;
    private static final Condition[] $POST_CONDITIONS;
    public static final AnnotationMetadata $ANNOTATION_METADATA;

    static {
        $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.Requirements", Collections.singletonMap("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("defaultValue", "true", "notEquals", "false", "property", "micronaut.security.endpoints.login.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.context.annotation.Requires", Collections.singletonMap("classes", new AnnotationClassValue[]{loadControllerClass()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.context.annotation.Requires", Collections.singletonMap("beans", new AnnotationClassValue[]{loadLoginHandlerClass(), loadAuthenticatorClass(), loadHttpHostResolverClass(), loadHttpHostResolverClass()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "io.micronaut.http.annotation.Controller", Collections.singletonMap("value", "${micronaut.security.endpoints.login.path:/login}"), "io.micronaut.security.annotation.Secured", Collections.singletonMap("value", new String[]{"isAnonymous()"}), "jakarta.inject.Singleton", Collections.emptyMap()), Map.of("io.micronaut.context.annotation.Bean", Collections.emptyMap(), "io.micronaut.context.annotation.DefaultScope", Collections.singletonMap("value", loadSingletonClass()), "io.micronaut.core.annotation.Internal", Collections.emptyMap(), "io.micronaut.http.annotation.UriMapping", Collections.singletonMap("value", "${micronaut.security.endpoints.login.path:/login}")), Map.of("io.micronaut.context.annotation.Bean", Collections.emptyMap(), "io.micronaut.context.annotation.DefaultScope", Collections.singletonMap("value", loadSingletonClass()), "io.micronaut.core.annotation.Internal", Collections.emptyMap(), "io.micronaut.http.annotation.UriMapping", Collections.singletonMap("value", "${micronaut.security.endpoints.login.path:/login}")), Map.of("io.micronaut.context.annotation.Requirements", Collections.singletonMap("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("defaultValue", "true", "notEquals", "false", "property", "micronaut.security.endpoints.login.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.context.annotation.Requires", Collections.singletonMap("classes", new AnnotationClassValue[]{loadControllerClass()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.context.annotation.Requires", Collections.singletonMap("beans", new AnnotationClassValue[]{loadLoginHandlerClass(), loadAuthenticatorClass(), loadHttpHostResolverClass(), loadHttpHostResolverClass()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "io.micronaut.http.annotation.Controller", Collections.singletonMap("value", "${micronaut.security.endpoints.login.path:/login}"), "io.micronaut.security.annotation.Secured", Collections.singletonMap("value", new String[]{"isAnonymous()"}), "jakarta.inject.Singleton", Collections.emptyMap()), Map.of("io.micronaut.context.annotation.Bean", Collections.singletonList("io.micronaut.http.annotation.Controller"), "io.micronaut.context.annotation.DefaultScope", Collections.singletonList("io.micronaut.http.annotation.Controller"), "io.micronaut.core.annotation.Internal", Collections.singletonList("io.micronaut.inject.validation.RequiresValidation"), "io.micronaut.http.annotation.UriMapping", Collections.singletonList("io.micronaut.http.annotation.Controller")), true, false);
        $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(Optional.empty(), false, false, true, false, false, false, false, false);
        // A failure while describing the constructor is kept instead of failing class initialisation
        AbstractInitializableBeanDefinition.MethodOrFieldReference constructor = null;
        Throwable failure = null;
        try {
            constructor = new AbstractInitializableBeanDefinition.MethodReference($LoginController$Definition$Intercepted.class, "<init>", new Argument[]{Argument.of(Authenticator.class, "authenticator", null, new Argument[]{Argument.of(HttpRequest.class, "T", null, new Argument[]{Argument.ofTypeVariable(Object.class, "B")})}), Argument.of(LoginHandler.class, "loginHandler", null, new Argument[]{Argument.of(HttpRequest.class, "I", null, new Argument[]{Argument.ofTypeVariable(Object.class, "B")}), Argument.of(MutableHttpResponse.class, "O", null, new Argument[]{Argument.ofTypeVariable(Object.class, "B")})}), Argument.of(ApplicationEventPublisher.class, "loginSuccessfulEventPublisher", null, new Argument[]{Argument.of(LoginSuccessfulEvent.class, "T")}), Argument.of(ApplicationEventPublisher.class, "loginFailedEventPublisher", null, new Argument[]{Argument.of(LoginFailedEvent.class, "T")}), Argument.of(HttpHostResolver.class, "httpHostResolver"), Argument.of(HttpLocaleResolver.class, "httpLocaleResolver"), Argument.of(LoginControllerConfiguration.class, "loginControllerConfiguration"), Argument.of(BeanResolutionContext.class, "$beanResolutionContext"), Argument.of(BeanContext.class, "$beanContext"), Argument.of(Qualifier.class, "$qualifier", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nullable", Collections.emptyMap()), Collections.emptyMap(), Collections.emptyMap(), Map.of("jakarta.annotation.Nullable", Collections.emptyMap()), Collections.emptyMap(), false, false), null), Argument.of(List.class, "$interceptors", new DefaultAnnotationMetadata(Map.of("io.micronaut.inject.qualifiers.InterceptorBindingQualifier", Collections.singletonMap("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.aop.InterceptorBinding", Map.of("interceptorType", new AnnotationClassValue[]{loadValidatingInterceptorClass()}, "kind", "AROUND", "value", new AnnotationClassValue[]{loadValidatedClass()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})), Collections.emptyMap(), Collections.emptyMap(), Map.of("io.micronaut.inject.qualifiers.InterceptorBindingQualifier", Collections.singletonMap("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.aop.InterceptorBinding", Map.of("interceptorType", new AnnotationClassValue[]{loadValidatingInterceptorClass()}, "kind", "AROUND", "value", new AnnotationClassValue[]{loadValidatedClass()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})), Collections.emptyMap(), false, false), Argument.of(BeanRegistration.class, "E", null, new Argument[]{Argument.of(Interceptor.class, "T")})), Argument.of(InterceptorRegistry.class, "$interceptorRegistry")}, new DefaultAnnotationMetadata(Map.of("jakarta.inject.Inject", Collections.emptyMap()), Collections.emptyMap(), Collections.emptyMap(), Map.of("jakarta.inject.Inject", Collections.emptyMap()), Collections.emptyMap(), false, false));
        } catch (Throwable th) {
            failure = th;
        }
        $CONSTRUCTOR = constructor;
        $FAILURE = failure;
        $PRE_CONDITIONS = new Condition[]{new MatchesPropertyCondition("micronaut.security.endpoints.login.enabled", "false", "true", MatchesPropertyCondition.Condition.NOT_EQUALS), new MatchesPresenceOfClassesCondition(new AnnotationClassValue[]{loadControllerClass()}), new MatchesPresenceOfClassesCondition(new AnnotationClassValue[]{loadLoginHandlerClass(), loadAuthenticatorClass(), loadHttpHostResolverClass(), loadHttpHostResolverClass()})};
        $POST_CONDITIONS = new Condition[]{new MatchesPresenceOfBeansCondition(new AnnotationClassValue[]{loadLoginHandlerClass(), loadAuthenticatorClass(), loadHttpHostResolverClass(), loadHttpHostResolverClass()})};
        DefaultAnnotationMetadata.registerAnnotationDefaults(loadControllerClass(), Map.of("consumes", new String[]{"application/json"}, "produces", new String[]{"application/json"}, "value", "/"));
        DefaultAnnotationMetadata.registerAnnotationType(loadSecuredClass());
        DefaultAnnotationMetadata.registerAnnotationDefaults(loadUriMappingClass(), Map.of("uris", new String[]{"/"}, "value", "/"));
        DefaultAnnotationMetadata.registerAnnotationDefaults(loadConsumesClass(), Map.of("single", false, "value", new String[]{"application/json"}));
        DefaultAnnotationMetadata.registerAnnotationDefaults(loadPostClass(), Map.of("consumes", new String[0], "processes", new String[0], "produces", new String[0], "single", false, "uri", "/", "uris", new String[]{"/"}, "value", "/"));
        DefaultAnnotationMetadata.registerAnnotationDefaults(loadSingleResultClass(), Collections.singletonMap("value", true));
        DefaultAnnotationMetadata.registerAnnotationDefaults(loadHttpMethodMappingClass(), Map.of("uris", new String[]{"/"}, "value", "/"));
        DefaultAnnotationMetadata.registerAnnotationType(loadEntryPointClass());
        DefaultAnnotationMetadata.registerAnnotationDefaults(loadValidatedClass(), Collections.singletonMap("groups", new AnnotationClassValue[0]));
        DefaultAnnotationMetadata.registerAnnotationType(loadInterceptorBindingDefinitionsClass());
        DefaultAnnotationMetadata.registerAnnotationType(loadValidClass());
        DefaultAnnotationMetadata.registerAnnotationType(loadBodyClass());
    }

    @Override
    public Class getInterceptedType() {
        return LoginController.class;
    }

    @Override
    public boolean isProxiedBean() {
        return false;
    }

    @Override
    public boolean isProxyTarget() {
        return false;
    }

    @Override
    public Class getTargetDefinitionType() {
        return $LoginController$Definition.class;
    }

    @Override
    public Class getTargetType() {
        return LoginController.class;
    }

    @Override
    public Object instantiate(BeanResolutionContext beanResolutionContext, BeanContext beanContext) {
        AbstractInitializableBeanDefinition.MethodReference constructorDef = (AbstractInitializableBeanDefinition.MethodReference) $CONSTRUCTOR;
        $LoginController$Definition$Intercepted instance = new $LoginController$Definition$Intercepted((Authenticator) super.getBeanForConstructorArgument(beanResolutionContext, beanContext, 0, null), (LoginHandler) super.getBeanForConstructorArgument(beanResolutionContext, beanContext, 1, null), (ApplicationEventPublisher) super.getBeanForConstructorArgument(beanResolutionContext, beanContext, 2, null), (ApplicationEventPublisher) super.getBeanForConstructorArgument(beanResolutionContext, beanContext, 3, null), (HttpHostResolver) super.getBeanForConstructorArgument(beanResolutionContext, beanContext, 4, null), (HttpLocaleResolver) super.getBeanForConstructorArgument(beanResolutionContext, beanContext, 5, null), (LoginControllerConfiguration) super.getBeanForConstructorArgument(beanResolutionContext, beanContext, 6, null), beanResolutionContext, beanContext, (Qualifier) super.getBeanForConstructorArgument(beanResolutionContext, beanContext, 9, null), (List) super.getBeanRegistrationsForConstructorArgument(beanResolutionContext, beanContext, 10, constructorDef.arguments[10].getTypeParameters()[0].getTypeParameters()[0], Qualifiers.byInterceptorBinding(constructorDef.arguments[10].getAnnotationMetadata())), (InterceptorRegistry) super.getBeanForConstructorArgument(beanResolutionContext, beanContext, 11, null));
        inject(beanResolutionContext, beanContext, instance);
        return instance;
    }

    public $LoginController$Definition$Intercepted$Definition() {
        super($LoginController$Definition$Intercepted.class, $CONSTRUCTOR);
    }

    @Override
    public BeanDefinition load() {
        return new $LoginController$Definition$Intercepted$Definition();
    }

    private static final AnnotationClassValue loadControllerClass() {
        try {
            return new AnnotationClassValue<>(Controller.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.http.annotation.Controller");
        }
    }

    private static final AnnotationClassValue loadLoginHandlerClass() {
        try {
            return new AnnotationClassValue<>(LoginHandler.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.security.handlers.LoginHandler");
        }
    }

    private static final AnnotationClassValue loadAuthenticatorClass() {
        try {
            return new AnnotationClassValue<>(Authenticator.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.security.authentication.Authenticator");
        }
    }

    private static final AnnotationClassValue loadHttpHostResolverClass() {
        try {
            return new AnnotationClassValue<>(HttpHostResolver.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.http.server.util.HttpHostResolver");
        }
    }

    private static final AnnotationClassValue loadSingletonClass() {
        try {
            return new AnnotationClassValue<>(Singleton.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("jakarta.inject.Singleton");
        }
    }

    private static final AnnotationClassValue loadValidatingInterceptorClass() {
        try {
            return new AnnotationClassValue<>(ValidatingInterceptor.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.validation.ValidatingInterceptor");
        }
    }

    private static final AnnotationClassValue loadValidatedClass() {
        try {
            return new AnnotationClassValue<>(Validated.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.validation.Validated");
        }
    }

    private static final AnnotationClassValue loadSecuredClass() {
        try {
            return new AnnotationClassValue<>(Secured.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.security.annotation.Secured");
        }
    }

    private static final AnnotationClassValue loadUriMappingClass() {
        try {
            return new AnnotationClassValue<>(UriMapping.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.http.annotation.UriMapping");
        }
    }

    private static final AnnotationClassValue loadConsumesClass() {
        try {
            return new AnnotationClassValue<>(Consumes.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.http.annotation.Consumes");
        }
    }

    private static final AnnotationClassValue loadPostClass() {
        try {
            return new AnnotationClassValue<>(Post.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.http.annotation.Post");
        }
    }

    private static final AnnotationClassValue loadSingleResultClass() {
        try {
            return new AnnotationClassValue<>(SingleResult.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.core.async.annotation.SingleResult");
        }
    }

    private static final AnnotationClassValue loadHttpMethodMappingClass() {
        try {
            return new AnnotationClassValue<>(HttpMethodMapping.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.http.annotation.HttpMethodMapping");
        }
    }

    private static final AnnotationClassValue loadEntryPointClass() {
        try {
            return new AnnotationClassValue<>(EntryPoint.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.core.annotation.EntryPoint");
        }
    }

    private static final AnnotationClassValue loadInterceptorBindingDefinitionsClass() {
        try {
            return new AnnotationClassValue<>(InterceptorBindingDefinitions.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.aop.InterceptorBindingDefinitions");
        }
    }

    private static final AnnotationClassValue loadValidClass() {
        try {
            return new AnnotationClassValue<>(Valid.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("jakarta.validation.Valid");
        }
    }

    private static final AnnotationClassValue loadBodyClass() {
        try {
            return new AnnotationClassValue<>(Body.class);
        } catch (Throwable th) {
            return new AnnotationClassValue<>("io.micronaut.http.annotation.Body");
        }
    }
}
