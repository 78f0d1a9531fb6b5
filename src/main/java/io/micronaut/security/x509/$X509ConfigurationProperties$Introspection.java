package io.micronaut.security.x509;

import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.beans.BeanProperty;
import io.micronaut.core.reflect.ReflectionUtils;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.inject.beans.AbstractInitializableBeanIntrospectionAndReference;

import jakarta.validation.Constraint;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Bean introspection data.
 *
 * @see io.micronaut.context.annotation.ConfigurationProperties
 */
@Generated(service = "io.micronaut.core.beans.BeanIntrospectionReference")
@SuppressWarnings({
    "unchecked"
})
public final class $X509ConfigurationProperties$Introspection extends AbstractInitializableBeanIntrospectionAndReference<X509ConfigurationProperties> {
    private static final BeanPropertyRef[] $PROPERTIES_REFERENCES;
    private static final int[] $CONSTRAINT_INDEX = {0};
    /**
     * Contains the Bean annotation metadata.
     */
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
        Map.of("io.micronaut.context.annotation.ConfigurationProperties", Map.of("value", "micronaut.security.x509"), "io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.x509", "prefixCalculated", true), "io.micronaut.core.annotation.Introspected", Map.of("indexed", new AnnotationValue[]{
                    new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[]{loadConstraintClassValue()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[]{loadValidClassValue()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                })),
        Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.x509"), "io.micronaut.core.annotation.Internal", Map.of(), "jakarta.inject.Scope", Map.of(), "jakarta.inject.Singleton", Map.of()),
        Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.x509"), "io.micronaut.core.annotation.Internal", Map.of(), "jakarta.inject.Scope", Map.of(), "jakarta.inject.Singleton", Map.of()),
        Map.of("io.micronaut.context.annotation.ConfigurationProperties", Map.of("value", "micronaut.security.x509"), "io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.x509", "prefixCalculated", true), "io.micronaut.core.annotation.Introspected", Map.of("indexed", new AnnotationValue[]{
                    new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[]{loadConstraintClassValue()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[]{loadValidClassValue()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                })),
        Map.of("io.micronaut.context.annotation.ConfigurationReader", List.of("io.micronaut.context.annotation.ConfigurationProperties"), "io.micronaut.core.annotation.Internal", List.of("io.micronaut.inject.validation.RequiresValidation"), "jakarta.inject.Scope", List.of("jakarta.inject.Singleton"), "jakarta.inject.Singleton", List.of("io.micronaut.context.annotation.ConfigurationProperties")),
        false,
        false
    );

    static {
        $PROPERTIES_REFERENCES = new BeanPropertyRef[] {
                // property `subjectDnRegex`
                subjectDnRegexMetadata(),
                // property `enabled`
                enabledMetadata()
            };
        DefaultAnnotationMetadata.registerAnnotationDefaults(
            loadNotBlankClassValue(),
            Map.of("groups", new AnnotationClassValue[0], "message", "{jakarta.validation.constraints.NotBlank.message}", "payload", new AnnotationClassValue[0])
        );
        DefaultAnnotationMetadata.registerAnnotationType(loadConstraintClassValue());
        DefaultAnnotationMetadata.registerRepeatableAnnotations(Map.of("jakarta.validation.constraints.NotBlank", "jakarta.validation.constraints.NotBlank$List"));
    }

    private static BeanPropertyRef subjectDnRegexMetadata() {
        Argument subjectDnRegexArg = Argument.of(String.class, "subjectDnRegex", new DefaultAnnotationMetadata(
        Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{
                        new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.x509.subject-dn-regex"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                    }), "io.micronaut.validation.annotation.ValidatedElement", Map.of(), "jakarta.annotation.Nonnull", Map.of(), "jakarta.validation.constraints.NotBlank$List", Map.of("value", new AnnotationValue[] {
                        new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                    })),
        Map.of("io.micronaut.core.annotation.Internal", Map.of(), "jakarta.validation.Constraint", Map.of("validatedBy", new AnnotationClassValue[0])),
        Map.of("io.micronaut.core.annotation.Internal", Map.of(), "jakarta.validation.Constraint", Map.of("validatedBy", new AnnotationClassValue[0])),
        Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{
                        new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.x509.subject-dn-regex"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                    }), "io.micronaut.validation.annotation.ValidatedElement", Map.of(), "jakarta.annotation.Nonnull", Map.of(), "jakarta.validation.constraints.NotBlank$List", Map.of("value", new AnnotationValue[] {
                        new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                    })),
        Map.of("io.micronaut.core.annotation.Internal", List.of("io.micronaut.validation.annotation.ValidatedElement", "io.micronaut.inject.validation.RequiresValidation"), "jakarta.validation.Constraint", List.of("jakarta.validation.constraints.NotBlank")),
        false,
        false
    ), null);
        return new BeanPropertyRef<Object>(subjectDnRegexArg, subjectDnRegexArg, subjectDnRegexArg, 0, 1, -1, false, true);
    }

    private static BeanPropertyRef enabledMetadata() {
        Argument enabledArg = Argument.of(boolean.class, "enabled", new DefaultAnnotationMetadata(
        Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{
                        new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.x509.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                    })),
        Map.of(),
        Map.of(),
        Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{
                        new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.x509.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                    })),
        Map.of(),
        false,
        false
    ), null);
        return new BeanPropertyRef<Object>(enabledArg, enabledArg, enabledArg, 2, 3, -1, false, true);
    }

    /**
     * Default constructor.
     */
    public $X509ConfigurationProperties$Introspection() {
        super(X509ConfigurationProperties.class, $ANNOTATION_METADATA, null, null, $PROPERTIES_REFERENCES, null);
    }

    @Override
    @SuppressWarnings({
        "deprecation"
    })
    protected final Object dispatchOne(int index, Object bean, Object value) {
        switch (index) {
            case 0: return ((X509ConfigurationProperties) bean).getSubjectDnRegex();
            case 1: ((X509ConfigurationProperties) bean).setSubjectDnRegex((String) value); return null;
            case 2: return ((X509ConfigurationProperties) bean).isEnabled();
            case 3: ((X509ConfigurationProperties) bean).setEnabled((boolean) value); return null;
            default:
        }
        throw unknownDispatchAtIndexException(index);
    }

    @Override
    protected Method getTargetMethodByIndex(int index) {
        switch (index) {
            case 0: return ReflectionUtils.getRequiredMethod(X509ConfigurationProperties.class, "getSubjectDnRegex");
            case 1: return ReflectionUtils.getRequiredMethod(X509ConfigurationProperties.class, "setSubjectDnRegex", String.class);
            case 2: return ReflectionUtils.getRequiredMethod(X509ConfigurationProperties.class, "isEnabled");
            case 3: return ReflectionUtils.getRequiredMethod(X509ConfigurationProperties.class, "setEnabled", boolean.class);
            default:;
        }
        throw unknownDispatchAtIndexException(index);
    }

    @Override
    public BeanProperty findIndexedProperty(Class annotationType, String annotationValue) {
        switch (annotationType.getName()) {
            case "jakarta.validation.Constraint":
                if (annotationValue == null) {
                    return getPropertyByIndex(0);
                }
                break;
            default:
        }
        return null;
    }

    @Override
    public Collection getIndexedProperties(Class<? extends java.lang.annotation.Annotation> annotationType) {
        switch (annotationType.getName()) {
            case "jakarta.validation.Constraint":
                return getBeanPropertiesIndexedSubset($CONSTRAINT_INDEX);
            default:
        }
        return List.of();
    }

    @Override
    protected boolean hasConstructor() {
        return true;
    }

    @Override
    public X509ConfigurationProperties instantiate() {
        return new X509ConfigurationProperties();
    }

    @Override
    protected X509ConfigurationProperties instantiateInternal(Object[] argumentValues) {
        return new X509ConfigurationProperties();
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
