package io.micronaut.security.config;

import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.beans.BeanProperty;
import io.micronaut.core.reflect.ReflectionUtils;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.inject.beans.AbstractInitializableBeanIntrospection;
import io.micronaut.inject.beans.AbstractInitializableBeanIntrospectionAndReference;

import jakarta.validation.Constraint;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Bean introspection for {@link RedirectConfigurationProperties.RefreshRedirectConfigurationProperties}.
 */
@Generated(service = "io.micronaut.core.beans.BeanIntrospectionReference")
public final class $RedirectConfigurationProperties$RefreshRedirectConfigurationProperties$Introspection extends AbstractInitializableBeanIntrospectionAndReference {

    private static final AbstractInitializableBeanIntrospection.BeanPropertyRef[] propertiesReferences ;
    
    /**
     * Indexes of the properties annotated with a jakarta.validation.Constraint.
     */
    private static final int[] constraintIndex = {0};

    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of(
        "io.micronaut.context.annotation.ConfigurationProperties", Map.of(
            "value", "refresh"
        ),
        "io.micronaut.context.annotation.ConfigurationReader", Map.of(
            "prefix", "micronaut.security.redirect.refresh",
            "prefixCalculated", true
        ),
        "io.micronaut.core.annotation.Introspected", Map.of(
            "indexed", new AnnotationValue[]{
                new AnnotationValue(
                    "io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
                        "annotation", new AnnotationClassValue[] {
                        loadConstraintClassValue()
                    }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER),
                new AnnotationValue(
                    "io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
                        "annotation", new AnnotationClassValue[] {
                        loadValidClassValue()
                    }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
            }
        )
    ), Map.of(
        "io.micronaut.context.annotation.ConfigurationReader", Map.of(
            "prefix", "refresh"
        ),
        "io.micronaut.core.annotation.Internal", Map.of(
        ),
        "jakarta.inject.Scope", Map.of(
        ),
        "jakarta.inject.Singleton", Map.of(
        )
    ), Map.of(
        "io.micronaut.context.annotation.ConfigurationReader", Map.of(
            "prefix", "refresh"
        ),
        "io.micronaut.core.annotation.Internal", Map.of(
        ),
        "jakarta.inject.Scope", Map.of(
        ),
        "jakarta.inject.Singleton", Map.of(
        )
    ), Map.of(
        "io.micronaut.context.annotation.ConfigurationProperties", Map.of(
            "value", "refresh"
        ),
        "io.micronaut.context.annotation.ConfigurationReader", Map.of(
            "prefix", "micronaut.security.redirect.refresh",
            "prefixCalculated", true
        ),
        "io.micronaut.core.annotation.Introspected", Map.of(
            "indexed", new AnnotationValue[]{
                new AnnotationValue(
                    "io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
                        "annotation", new AnnotationClassValue[] {
                        loadConstraintClassValue()
                    }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER),
                new AnnotationValue(
                    "io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
                        "annotation", new AnnotationClassValue[] {
                        loadValidClassValue()
                    }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
            }
        )
    ), Map.of(
        "io.micronaut.context.annotation.ConfigurationReader", List.of(
            "io.micronaut.context.annotation.ConfigurationProperties"
        ),
        "io.micronaut.core.annotation.Internal", List.of(
            "io.micronaut.inject.validation.RequiresValidation"
        ),
        "jakarta.inject.Scope", List.of(
            "jakarta.inject.Singleton"
        ),
        "jakarta.inject.Singleton", List.of(
            "io.micronaut.context.annotation.ConfigurationProperties"
        )
    ), false, false);
    
    static {
        
        propertiesReferences = new AbstractInitializableBeanIntrospection.BeanPropertyRef[] {
            urlPropertyRef(),
            enabledPropertyRef()
        };
        DefaultAnnotationMetadata.registerAnnotationDefaults(loadNotBlankClassValue(), Map.of(
            "groups", new AnnotationClassValue[0],
            "message", "{jakarta.validation.constraints.NotBlank.message}",
            "payload", new AnnotationClassValue[0]
        ));
        DefaultAnnotationMetadata.registerAnnotationType(loadConstraintClassValue());
        DefaultAnnotationMetadata.registerRepeatableAnnotations(Map.of(
            "jakarta.validation.constraints.NotBlank", "jakarta.validation.constraints.NotBlank$List"));
    }
    
    private static AbstractInitializableBeanIntrospection.BeanPropertyRef urlPropertyRef() {
        Argument urlArg = Argument.of(String.class, "url", new DefaultAnnotationMetadata(Map.of(
            "io.micronaut.context.annotation.PropertySource", Map.of(
                "value", new AnnotationValue[] {
                    new AnnotationValue(
                        "io.micronaut.context.annotation.Property", Map.of(
                            "name", "micronaut.security.redirect.refresh.url"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                }
            ),
            "io.micronaut.validation.annotation.ValidatedElement", Map.of(
            ),
            "jakarta.annotation.Nonnull", Map.of(
            ),
            "jakarta.validation.constraints.NotBlank$List", Map.of(
                "value", new AnnotationValue[] {
                    new AnnotationValue(
                        "jakarta.validation.constraints.NotBlank", Map.of(
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                }
            )
        ), Map.of(
            "io.micronaut.core.annotation.Internal", Map.of(
            ),
            "jakarta.validation.Constraint", Map.of(
                "validatedBy", new AnnotationClassValue[] {
                }
            )
        ), Map.of(
            "io.micronaut.core.annotation.Internal", Map.of(
            ),
            "jakarta.validation.Constraint", Map.of(
                "validatedBy", new AnnotationClassValue[] {
                }
            )
        ), Map.of(
            "io.micronaut.context.annotation.PropertySource", Map.of(
                "value", new AnnotationValue[] {
                    new AnnotationValue(
                        "io.micronaut.context.annotation.Property", Map.of(
                            "name", "micronaut.security.redirect.refresh.url"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                }
            ),
            "io.micronaut.validation.annotation.ValidatedElement", Map.of(
            ),
            "jakarta.annotation.Nonnull", Map.of(
            ),
            "jakarta.validation.constraints.NotBlank$List", Map.of(
                "value", new AnnotationValue[] {
                    new AnnotationValue(
                        "jakarta.validation.constraints.NotBlank", Map.of(
                            ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                }
            )
        ), Map.of(
            "io.micronaut.core.annotation.Internal", List.of(
                "io.micronaut.validation.annotation.ValidatedElement",
                "io.micronaut.inject.validation.RequiresValidation"
            ),
            "jakarta.validation.Constraint", List.of(
                "jakarta.validation.constraints.NotBlank"
            )
        ), false, false), null);
        return new AbstractInitializableBeanIntrospection.BeanPropertyRef(urlArg, urlArg, urlArg, 0, 1, -1, false, true);
    }

    private static AbstractInitializableBeanIntrospection.BeanPropertyRef enabledPropertyRef() {
        Argument enabledArg = Argument.of(boolean.class, "enabled", new DefaultAnnotationMetadata(Map.of(
            "io.micronaut.context.annotation.PropertySource", Map.of(
                "value", new AnnotationValue[] {
                    new AnnotationValue(
                        "io.micronaut.context.annotation.Property", Map.of(
                            "name", "micronaut.security.redirect.refresh.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                }
            )
        ), Map.of(
        ), Map.of(
        ), Map.of(
            "io.micronaut.context.annotation.PropertySource", Map.of(
                "value", new AnnotationValue[] {
                    new AnnotationValue(
                        "io.micronaut.context.annotation.Property", Map.of(
                            "name", "micronaut.security.redirect.refresh.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                }
            )
        ), Map.of(
        ), false, false), null);
        return new AbstractInitializableBeanIntrospection.BeanPropertyRef(enabledArg, enabledArg, enabledArg, 2, 3, -1, false, true);
    }       
    
    /**
     * Default constructor.
     */
    public $RedirectConfigurationProperties$RefreshRedirectConfigurationProperties$Introspection() {
        super(RedirectConfigurationProperties.RefreshRedirectConfigurationProperties.class, $ANNOTATION_METADATA, null, null, propertiesReferences, null);
    }

    @Override
    protected final Object dispatchOne(int index, Object target, Object value) {
        switch (index) {
        case 0: 
            return ((RedirectConfigurationProperties.RefreshRedirectConfigurationProperties) target).getUrl();
        case 1: 
            ((RedirectConfigurationProperties.RefreshRedirectConfigurationProperties) target).setUrl((String)value);
            return null;
        case 2: 
            return ((RedirectConfigurationProperties.RefreshRedirectConfigurationProperties) target).isEnabled();
        case 3: 
            ((RedirectConfigurationProperties.RefreshRedirectConfigurationProperties) target).setEnabled((Boolean)value);
            return null;
        default: throw unknownDispatchAtIndexException(index);
        }
    }
    
    @Override
    protected Method getTargetMethodByIndex(int methodIndex) {
        switch (methodIndex) {
            case 0: return ReflectionUtils.getRequiredMethod(RedirectConfigurationProperties.RefreshRedirectConfigurationProperties.class, "getUrl");
            case 1: return ReflectionUtils.getRequiredMethod(RedirectConfigurationProperties.RefreshRedirectConfigurationProperties.class, "setUrl", String.class);
            case 2: return ReflectionUtils.getRequiredMethod(RedirectConfigurationProperties.RefreshRedirectConfigurationProperties.class, "isEnabled");
            case 3: return ReflectionUtils.getRequiredMethod(RedirectConfigurationProperties.RefreshRedirectConfigurationProperties.class, "setEnabled", boolean.class);
        }
        throw unknownDispatchAtIndexException(methodIndex);
    }

    @Override
    public BeanProperty findIndexedProperty(Class annotationType, String annotationValue) {
        switch (annotationType.getName()) {
            case "jakarta.validation.Constraint": if(annotationValue == null) return getPropertyByIndex(0);break;
        }
        return null;
    }

    @Override
    public Collection getIndexedProperties(Class indexType) {
        return switch (indexType.getName()) {
            case "jakarta.validation.Constraint" -> getBeanPropertiesIndexedSubset(constraintIndex);
            default -> List.of();
        };
    }
        
    
    @Override
    protected boolean hasConstructor() {
        return true;
    }

    @Override
    public Object instantiate(){
        return new RedirectConfigurationProperties.RefreshRedirectConfigurationProperties();
    }

    @Override
    protected Object instantiateInternal(Object[] args) {
        return new RedirectConfigurationProperties.RefreshRedirectConfigurationProperties(
        );
    }
    
    @Override
    public boolean isBuildable() {
        return true;
    }

    @Override
    public boolean hasBuilder() {
        return false;
    }
    private static final AnnotationClassValue loadNotBlankClassValue() {
        try {
            return new AnnotationClassValue(NotBlank.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("jakarta.validation.constraints.NotBlank");
        }
    }
    private static final AnnotationClassValue loadConstraintClassValue() {
        try {
            return new AnnotationClassValue(Constraint.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("jakarta.validation.Constraint");
        }
    }
    private static final AnnotationClassValue loadValidClassValue() {
        try {
            return new AnnotationClassValue(Valid.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("jakarta.validation.Valid");
        }
    }
}
