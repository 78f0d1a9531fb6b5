package io.micronaut.security.endpoints.introspection;

import com.fasterxml.jackson.annotation.JacksonAnnotation;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.annotation.ReflectiveAccess;
import io.micronaut.core.reflect.ReflectionUtils;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.annotation.AnnotationMetadataHierarchy;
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

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

@Generated(service = "io.micronaut.core.beans.BeanIntrospectionReference")
public final class $IntrospectionResponse$Introspection extends AbstractInitializableBeanIntrospectionAndReference {

  private static final Argument[] $CONSTRUCTOR_ARGUMENTS = {
      Argument.of(boolean.class, "active"),
      Argument.of(String.class, "tokenType", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), null),
      Argument.of(String.class, "scope", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), null),
      Argument.of(String.class, "clientId", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), null),
      Argument.of(String.class, "username", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), null),
      Argument.of(Long.class, "exp", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), null),
      Argument.of(Long.class, "iat", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), null),
      Argument.of(Long.class, "nbf", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), null),
      Argument.of(String.class, "sub", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), null),
      Argument.of(String.class, "aud", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), null),
      Argument.of(String.class, "iss", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), null),
      Argument.of(String.class, "jti", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), null),
      Argument.of(Map.class, "extensions", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), Map.of(), 
          Map.of("jakarta.annotation.Nullable", Map.of())
          , Map.of(), false, false), 
          Argument.of(String.class, "K"), 
          Argument.of(Object.class, "V")
          )
  };

  private static final AbstractInitializableBeanIntrospection.BeanPropertyRef[] $PROPERTIES_REFERENCES;

  private static final AbstractInitializableBeanIntrospection.BeanMethodRef[] $METHODS_REFERENCES = {
      $method$getExtensions$metadata(),
      $method$addExtension$metadata(),
  };

  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
      Map.of("com.fasterxml.jackson.annotation.JsonInclude", Map.of(
        "value", "NON_NULL"
    ), "io.micronaut.core.annotation.Introspected", Map.of(
        "indexed", new AnnotationValue[] {new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
        "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_0()}
    ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
        , new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
        "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_1()}
    ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
    ), "io.micronaut.core.annotation.ReflectiveAccess", Map.of(

    ), "io.micronaut.serde.annotation.Serdeable", Map.of(

    ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
        "include", "NON_NULL"
    ))
      , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

    ), "io.micronaut.core.annotation.Internal", Map.of(

    ), "io.micronaut.core.annotation.Introspected", Map.of(

    ), "io.micronaut.serde.annotation.Serdeable$Deserializable", Map.of(

    ), "io.micronaut.serde.annotation.Serdeable$Serializable", Map.of(

    ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

    ))
      , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

    ), "io.micronaut.core.annotation.Internal", Map.of(

    ), "io.micronaut.core.annotation.Introspected", Map.of(

    ), "io.micronaut.serde.annotation.Serdeable$Deserializable", Map.of(

    ), "io.micronaut.serde.annotation.Serdeable$Serializable", Map.of(

    ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

    ))
      , Map.of("com.fasterxml.jackson.annotation.JsonInclude", Map.of(
        "value", "NON_NULL"
    ), "io.micronaut.core.annotation.Introspected", Map.of(
        "indexed", new AnnotationValue[] {new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
        "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_0()}
    ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
        , new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
        "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_1()}
    ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
    ), "io.micronaut.core.annotation.ReflectiveAccess", Map.of(

    ), "io.micronaut.serde.annotation.Serdeable", Map.of(

    ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
        "include", "NON_NULL"
    ))
      , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of(
"com.fasterxml.jackson.annotation.JsonInclude"), "io.micronaut.core.annotation.Internal", List.of(
"io.micronaut.serde.config.annotation.SerdeConfig"), "io.micronaut.core.annotation.Introspected", List.of(
"io.micronaut.serde.annotation.Serdeable", "io.micronaut.serde.annotation.Serdeable$Serializable", "io.micronaut.serde.annotation.Serdeable$Deserializable"), "io.micronaut.serde.annotation.Serdeable$Deserializable", List.of(
"io.micronaut.serde.annotation.Serdeable"), "io.micronaut.serde.annotation.Serdeable$Serializable", List.of(
"io.micronaut.serde.annotation.Serdeable"), "io.micronaut.serde.config.annotation.SerdeConfig", List.of(
"com.fasterxml.jackson.annotation.JsonInclude", "io.micronaut.serde.annotation.Serdeable", "io.micronaut.serde.annotation.Serdeable$Serializable", "io.micronaut.serde.annotation.Serdeable$Deserializable"))
    , false, false);
  static {
    $PROPERTIES_REFERENCES = new AbstractInitializableBeanIntrospection.BeanPropertyRef[] {
        $property$extensions$metadata(),
        $property$active$metadata(),
        $property$scope$metadata(),
        $property$clientId$metadata(),
        $property$username$metadata(),
        $property$tokenType$metadata(),
        $property$exp$metadata(),
        $property$iat$metadata(),
        $property$nbf$metadata(),
        $property$sub$metadata(),
        $property$aud$metadata(),
        $property$iss$metadata(),
        $property$jti$metadata()
    };
    DefaultAnnotationMetadata.registerAnnotationType($micronaut_load_class_value_2());
    DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_3(), Map.of(
    "content", "ALWAYS",
    "contentFilter", $micronaut_load_class_value_4(),
    "value", "ALWAYS",
    "valueFilter", $micronaut_load_class_value_4()
));
    DefaultAnnotationMetadata.registerAnnotationType($micronaut_load_class_value_5());
    DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_6(), Map.of(
    "naming", $micronaut_load_class_value_7(),
    "validate", true
));
    DefaultAnnotationMetadata.registerAnnotationType($micronaut_load_class_value_8());
    DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_9(), Map.of(
    "naming", $micronaut_load_class_value_7(),
    "using", $micronaut_load_class_value_10(),
    "validate", true
));
    DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_11(), Map.of(
    "naming", $micronaut_load_class_value_7(),
    "using", $micronaut_load_class_value_12(),
    "validate", true
));
    DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_13(), Map.of(
    "enabled", true
));
    DefaultAnnotationMetadata.registerAnnotationType($micronaut_load_class_value_14());
    DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_15(), Map.of(
    "access", "AUTO",
    "index", -1,
    "isRequired", "DEFAULT",
    "required", false
));
    DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_16(), Map.of(
    "enabled", true
));
    DefaultAnnotationMetadata.registerAnnotationType($micronaut_load_class_value_17());
  }

  private static final AnnotationClassValue $micronaut_load_class_value_0() {
    try {
      return new AnnotationClassValue(Constraint.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("jakarta.validation.Constraint");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_1() {
    try {
      return new AnnotationClassValue(Valid.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("jakarta.validation.Valid");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_2() {
    try {
      return new AnnotationClassValue(ReflectiveAccess.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("io.micronaut.core.annotation.ReflectiveAccess");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_3() {
    try {
      return new AnnotationClassValue(JsonInclude.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("com.fasterxml.jackson.annotation.JsonInclude");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_4() {
    try {
      return new AnnotationClassValue(Void.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("java.lang.Void");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_5() {
    try {
      return new AnnotationClassValue(SerdeConfig.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("io.micronaut.serde.config.annotation.SerdeConfig");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_6() {
    try {
      return new AnnotationClassValue(Serdeable.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_7() {
    try {
      return new AnnotationClassValue(IdentityStrategy.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("io.micronaut.serde.config.naming.IdentityStrategy");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_8() {
    try {
      return new AnnotationClassValue(JacksonAnnotation.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("com.fasterxml.jackson.annotation.JacksonAnnotation");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_9() {
    try {
      return new AnnotationClassValue(Serdeable.Serializable.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable$Serializable");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_10() {
    try {
      return new AnnotationClassValue(Serializer.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("io.micronaut.serde.Serializer");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_11() {
    try {
      return new AnnotationClassValue(Serdeable.Deserializable.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable$Deserializable");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_12() {
    try {
      return new AnnotationClassValue(Deserializer.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("io.micronaut.serde.Deserializer");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_13() {
    try {
      return new AnnotationClassValue(JsonAnyGetter.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("com.fasterxml.jackson.annotation.JsonAnyGetter");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_14() {
    try {
      return new AnnotationClassValue(SerdeConfig.SerAnyGetter.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("io.micronaut.serde.config.annotation.SerdeConfig$SerAnyGetter");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_15() {
    try {
      return new AnnotationClassValue(JsonProperty.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("com.fasterxml.jackson.annotation.JsonProperty");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_16() {
    try {
      return new AnnotationClassValue(JsonAnySetter.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("com.fasterxml.jackson.annotation.JsonAnySetter");
    }
  }

  private static final AnnotationClassValue $micronaut_load_class_value_17() {
    try {
      return new AnnotationClassValue(SerdeConfig.SerAnySetter.class);
    } catch (Throwable ex) {
      return new AnnotationClassValue("io.micronaut.serde.config.annotation.SerdeConfig$SerAnySetter");
    }
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$extensions$metadata() {
    final Argument $property$extensions$argument = 
      Argument.of(Map.class, "extensions", new DefaultAnnotationMetadata(
          Map.of("com.fasterxml.jackson.annotation.JsonAnyGetter", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig$SerAnyGetter", Map.of(

      ), "jakarta.annotation.Nonnull", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JsonAnyGetter", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig$SerAnyGetter", Map.of(

      ), "jakarta.annotation.Nonnull", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of(
"com.fasterxml.jackson.annotation.JsonAnyGetter"), "io.micronaut.context.annotation.Executable", List.of(
"io.micronaut.serde.config.annotation.SerdeConfig$SerAnyGetter"), "io.micronaut.core.annotation.Internal", List.of(
"io.micronaut.serde.config.annotation.SerdeConfig", "io.micronaut.serde.config.annotation.SerdeConfig$SerAnyGetter"), "io.micronaut.serde.config.annotation.SerdeConfig", List.of(
"com.fasterxml.jackson.annotation.JsonAnyGetter"))
      , false, false), 
        Argument.of(String.class, "K"), 
        Argument.of(Object.class, "V")
      );
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$extensions$argument, $property$extensions$argument, null, 0, -1, 1, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$active$metadata() {
    final Argument<Boolean> $property$active$argument = 
      Argument.of(boolean.class, "active");
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$active$argument, $property$active$argument, null, 2, -1, 3, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$scope$metadata() {
    final Argument<String> $property$scope$argument = 
      Argument.of(String.class, "scope", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), Map.of(

      ), 
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$scope$argument, $property$scope$argument, null, 4, -1, 5, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$clientId$metadata() {
    final Argument<String> $property$clientId$argument = 
      Argument.of(String.class, "clientId", new DefaultAnnotationMetadata(
          Map.of("com.fasterxml.jackson.annotation.JsonProperty", Map.of(
        "value", "client_id"
    ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
        "property", "client_id"
    ), "jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JsonProperty", Map.of(
        "value", "client_id"
    ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
        "property", "client_id"
    ), "jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of(
"com.fasterxml.jackson.annotation.JsonProperty"), "io.micronaut.core.annotation.Internal", List.of(
"io.micronaut.serde.config.annotation.SerdeConfig"), "io.micronaut.serde.config.annotation.SerdeConfig", List.of(
"com.fasterxml.jackson.annotation.JsonProperty"))
      , false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$clientId$argument, $property$clientId$argument, null, 6, -1, 7, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$username$metadata() {
    final Argument<String> $property$username$argument = 
      Argument.of(String.class, "username", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), Map.of(

      ), 
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$username$argument, $property$username$argument, null, 8, -1, 9, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$tokenType$metadata() {
    final Argument<String> $property$tokenType$argument = 
      Argument.of(String.class, "tokenType", new DefaultAnnotationMetadata(
          Map.of("com.fasterxml.jackson.annotation.JsonProperty", Map.of(
        "value", "token_type"
    ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
        "property", "token_type"
    ), "jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JsonProperty", Map.of(
        "value", "token_type"
    ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
        "property", "token_type"
    ), "jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of(
"com.fasterxml.jackson.annotation.JsonProperty"), "io.micronaut.core.annotation.Internal", List.of(
"io.micronaut.serde.config.annotation.SerdeConfig"), "io.micronaut.serde.config.annotation.SerdeConfig", List.of(
"com.fasterxml.jackson.annotation.JsonProperty"))
      , false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$tokenType$argument, $property$tokenType$argument, null, 10, -1, 11, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$exp$metadata() {
    final Argument<Long> $property$exp$argument = 
      Argument.of(Long.class, "exp", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), Map.of(

      ), 
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$exp$argument, $property$exp$argument, null, 12, -1, 13, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$iat$metadata() {
    final Argument<Long> $property$iat$argument = 
      Argument.of(Long.class, "iat", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), Map.of(

      ), 
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$iat$argument, $property$iat$argument, null, 14, -1, 15, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$nbf$metadata() {
    final Argument<Long> $property$nbf$argument = 
      Argument.of(Long.class, "nbf", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), Map.of(

      ), 
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$nbf$argument, $property$nbf$argument, null, 16, -1, 17, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$sub$metadata() {
    final Argument<String> $property$sub$argument = 
      Argument.of(String.class, "sub", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), Map.of(

      ), 
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$sub$argument, $property$sub$argument, null, 18, -1, 19, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$aud$metadata() {
    final Argument<String> $property$aud$argument = 
      Argument.of(String.class, "aud", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), Map.of(

      ), 
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$aud$argument, $property$aud$argument, null, 20, -1, 21, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$iss$metadata() {
    final Argument<String> $property$iss$argument = 
      Argument.of(String.class, "iss", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), Map.of(

      ), 
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$iss$argument, $property$iss$argument, null, 22, -1, 23, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef $property$jti$metadata() {
    final Argument<String> $property$jti$argument = 
      Argument.of(String.class, "jti", new DefaultAnnotationMetadata(
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), Map.of(

      ), 
          Map.of("jakarta.annotation.Nullable", Map.of(

      ))
        , Map.of(

      ), false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>($property$jti$argument, $property$jti$argument, null, 24, -1, 25, true, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanMethodRef $method$getExtensions$metadata() {
    return new AbstractInitializableBeanIntrospection.BeanMethodRef<>(
        Argument.of(Map.class, "java.util.Map", (AnnotationMetadata) null
          ,
          Argument.of(String.class, "K"), 
          Argument.of(Object.class, "V")
          ), "getExtensions",
        new AnnotationMetadataHierarchy(new AnnotationMetadata[] {
        new DefaultAnnotationMetadata(
            Map.of("com.fasterxml.jackson.annotation.JsonInclude", Map.of(
          "value", "NON_NULL"
      ), "io.micronaut.core.annotation.Introspected", Map.of(
          "indexed", new AnnotationValue[] {new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
          "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_0()}
      ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
          , new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
          "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_1()}
      ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
      ), "io.micronaut.core.annotation.ReflectiveAccess", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
          "include", "NON_NULL"
      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.core.annotation.Introspected", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable$Deserializable", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable$Serializable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.core.annotation.Introspected", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable$Deserializable", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable$Serializable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JsonInclude", Map.of(
          "value", "NON_NULL"
      ), "io.micronaut.core.annotation.Introspected", Map.of(
          "indexed", new AnnotationValue[] {new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
          "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_0()}
      ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
          , new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
          "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_1()}
      ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
      ), "io.micronaut.core.annotation.ReflectiveAccess", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
          "include", "NON_NULL"
      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of(
"com.fasterxml.jackson.annotation.JsonInclude"), "io.micronaut.core.annotation.Internal", List.of(
"io.micronaut.serde.config.annotation.SerdeConfig"), "io.micronaut.core.annotation.Introspected", List.of(
"io.micronaut.serde.annotation.Serdeable", "io.micronaut.serde.annotation.Serdeable$Serializable", "io.micronaut.serde.annotation.Serdeable$Deserializable"), "io.micronaut.serde.annotation.Serdeable$Deserializable", List.of(
"io.micronaut.serde.annotation.Serdeable"), "io.micronaut.serde.annotation.Serdeable$Serializable", List.of(
"io.micronaut.serde.annotation.Serdeable"), "io.micronaut.serde.config.annotation.SerdeConfig", List.of(
"com.fasterxml.jackson.annotation.JsonInclude", "io.micronaut.serde.annotation.Serdeable", "io.micronaut.serde.annotation.Serdeable$Serializable", "io.micronaut.serde.annotation.Serdeable$Deserializable"))
      , false, false), 
        new DefaultAnnotationMetadata(
            Map.of("com.fasterxml.jackson.annotation.JsonAnyGetter", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig$SerAnyGetter", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JsonAnyGetter", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig$SerAnyGetter", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of(
"com.fasterxml.jackson.annotation.JsonAnyGetter"), "io.micronaut.context.annotation.Executable", List.of(
"io.micronaut.serde.config.annotation.SerdeConfig$SerAnyGetter"), "io.micronaut.core.annotation.Internal", List.of(
"io.micronaut.serde.config.annotation.SerdeConfig", "io.micronaut.serde.config.annotation.SerdeConfig$SerAnyGetter"), "io.micronaut.serde.config.annotation.SerdeConfig", List.of(
"com.fasterxml.jackson.annotation.JsonAnyGetter"))
      , false, false)
      })
        , null, 26);
  }

  private static AbstractInitializableBeanIntrospection.BeanMethodRef $method$addExtension$metadata() {
    return new AbstractInitializableBeanIntrospection.BeanMethodRef<>(
        Argument.VOID, "addExtension",
        new AnnotationMetadataHierarchy(new AnnotationMetadata[] {
        new DefaultAnnotationMetadata(
            Map.of("com.fasterxml.jackson.annotation.JsonInclude", Map.of(
          "value", "NON_NULL"
      ), "io.micronaut.core.annotation.Introspected", Map.of(
          "indexed", new AnnotationValue[] {new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
          "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_0()}
      ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
          , new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
          "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_1()}
      ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
      ), "io.micronaut.core.annotation.ReflectiveAccess", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
          "include", "NON_NULL"
      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.core.annotation.Introspected", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable$Deserializable", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable$Serializable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.core.annotation.Introspected", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable$Deserializable", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable$Serializable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JsonInclude", Map.of(
          "value", "NON_NULL"
      ), "io.micronaut.core.annotation.Introspected", Map.of(
          "indexed", new AnnotationValue[] {new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
          "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_0()}
      ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
          , new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of(
          "annotation", new AnnotationClassValue[] {$micronaut_load_class_value_1()}
      ), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}
      ), "io.micronaut.core.annotation.ReflectiveAccess", Map.of(

      ), "io.micronaut.serde.annotation.Serdeable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(
          "include", "NON_NULL"
      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of(
"com.fasterxml.jackson.annotation.JsonInclude"), "io.micronaut.core.annotation.Internal", List.of(
"io.micronaut.serde.config.annotation.SerdeConfig"), "io.micronaut.core.annotation.Introspected", List.of(
"io.micronaut.serde.annotation.Serdeable", "io.micronaut.serde.annotation.Serdeable$Serializable", "io.micronaut.serde.annotation.Serdeable$Deserializable"), "io.micronaut.serde.annotation.Serdeable$Deserializable", List.of(
"io.micronaut.serde.annotation.Serdeable"), "io.micronaut.serde.annotation.Serdeable$Serializable", List.of(
"io.micronaut.serde.annotation.Serdeable"), "io.micronaut.serde.config.annotation.SerdeConfig", List.of(
"com.fasterxml.jackson.annotation.JsonInclude", "io.micronaut.serde.annotation.Serdeable", "io.micronaut.serde.annotation.Serdeable$Serializable", "io.micronaut.serde.annotation.Serdeable$Deserializable"))
      , false, false), 
        new DefaultAnnotationMetadata(
            Map.of("com.fasterxml.jackson.annotation.JsonAnySetter", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig$SerAnySetter", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.core.annotation.Internal", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JsonAnySetter", Map.of(

      ), "io.micronaut.context.annotation.Executable", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig", Map.of(

      ), "io.micronaut.serde.config.annotation.SerdeConfig$SerAnySetter", Map.of(

      ))
        , Map.of("com.fasterxml.jackson.annotation.JacksonAnnotation", List.of(
"com.fasterxml.jackson.annotation.JsonAnySetter"), "io.micronaut.context.annotation.Executable", List.of(
"io.micronaut.serde.config.annotation.SerdeConfig$SerAnySetter"), "io.micronaut.core.annotation.Internal", List.of(
"io.micronaut.serde.config.annotation.SerdeConfig", "io.micronaut.serde.config.annotation.SerdeConfig$SerAnySetter"), "io.micronaut.serde.config.annotation.SerdeConfig", List.of(
"com.fasterxml.jackson.annotation.JsonAnySetter", "io.micronaut.serde.config.annotation.SerdeConfig$SerAnySetter"))
      , false, false)
      })
        , new Argument[]{Argument.of(String.class, "key"), Argument.of(Object.class, "value")}, 27);
  }

  public $IntrospectionResponse$Introspection() {
    super(IntrospectionResponse.class,
      $ANNOTATION_METADATA,
      null,
      $CONSTRUCTOR_ARGUMENTS,
      $PROPERTIES_REFERENCES,
      $METHODS_REFERENCES
     );
  }

  @Override
  protected final Object dispatchOne(int propertyIndex, Object target, Object value) {
    switch (propertyIndex) {
      case 0:
        return ((IntrospectionResponse) target).getExtensions();
      case 1: case 3: case 5: case 7: case 9: 
      case 11: case 13: case 15: case 17: case 19: 
      case 21: case 23: case 25:
        {
          IntrospectionResponse prevBean = (IntrospectionResponse) target;
          return new IntrospectionResponse(
            (propertyIndex == 3) ? ((Boolean) value).booleanValue() : prevBean.isActive(),
            (propertyIndex == 11) ? (String) value : prevBean.getTokenType(),
            (propertyIndex == 5) ? (String) value : prevBean.getScope(),
            (propertyIndex == 7) ? (String) value : prevBean.getClientId(),
            (propertyIndex == 9) ? (String) value : prevBean.getUsername(),
            (propertyIndex == 13) ? (Long) value : prevBean.getExp(),
            (propertyIndex == 15) ? (Long) value : prevBean.getIat(),
            (propertyIndex == 17) ? (Long) value : prevBean.getNbf(),
            (propertyIndex == 19) ? (String) value : prevBean.getSub(),
            (propertyIndex == 21) ? (String) value : prevBean.getAud(),
            (propertyIndex == 23) ? (String) value : prevBean.getIss(),
            (propertyIndex == 25) ? (String) value : prevBean.getJti(),
            (Map) ((propertyIndex == 1) ? value : prevBean.getExtensions())
           );
        }
      case 2:
        return ((IntrospectionResponse) target).isActive();
      case 4:
        return ((IntrospectionResponse) target).getScope();
      case 6:
        return ((IntrospectionResponse) target).getClientId();
      case 8:
        return ((IntrospectionResponse) target).getUsername();
      case 10:
        return ((IntrospectionResponse) target).getTokenType();
      case 12:
        return ((IntrospectionResponse) target).getExp();
      case 14:
        return ((IntrospectionResponse) target).getIat();
      case 16:
        return ((IntrospectionResponse) target).getNbf();
      case 18:
        return ((IntrospectionResponse) target).getSub();
      case 20:
        return ((IntrospectionResponse) target).getAud();
      case 22:
        return ((IntrospectionResponse) target).getIss();
      case 24:
        return ((IntrospectionResponse) target).getJti();
      default: throw unknownDispatchAtIndexException(propertyIndex);
    }
  }

  @Override
  protected Object dispatch(int methodIndex, Object target, Object[] argumentValues) {
    switch (methodIndex) {
      case 26:
        return ((IntrospectionResponse) target).getExtensions();
      case 27:
        ((IntrospectionResponse) target).addExtension((String) argumentValues[0],argumentValues[1]);
        return null;
    }
    throw unknownDispatchAtIndexException(methodIndex);
  }

  @Override
  protected Method getTargetMethodByIndex(int methodIndex) {
    switch (methodIndex) {
      case 0:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getExtensions");
      case 2:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "isActive");
      case 4:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getScope");
      case 6:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getClientId");
      case 8:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getUsername");
      case 10:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getTokenType");
      case 12:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getExp");
      case 14:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getIat");
      case 16:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getNbf");
      case 18:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getSub");
      case 20:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getAud");
      case 22:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getIss");
      case 24:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getJti");
      case 26:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "getExtensions");
      case 27:
        return ReflectionUtils.getRequiredMethod(IntrospectionResponse.class, "addExtension", String.class, Object.class);
      default: throw unknownDispatchAtIndexException(methodIndex);
    }
  }

  @Override
  protected boolean hasConstructor() {
    return true;
  }

  @Override
  protected Object instantiateInternal(Object[] argumentValues) {
    return new IntrospectionResponse(
      (Boolean) argumentValues[0],
      (String) argumentValues[1],
      (String) argumentValues[2],
      (String) argumentValues[3],
      (String) argumentValues[4],
      (Long) argumentValues[5],
      (Long) argumentValues[6],
      (Long) argumentValues[7],
      (String) argumentValues[8],
      (String) argumentValues[9],
      (String) argumentValues[10],
      (String) argumentValues[11],
      (Map) argumentValues[12]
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
}
