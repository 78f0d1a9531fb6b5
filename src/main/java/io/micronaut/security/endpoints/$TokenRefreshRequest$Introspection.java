package io.micronaut.security.endpoints;

import com.fasterxml.jackson.annotation.JacksonAnnotation;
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
import jakarta.validation.constraints.Pattern;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Bean introspection data for {@link TokenRefreshRequest}.
 **/
@Generated(
        service = "io.micronaut.core.beans.BeanIntrospectionReference"
)
public final class $TokenRefreshRequest$Introspection extends AbstractInitializableBeanIntrospectionAndReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA;

    private static final AbstractInitializableBeanIntrospection.BeanPropertyRef[] PROPERTIES_REFERENCES;

    private static final Argument[] CONSTRUCTOR_ARGUMENTS;

    private static final int[] CONSTRAINT_INDEXES;

    static {
        CONSTRUCTOR_ARGUMENTS = new Argument[] {
                Argument.of(
                        String.class,
                        "grantType",
                        new DefaultAnnotationMetadata(
                                Map.of("jakarta.annotation.Nonnull", Map.of()),
                                Map.of(),
                                Map.of(),
                                Map.of("jakarta.annotation.Nonnull", Map.of()),
                                Map.of(),
                                false,
                                false
                        ),
                        null
                ), Argument.of(
                        String.class,
                        "refreshToken",
                        new DefaultAnnotationMetadata(
                                Map.of("jakarta.annotation.Nonnull", Map.of()),
                                Map.of(),
                                Map.of(),
                                Map.of("jakarta.annotation.Nonnull", Map.of()),
                                Map.of(),
                                false,
                                false
                        ),
                        null
                ),
        };
        PROPERTIES_REFERENCES = new AbstractInitializableBeanIntrospection.BeanPropertyRef[] {
                grantTypePropertyRef(),
                refreshTokenPropertyRef(),
        };
        CONSTRAINT_INDEXES = new int[] {
                0,
                1,
        };
        final AnnotationValue<?>[] indexedAnnotations = new AnnotationValue<?>[] {
                new AnnotationValue(
                        "io.micronaut.core.annotation.Introspected$IndexedAnnotation",
                        Map.of(
                                "annotation",
                                new AnnotationClassValue[] {
                                        constraintClass(),
                                }
                        ),
                        AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                ),

                new AnnotationValue(
                        "io.micronaut.core.annotation.Introspected$IndexedAnnotation",
                        Map.of(
                                "annotation",
                                new AnnotationClassValue[] {
                                        validClass(),
                                }
                        ),
                        AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                ),

        };
        $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
                Map.of(
                        "io.micronaut.core.annotation.Introspected",
                        Map.of("indexed", indexedAnnotations),
                        "io.micronaut.serde.annotation.Serdeable",
                        Map.of()
                ),
                Map.of(
                        "io.micronaut.core.annotation.Internal",
                        Map.of(),
                        "io.micronaut.core.annotation.Introspected",
                        Map.of(),
                        "io.micronaut.serde.annotation.Serdeable$Deserializable",
                        Map.of(),
                        "io.micronaut.serde.annotation.Serdeable$Serializable",
                        Map.of(),
                        "io.micronaut.serde.config.annotation.SerdeConfig",
                        Map.of()
                ),
                Map.of(
                        "io.micronaut.core.annotation.Internal",
                        Map.of(),
                        "io.micronaut.core.annotation.Introspected",
                        Map.of(),
                        "io.micronaut.serde.annotation.Serdeable$Deserializable",
                        Map.of(),
                        "io.micronaut.serde.annotation.Serdeable$Serializable",
                        Map.of(),
                        "io.micronaut.serde.config.annotation.SerdeConfig",
                        Map.of()
                ),
                Map.of(
                        "io.micronaut.core.annotation.Introspected",
                        Map.of("indexed", indexedAnnotations),
                        "io.micronaut.serde.annotation.Serdeable",
                        Map.of()
                ),
                Map.of(
                        "io.micronaut.core.annotation.Internal",
                        List.of(
                                "io.micronaut.serde.config.annotation.SerdeConfig",
                                "io.micronaut.inject.validation.RequiresValidation"
                        ),
                        "io.micronaut.core.annotation.Introspected",
                        List.of(
                                "io.micronaut.serde.annotation.Serdeable",
                                "io.micronaut.serde.annotation.Serdeable$Serializable",
                                "io.micronaut.serde.annotation.Serdeable$Deserializable"
                        ),
                        "io.micronaut.serde.annotation.Serdeable$Deserializable",
                        List.of("io.micronaut.serde.annotation.Serdeable"),
                        "io.micronaut.serde.annotation.Serdeable$Serializable",
                        List.of("io.micronaut.serde.annotation.Serdeable"),
                        "io.micronaut.serde.config.annotation.SerdeConfig",
                        List.of(
                                "io.micronaut.serde.annotation.Serdeable",
                                "io.micronaut.serde.annotation.Serdeable$Serializable",
                                "io.micronaut.serde.annotation.Serdeable$Deserializable"
                        )
                ),
                false,
                false
        );
        DefaultAnnotationMetadata.registerAnnotationDefaults(
                serdeableClass(),
                Map.of(
                        "naming",
                        identityStrategyClass(),
                        "validate",
                        true
                )
        );
        DefaultAnnotationMetadata.registerAnnotationType(serdeConfigClass());
        DefaultAnnotationMetadata.registerAnnotationDefaults(
                serializableClass(),
                Map.of(
                        "naming",
                        identityStrategyClass(),
                        "using",
                        serializerClass(),
                        "validate",
                        true
                )
        );
        DefaultAnnotationMetadata.registerAnnotationDefaults(
                deserializableClass(),
                Map.of(
                        "naming",
                        identityStrategyClass(),
                        "using",
                        deserializerClass(),
                        "validate",
                        true
                )
        );
        DefaultAnnotationMetadata.registerAnnotationDefaults(
                notBlankClass(),
                Map.of(
                        "groups",
                        new AnnotationClassValue[] {

                        },
                        "message",
                        "{jakarta.validation.constraints.NotBlank.message}",
                        "payload",
                        new AnnotationClassValue[] {

                        }
                )
        );
        DefaultAnnotationMetadata.registerAnnotationDefaults(
                patternClass(),
                Map.of(
                        "flags",
                        new String[] {

                        },
                        "groups",
                        new AnnotationClassValue[] {

                        },
                        "message",
                        "{jakarta.validation.constraints.Pattern.message}",
                        "payload",
                        new AnnotationClassValue[] {

                        }
                )
        );
        DefaultAnnotationMetadata.registerAnnotationType(constraintClass());
        DefaultAnnotationMetadata.registerAnnotationDefaults(
                jsonPropertyClass(),
                Map.of(
                        "access",
                        "AUTO",
                        "index",
                        -1,
                        "isRequired",
                        "DEFAULT",
                        "required",
                        false
                )
        );
        DefaultAnnotationMetadata.registerAnnotationType(jacksonAnnotationClass());
        DefaultAnnotationMetadata.registerRepeatableAnnotations(
                Map.of(
                        "jakarta.validation.constraints.NotBlank",
                        "jakarta.validation.constraints.NotBlank$List",
                        "jakarta.validation.constraints.Pattern",
                        "jakarta.validation.constraints.Pattern$List"
                )
        );
    }

    private static BeanPropertyRef grantTypePropertyRef() {
        Argument propertyArgument = Argument.of(
                String.class,
                "grantType",
                new DefaultAnnotationMetadata(
                    Map.of(
                            "com.fasterxml.jackson.annotation.JsonProperty",
                            Map.of(
                                    "value",
                                    "grant_type"
                            ),
                            "io.micronaut.serde.config.annotation.SerdeConfig",
                            Map.of(
                                    "property",
                                    "grant_type"
                            ),
                            "io.micronaut.validation.annotation.ValidatedElement",
                            Map.of(),
                            "jakarta.annotation.Nonnull",
                            Map.of(),
                            "jakarta.validation.constraints.NotBlank$List",
                            Map.of(
                                    "value",
                                    new AnnotationValue[] {

                                            new AnnotationValue(
                                                    "jakarta.validation.constraints.NotBlank",
                                                    Map.of(

                                                    ),
                                                    AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                                            ),

                                    }
                            ),
                            "jakarta.validation.constraints.Pattern$List",
                            Map.of(
                                    "value",
                                    new AnnotationValue[] {

                                            new AnnotationValue(
                                                    "jakarta.validation.constraints.Pattern",
                                                    Map.of(
                                                            "regexp",
                                                            "refresh_token"
                                                    ),
                                                    AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                                            ),

                                    }
                            )
                    ),
                    Map.of(
                            "com.fasterxml.jackson.annotation.JacksonAnnotation",
                            Map.of(),
                            "io.micronaut.core.annotation.Internal",
                            Map.of(),
                            "io.micronaut.serde.config.annotation.SerdeConfig",
                            Map.of(),
                            "jakarta.validation.Constraint",
                            Map.of(
                                    "validatedBy",
                                    new AnnotationClassValue[] {

                                    }
                            )
                    ),
                    Map.of(
                            "com.fasterxml.jackson.annotation.JacksonAnnotation",
                            Map.of(),
                            "io.micronaut.core.annotation.Internal",
                            Map.of(),
                            "io.micronaut.serde.config.annotation.SerdeConfig",
                            Map.of(),
                            "jakarta.validation.Constraint",
                            Map.of(
                                    "validatedBy",
                                    new AnnotationClassValue[] {

                                    }
                            )
                    ),
                    Map.of(
                            "com.fasterxml.jackson.annotation.JsonProperty",
                            Map.of("value", "grant_type"),
                            "io.micronaut.serde.config.annotation.SerdeConfig",
                            Map.of("property", "grant_type"),
                            "io.micronaut.validation.annotation.ValidatedElement",
                            Map.of(),
                            "jakarta.annotation.Nonnull",
                            Map.of(),
                            "jakarta.validation.constraints.NotBlank$List",
                            Map.of("value", new AnnotationValue[] {

                                    new AnnotationValue(
                                            "jakarta.validation.constraints.NotBlank",
                                            Map.of(

                                            ),
                                            AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                                    ),

                            }),
                            "jakarta.validation.constraints.Pattern$List",
                            Map.of("value", new AnnotationValue[] {

                                    new AnnotationValue(
                                            "jakarta.validation.constraints.Pattern",
                                            Map.of("regexp", "refresh_token"),
                                            AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                                    ),

                            })
                    ),
                    Map.of(
                            "com.fasterxml.jackson.annotation.JacksonAnnotation",
                            List.of("com.fasterxml.jackson.annotation.JsonProperty"),
                            "io.micronaut.core.annotation.Internal",
                            List.of(
                                    "io.micronaut.validation.annotation.ValidatedElement",
                                    "io.micronaut.inject.validation.RequiresValidation",
                                    "io.micronaut.serde.config.annotation.SerdeConfig"
                            ),
                            "io.micronaut.serde.config.annotation.SerdeConfig",
                            List.of("com.fasterxml.jackson.annotation.JsonProperty"),
                            "jakarta.validation.Constraint",
                            List.of(
                                    "jakarta.validation.constraints.NotBlank",
                                    "jakarta.validation.constraints.Pattern"
                            )
                    ),
                    false,
                    false
                ),
                null
        );
        return new BeanPropertyRef(propertyArgument, propertyArgument, null, 0, -1, 1, true, true);
    }

    private static BeanPropertyRef refreshTokenPropertyRef() {
        Argument propertyArgument = Argument.of(
                String.class,
                "refreshToken",
                new DefaultAnnotationMetadata(
                    Map.of(
                            "com.fasterxml.jackson.annotation.JsonProperty",
                            Map.of(
                                    "value",
                                    "refresh_token"
                            ),
                            "io.micronaut.serde.config.annotation.SerdeConfig",
                            Map.of(
                                    "property",
                                    "refresh_token"
                            ),
                            "io.micronaut.validation.annotation.ValidatedElement",
                            Map.of(),
                            "jakarta.annotation.Nonnull",
                            Map.of(),
                            "jakarta.validation.constraints.NotBlank$List",
                            Map.of(
                                    "value",
                                    new AnnotationValue[] {

                                            new AnnotationValue(
                                                    "jakarta.validation.constraints.NotBlank",
                                                    Map.of(

                                                    ),
                                                    AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                                            ),

                                    }
                            )
                    ),
                    Map.of(
                            "com.fasterxml.jackson.annotation.JacksonAnnotation",
                            Map.of(),
                            "io.micronaut.core.annotation.Internal",
                            Map.of(),
                            "io.micronaut.serde.config.annotation.SerdeConfig",
                            Map.of(),
                            "jakarta.validation.Constraint",
                            Map.of(
                                    "validatedBy",
                                    new AnnotationClassValue[] {

                                    }
                            )
                    ),
                    Map.of(
                            "com.fasterxml.jackson.annotation.JacksonAnnotation",
                            Map.of(),
                            "io.micronaut.core.annotation.Internal",
                            Map.of(),
                            "io.micronaut.serde.config.annotation.SerdeConfig",
                            Map.of(),
                            "jakarta.validation.Constraint",
                            Map.of(
                                    "validatedBy",
                                    new AnnotationClassValue[] {

                                    }
                            )
                    ),
                    Map.of(
                            "com.fasterxml.jackson.annotation.JsonProperty",
                            Map.of("value", "refresh_token"),
                            "io.micronaut.serde.config.annotation.SerdeConfig",
                            Map.of("property", "refresh_token"),
                            "io.micronaut.validation.annotation.ValidatedElement",
                            Map.of(),
                            "jakarta.annotation.Nonnull",
                            Map.of(),
                            "jakarta.validation.constraints.NotBlank$List",
                            Map.of("value", new AnnotationValue[] {

                                    new AnnotationValue(
                                            "jakarta.validation.constraints.NotBlank",
                                            Map.of(

                                            ),
                                            AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER
                                    ),

                            })
                    ),
                    Map.of(
                            "com.fasterxml.jackson.annotation.JacksonAnnotation",
                            List.of("com.fasterxml.jackson.annotation.JsonProperty"),
                            "io.micronaut.core.annotation.Internal",
                            List.of(
                                    "io.micronaut.validation.annotation.ValidatedElement",
                                    "io.micronaut.inject.validation.RequiresValidation",
                                    "io.micronaut.serde.config.annotation.SerdeConfig"
                            ),
                            "io.micronaut.serde.config.annotation.SerdeConfig",
                            List.of("com.fasterxml.jackson.annotation.JsonProperty"),
                            "jakarta.validation.Constraint",
                            List.of("jakarta.validation.constraints.NotBlank")
                    ),
                    false,
                    false
                ),
                null
        );
        return new BeanPropertyRef(propertyArgument, propertyArgument, null, 2, -1, 3, true, true);
    }

    public  $TokenRefreshRequest$Introspection() {
        super(TokenRefreshRequest.class, $ANNOTATION_METADATA, null, CONSTRUCTOR_ARGUMENTS, PROPERTIES_REFERENCES, null);
    }

    @Override
    protected final Object dispatchOne(int propertyIndex, Object target, Object value) {
        switch (propertyIndex) {
            case 0:
                return ((TokenRefreshRequest)target).getGrantType();
            case 1:
            case 3:
                TokenRefreshRequest prevBean = (TokenRefreshRequest)target;
                return new TokenRefreshRequest((propertyIndex==1)?(String)value:prevBean.getGrantType(),(propertyIndex==3)?(String)value:prevBean.getRefreshToken());
            case 2:
                return ((TokenRefreshRequest)target).getRefreshToken();
            default:
                throw unknownDispatchAtIndexException(propertyIndex);
        }
    }

    @Override
    protected Method getTargetMethodByIndex(int methodIndex) {
        switch (methodIndex) {
            case 0:
                return ReflectionUtils.getRequiredMethod(TokenRefreshRequest.class, "getGrantType");
            case 2:
                return ReflectionUtils.getRequiredMethod(TokenRefreshRequest.class, "getRefreshToken");
            default:
                throw unknownDispatchAtIndexException(methodIndex);
        }
    }

    @Override
    public BeanProperty findIndexedProperty(Class annotationType, String annotationValue) {
        switch (annotationType.getName()) {
            case "jakarta.validation.Constraint":
                if (annotationValue == null) {
                    return getPropertyByIndex(1);
                }
            default:
                break;
        }
        return null;
    }

    @Override
    public Collection getIndexedProperties(Class annotationType) {
        switch (annotationType.getName()) {
            case "jakarta.validation.Constraint":
                return getBeanPropertiesIndexedSubset(CONSTRAINT_INDEXES);
            default:
                break;
        }
        return List.of();
    }

    @Override
    protected boolean hasConstructor() {
        return true;
    }

    @Override
    protected Object instantiateInternal(Object[] args) {
        return new TokenRefreshRequest(((String)args[0]),((String)args[1]));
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
            return new AnnotationClassValue(
                Serdeable.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable");
        }
    }

    private static final AnnotationClassValue identityStrategyClass() {
        try {
            return new AnnotationClassValue(
                IdentityStrategy.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.serde.config.naming.IdentityStrategy");
        }
    }

    private static final AnnotationClassValue serdeConfigClass() {
        try {
            return new AnnotationClassValue(
                SerdeConfig.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.serde.config.annotation.SerdeConfig");
        }
    }

    private static final AnnotationClassValue serializableClass() {
        try {
            return new AnnotationClassValue(
                Serdeable.Serializable.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable$Serializable");
        }
    }

    private static final AnnotationClassValue serializerClass() {
        try {
            return new AnnotationClassValue(
                Serializer.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.serde.Serializer");
        }
    }

    private static final AnnotationClassValue deserializableClass() {
        try {
            return new AnnotationClassValue(
                Serdeable.Deserializable.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable$Deserializable");
        }
    }

    private static final AnnotationClassValue deserializerClass() {
        try {
            return new AnnotationClassValue(
                Deserializer.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.serde.Deserializer");
        }
    }

    private static final AnnotationClassValue notBlankClass() {
        try {
            return new AnnotationClassValue(
                NotBlank.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("jakarta.validation.constraints.NotBlank");
        }
    }

    private static final AnnotationClassValue patternClass() {
        try {
            return new AnnotationClassValue(
                Pattern.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("jakarta.validation.constraints.Pattern");
        }
    }

    private static final AnnotationClassValue constraintClass() {
        try {
            return new AnnotationClassValue(
                Constraint.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("jakarta.validation.Constraint");
        }
    }

    private static final AnnotationClassValue jsonPropertyClass() {
        try {
            return new AnnotationClassValue(
                JsonProperty.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("com.fasterxml.jackson.annotation.JsonProperty");
        }
    }

    private static final AnnotationClassValue jacksonAnnotationClass() {
        try {
            return new AnnotationClassValue(
                JacksonAnnotation.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("com.fasterxml.jackson.annotation.JacksonAnnotation");
        }
    }

    private static final AnnotationClassValue validClass() {
        try {
            return new AnnotationClassValue(
                Valid.class
            );
        } catch (Throwable e) {
            return new AnnotationClassValue("jakarta.validation.Valid");
        }
    }
}
