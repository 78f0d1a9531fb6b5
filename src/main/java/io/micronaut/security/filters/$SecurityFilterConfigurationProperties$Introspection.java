package io.micronaut.security.filters;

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
 * Bean introspection for {@link io.micronaut.security.filters.SecurityFilterConfigurationProperties}.
 **/
@Generated(service = "io.micronaut.core.beans.BeanIntrospectionReference")
public final class $SecurityFilterConfigurationProperties$Introspection extends AbstractInitializableBeanIntrospectionAndReference<SecurityFilterConfigurationProperties> {

  static {
    DefaultAnnotationMetadata.registerAnnotationDefaults(notBlankClassValue(), Map.of("groups", new AnnotationClassValue[] {
        
      }, "message", "{jakarta.validation.constraints.NotBlank.message}", "payload", new AnnotationClassValue[] {
        
      }));
    DefaultAnnotationMetadata.registerAnnotationType(constraintClassValue());
    DefaultAnnotationMetadata.registerRepeatableAnnotations(Map.of("jakarta.validation.constraints.NotBlank", "jakarta.validation.constraints.NotBlank$List"));
  }

  /**
   * The Annotation Metadata.
   */
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
      Map.of("io.micronaut.context.annotation.ConfigurationProperties", Map.of("value", "micronaut.security.filter"),"io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.filter","prefixCalculated", true),"io.micronaut.core.annotation.Introspected", Map.of("indexed", new AnnotationValue[] {
        new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[] {
            constraintClassValue()
          }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER),
        new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[] {
            validClassValue()
          }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
        }))
      ,
      Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.filter"),"io.micronaut.core.annotation.Internal", Map.of(),"jakarta.inject.Scope", Map.of(),"jakarta.inject.Singleton", Map.of())
       ,
      Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.filter"),"io.micronaut.core.annotation.Internal", Map.of(),"jakarta.inject.Scope", Map.of(),"jakarta.inject.Singleton", Map.of())
       ,
      Map.of("io.micronaut.context.annotation.ConfigurationProperties", Map.of("value", "micronaut.security.filter"),"io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.filter","prefixCalculated", true),"io.micronaut.core.annotation.Introspected", Map.of("indexed", new AnnotationValue[] {
        new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[] {
            constraintClassValue()
          }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER),
        new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[] {
            validClassValue()
          }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
        }))
      ,
      Map.of("io.micronaut.context.annotation.ConfigurationReader", List.of("io.micronaut.context.annotation.ConfigurationProperties"),"io.micronaut.core.annotation.Internal", List.of("io.micronaut.inject.validation.RequiresValidation"),"jakarta.inject.Scope", List.of("jakarta.inject.Singleton"),"jakarta.inject.Singleton", List.of("io.micronaut.context.annotation.ConfigurationProperties"))
      ,false,false);

  
  private static final int[] CONSTRAINT_INDEX = new int[]{1};
  private static final AbstractInitializableBeanIntrospection.BeanPropertyRef[] PROPERTIES_REFERENCES = new AbstractInitializableBeanIntrospection.BeanPropertyRef[3];

  private static final AbstractInitializableBeanIntrospection.BeanPropertyRef enabledPropertyMetadata() {
    final Argument enabledArg = Argument.of(boolean.class,"enabled",new DefaultAnnotationMetadata(
      Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[] {
        new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.filter.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
        }))
      ,
      Map.of()
      ,
      Map.of()
      ,
      Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[] {
        new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.filter.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
        }))
      ,
      Map.of()
      ,false,false)
    , null
    );
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<Boolean>(
      enabledArg,enabledArg,enabledArg,0,1
      ,-1
      ,false,true);
  }
  private static final AbstractInitializableBeanIntrospection.BeanPropertyRef patternPropertyMetadata() {
    final Argument patternArg = Argument.of(String.class,"pattern",new DefaultAnnotationMetadata(
      Map.of("io.micronaut.validation.annotation.ValidatedElement", Map.of(),"jakarta.annotation.Nonnull", Map.of(),"jakarta.validation.constraints.NotBlank$List", Map.of("value", new AnnotationValue[] {
        new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
        }))
      ,
      Map.of("io.micronaut.core.annotation.Internal", Map.of(),"jakarta.validation.Constraint", Map.of("validatedBy", new AnnotationClassValue[] {
        
        }))
      ,
      Map.of("io.micronaut.core.annotation.Internal", Map.of(),"jakarta.validation.Constraint", Map.of("validatedBy", new AnnotationClassValue[] {
        
        }))
      ,
      Map.of("io.micronaut.validation.annotation.ValidatedElement", Map.of(),"jakarta.annotation.Nonnull", Map.of(),"jakarta.validation.constraints.NotBlank$List", Map.of("value", new AnnotationValue[] {
        new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
        }))
      ,
      Map.of("io.micronaut.core.annotation.Internal", List.of("io.micronaut.validation.annotation.ValidatedElement","io.micronaut.inject.validation.RequiresValidation"),"jakarta.validation.Constraint", List.of("jakarta.validation.constraints.NotBlank"))
      ,false,false)
    , null
    );
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<String>(
      patternArg,patternArg,null,2
      ,-1,3
      ,true,false);
  }

  private static final AbstractInitializableBeanIntrospection.BeanPropertyRef pathPropertyMetadata() {
    final Argument pathArg = Argument.of(String.class,"path",new DefaultAnnotationMetadata(
      Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[] {
        new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.filter.path"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
        }),"jakarta.annotation.Nonnull", Map.of())
      ,
      Map.of()
      ,
      Map.of()
      ,
      Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[] {
        new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.filter.path"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)
        }),"jakarta.annotation.Nonnull", Map.of())
      ,
      Map.of()
      ,false,false)
    , null
    );
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef<String>(
      pathArg,null,pathArg,-1
      ,4,-1
      ,false,true);
  }

  /**
   * Default constructor.
   */
  public $SecurityFilterConfigurationProperties$Introspection() {
    super(SecurityFilterConfigurationProperties.class,
        $ANNOTATION_METADATA,
        null,
        null,
        PROPERTIES_REFERENCES,
        null
        );
  }

  static {
    PROPERTIES_REFERENCES[0]=enabledPropertyMetadata();
        

    PROPERTIES_REFERENCES[1]=patternPropertyMetadata();
        

    PROPERTIES_REFERENCES[2]=pathPropertyMetadata();
        
      }
  @Override
  protected final Object dispatchOne(int propertyIndex, Object bean,
      Object value) {
    switch (propertyIndex) {
      
      case 0:
        return ((SecurityFilterConfigurationProperties) bean).isEnabled();
      
      case 1:
        ((SecurityFilterConfigurationProperties) bean).setEnabled((Boolean) value);
        return null;
      
      case 2:
        return ((SecurityFilterConfigurationProperties) bean).getPattern();
      
      case 3:
        throw new UnsupportedOperationException("Cannot mutate property [pattern] that is not mutable via a setter method, field or constructor argument for type: io.micronaut.security.filters.SecurityFilterConfigurationProperties");
        
      case 4:
        ((SecurityFilterConfigurationProperties) bean).setPath((String) value);
        return null;
        
      default: throw unknownDispatchAtIndexException(propertyIndex);
    }
  }

  @Override
  protected Method getTargetMethodByIndex(int index) {
    switch(index) {
      
      case 0:
        return ReflectionUtils.getRequiredMethod(SecurityFilterConfigurationProperties.class, "isEnabled");
      
      case 1:
        return ReflectionUtils.getRequiredMethod(SecurityFilterConfigurationProperties.class, "setEnabled", boolean.class);
      
      case 2:
        return ReflectionUtils.getRequiredMethod(SecurityFilterConfigurationProperties.class, "getPattern");
        
      case 4:
        return ReflectionUtils.getRequiredMethod(SecurityFilterConfigurationProperties.class, "setPath", String.class);
        
      default: throw unknownDispatchAtIndexException(index);
    }
  }


  @Override
  public BeanProperty findIndexedProperty(Class annotationType, String annotationValue) {
    switch (annotationType.getName()) {
      
      case "jakarta.validation.Constraint":
        if (annotationValue == null) {
          return getPropertyByIndex(1);
        }
        else {
          return null;
        }
        
      default: return null;
    }
  }

  @Override
  public Collection getIndexedProperties(Class annotationType) {
    switch (annotationType.getName()) {
      
      case "jakarta.validation.Constraint":
        return getBeanPropertiesIndexedSubset(CONSTRAINT_INDEX);
        
      default:
        return List.of();
    }
  }

  @Override
  protected boolean hasConstructor() {
    // constructor properties=[]
    return true;
  }
  
  @Override
  public SecurityFilterConfigurationProperties instantiate() {
    return new SecurityFilterConfigurationProperties();
  }

  @Override
  protected SecurityFilterConfigurationProperties instantiateInternal(Object[] values) {
    return new SecurityFilterConfigurationProperties();
  }

  @Override
  public boolean isBuildable() {
    return true;
  }

  @Override
  public boolean hasBuilder() {
    return false;
  }
  private static final AnnotationClassValue notBlankClassValue() {
    try {
      return new AnnotationClassValue<>(NotBlank.class);
    } catch (Throwable e) {
      return new AnnotationClassValue<>("jakarta.validation.constraints.NotBlank");
    }
  }
  private static final AnnotationClassValue constraintClassValue() {
    try {
      return new AnnotationClassValue<>(Constraint.class);
    } catch (Throwable e) {
      return new AnnotationClassValue<>("jakarta.validation.Constraint");
    }
  }
  private static final AnnotationClassValue  validClassValue() {
    try {
      return new AnnotationClassValue<>(Valid.class);
    } catch (Throwable e) {
      return new AnnotationClassValue<>("jakarta.validation.Valid");
    }
  }
}
