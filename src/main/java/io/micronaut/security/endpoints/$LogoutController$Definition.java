package io.micronaut.security.endpoints;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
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
import io.micronaut.core.type.Argument;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.MutableHttpResponse;
import io.micronaut.http.annotation.Consumes;
import io.micronaut.http.annotation.Controller;
import io.micronaut.http.annotation.Get;
import io.micronaut.http.annotation.HttpMethodMapping;
import io.micronaut.http.annotation.Post;
import io.micronaut.http.annotation.UriMapping;
import io.micronaut.http.server.util.HttpHostResolver;
import io.micronaut.http.server.util.locale.HttpLocaleResolver;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.security.annotation.Secured;
import io.micronaut.security.event.LogoutEvent;
import io.micronaut.security.handlers.LogoutHandler;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Bean definition and reference for {@link LogoutController}.
 */
@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $LogoutController$Definition extends AbstractInitializableBeanDefinitionAndReference {
    
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("defaultValue", "true", "notEquals", "false", "property", "micronaut.security.endpoints.logout.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("classes", new AnnotationClassValue[]{$micronaut_load_class_value_0()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("beans", new AnnotationClassValue[]{$micronaut_load_class_value_1(), $micronaut_load_class_value_2(), $micronaut_load_class_value_3()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "io.micronaut.http.annotation.Controller", Map.of("value", "${micronaut.security.endpoints.logout.path:/logout}"), "io.micronaut.security.annotation.Secured", Map.of("value", new String[]{"isAnonymous()"}), "jakarta.inject.Singleton", Map.of()), Map.of("io.micronaut.context.annotation.Bean", Map.of(), "io.micronaut.context.annotation.DefaultScope", Map.of("value", $micronaut_load_class_value_4()), "io.micronaut.http.annotation.UriMapping", Map.of("value", "${micronaut.security.endpoints.logout.path:/logout}")), Map.of("io.micronaut.context.annotation.Bean", Map.of(), "io.micronaut.context.annotation.DefaultScope", Map.of("value", $micronaut_load_class_value_4()), "io.micronaut.http.annotation.UriMapping", Map.of("value", "${micronaut.security.endpoints.logout.path:/logout}")), Map.of("io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("defaultValue", "true", "notEquals", "false", "property", "micronaut.security.endpoints.logout.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("classes", new AnnotationClassValue[]{$micronaut_load_class_value_0()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("beans", new AnnotationClassValue[]{$micronaut_load_class_value_1(), $micronaut_load_class_value_2(), $micronaut_load_class_value_3()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "io.micronaut.http.annotation.Controller", Map.of("value", "${micronaut.security.endpoints.logout.path:/logout}"), "io.micronaut.security.annotation.Secured", Map.of("value", new String[]{"isAnonymous()"}), "jakarta.inject.Singleton", Map.of()), Map.of("io.micronaut.context.annotation.Bean", List.of("io.micronaut.http.annotation.Controller"), "io.micronaut.context.annotation.DefaultScope", List.of("io.micronaut.http.annotation.Controller"), "io.micronaut.http.annotation.UriMapping", List.of("io.micronaut.http.annotation.Controller")), true, false);
    private static final Throwable $FAILURE;
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
    private static $LogoutController$Definition$Exec $EXEC;
    private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(Optional.empty(), false, false, true, false, false, false, false, false);
    private static final Condition[] $PRE_CONDITIONS;
    private static final Condition[] $POST_CONDITIONS;
    
    @Override
    public BeanDefinition load() {
        return new $LogoutController$Definition();
    }
    
    
    @Override
    public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
        return new LogoutController((LogoutHandler)super.getBeanForConstructorArgument(resolutionContext, context, 0, null),
                    (ApplicationEventPublisher)super.getBeanForConstructorArgument(resolutionContext, context, 1, null),
                    (LogoutControllerConfiguration)super.getBeanForConstructorArgument(resolutionContext, context, 2, null),
                    (HttpHostResolver)super.getBeanForConstructorArgument(resolutionContext, context, 3, null),
                    (HttpLocaleResolver)super.getBeanForConstructorArgument(resolutionContext, context, 4, null));
    }
    
    
    
    static{
        // A failure while resolving the constructor is kept and reported when the bean is used
        Throwable failure = null;
        AbstractInitializableBeanDefinition.MethodOrFieldReference constructor = null;
        try {
            constructor = new AbstractInitializableBeanDefinition.MethodReference(LogoutController.class, "<init>", new Argument[]{Argument.of(LogoutHandler.class,"logoutHandler",null, new io.micronaut.core.type.Argument[]{ Argument.of(HttpRequest.class,"I",null, new io.micronaut.core.type.Argument[]{ Argument.ofTypeVariable(Object.class, "B") }), Argument.of(MutableHttpResponse.class,"O",null, new io.micronaut.core.type.Argument[]{ Argument.ofTypeVariable(Object.class, "B") }) }),Argument.of(ApplicationEventPublisher.class,"logoutEventPublisher",null, new io.micronaut.core.type.Argument[]{ Argument.of(LogoutEvent.class,"T") }),Argument.of(LogoutControllerConfiguration.class,"logoutControllerConfiguration"),Argument.of(HttpHostResolver.class,"httpHostResolver"),Argument.of(HttpLocaleResolver.class,"httpLocaleResolver")}, new DefaultAnnotationMetadata(Map.of("jakarta.inject.Inject", Map.of()), Map.of(), Map.of(), Map.of("jakarta.inject.Inject", Map.of()), Map.of(), false, false));
            $EXEC = new $LogoutController$Definition$Exec();
        } catch (Throwable e) {
            failure = e;
            $EXEC = null;
        }
        $CONSTRUCTOR = constructor;
        $FAILURE = failure;
        
    
        $PRE_CONDITIONS = new Condition[]{new MatchesPropertyCondition("micronaut.security.endpoints.logout.enabled", "false", "true", MatchesPropertyCondition.Condition.NOT_EQUALS), new MatchesPresenceOfClassesCondition(new AnnotationClassValue[]{$micronaut_load_class_value_0()}), new MatchesPresenceOfClassesCondition(new AnnotationClassValue[]{$micronaut_load_class_value_1(), $micronaut_load_class_value_2(), $micronaut_load_class_value_3()})};
        $POST_CONDITIONS = new Condition[]{new MatchesPresenceOfBeansCondition(new AnnotationClassValue[]{$micronaut_load_class_value_1(), $micronaut_load_class_value_2(), $micronaut_load_class_value_3()})};
        DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_0(), Map.of("consumes", new String[]{"application/json"}, "produces", new String[]{"application/json"}, "value", "/"));
        DefaultAnnotationMetadata.registerAnnotationType($micronaut_load_class_value_5());
        DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_6(), Map.of("uris", new String[]{"/"}, "value", "/"));
        DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_7(), Map.of("single", false, "value", new String[]{"application/json"}));
        DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_8(), Map.of("consumes", new String[0], "processes", new String[0], "produces", new String[0], "single", false, "uri", "/", "uris", new String[]{"/"}, "value", "/"));
        DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_9(), Map.of("uris", new String[]{"/"}, "value", "/"));
        DefaultAnnotationMetadata.registerAnnotationType($micronaut_load_class_value_10());
        DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_11(), Map.of("consumes", new String[0], "headRoute", true, "processes", new String[0], "produces", new String[0], "single", false, "uri", "/", "uris", new String[]{"/"}, "value", "/"));
    }
    
    
    protected $LogoutController$Definition(Class beanType,
            AbstractInitializableBeanDefinition.MethodOrFieldReference constructorReference) {
        super(beanType, constructorReference, $ANNOTATION_METADATA, null, null, null, $EXEC, null, $INFO, $PRE_CONDITIONS, $POST_CONDITIONS, $FAILURE);
    }
    
    
    
    public $LogoutController$Definition() {
        this(LogoutController.class,  $CONSTRUCTOR);
    }
    
    
    static final private AnnotationClassValue $micronaut_load_class_value_0 () {
        try {
             return new AnnotationClassValue( Controller.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "io.micronaut.http.annotation.Controller");
        }
    }
    static final private AnnotationClassValue $micronaut_load_class_value_1 () {
        try {
             return new AnnotationClassValue( LogoutHandler.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "io.micronaut.security.handlers.LogoutHandler");
        }
    }
    static final private AnnotationClassValue $micronaut_load_class_value_2 () {
        try {
             return new AnnotationClassValue( HttpHostResolver.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "io.micronaut.http.server.util.HttpHostResolver");
        }
    }
    static final private AnnotationClassValue $micronaut_load_class_value_3 () {
        try {
             return new AnnotationClassValue( HttpLocaleResolver.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "io.micronaut.http.server.util.locale.HttpLocaleResolver");
        }
    }
    static final private AnnotationClassValue $micronaut_load_class_value_4 () {
        try {
             return new AnnotationClassValue( Singleton.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "jakarta.inject.Singleton");
        }
    }
    static final private AnnotationClassValue $micronaut_load_class_value_5 () {
        try {
             return new AnnotationClassValue( Secured.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "io.micronaut.security.annotation.Secured");
        }
    }
    static final private AnnotationClassValue $micronaut_load_class_value_6 () {
        try {
             return new AnnotationClassValue( UriMapping.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "io.micronaut.http.annotation.UriMapping");
        }
    }
    static final private AnnotationClassValue $micronaut_load_class_value_7 () {
        try {
             return new AnnotationClassValue( Consumes.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "io.micronaut.http.annotation.Consumes");
        }
    }
    static final private AnnotationClassValue $micronaut_load_class_value_8 () {
        try {
             return new AnnotationClassValue( Post.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "io.micronaut.http.annotation.Post");
        }
    }
    static final private AnnotationClassValue $micronaut_load_class_value_9 () {
        try {
             return new AnnotationClassValue( HttpMethodMapping.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "io.micronaut.http.annotation.HttpMethodMapping");
        }
    }
    static final private AnnotationClassValue $micronaut_load_class_value_10 () {
        try {
             return new AnnotationClassValue( EntryPoint.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "io.micronaut.core.annotation.EntryPoint");
        }
    }
    static final private AnnotationClassValue $micronaut_load_class_value_11 () {
        try {
             return new AnnotationClassValue( Get.class);
        } catch (Throwable e) {
             return new AnnotationClassValue( "io.micronaut.http.annotation.Get");
        }
    }
    
}
