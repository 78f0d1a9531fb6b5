package io.micronaut.security.authentication;

import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.beans.BeanProperty;
import io.micronaut.core.reflect.ReflectionUtils;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.beans.AbstractInitializableBeanIntrospection;
import io.micronaut.inject.beans.AbstractInitializableBeanIntrospectionAndReference;

import jakarta.validation.constraints.NotBlank;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

@Generated(service = "io.micronaut.core.beans.BeanIntrospectionReference")
public final class $UsernamePasswordCredentials$Introspection extends AbstractInitializableBeanIntrospectionAndReference {

  private static final AnnotationMetadata $FIELD_CONSTRUCTOR_ANNOTATION_METADATA = new io.micronaut.inject.annotation.DefaultAnnotationMetadata(
    // declared annotations
    io.micronaut.core.util.CollectionUtils.mapOf(
      "io.micronaut.core.annotation.Creator", io.micronaut.core.util.CollectionUtils.mapOf()
    ),
    // declared stereotypes
    io.micronaut.core.util.CollectionUtils.mapOf(
    ),
    // all stereotypes
    io.micronaut.core.util.CollectionUtils.mapOf(
    ),
    // all annotations
    io.micronaut.core.util.CollectionUtils.mapOf(
      "io.micronaut.core.annotation.Creator", io.micronaut.core.util.CollectionUtils.mapOf()
    ),
    // annotations by stereotype
    io.micronaut.core.util.CollectionUtils.mapOf(
    ),
    // has property expressions
     false,
    // has evaluated expressions
     false
  );

  // constructor arguments for type io.micronaut.security.authentication.UsernamePasswordCredentials
  private static final Argument[] $CONSTRUCTOR_ARGUMENTS = {
    Argument.of(String.class,"username"), //0 --> 0
 Argument.of(String.class,"password") //1 --> 1
  };

  //bean properties references
  private static final AbstractInitializableBeanIntrospection.BeanPropertyRef[] $PROPERTIES_REFERENCES = {
    usernamePropertyMetadata(),//0 --> 0 
    passwordPropertyMetadata(),//1 --> 1 
    identityPropertyMetadata(),//2 --> 2 
    secretPropertyMetadata()//3 --> 3 
  };

