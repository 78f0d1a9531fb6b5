package io.micronaut.security.token.render;

import com.fasterxml.jackson.annotation.JacksonAnnotation;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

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
import io.micronaut.serde.Deserializer;
import io.micronaut.serde.Serializer;
import io.micronaut.serde.annotation.Serdeable;
import io.micronaut.serde.config.annotation.SerdeConfig;
import io.micronaut.serde.config.naming.IdentityStrategy;

import jakarta.validation.Constraint;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Bean introspection data for {@link AccessRefreshToken}.
 */
@Generated(service = "io.micronaut.core.beans.BeanIntrospectionReference")
public final class $AccessRefreshToken$Introspection extends AbstractInitializableBeanIntrospectionAndReference {
    private static final AnnotationMetadata FIELD_CONSTRUCTOR_ANNOTATION_METADATA =  new DefaultAnnotationMetadata(
        Map.of("io.micronaut.core.annotation.Creator", Map.of()),
        Map.of(),
        Map.of(),
        Map.of("io.micronaut.core.annotation.Creator", Map.of()),
        Map.of(),
        false, false);
    private static final Argument[] CONSTRUCTOR_ARGUMENTS = new Argument[] {Argument.of(String.class, "accessToken", new DefaultAnnotationMetadata(
            Map.of("jakarta.annotation.Nonnull", Map.of()),
            Map.of(),
            Map.of(),
            Map.of("jakarta.annotation.Nonnull", Map.of()),
            Map.of(),
            false, false), null), Argument.of(String.class, "refreshToken", new DefaultAnnotationMetadata(
            Map.of("jakarta.annotation.Nullable", Map.of()),
            Map.of(),
            Map.of(),
            Map.of("jakarta.annotation.Nullable", Map.of()),
            Map.of(),
            false, false), null), Argument.of(String.class, "tokenType", new DefaultAnnotationMetadata(
            Map.of("jakarta.annotation.Nonnull", Map.of()),
            Map.of(),
            Map.of(),
            Map.of("jakarta.annotation.Nonnull", Map.of()),
            Map.of(),
            false, false), null), Argument.of(Integer.class, "expiresIn", new DefaultAnnotationMetadata(
            Map.of("jakarta.annotation.Nullable", Map.of()),
            Map.of(),
            Map.of(),
            Map.of("jakarta.annotation.Nullable", Map.of()),
            Map.of(),
            false, false), null)};
    private static final BeanPropertyRef[] PROPERTIES_REFERENCES;
    // property indexes annotated with a jakarta.validation.Constraint stereotype
    private static final int[] CONSTRAINT_INDEXES = {0, 2};
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
        Map.of("io.micronaut.core.annotation.Introspected", Map.of(
                "indexed", new AnnotationValue[]{
                        new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
                                "annotation", new AnnotationClassValue[]{constraintClass()}
                        ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER),
                        new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
                                "annotation", new AnnotationClassValue[]{validClass()}
                        ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
        ), "io.micronaut.serde.annotation.Serdeable", Map.of()),
        Map.of("io.micronaut.core.annotation.Internal", Map.of(),
                "io.micronaut.core.annotation.Introspected", Map.of(),
                "io.micronaut.serde.annotation.Serdeable$Deserializable", Map.of(),
                "io.micronaut.serde.annotation.Serdeable$Serializable", Map.of(),
                "io.micronaut.serde.config.annotation.SerdeConfig", Map.of()),
        Map.of("io.micronaut.core.annotation.Internal", Map.of(),
                "io.micronaut.core.annotation.Introspected", Map.of(),
                "io.micronaut.serde.annotation.Serdeable$Deserializable", Map.of(),
                "io.micronaut.serde.annotation.Serdeable$Serializable", Map.of(),
                "io.micronaut.serde.config.annotation.SerdeConfig", Map.of()),
        Map.of("io.micronaut.core.annotation.Introspected", Map.of(
                "indexed", new AnnotationValue[]{
                        new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
                                "annotation", new AnnotationClassValue[]{constraintClass()}
                        ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER),
                        new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
                                "annotation", new AnnotationClassValue[]{validClass()}
                        ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
        ), "io.micronaut.serde.annotation.Serdeable", Map.of()),
        Map.of("io.micronaut.core.annotation.Internal", List.of("io.micronaut.serde.config.annotation.SerdeConfig", "io.micronaut.inject.validation.RequiresValidation"),
                "io.micronaut.core.annotation.Introspected", List.of("io.micronaut.serde.annotation.Serdeable", "io.micronaut.serde.annotation.Serdeable$Serializable", "io.micronaut.serde.annotation.Serdeable$Deserializable"),
                "io.micronaut.serde.annotation.Serdeable$Deserializable", List.of("io.micronaut.serde.annotation.Serdeable"),
                "io.micronaut.serde.annotation.Serdeable$Serializable", List.of("io.micronaut.serde.annotation.Serdeable"),
                "io.micronaut.serde.config.annotation.SerdeConfig", List.of("io.micronaut.serde.annotation.Serdeable", "io.micronaut.serde.annotation.Serdeable$Serializable", "io.micronaut.serde.annotation.Serdeable$Deserializable")),
        false, false);
    static {
        PROPERTIES_REFERENCES = new BeanPropertyRef[] {
            $accessToken$property$ref(),
            $refreshToken$property$ref(),
            $tokenType$property$ref(),
            $expiresIn$property$ref(),
        };
        DefaultAnnotationMetadata.registerAnnotationDefaults(serdeableClass(),
            Map.of("naming", identityStrategyClass(),"validate",true));
        DefaultAnnotationMetadata.registerAnnotationType(serdeConfigClass());
        DefaultAnnotationMetadata.registerAnnotationDefaults(serializableClass(),
            Map.of("naming", identityStrategyClass(),"using", serializerClass(),"validate",true));
        DefaultAnnotationMetadata.registerAnnotationDefaults(deserializableClass(),
            Map.of("naming", identityStrategyClass(),"using", deserializerClass(),"validate",true));
        DefaultAnnotationMetadata.registerAnnotationDefaults(notBlankClass(),
            Map.of("groups", new AnnotationClassValue[]{},"message","{jakarta.validation.constraints.NotBlank.message}","payload", new AnnotationClassValue[]{}));
        DefaultAnnotationMetadata.registerAnnotationType(constraintClass());
        DefaultAnnotationMetadata.registerAnnotationDefaults(jsonPropertyClass(),
            Map.of("access","AUTO","index",-1,"isRequired","DEFAULT","required",false));
        DefaultAnnotationMetadata.registerAnnotationType(jacksonAnnotationClass());
        DefaultAnnotationMetadata.registerAnnotationDefaults(jsonIncludeClass(),
            Map.of("content","ALWAYS","contentFilter",voidClass(),"value","ALWAYS","valueFilter",voidClass()));
        DefaultAnnotationMetadata.registerRepeatableAnnotations(
            Map.of("jakarta.validation.constraints.NotBlank", "jakarta.validation.constraints.NotBlank$List"));
    }
    private static BeanPropertyRef $accessToken$property$ref() {
        Argument $accessToken$arg = Argument.of(String.class, "accessToken", new DefaultAnnotationMetadata(Map.of("com.fasterxml.jackson.annotation.JsonProperty", Map.of(
                        "value", "access_token"
                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
                        "property", "access_token"
                ), "io.micronaut.validation.annotation.ValidatedElement", Map.of(

                ), "jakarta.annotation.Nonnull", Map.of(

                ), "jakarta.validation.constraints.NotBlank$List", Map.of(
                        "value", new AnnotationValue[]{new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(

                                ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

                ), "io.micronaut.core.annotation.Internal", Map.of(

                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

                ), "jakarta.validation.Constraint", Map.of(
                        "validatedBy", new AnnotationClassValue[]{}
                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

                ), "io.micronaut.core.annotation.Internal", Map.of(

                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

                ), "jakarta.validation.Constraint", Map.of(
                        "validatedBy", new AnnotationClassValue[]{}
                )), Map.of("com.fasterxml.jackson.annotation.JsonProperty", Map.of(
                        "value", "access_token"
                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
                        "property", "access_token"
                ), "io.micronaut.validation.annotation.ValidatedElement", Map.of(

                ), "jakarta.annotation.Nonnull", Map.of(

                ), "jakarta.validation.constraints.NotBlank$List", Map.of(
                        "value", new AnnotationValue[]{new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(

                                ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of("com.fasterxml.jackson.annotation.JsonProperty"

                ), "io.micronaut.core.annotation.Internal", List.of("io.micronaut.validation.annotation.ValidatedElement","io.micronaut.inject.validation.RequiresValidation","io.micronaut.serde.config.annotation.SerdeConfig"

                ), "io.micronaut.serde.config.annotation.SerdeConfig", List.of("com.fasterxml.jackson.annotation.JsonProperty"

                ), "jakarta.validation.Constraint", List.of("jakarta.validation.constraints.NotBlank"

                )), false, false), null
        );
        return new BeanPropertyRef<>($accessToken$arg, $accessToken$arg, $accessToken$arg, 0, 1, -1, false, true);
    }
    private static BeanPropertyRef $refreshToken$property$ref() {
        Argument $refreshToken$arg = Argument.of(String.class, "refreshToken", new DefaultAnnotationMetadata(Map.of("com.fasterxml.jackson.annotation.JsonInclude", Map.of(
                        "value", "NON_NULL"
                ), "com.fasterxml.jackson.annotation.JsonProperty", Map.of(
                        "value", "refresh_token"
                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
                        "include", "NON_NULL",
                        "property", "refresh_token"
                ), "jakarta.annotation.Nullable", Map.of(

                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

                ), "io.micronaut.core.annotation.Internal", Map.of(

                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

                ), "io.micronaut.core.annotation.Internal", Map.of(

                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

                )), Map.of("com.fasterxml.jackson.annotation.JsonInclude", Map.of(
                        "value", "NON_NULL"
                ), "com.fasterxml.jackson.annotation.JsonProperty", Map.of(
                        "value", "refresh_token"
                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
                        "include", "NON_NULL",
                        "property", "refresh_token"
                ), "jakarta.annotation.Nullable", Map.of(

                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of("com.fasterxml.jackson.annotation.JsonProperty","com.fasterxml.jackson.annotation.JsonInclude"

                ), "io.micronaut.core.annotation.Internal", List.of("io.micronaut.serde.config.annotation.SerdeConfig"

                ), "io.micronaut.serde.config.annotation.SerdeConfig", List.of("com.fasterxml.jackson.annotation.JsonProperty","com.fasterxml.jackson.annotation.JsonInclude"

                )), false, false), null
        );
        return new BeanPropertyRef<>($refreshToken$arg, $refreshToken$arg, $refreshToken$arg, 2, 3, -1, false, true);
    }
    private static BeanPropertyRef $tokenType$property$ref() {
        Argument $tokenType$arg = Argument.of(String.class, "tokenType", new DefaultAnnotationMetadata(Map.of("com.fasterxml.jackson.annotation.JsonProperty", Map.of(
                        "value", "token_type"
                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
                        "property", "token_type"
                ), "io.micronaut.validation.annotation.ValidatedElement", Map.of(

                ), "jakarta.annotation.Nonnull", Map.of(

                ), "jakarta.validation.constraints.NotBlank$List", Map.of(
                        "value", new AnnotationValue[]{new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(

                                ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

                ), "io.micronaut.core.annotation.Internal", Map.of(

                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

                ), "jakarta.validation.Constraint", Map.of(
                        "validatedBy", new AnnotationClassValue[]{}
                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

                ), "io.micronaut.core.annotation.Internal", Map.of(

                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

                ), "jakarta.validation.Constraint", Map.of(
                        "validatedBy", new AnnotationClassValue[]{}
                )), Map.of("com.fasterxml.jackson.annotation.JsonProperty", Map.of(
                        "value", "token_type"
                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
                        "property", "token_type"
                ), "io.micronaut.validation.annotation.ValidatedElement", Map.of(

                ), "jakarta.annotation.Nonnull", Map.of(

                ), "jakarta.validation.constraints.NotBlank$List", Map.of(
                        "value", new AnnotationValue[]{new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(

                                ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of("com.fasterxml.jackson.annotation.JsonProperty"

                ), "io.micronaut.core.annotation.Internal", List.of("io.micronaut.validation.annotation.ValidatedElement","io.micronaut.inject.validation.RequiresValidation","io.micronaut.serde.config.annotation.SerdeConfig"

                ), "io.micronaut.serde.config.annotation.SerdeConfig", List.of("com.fasterxml.jackson.annotation.JsonProperty"

                ), "jakarta.validation.Constraint", List.of("jakarta.validation.constraints.NotBlank"

                )), false, false), null
        );
        return new BeanPropertyRef<>($tokenType$arg, $tokenType$arg, $tokenType$arg, 4, 5, -1, false, true);
    }
    private static BeanPropertyRef $expiresIn$property$ref() {
        Argument $expiresIn$arg = Argument.of(Integer.class, "expiresIn", new DefaultAnnotationMetadata(Map.of("com.fasterxml.jackson.annotation.JsonInclude", Map.of(
                        "value", "NON_NULL"
                ), "com.fasterxml.jackson.annotation.JsonProperty", Map.of(
                        "value", "expires_in"
                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
                        "include", "NON_NULL",
                        "property", "expires_in"
                ), "jakarta.annotation.Nullable", Map.of(

                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

                ), "io.micronaut.core.annotation.Internal", Map.of(

                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

                ), "io.micronaut.core.annotation.Internal", Map.of(

                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

                )), Map.of("com.fasterxml.jackson.annotation.JsonInclude", Map.of(
                        "value", "NON_NULL"
                ), "com.fasterxml.jackson.annotation.JsonProperty", Map.of(
                        "value", "expires_in"
                ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
                        "include", "NON_NULL",
                        "property", "expires_in"
                ), "jakarta.annotation.Nullable", Map.of(

                )), Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of("com.fasterxml.jackson.annotation.JsonProperty","com.fasterxml.jackson.annotation.JsonInclude"

                ), "io.micronaut.core.annotation.Internal", List.of("io.micronaut.serde.config.annotation.SerdeConfig"

                ), "io.micronaut.serde.config.annotation.SerdeConfig", List.of("com.fasterxml.jackson.annotation.JsonProperty","com.fasterxml.jackson.annotation.JsonInclude"

                )), false, false), null
        );
        return new BeanPropertyRef<>($expiresIn$arg, $expiresIn$arg, $expiresIn$arg, 6, 7, -1, false, true);
    }
    /**
     * Default constructor.
     */
    public $AccessRefreshToken$Introspection() {
        super(AccessRefreshToken.class, $ANNOTATION_METADATA, FIELD_CONSTRUCTOR_ANNOTATION_METADATA, CONSTRUCTOR_ARGUMENTS, PROPERTIES_REFERENCES, null);
    }
    @Override
    protected final Object dispatchOne(int index, Object target, Object value) {
        switch (index) {
        case 0:
            return ((AccessRefreshToken) target).getAccessToken();
        case 1:
            ((AccessRefreshToken) target).setAccessToken((String) value);
            return null;
        case 2:
            return ((AccessRefreshToken) target).getRefreshToken();
        case 3:
            ((AccessRefreshToken) target).setRefreshToken((String) value);
            return null;
        case 4:
            return ((AccessRefreshToken) target).getTokenType();
        case 5:
            ((AccessRefreshToken) target).setTokenType((String) value);
            return null;
        case 6:
            return ((AccessRefreshToken) target).getExpiresIn();
        case 7:
            ((AccessRefreshToken) target).setExpiresIn((Integer) value);
            return null;
        default:
            throw unknownDispatchAtIndexException(index);
        }
    }
    @Override
    protected Method getTargetMethodByIndex(int index) {
        switch (index) {
        case 0:
            return ReflectionUtils.getRequiredMethod(AccessRefreshToken.class, "getAccessToken");
        case 1:
            return ReflectionUtils.getRequiredMethod(AccessRefreshToken.class, "setAccessToken", String.class);
        case 2:
            return ReflectionUtils.getRequiredMethod(AccessRefreshToken.class, "getRefreshToken");
        case 3:
            return ReflectionUtils.getRequiredMethod(AccessRefreshToken.class, "setRefreshToken", String.class);
        case 4:
            return ReflectionUtils.getRequiredMethod(AccessRefreshToken.class, "getTokenType");
        case 5:
            return ReflectionUtils.getRequiredMethod(AccessRefreshToken.class, "setTokenType", String.class);
        case 6:
            return ReflectionUtils.getRequiredMethod(AccessRefreshToken.class, "getExpiresIn");
        case 7:
            return ReflectionUtils.getRequiredMethod(AccessRefreshToken.class, "setExpiresIn", Integer.class);
        default:
            throw unknownDispatchAtIndexException(index);
        }
    }
    @Override
    public BeanProperty findIndexedProperty(Class annotationType, String annotationValue) {
        switch (annotationType.getName()) {
        case "jakarta.validation.Constraint":
            if (annotationValue == null) {
                return getPropertyByIndex(2);
            }
            break;
        }
        return null;
    }
    @Override
    public Collection getIndexedProperties(Class annotationType) {
        switch (annotationType.getName()) {
        case "jakarta.validation.Constraint":
            return getBeanPropertiesIndexedSubset(CONSTRAINT_INDEXES);
        }
        return List.of();
    }
    @Override
    protected boolean hasConstructor() {
        return true;
    }
    @Override
    public Object instantiate()  {
        return new AccessRefreshToken();
    }
    @Override
    protected Object instantiateInternal(Object[] argumentValues) {
        return new AccessRefreshToken((String) argumentValues[0], (String) argumentValues[1], (String) argumentValues[2], (Integer) argumentValues[3]);
    }
    @Override
    public boolean isBuildable() {
        return true;
    }
    @Override
    public boolean hasBuilder() {
        return false;
    }
    private static final AnnotationClassValue serdeableClass() {
        try {
            return new AnnotationClassValue(Serdeable.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable");
        }
    }
    private static final AnnotationClassValue identityStrategyClass() {
        try {
            return new AnnotationClassValue(IdentityStrategy.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("io.micronaut.serde.config.naming.IdentityStrategy");
        }
    }
    private static final AnnotationClassValue serdeConfigClass() {
        try {
            return new AnnotationClassValue(SerdeConfig.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("io.micronaut.serde.config.annotation.SerdeConfig");
        }
    }
    private static final AnnotationClassValue serializableClass() {
        try {
            return new AnnotationClassValue(Serdeable.Serializable.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable$Serializable");
        }
    }
    private static final AnnotationClassValue serializerClass() {
        try {
            return new AnnotationClassValue(Serializer.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("io.micronaut.serde.Serializer");
        }
    }
    private static final AnnotationClassValue deserializableClass() {
        try {
            return new AnnotationClassValue(Serdeable.Deserializable.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable$Deserializable");
        }
    }
    private static final AnnotationClassValue deserializerClass() {
        try {
            return new AnnotationClassValue(Deserializer.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("io.micronaut.serde.Deserializer");
        }
    }
    private static final AnnotationClassValue notBlankClass() {
        try {
            return new AnnotationClassValue(NotBlank.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("jakarta.validation.constraints.NotBlank");
        }
    }
    private static final AnnotationClassValue constraintClass() {
        try {
            return new AnnotationClassValue(Constraint.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("jakarta.validation.Constraint");
        }
    }
    private static final AnnotationClassValue jsonPropertyClass() {
        try {
            return new AnnotationClassValue(JsonProperty.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("com.fasterxml.jackson.annotation.JsonProperty");
        }
    }
    private static final AnnotationClassValue jacksonAnnotationClass() {
        try {
            return new AnnotationClassValue(JacksonAnnotation.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("com.fasterxml.jackson.annotation.JacksonAnnotation");
        }
    }
    private static final AnnotationClassValue jsonIncludeClass() {
        try {
            return new AnnotationClassValue(JsonInclude.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("com.fasterxml.jackson.annotation.JsonInclude");
        }
    }
    private static final AnnotationClassValue voidClass() {
        try {
            return new AnnotationClassValue(java.lang.Void.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("java.lang.Void");
        }
    }
    private static final AnnotationClassValue validClass() {
        try {
            return new AnnotationClassValue(Valid.class);
        } catch (Throwable ignore) {
            return new AnnotationClassValue("jakarta.validation.Valid");
        }
    }
}
