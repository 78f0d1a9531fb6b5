package io.micronaut.security.authentication;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;

@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $BasicAuthAuthenticationConfiguration$Definition extends AbstractInitializableBeanDefinitionAndReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
            Map.of(
                    "io.micronaut.context.annotation.ConfigurationProperties", Map.of(
                            "value", "micronaut.security.basic-auth"
                    ),
                    "io.micronaut.context.annotation.ConfigurationReader", Map.of(
                            "prefix", "micronaut.security.basic-auth",
                            "prefixCalculated", true
                    )
            ),
            Map.of(
                    "io.micronaut.context.annotation.ConfigurationReader", Map.of(
                            "prefix", "micronaut.security.basic-auth"
                    ),
                    "jakarta.inject.Scope", Map.of(),
                    "jakarta.inject.Singleton", Map.of()
            ),
            Map.of(
                    "io.micronaut.context.annotation.ConfigurationReader", Map.of(
                            "prefix", "micronaut.security.basic-auth"
                    ),
                    "jakarta.inject.Scope", Map.of(),
                    "jakarta.inject.Singleton", Map.of()
            ),
            Map.of(
                    "io.micronaut.context.annotation.ConfigurationProperties", Map.of(
                            "value", "micronaut.security.basic-auth"
                    ),
                    "io.micronaut.context.annotation.ConfigurationReader", Map.of(
                            "prefix", "micronaut.security.basic-auth",
                            "prefixCalculated", true
                    )
            ),
            Map.of(
                    "io.micronaut.context.annotation.ConfigurationReader", List.of(
                            "io.micronaut.context.annotation.ConfigurationProperties"
                    ),
                    "jakarta.inject.Scope", List.of(
                            "jakarta.inject.Singleton"
                    ),
                    "jakarta.inject.Singleton", List.of(
                            "io.micronaut.context.annotation.ConfigurationProperties"
                    )
            ),
            false,
            false
    );

    private static final Throwable $FAILURE;

    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

    private static AbstractInitializableBeanDefinition.MethodReference[] $INJECTION_METHODS;

    private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(
            Optional.of("jakarta.inject.Singleton"),
            false,
            false,
            true,
            false,
            true,
            false,
            false,
            false
    );

    @Override
    public BeanDefinition load() {
        return new $BasicAuthAuthenticationConfiguration$Definition();
    }

    @Override
    public boolean isEnabled(BeanContext context) {
        return true;
    }

    @Override
    public boolean isEnabled(BeanContext context, BeanResolutionContext resolutionContext) {
        return true;
    }

    @Override
    public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
        final BasicAuthAuthenticationConfiguration bean = new BasicAuthAuthenticationConfiguration();
        inject(resolutionContext, context, bean);
        return bean;
    }

    @Override
    public Object inject(
            BeanResolutionContext resolutionContext,
            BeanContext context,
            Object bean) {
        final BasicAuthAuthenticationConfiguration beanInstance = (BasicAuthAuthenticationConfiguration) bean;
        if(containsProperties(resolutionContext, context)) {
            if (containsPropertyValue(resolutionContext, context, "micronaut.security.basic-auth.enabled")) {
                beanInstance.setEnabled((Boolean) getPropertyValueForSetter(resolutionContext, context, "setEnabled", $INJECTION_METHODS[0].arguments[0], "micronaut.security.basic-auth.enabled", null));
            }
        }
        return beanInstance;
    }

    protected $BasicAuthAuthenticationConfiguration$Definition(Class beanType,
            AbstractInitializableBeanDefinition.MethodOrFieldReference constructorReference) {
        super(beanType, constructorReference, $ANNOTATION_METADATA, $INJECTION_METHODS, null, null, null, null, $INFO, new Condition[0], new Condition[0], $FAILURE);
    }

    public $BasicAuthAuthenticationConfiguration$Definition() {
        this(BasicAuthAuthenticationConfiguration.class, $CONSTRUCTOR);
    }

    static {
        Throwable failure = null;
        AbstractInitializableBeanDefinition.MethodOrFieldReference constructor = null;
        try {
            constructor = new AbstractInitializableBeanDefinition.MethodReference(BasicAuthAuthenticationConfiguration.class, "<init>", null, null);
            $INJECTION_METHODS = new AbstractInitializableBeanDefinition.MethodReference[]{new AbstractInitializableBeanDefinition.MethodReference(BasicAuthAuthenticationConfiguration.class, "setEnabled", new Argument[]{Argument.of(boolean.class, "enabled", new DefaultAnnotationMetadata(
            Map.of(
                    "io.micronaut.context.annotation.PropertySource", Map.of(
                            "value", new AnnotationValue[] {new AnnotationValue("io.micronaut.context.annotation.Property", Map.of(
                                    "name", "micronaut.security.basic-auth.enabled"
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
    }
                    )
            ),
            Map.of(),
            Map.of(),
            Map.of(
                    "io.micronaut.context.annotation.PropertySource", Map.of(
                            "value", new AnnotationValue[] {new AnnotationValue("io.micronaut.context.annotation.Property", Map.of(
                                    "name", "micronaut.security.basic-auth.enabled"
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
    }
                    )
            ),
            Map.of(),
            false,
            false
    ), null)}, new DefaultAnnotationMetadata(
            Map.of(
                    "io.micronaut.context.annotation.PropertySource", Map.of(
                            "value", new AnnotationValue[] {new AnnotationValue("io.micronaut.context.annotation.Property", Map.of(
                                    "name", "micronaut.security.basic-auth.enabled"
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
    }
                    )
            ),
            Map.of(),
            Map.of(),
            Map.of(
                    "io.micronaut.context.annotation.PropertySource", Map.of(
                            "value", new AnnotationValue[] {new AnnotationValue("io.micronaut.context.annotation.Property", Map.of(
                                    "name", "micronaut.security.basic-auth.enabled"
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
    }
                    )
            ),
            Map.of(),
            false,
            false
    ))};
        } catch(Throwable e) {
            failure = e;
            $INJECTION_METHODS = null;
        }
        $FAILURE = failure;
        $CONSTRUCTOR = constructor;
    }
}
