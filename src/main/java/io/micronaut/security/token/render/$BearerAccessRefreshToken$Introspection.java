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
import io.micronaut.inject.beans.AbstractInitializableBeanIntrospection;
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
 * Bean type introspection data.
 */
@Generated(service = "io.micronaut.core.beans.BeanIntrospectionReference")
public final class $BearerAccessRefreshToken$Introspection extends AbstractInitializableBeanIntrospectionAndReference {

    private static final Argument[] CONSTRUCTOR_ARGUMENTS = {
        Argument.of(String.class, "username",
            new DefaultAnnotationMetadata(
                Map.of("jakarta.annotation.Nonnull", Map.of()),
                Map.of(),
                Map.of(),
                Map.of("jakarta.annotation.Nonnull", Map.of()),
                Map.of(),
                false,
                false
            )
            ,
            null),
        Argument.of(Collection.class, "roles",
            new DefaultAnnotationMetadata(
                Map.of("jakarta.annotation.Nullable", Map.of()),
                Map.of(),
                Map.of(),
                Map.of("jakarta.annotation.Nullable", Map.of()),
                Map.of(),
                false,
                false
            )
            ,
            Argument.of(String.class, "E")),
        Argument.of(Integer.class, "expiresIn",
            new DefaultAnnotationMetadata(
                Map.of("jakarta.annotation.Nullable", Map.of()),
                Map.of(),
                Map.of(),
                Map.of("jakarta.annotation.Nullable", Map.of()),
                Map.of(),
                false,
                false
            )
            ,
            null),
        Argument.of(String.class, "accessToken",
            new DefaultAnnotationMetadata(
                Map.of("jakarta.annotation.Nonnull", Map.of()),
                Map.of(),
                Map.of(),
                Map.of("jakarta.annotation.Nonnull", Map.of()),
                Map.of(),
                false,
                false
            )
            ,
            null),
        Argument.of(String.class, "refreshToken",
            new DefaultAnnotationMetadata(
                Map.of("jakarta.annotation.Nullable", Map.of()),
                Map.of(),
                Map.of(),
                Map.of("jakarta.annotation.Nullable", Map.of()),
                Map.of(),
                false,
                false
            )
            ,
            null),
        Argument.of(String.class, "tokenType",
            new DefaultAnnotationMetadata(
                Map.of("jakarta.annotation.Nonnull", Map.of()),
                Map.of(),
                Map.of(),
                Map.of("jakarta.annotation.Nonnull", Map.of()),
                Map.of(),
                false,
                false
            )
            ,
            null),
        };
    private static final AbstractInitializableBeanIntrospection.BeanPropertyRef[] PROPERTIES_REFERENCES;
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
        Map.of("io.micronaut.core.annotation.Introspected", 
            Map.of("indexed", new AnnotationValue[] {
                new AnnotationValue(
                    "io.micronaut.core.annotation.Introspected$IndexedAnnotation",
                    Map.of("annotation", new AnnotationClassValue[] {constraintClassValue()}),
                    AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                ),
                new AnnotationValue(
                    "io.micronaut.core.annotation.Introspected$IndexedAnnotation",
                    Map.of("annotation", new AnnotationClassValue[] {validClassValue()}),
                    AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                )
            }), "io.micronaut.serde.annotation.Serdeable", 
            Map.of()
        )
        ,
        Map.of("io.micronaut.core.annotation.Internal", 
            Map.of(), "io.micronaut.core.annotation.Introspected", 
            Map.of(), "io.micronaut.serde.annotation.Serdeable$Deserializable", 
            Map.of(), "io.micronaut.serde.annotation.Serdeable$Serializable", 
            Map.of(), "io.micronaut.serde.config.annotation.SerdeConfig", 
            Map.of()
        )
        ,
        Map.of("io.micronaut.core.annotation.Internal", 
            Map.of(), "io.micronaut.core.annotation.Introspected", 
            Map.of(), "io.micronaut.serde.annotation.Serdeable$Deserializable", 
            Map.of(), "io.micronaut.serde.annotation.Serdeable$Serializable", 
            Map.of(), "io.micronaut.serde.config.annotation.SerdeConfig", 
            Map.of()
        )
        ,
        Map.of("io.micronaut.core.annotation.Introspected", 
            Map.of("indexed", new AnnotationValue[] {
                new AnnotationValue(
                    "io.micronaut.core.annotation.Introspected$IndexedAnnotation",
                    Map.of("annotation", new AnnotationClassValue[] {constraintClassValue()}),
                    AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                ),
                new AnnotationValue(
                    "io.micronaut.core.annotation.Introspected$IndexedAnnotation",
                    Map.of("annotation", new AnnotationClassValue[] {validClassValue()}),
                    AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                )
            }), "io.micronaut.serde.annotation.Serdeable", 
            Map.of()
        ), 
        Map.of("io.micronaut.core.annotation.Internal", 
            List.of("io.micronaut.serde.config.annotation.SerdeConfig", 
            "io.micronaut.inject.validation.RequiresValidation"), "io.micronaut.core.annotation.Introspected", 
            List.of("io.micronaut.serde.annotation.Serdeable", "io.micronaut.serde.annotation.Serdeable$Serializable", 
            "io.micronaut.serde.annotation.Serdeable$Deserializable"), "io.micronaut.serde.annotation.Serdeable$Deserializable", 
            List.of("io.micronaut.serde.annotation.Serdeable"), "io.micronaut.serde.annotation.Serdeable$Serializable", 
            List.of("io.micronaut.serde.annotation.Serdeable"), "io.micronaut.serde.config.annotation.SerdeConfig", 
            List.of("io.micronaut.serde.annotation.Serdeable", "io.micronaut.serde.annotation.Serdeable$Serializable", 
            "io.micronaut.serde.annotation.Serdeable$Deserializable")
        ), false, false
    );
    static {
        {
            PROPERTIES_REFERENCES = new AbstractInitializableBeanIntrospection.BeanPropertyRef[6];
            PROPERTIES_REFERENCES[0] = accessTokenPropertyMetadata();
            PROPERTIES_REFERENCES[1] = refreshTokenPropertyMetadata();
            PROPERTIES_REFERENCES[2] = tokenTypePropertyMetadata();
            PROPERTIES_REFERENCES[3] = expiresInPropertyMetadata();
            PROPERTIES_REFERENCES[4] = usernamePropertyMetadata();
            PROPERTIES_REFERENCES[5] = rolesPropertyMetadata();
            DefaultAnnotationMetadata.registerAnnotationDefaults(
                serdeableClassValue(),
                Map.of(
                    "naming", identityStrategyClassValue(), 
                    "validate", Boolean.valueOf(true)
                )
            );
            DefaultAnnotationMetadata.registerAnnotationType(serdeConfigClassValue());
            DefaultAnnotationMetadata.registerAnnotationDefaults(
                serdeableSerializableClassValue(),
                Map.of(
                    "naming", identityStrategyClassValue(), 
                    "using", serializerClassValue(), 
                    "validate", Boolean.valueOf(true)
                )
            );
            DefaultAnnotationMetadata.registerAnnotationDefaults(
                serdeableDeserializableClassValue(),
                Map.of(
                    "naming", identityStrategyClassValue(), 
                    "using", deserializerClassValue(), 
                    "validate", Boolean.valueOf(true)
                )
            );
            DefaultAnnotationMetadata.registerAnnotationDefaults(
                notBlankClassValue(),
                Map.of(
                    "groups", new AnnotationClassValue[] {}, 
                    "message", "{jakarta.validation.constraints.NotBlank.message}", 
                    "payload", new AnnotationClassValue[] {}
                )
            );
            DefaultAnnotationMetadata.registerAnnotationType(constraintClassValue());
            DefaultAnnotationMetadata.registerAnnotationDefaults(
                jsonPropertyClassValue(),
                Map.of(
                    "access", "AUTO", 
                    "index", Integer.valueOf(-1), 
                    "isRequired", "DEFAULT", 
                    "required", Boolean.valueOf(false)
                )
            );
            DefaultAnnotationMetadata.registerAnnotationType(jacksonAnnotationClassValue());
            DefaultAnnotationMetadata.registerAnnotationDefaults(
                jsonIncludeClassValue(),
                Map.of(
                    "content", "ALWAYS", 
                    "contentFilter", voidClassValue(), 
                    "value", "ALWAYS", 
                    "valueFilter", voidClassValue()
                )
            );
            DefaultAnnotationMetadata.registerRepeatableAnnotations(
                Map.of("jakarta.validation.constraints.NotBlank", 
                    "jakarta.validation.constraints.NotBlank$List")
            );
        }
    }

    private static AbstractInitializableBeanIntrospection.BeanPropertyRef accessTokenPropertyMetadata() {
        Argument accessTokenArg = Argument.of(String.class, "accessToken",
            new DefaultAnnotationMetadata(
                Map.of("com.fasterxml.jackson.annotation.JsonProperty", 
                    Map.of("value", "access_token"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of("property", "access_token"), "io.micronaut.validation.annotation.ValidatedElement", 
                    Map.of(), "jakarta.annotation.Nonnull", Map.of(), "jakarta.validation.constraints.NotBlank$List", 
                    Map.of("value", new AnnotationValue[] {
                        new AnnotationValue(
                            "jakarta.validation.constraints.NotBlank",
                            Map.of(),
                            AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                        )
                    })
                )
                ,
                Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                    Map.of(), "io.micronaut.core.annotation.Internal", 
                    Map.of(), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of(), "jakarta.validation.Constraint", 
                    Map.of("validatedBy", new AnnotationClassValue[] {})
                )
                ,
                Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                    Map.of(), "io.micronaut.core.annotation.Internal", 
                    Map.of(), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of(), "jakarta.validation.Constraint", 
                    Map.of("validatedBy", new AnnotationClassValue[] {})
                )
                ,
                    Map.of("com.fasterxml.jackson.annotation.JsonProperty", 
                        Map.of("value", "access_token"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                        Map.of("property", "access_token"), "io.micronaut.validation.annotation.ValidatedElement", 
                        Map.of(), "jakarta.annotation.Nonnull", Map.of(), "jakarta.validation.constraints.NotBlank$List", 
                        Map.of("value", new AnnotationValue[] {
                            new AnnotationValue(
                                "jakarta.validation.constraints.NotBlank",
                                Map.of(),
                                AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                            )
                        })
                    ), 
                    Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                        List.of("com.fasterxml.jackson.annotation.JsonProperty"), "io.micronaut.core.annotation.Internal", 
                        List.of("io.micronaut.validation.annotation.ValidatedElement", 
                        "io.micronaut.inject.validation.RequiresValidation", "io.micronaut.serde.config.annotation.SerdeConfig"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                        List.of("com.fasterxml.jackson.annotation.JsonProperty"), "jakarta.validation.Constraint", 
                        List.of("jakarta.validation.constraints.NotBlank")
                    ), false, false
            )
            ,
            null);
        return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>(
            accessTokenArg,
            accessTokenArg,
            accessTokenArg,
            0,
            1,
            -1,
            false,
            true
        );
    }

    private static AbstractInitializableBeanIntrospection.BeanPropertyRef refreshTokenPropertyMetadata() {
        Argument refreshTokenArg = Argument.of(String.class, "refreshToken",
            new DefaultAnnotationMetadata(
                Map.of("com.fasterxml.jackson.annotation.JsonInclude", 
                    Map.of("value", "NON_NULL"), "com.fasterxml.jackson.annotation.JsonProperty", 
                    Map.of("value", "refresh_token"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of("include", "NON_NULL", 
                    "property", "refresh_token"), "jakarta.annotation.Nullable", 
                    Map.of()
                )
                ,
                Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                    Map.of(), "io.micronaut.core.annotation.Internal", 
                    Map.of(), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of()
                )
                ,
                Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                    Map.of(), "io.micronaut.core.annotation.Internal", 
                    Map.of(), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of()
                )
                ,
                Map.of("com.fasterxml.jackson.annotation.JsonInclude", 
                    Map.of("value", "NON_NULL"), "com.fasterxml.jackson.annotation.JsonProperty", 
                    Map.of("value", "refresh_token"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of("include", "NON_NULL", 
                    "property", "refresh_token"), "jakarta.annotation.Nullable", 
                    Map.of()
                ), 
                Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                    List.of("com.fasterxml.jackson.annotation.JsonProperty", "com.fasterxml.jackson.annotation.JsonInclude"), "io.micronaut.core.annotation.Internal", 
                    List.of("io.micronaut.serde.config.annotation.SerdeConfig"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    List.of("com.fasterxml.jackson.annotation.JsonProperty", "com.fasterxml.jackson.annotation.JsonInclude")
                ), false, false
            )
            ,
            null);
        return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>(
            refreshTokenArg,
            refreshTokenArg,
            refreshTokenArg,
            2,
            3,
            -1,
            false,
            true
        );
    }

    private static AbstractInitializableBeanIntrospection.BeanPropertyRef tokenTypePropertyMetadata() {
        Argument tokenTypeArg = Argument.of(String.class, "tokenType",
            new DefaultAnnotationMetadata(
                Map.of("com.fasterxml.jackson.annotation.JsonProperty", 
                    Map.of("value", "token_type"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of("property", "token_type"), "io.micronaut.validation.annotation.ValidatedElement", 
                    Map.of(), "jakarta.annotation.Nonnull", Map.of(), "jakarta.validation.constraints.NotBlank$List", 
                    Map.of("value", new AnnotationValue[] {
                        new AnnotationValue(
                            "jakarta.validation.constraints.NotBlank",
                            Map.of(),
                            AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                        )
                    })
                )
                ,
                Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                    Map.of(), "io.micronaut.core.annotation.Internal", 
                    Map.of(), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of(), "jakarta.validation.Constraint", 
                    Map.of("validatedBy", new AnnotationClassValue[] {})
                )
                ,
                Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                    Map.of(), "io.micronaut.core.annotation.Internal", 
                    Map.of(), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of(), "jakarta.validation.Constraint", 
                    Map.of("validatedBy", new AnnotationClassValue[] {})
                )
                ,
                    Map.of("com.fasterxml.jackson.annotation.JsonProperty", 
                        Map.of("value", "token_type"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                        Map.of("property", "token_type"), "io.micronaut.validation.annotation.ValidatedElement", 
                        Map.of(), "jakarta.annotation.Nonnull", Map.of(), "jakarta.validation.constraints.NotBlank$List", 
                        Map.of("value", new AnnotationValue[] {
                            new AnnotationValue(
                                "jakarta.validation.constraints.NotBlank",
                                Map.of(),
                                AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                            )
                        })
                    ), 
                    Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                        List.of("com.fasterxml.jackson.annotation.JsonProperty"), "io.micronaut.core.annotation.Internal", 
                        List.of("io.micronaut.validation.annotation.ValidatedElement", 
                        "io.micronaut.inject.validation.RequiresValidation", "io.micronaut.serde.config.annotation.SerdeConfig"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                        List.of("com.fasterxml.jackson.annotation.JsonProperty"), "jakarta.validation.Constraint", 
                        List.of("jakarta.validation.constraints.NotBlank")
                    ), false, false
            )
            ,
            null);
        return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>(
            tokenTypeArg,
            tokenTypeArg,
            tokenTypeArg,
            4,
            5,
            -1,
            false,
            true
        );
    }

    private static AbstractInitializableBeanIntrospection.BeanPropertyRef expiresInPropertyMetadata() {
        Argument expiresInArg = Argument.of(Integer.class, "expiresIn",
            new DefaultAnnotationMetadata(
                Map.of("com.fasterxml.jackson.annotation.JsonInclude", 
                    Map.of("value", "NON_NULL"), "com.fasterxml.jackson.annotation.JsonProperty", 
                    Map.of("value", "expires_in"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of("include", "NON_NULL", 
                    "property", "expires_in"), "jakarta.annotation.Nullable", 
                    Map.of()
                )
                ,
                Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                    Map.of(), "io.micronaut.core.annotation.Internal", 
                    Map.of(), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of()
                )
                ,
                Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                    Map.of(), "io.micronaut.core.annotation.Internal", 
                    Map.of(), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of()
                )
                ,
                Map.of("com.fasterxml.jackson.annotation.JsonInclude", 
                    Map.of("value", "NON_NULL"), "com.fasterxml.jackson.annotation.JsonProperty", 
                    Map.of("value", "expires_in"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    Map.of("include", "NON_NULL", 
                    "property", "expires_in"), "jakarta.annotation.Nullable", 
                    Map.of()
                ), 
                Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", 
                    List.of("com.fasterxml.jackson.annotation.JsonProperty", "com.fasterxml.jackson.annotation.JsonInclude"), "io.micronaut.core.annotation.Internal", 
                    List.of("io.micronaut.serde.config.annotation.SerdeConfig"), "io.micronaut.serde.config.annotation.SerdeConfig", 
                    List.of("com.fasterxml.jackson.annotation.JsonProperty", "com.fasterxml.jackson.annotation.JsonInclude")
                ), false, false
            )
            ,
            null);
        return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>(
            expiresInArg,
            expiresInArg,
            expiresInArg,
            6,
            7,
            -1,
            false,
            true
        );
    }

    private static AbstractInitializableBeanIntrospection.BeanPropertyRef usernamePropertyMetadata() {
        Argument usernameArg = Argument.of(String.class, "username",
            new DefaultAnnotationMetadata(
                Map.of("io.micronaut.validation.annotation.ValidatedElement", 
                    Map.of(), "jakarta.annotation.Nonnull", Map.of(), "jakarta.validation.constraints.NotBlank$List", 
                    Map.of("value", new AnnotationValue[] {
                        new AnnotationValue(
                            "jakarta.validation.constraints.NotBlank",
                            Map.of(),
                            AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                        )
                    })
                )
                ,
                Map.of("io.micronaut.core.annotation.Internal", 
                    Map.of(), "jakarta.validation.Constraint", 
                    Map.of("validatedBy", new AnnotationClassValue[] {})
                )
                ,
                Map.of("io.micronaut.core.annotation.Internal", 
                    Map.of(), "jakarta.validation.Constraint", 
                    Map.of("validatedBy", new AnnotationClassValue[] {})
                )
                ,
                    Map.of("io.micronaut.validation.annotation.ValidatedElement", 
                        Map.of(), "jakarta.annotation.Nonnull", Map.of(), "jakarta.validation.constraints.NotBlank$List", 
                        Map.of("value", new AnnotationValue[] {
                            new AnnotationValue(
                                "jakarta.validation.constraints.NotBlank",
                                Map.of(),
                                AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                            )
                        })
                    ), 
                    Map.of("io.micronaut.core.annotation.Internal", 
                        List.of("io.micronaut.validation.annotation.ValidatedElement", 
                        "io.micronaut.inject.validation.RequiresValidation"), "jakarta.validation.Constraint", 
                        List.of("jakarta.validation.constraints.NotBlank")
                    ), false, false
            )
            ,
            null);
        return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>(
            usernameArg,
            usernameArg,
            null,
            8,
            -1,
            9,
            true,
            true
        );
    }

    private static AbstractInitializableBeanIntrospection.BeanPropertyRef rolesPropertyMetadata() {
        Argument rolesArg = Argument.of(Collection.class, "roles",
            new DefaultAnnotationMetadata(
                Map.of("jakarta.annotation.Nullable", Map.of()),
                Map.of(),
                Map.of(),
                Map.of("jakarta.annotation.Nullable", Map.of()),
                Map.of(),
                false,
                false
            )
            ,
            Argument.of(String.class, "E"));
        return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>(
            rolesArg,
            rolesArg,
            null,
            10,
            -1,
            11,
            true,
            true
        );
    }

    /**
     * Creates the introspection for {@link BearerAccessRefreshToken}.
     */
    public $BearerAccessRefreshToken$Introspection() {
        super(io.micronaut.security.token.render.BearerAccessRefreshToken.class, $ANNOTATION_METADATA, null, CONSTRUCTOR_ARGUMENTS, PROPERTIES_REFERENCES, null);
    }

    @Override
    protected final Object dispatchOne(int index, Object target, Object value) {
        switch (index) {
            case 0:
                return ((BearerAccessRefreshToken) target).getAccessToken();
            case 1:
                ((BearerAccessRefreshToken) target).setAccessToken(((String) value));
                return null;
            case 2:
                return ((BearerAccessRefreshToken) target).getRefreshToken();
            case 3:
                ((BearerAccessRefreshToken) target).setRefreshToken(((String) value));
                return null;
            case 4:
                return ((BearerAccessRefreshToken) target).getTokenType();
            case 5:
                ((BearerAccessRefreshToken) target).setTokenType(((String) value));
                return null;
            case 6:
                return ((BearerAccessRefreshToken) target).getExpiresIn();
            case 7:
                ((BearerAccessRefreshToken) target).setExpiresIn(((java.lang.Integer) value));
                return null;
            case 8:
                return ((BearerAccessRefreshToken) target).getUsername();
            case 9:
            case 11:
                // Immutable properties: copy the bean with the one changed value
                BearerAccessRefreshToken prevBean = (BearerAccessRefreshToken) target;
                return new BearerAccessRefreshToken(
                    index == (9) ? (java.lang.String) value : prevBean.getUsername(),
                    index == (11) ? (java.util.Collection) value : prevBean.getRoles(),
                    prevBean.getExpiresIn(),
                    prevBean.getAccessToken(),
                    prevBean.getRefreshToken(),
                    prevBean.getTokenType()
                );
            case 10:
                return ((BearerAccessRefreshToken) target).getRoles();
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
            case 8:
                return ReflectionUtils.getRequiredMethod(BearerAccessRefreshToken.class, "getUsername");
            case 10:
                return ReflectionUtils.getRequiredMethod(BearerAccessRefreshToken.class, "getRoles");
            default:
                throw unknownDispatchAtIndexException(index);
        }
    }

    @Override
    public BeanProperty findIndexedProperty(Class annotationType, String annotationValue) {
        switch (annotationType.getName()) {
            case "jakarta.validation.Constraint":
                if (annotationValue == null) {
                    return getPropertyByIndex(4);
                }
                break;
        }
        return null;
    }

    @Override
    public Collection getIndexedProperties(Class indexType) {
        switch (indexType.getName()) {
            case "jakarta.validation.Constraint":
                return getBeanPropertiesIndexedSubset(CONSTRAINT_INDEXES);
        }
        return List.of();
    }
    private static final int[] CONSTRAINT_INDEXES = {
        0,
        2,
        4,
    };

    @Override
    protected boolean hasConstructor() {
        return true;
    }

    @Override
    protected Object instantiateInternal(Object[] args) {
        return new BearerAccessRefreshToken(
            (java.lang.String) args[0],
            (java.util.Collection) args[1],
            (java.lang.Integer) args[2],
            (java.lang.String) args[3],
            (java.lang.String) args[4],
            (java.lang.String) args[5]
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

    /**
     * Class value for {@link Serdeable}, falling back to the class name if the class cannot be loaded.
     */
    private static final AnnotationClassValue serdeableClassValue() {
        try {
            return new AnnotationClassValue<Serdeable>(Serdeable.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<Serdeable>("io.micronaut.serde.annotation.Serdeable");
        }
        
    }
    
    private static final AnnotationClassValue identityStrategyClassValue() {
        try {
            return new AnnotationClassValue<IdentityStrategy>(IdentityStrategy.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<IdentityStrategy>("io.micronaut.serde.config.naming.IdentityStrategy");
        }
        
    }
    
    private static final AnnotationClassValue serdeConfigClassValue() {
        try {
            return new AnnotationClassValue<SerdeConfig>(SerdeConfig.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<SerdeConfig>("io.micronaut.serde.config.annotation.SerdeConfig");
        }
        
    }
    
    private static final AnnotationClassValue serdeableSerializableClassValue() {
        try {
            return new AnnotationClassValue<Serdeable.Serializable>(Serdeable.Serializable.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<Serdeable.Serializable>("io.micronaut.serde.annotation.Serdeable$Serializable");
        }
        
    }
    
    private static final AnnotationClassValue serializerClassValue() {
        try {
            return new AnnotationClassValue<Serializer>(Serializer.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<Serializer>("io.micronaut.serde.Serializer");
        }
        
    }
    
    private static final AnnotationClassValue serdeableDeserializableClassValue() {
        try {
            return new AnnotationClassValue<Serdeable.Deserializable>(Serdeable.Deserializable.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<Serdeable.Deserializable>("io.micronaut.serde.annotation.Serdeable$Deserializable");
        }
        
    }
    
    private static final AnnotationClassValue deserializerClassValue() {
        try {
            return new AnnotationClassValue<Deserializer>(Deserializer.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<Deserializer>("io.micronaut.serde.Deserializer");
        }
        
    }
    
    private static final AnnotationClassValue notBlankClassValue() {
        try {
            return new AnnotationClassValue<NotBlank>(NotBlank.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<NotBlank>("jakarta.validation.constraints.NotBlank");
        }
        
    }
    
    private static final AnnotationClassValue constraintClassValue() {
        try {
            return new AnnotationClassValue<Constraint>(Constraint.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<Constraint>("jakarta.validation.Constraint");
        }
        
    }
    
    private static final AnnotationClassValue jsonPropertyClassValue() {
        try {
            return new AnnotationClassValue<JsonProperty>(JsonProperty.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<JsonProperty>("com.fasterxml.jackson.annotation.JsonProperty");
        }
        
    }
    
    private static final AnnotationClassValue jacksonAnnotationClassValue() {
        try {
            return new AnnotationClassValue<JacksonAnnotation>(JacksonAnnotation.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<JacksonAnnotation>("com.fasterxml.jackson.annotation.JacksonAnnotation");
        }
        
    }
    
    private static final AnnotationClassValue jsonIncludeClassValue() {
        try {
            return new AnnotationClassValue<JsonInclude>(JsonInclude.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<JsonInclude>("com.fasterxml.jackson.annotation.JsonInclude");
        }
        
    }
    
    private static final AnnotationClassValue voidClassValue() {
        try {
            return new AnnotationClassValue<Void>(Void.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<Void>("java.lang.Void");
        }
        
    }
    
    private static final AnnotationClassValue validClassValue() {
        try {
            return new AnnotationClassValue<Valid>(Valid.class);
        } catch(Throwable e) {
            return new AnnotationClassValue<Valid>("jakarta.validation.Valid");
        }
        
    }
    
}