  static {
    // register annotation defaults, annotation types and repeatable annotations
    io.micronaut.inject.annotation.DefaultAnnotationMetadata.registerAnnotationDefaults(
        serializableClassValue(),
        io.micronaut.core.util.CollectionUtils.mapOf(
            "naming", identityStrategyClassValue(),
            "using", serializerClassValue(),
            "validate", true
        )
    );
    io.micronaut.inject.annotation.DefaultAnnotationMetadata.registerAnnotationDefaults(
        deserializableClassValue(),
        io.micronaut.core.util.CollectionUtils.mapOf(
            "naming", identityStrategyClassValue(),
            "using", deserializerClassValue(),
            "validate", true
        )
    );
    io.micronaut.inject.annotation.DefaultAnnotationMetadata.registerAnnotationDefaults(
        serdeableClassValue(),
        io.micronaut.core.util.CollectionUtils.mapOf(
            "naming", identityStrategyClassValue(),
            "validate", true
        )
    );
    io.micronaut.inject.annotation.DefaultAnnotationMetadata.registerAnnotationDefaults(
        notBlankClassValue(),
        io.micronaut.core.util.CollectionUtils.mapOf(
            "groups", new AnnotationClassValue[] {},
            "message", "{jakarta.validation.constraints.NotBlank.message}",
            "payload", new AnnotationClassValue[] {}
        )
    );
    io.micronaut.inject.annotation.DefaultAnnotationMetadata.registerAnnotationType(
        serdeConfigClassValue()
    );
    io.micronaut.inject.annotation.DefaultAnnotationMetadata.registerAnnotationType(
        constraintClassValue()
    );
    io.micronaut.inject.annotation.DefaultAnnotationMetadata.registerRepeatableAnnotations(
        io.micronaut.core.util.CollectionUtils.<String, String>mapOf(
        "jakarta.validation.constraints.NotBlank", "jakarta.validation.constraints.NotBlank$List"
        )
    );
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef usernamePropertyMetadata() {
     Argument usernameArg = Argument.of(String.class,"username",
       new io.micronaut.inject.annotation.DefaultAnnotationMetadata(
         // declared annotations
         io.micronaut.core.util.CollectionUtils.mapOf(
           "io.micronaut.validation.annotation.ValidatedElement", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.annotation.Nullable", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.validation.constraints.NotBlank$List", io.micronaut.core.util.CollectionUtils.mapOf(
             "value", 
               new AnnotationValue[] {
                   new AnnotationValue<NotBlank>(
                       NotBlank.class.getName(),
                       io.micronaut.core.util.CollectionUtils.mapOf(),
                       AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                }
           )
         ),
         // declared stereotypes
         io.micronaut.core.util.CollectionUtils.mapOf(
           "io.micronaut.core.annotation.Internal", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.validation.Constraint", io.micronaut.core.util.CollectionUtils.mapOf(
             "validatedBy", new AnnotationClassValue[0]
           )
         ),
         // all stereotypes
         io.micronaut.core.util.CollectionUtils.mapOf(
           "io.micronaut.core.annotation.Internal", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.validation.Constraint", io.micronaut.core.util.CollectionUtils.mapOf(
             "validatedBy", new AnnotationClassValue[0]
           )
         ),
         // all annotations
         io.micronaut.core.util.CollectionUtils.mapOf(
           "io.micronaut.validation.annotation.ValidatedElement", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.annotation.Nullable", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.validation.constraints.NotBlank$List", io.micronaut.core.util.CollectionUtils.mapOf(
             "value", 
               new AnnotationValue[] {
                   new AnnotationValue<NotBlank>(
                       NotBlank.class.getName(),
                       io.micronaut.core.util.CollectionUtils.mapOf(),
                       AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                }
           )
         ),
         // annotations by stereotype
         io.micronaut.core.util.CollectionUtils.mapOf(
           "io.micronaut.core.annotation.Internal", List.of("io.micronaut.validation.annotation.ValidatedElement","io.micronaut.inject.validation.RequiresValidation"),
           "jakarta.validation.Constraint", List.of("jakarta.validation.constraints.NotBlank")
         ),
         // has property expressions
          false,
         // has evaluated expressions
          false
       ),
       (Argument[]) null);
     // create the bean property reference metadata
     return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>(usernameArg, usernameArg, usernameArg, 0, 1, -1, false, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef passwordPropertyMetadata() {
     Argument passwordArg = Argument.of(String.class,"password",
       new io.micronaut.inject.annotation.DefaultAnnotationMetadata(
         // declared annotations
         io.micronaut.core.util.CollectionUtils.mapOf(
           "io.micronaut.validation.annotation.ValidatedElement", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.annotation.Nullable", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.validation.constraints.NotBlank$List", io.micronaut.core.util.CollectionUtils.mapOf(
             "value", 
               new AnnotationValue[] {
                   new AnnotationValue<NotBlank>(
                       NotBlank.class.getName(),
                       io.micronaut.core.util.CollectionUtils.mapOf(),
                       AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                }
           )
         ),
         // declared stereotypes
         io.micronaut.core.util.CollectionUtils.mapOf(
           "io.micronaut.core.annotation.Internal", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.validation.Constraint", io.micronaut.core.util.CollectionUtils.mapOf(
             "validatedBy", new AnnotationClassValue[0]
           )
         ),
         // all stereotypes
         io.micronaut.core.util.CollectionUtils.mapOf(
           "io.micronaut.core.annotation.Internal", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.validation.Constraint", io.micronaut.core.util.CollectionUtils.mapOf(
             "validatedBy", new AnnotationClassValue[0]
           )
         ),
         // all annotations
         io.micronaut.core.util.CollectionUtils.mapOf(
           "io.micronaut.validation.annotation.ValidatedElement", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.annotation.Nullable", io.micronaut.core.util.CollectionUtils.mapOf(),
           "jakarta.validation.constraints.NotBlank$List", io.micronaut.core.util.CollectionUtils.mapOf(
             "value", 
               new AnnotationValue[] {
                   new AnnotationValue<NotBlank>(
                       NotBlank.class.getName(),
                       io.micronaut.core.util.CollectionUtils.mapOf(),
                       AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
                }
           )
         ),
         // annotations by stereotype
         io.micronaut.core.util.CollectionUtils.mapOf(
           "io.micronaut.core.annotation.Internal", List.of("io.micronaut.validation.annotation.ValidatedElement","io.micronaut.inject.validation.RequiresValidation"),
           "jakarta.validation.Constraint", List.of("jakarta.validation.constraints.NotBlank")
         ),
         // has property expressions
          false,
         // has evaluated expressions
          false
       ),
       (Argument[]) null);
     // create the bean property reference metadata
     return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>(passwordArg, passwordArg, passwordArg, 2, 3, -1, false, true);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef identityPropertyMetadata() {
     Argument identityArg = Argument.of(String.class,"identity",
       new io.micronaut.inject.annotation.DefaultAnnotationMetadata(
         // declared annotations
         io.micronaut.core.util.CollectionUtils.mapOf(
           "jakarta.annotation.Nullable", io.micronaut.core.util.CollectionUtils.mapOf()
         ),
         // declared stereotypes
         io.micronaut.core.util.CollectionUtils.mapOf(
         ),
         // all stereotypes
         io.micronaut.core.util.CollectionUtils.mapOf(
         ),
         // all annotations
         io.micronaut.core.util.CollectionUtils.mapOf(
           "jakarta.annotation.Nullable", io.micronaut.core.util.CollectionUtils.mapOf()
         ),
         // annotations by stereotype
         io.micronaut.core.util.CollectionUtils.mapOf(
         ),
         // has property expressions
          false,
         // has evaluated expressions
          false
       ),
       (Argument[]) null);
     // create the bean property reference metadata
     return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>(identityArg, identityArg, null, 4, -1, 5, true, false);
  }

  private static AbstractInitializableBeanIntrospection.BeanPropertyRef secretPropertyMetadata() {
     Argument secretArg = Argument.of(String.class,"secret",
       new io.micronaut.inject.annotation.DefaultAnnotationMetadata(
         // declared annotations
         io.micronaut.core.util.CollectionUtils.mapOf(
           "jakarta.annotation.Nullable", io.micronaut.core.util.CollectionUtils.mapOf()
         ),
         // declared stereotypes
         io.micronaut.core.util.CollectionUtils.mapOf(
         ),
         // all stereotypes
         io.micronaut.core.util.CollectionUtils.mapOf(
         ),
         // all annotations
         io.micronaut.core.util.CollectionUtils.mapOf(
           "jakarta.annotation.Nullable", io.micronaut.core.util.CollectionUtils.mapOf()
         ),
         // annotations by stereotype
         io.micronaut.core.util.CollectionUtils.mapOf(
         ),
         // has property expressions
          false,
         // has evaluated expressions
          false
       ),
       (Argument[]) null);
     // create the bean property reference metadata
     return new AbstractInitializableBeanIntrospection.BeanPropertyRef<>(secretArg, secretArg, null, 6, -1, 7, true, false);
  }

  public static final AnnotationMetadata $ANNOTATION_METADATA = new io.micronaut.inject.annotation.DefaultAnnotationMetadata(
    // declared annotations
    io.micronaut.core.util.CollectionUtils.mapOf(
      "io.micronaut.core.annotation.Introspected", io.micronaut.core.util.CollectionUtils.mapOf(
        "indexed", new AnnotationValue[] {new AnnotationValue(
          "io.micronaut.core.annotation.Introspected$IndexedAnnotation",
          io.micronaut.core.util.CollectionUtils.mapOf(
            "annotation", new AnnotationClassValue[]{constraintClassValue()}
          ),
          AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER),
        new AnnotationValue(
          "io.micronaut.core.annotation.Introspected$IndexedAnnotation",
          io.micronaut.core.util.CollectionUtils.mapOf(
            "annotation", new AnnotationClassValue[]{validClassValue()}
          ),
          AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
      }
      ),
      "io.micronaut.serde.annotation.Serdeable", io.micronaut.core.util.CollectionUtils.mapOf()
    ),
    // declared stereotypes
    io.micronaut.core.util.CollectionUtils.mapOf(
      "io.micronaut.core.annotation.Internal", io.micronaut.core.util.CollectionUtils.mapOf(),
      "io.micronaut.core.annotation.Introspected", io.micronaut.core.util.CollectionUtils.mapOf(),
      "io.micronaut.serde.annotation.Serdeable$Deserializable", io.micronaut.core.util.CollectionUtils.mapOf(),
      "io.micronaut.serde.annotation.Serdeable$Serializable", io.micronaut.core.util.CollectionUtils.mapOf(),
      "io.micronaut.serde.config.annotation.SerdeConfig", io.micronaut.core.util.CollectionUtils.mapOf()
    ),
    // all stereotypes
    io.micronaut.core.util.CollectionUtils.mapOf(
      "io.micronaut.core.annotation.Internal", io.micronaut.core.util.CollectionUtils.mapOf(),
      "io.micronaut.core.annotation.Introspected", io.micronaut.core.util.CollectionUtils.mapOf(),
      "io.micronaut.serde.annotation.Serdeable$Deserializable", io.micronaut.core.util.CollectionUtils.mapOf(),
      "io.micronaut.serde.annotation.Serdeable$Serializable", io.micronaut.core.util.CollectionUtils.mapOf(),
      "io.micronaut.serde.config.annotation.SerdeConfig", io.micronaut.core.util.CollectionUtils.mapOf()
    ),
    // all annotations
    io.micronaut.core.util.CollectionUtils.mapOf(
      "io.micronaut.core.annotation.Introspected", io.micronaut.core.util.CollectionUtils.mapOf(
        "indexed", new AnnotationValue[] {new AnnotationValue(
          "io.micronaut.core.annotation.Introspected$IndexedAnnotation",
          io.micronaut.core.util.CollectionUtils.mapOf(
            "annotation", new AnnotationClassValue[]{constraintClassValue()}
          ),
          AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER),
        new AnnotationValue(
          "io.micronaut.core.annotation.Introspected$IndexedAnnotation",
          io.micronaut.core.util.CollectionUtils.mapOf(
            "annotation", new AnnotationClassValue[]{validClassValue()}
          ),
          AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
      }
      ),
      "io.micronaut.serde.annotation.Serdeable", io.micronaut.core.util.CollectionUtils.mapOf()
    ),
    // all annotations by stereotypes
    io.micronaut.core.util.CollectionUtils.mapOf(
      "io.micronaut.core.annotation.Internal", List.of("io.micronaut.serde.config.annotation.SerdeConfig","io.micronaut.inject.validation.RequiresValidation"),
      "io.micronaut.core.annotation.Introspected", List.of("io.micronaut.serde.annotation.Serdeable","io.micronaut.serde.annotation.Serdeable$Serializable","io.micronaut.serde.annotation.Serdeable$Deserializable"),
      "io.micronaut.serde.annotation.Serdeable$Deserializable", List.of("io.micronaut.serde.annotation.Serdeable"),
      "io.micronaut.serde.annotation.Serdeable$Serializable", List.of("io.micronaut.serde.annotation.Serdeable"),
      "io.micronaut.serde.config.annotation.SerdeConfig", List.of("io.micronaut.serde.annotation.Serdeable","io.micronaut.serde.annotation.Serdeable$Serializable","io.micronaut.serde.annotation.Serdeable$Deserializable")
    ),
    // has property expressions
     false,
    // has evaluated expressions
     false
  );


  public $UsernamePasswordCredentials$Introspection() {
    super(UsernamePasswordCredentials.class, $ANNOTATION_METADATA,
       $FIELD_CONSTRUCTOR_ANNOTATION_METADATA,
       $CONSTRUCTOR_ARGUMENTS,
       $PROPERTIES_REFERENCES
       , null
    );
  }

  @Override
  protected final Object dispatchOne(int index, Object target, Object value) {
    switch(index) {
      case 0: return ((UsernamePasswordCredentials) target).getUsername();
      case 1: ((UsernamePasswordCredentials) target).setUsername(((String)value)); return null;
      case 2: return ((UsernamePasswordCredentials) target).getPassword();
      case 3: ((UsernamePasswordCredentials) target).setPassword(((String)value)); return null;
      case 4: return ((UsernamePasswordCredentials) target).getIdentity();
      case 5: throw new UnsupportedOperationException("Cannot mutate property [identity] that is not mutable via a setter method, field or constructor argument for type: io.micronaut.security.authentication.UsernamePasswordCredentials");
      case 6: return ((UsernamePasswordCredentials) target).getSecret();
      case 7: throw new UnsupportedOperationException("Cannot mutate property [secret] that is not mutable via a setter method, field or constructor argument for type: io.micronaut.security.authentication.UsernamePasswordCredentials");
      default: throw unknownDispatchAtIndexException(index);
    }
  }

  @Override
  protected Method getTargetMethodByIndex(int index) {
    switch(index) {
      case 0: return ReflectionUtils.getRequiredMethod(UsernamePasswordCredentials.class, "getUsername");
      case 1: return ReflectionUtils.getRequiredMethod(UsernamePasswordCredentials.class, "setUsername", String.class);
      case 2: return ReflectionUtils.getRequiredMethod(UsernamePasswordCredentials.class, "getPassword");
      case 3: return ReflectionUtils.getRequiredMethod(UsernamePasswordCredentials.class, "setPassword", String.class);
      case 4: return ReflectionUtils.getRequiredMethod(UsernamePasswordCredentials.class, "getIdentity");
      case 6: return ReflectionUtils.getRequiredMethod(UsernamePasswordCredentials.class, "getSecret");
      default: throw unknownDispatchAtIndexException(index);
    }
  }

  @Override
  public BeanProperty findIndexedProperty(Class annotationType, String annotationValue) {
    switch (annotationType.getName()) {
      case "jakarta.validation.Constraint":
        if (annotationValue == null) {
            return getPropertyByIndex(1);
          }break;
    }
    return null;
  }

  @Override
  public Collection getIndexedProperties(Class annotationType) {
    switch (annotationType.getName()) {
      case "jakarta.validation.Constraint":
        return getBeanPropertiesIndexedSubset(INDEX_1);
      default: return List.of();
    }
  }
  private static final int[] INDEX_1 = new int[] { 0,1 };

  @Override
  protected boolean hasConstructor() {
    return true;
  }

  @Override
  public Object instantiate() {
    return new UsernamePasswordCredentials();
  }

  @Override
  protected Object instantiateInternal(Object[] args) {
    return new UsernamePasswordCredentials(((String)args[0]), ((String)args[1]) );
  }

  @Override
  public boolean isBuildable() {
    return true;
  }

  @Override
  public boolean hasBuilder() {
    return false;
  }

  private static final AnnotationClassValue serdeableClassValue() {
    try {
      return new AnnotationClassValue(io.micronaut.serde.annotation.Serdeable.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable");
    }
  }

  private static final AnnotationClassValue identityStrategyClassValue() {
    try {
      return new AnnotationClassValue(io.micronaut.serde.config.naming.IdentityStrategy.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("io.micronaut.serde.config.naming.IdentityStrategy");
    }
  }

  private static final AnnotationClassValue serdeConfigClassValue() {
    try {
      return new AnnotationClassValue(io.micronaut.serde.config.annotation.SerdeConfig.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("io.micronaut.serde.config.annotation.SerdeConfig");
    }
  }

  private static final AnnotationClassValue serializableClassValue() {
    try {
      return new AnnotationClassValue(io.micronaut.serde.annotation.Serdeable.Serializable.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable$Serializable");
    }
  }

  private static final AnnotationClassValue serializerClassValue() {
    try {
      return new AnnotationClassValue(io.micronaut.serde.Serializer.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("io.micronaut.serde.Serializer");
    }
  }

  private static final AnnotationClassValue deserializableClassValue() {
    try {
      return new AnnotationClassValue(io.micronaut.serde.annotation.Serdeable.Deserializable.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("io.micronaut.serde.annotation.Serdeable$Deserializable");
    }
  }

  private static final AnnotationClassValue deserializerClassValue() {
    try {
      return new AnnotationClassValue(io.micronaut.serde.Deserializer.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("io.micronaut.serde.Deserializer");
    }
  }

  private static final AnnotationClassValue notBlankClassValue() {
    try {
      return new AnnotationClassValue(jakarta.validation.constraints.NotBlank.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("jakarta.validation.constraints.NotBlank");
    }
  }

  private static final AnnotationClassValue constraintClassValue() {
    try {
      return new AnnotationClassValue(jakarta.validation.Constraint.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("jakarta.validation.Constraint");
    }
  }

  private static final AnnotationClassValue validClassValue() {
    try {
      return new AnnotationClassValue(jakarta.validation.Valid.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("jakarta.validation.Valid");
    }
  }
}
