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
import io.micronaut.security.config.RedirectConfigurationProperties.UnauthorizedRedirectConfigurationProperties;

import jakarta.validation.Constraint;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@Generated(service="io.micronaut.core.beans.BeanIntrospectionReference")
public final class $RedirectConfigurationProperties$UnauthorizedRedirectConfigurationProperties$Introspection extends AbstractInitializableBeanIntrospectionAndReference {
  private static final AbstractInitializableBeanIntrospection.BeanPropertyRef[] PROPERTIES_REFERENCES;
  
  private static final int[] CONSTRAINT_INDEX = new int[] {0};
  
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.ConfigurationProperties", Map.of("value", "unauthorized"), "io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.redirect.unauthorized", "prefixCalculated", Boolean.valueOf(true)), "io.micronaut.core.annotation.Introspected", Map.of("indexed", new AnnotationValue[] { new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[] { loadConstraintClass() }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map
          .of("annotation", new AnnotationClassValue[] { loadValidClass() }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) })), Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "unauthorized"), "io.micronaut.core.annotation.Internal", Map.of(), "jakarta.inject.Scope", Map.of(), "jakarta.inject.Singleton", Map.of()), Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "unauthorized"), "io.micronaut.core.annotation.Internal", Map.of(), "jakarta.inject.Scope", Map.of(), "jakarta.inject.Singleton", Map.of()), Map.of("io.micronaut.context.annotation.ConfigurationProperties", Map.of("value", "unauthorized"), "io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.redirect.unauthorized", "prefixCalculated", Boolean.valueOf(true)), "io.micronaut.core.annotation.Introspected", Map.of("indexed", new AnnotationValue[] { new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[] { loadConstraintClass() }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER), new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map
          .of("annotation", new AnnotationClassValue[] { loadValidClass() }), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) })), Map.of("io.micronaut.context.annotation.ConfigurationReader", 
          List.of("io.micronaut.context.annotation.ConfigurationProperties"), "io.micronaut.core.annotation.Internal", 
          List.of("io.micronaut.inject.validation.RequiresValidation"), "jakarta.inject.Scope", 
          List.of("jakarta.inject.Singleton"), "jakarta.inject.Singleton", 
          List.of("io.micronaut.context.annotation.ConfigurationProperties")), false, false);
  
  static {
    PROPERTIES_REFERENCES = new AbstractInitializableBeanIntrospection.BeanPropertyRef[] { urlPropertyMetadata(), enabledPropertyMetadata() };
    DefaultAnnotationMetadata.registerAnnotationDefaults(loadNotBlankClass(), Map.of("groups", new AnnotationClassValue[0], "message", "{jakarta.validation.constraints.NotBlank.message}", "payload", new AnnotationClassValue[0]));
    DefaultAnnotationMetadata.registerAnnotationType(loadConstraintClass());
    DefaultAnnotationMetadata.registerRepeatableAnnotations(Map.of("jakarta.validation.constraints.NotBlank", "jakarta.validation.constraints.NotBlank$List"));
  }
  
  private static AbstractInitializableBeanIntrospection.BeanPropertyRef urlPropertyMetadata() {
    Argument urlArg = Argument.of(String.class, "url", 
        
        new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[] { new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.unauthorized.url"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }), "io.micronaut.validation.annotation.ValidatedElement", Map.of(), "jakarta.annotation.Nonnull", Map.of(), "jakarta.validation.constraints.NotBlank$List", Map.of("value", new AnnotationValue[] { new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) })), Map.of("io.micronaut.core.annotation.Internal", Map.of(), "jakarta.validation.Constraint", Map.of("validatedBy", new AnnotationClassValue[0])), Map.of("io.micronaut.core.annotation.Internal", Map.of(), "jakarta.validation.Constraint", Map.of("validatedBy", new AnnotationClassValue[0])), Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[] { new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.unauthorized.url"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }), "io.micronaut.validation.annotation.ValidatedElement", Map.of(), "jakarta.annotation.Nonnull", Map.of(), "jakarta.validation.constraints.NotBlank$List", Map.of("value", new AnnotationValue[] { new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) })), Map.of("io.micronaut.core.annotation.Internal", 
            List.of("io.micronaut.validation.annotation.ValidatedElement", "io.micronaut.inject.validation.RequiresValidation"), "jakarta.validation.Constraint", 
            List.of("jakarta.validation.constraints.NotBlank")), false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef(urlArg, urlArg, urlArg, 0, 1, -1, false, true);
  }
  
  private static AbstractInitializableBeanIntrospection.BeanPropertyRef enabledPropertyMetadata() {
    Argument enabledArg = Argument.of(boolean.class, "enabled", 
        
        new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[] { new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.unauthorized.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) })), Map.of(), Map.of(), Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[] { new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.unauthorized.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) })), Map.of(), false, false), null);
    return new AbstractInitializableBeanIntrospection.BeanPropertyRef(enabledArg, enabledArg, enabledArg, 2, 3, -1, false, true);
  }
  
  public $RedirectConfigurationProperties$UnauthorizedRedirectConfigurationProperties$Introspection() {
    super(UnauthorizedRedirectConfigurationProperties.class, $ANNOTATION_METADATA, null, null, PROPERTIES_REFERENCES, null);
  }
  
  // Even indexes read a property, odd indexes write it.
  protected final Object dispatchOne(int index, Object bean, Object value) {
    switch (index) {
      case 0:
        return ((UnauthorizedRedirectConfigurationProperties)bean).getUrl();
      case 1:
        ((UnauthorizedRedirectConfigurationProperties)bean).setUrl((String)value);
        return null;
      case 2:
        return Boolean.valueOf(((UnauthorizedRedirectConfigurationProperties)bean).isEnabled());
      case 3:
        ((UnauthorizedRedirectConfigurationProperties)bean).setEnabled(((Boolean)value).booleanValue());
        return null;
    } 
    throw unknownDispatchAtIndexException(index);
  }
  
  protected Method getTargetMethodByIndex(int index) {
    switch (index) {
      case 0:
        return ReflectionUtils.getRequiredMethod(UnauthorizedRedirectConfigurationProperties.class, "getUrl", new Class[0]);
      case 1:
        return ReflectionUtils.getRequiredMethod(UnauthorizedRedirectConfigurationProperties.class, "setUrl", new Class[] { String.class });
      case 2:
        return ReflectionUtils.getRequiredMethod(UnauthorizedRedirectConfigurationProperties.class, "isEnabled", new Class[0]);
      case 3:
        return ReflectionUtils.getRequiredMethod(UnauthorizedRedirectConfigurationProperties.class, "setEnabled", new Class[] { boolean.class });
    } 
    throw unknownDispatchAtIndexException(index);
  }
  
  public BeanProperty findIndexedProperty(Class annotationType, String annotationValue) {
    byte b = -1;
    switch (annotationType.getName().hashCode()) {
      case -1949271018:
        if (!annotationType.getName().equals("jakarta.validation.Constraint"))
          break; 
        b = 0;
        break;
    } 
    switch (b) {
      case 0:
        if (annotationValue == null)
          return getPropertyByIndex(0); 
    } 
    return null;
  }
  
  public Collection getIndexedProperties(Class annotationType) {
    String str;
    byte b = -1;
    switch ((str = annotationType.getName()).hashCode()) {
      case -1949271018:
        if (!str.equals("jakarta.validation.Constraint"))
          break; 
        b = 0;
        break;
    } 
    switch (b) {
      case 0:
        return getBeanPropertiesIndexedSubset(CONSTRAINT_INDEX);
    } 
    return List.of();
  }
  
  protected boolean hasConstructor() {
    return true;
  }
  
  public Object instantiate() {
    return new UnauthorizedRedirectConfigurationProperties();
  }
  
  protected Object instantiateInternal(Object[] args) {
    return new UnauthorizedRedirectConfigurationProperties();
  }
  
  public boolean isBuildable() {
    return true;
  }
  
  public boolean hasBuilder() {
    return false;
  }
  
  private static final AnnotationClassValue loadNotBlankClass() {
    try {
      return new AnnotationClassValue(NotBlank.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("jakarta.validation.constraints.NotBlank");
    } 
  }
  
  private static final AnnotationClassValue loadConstraintClass() {
    try {
      return new AnnotationClassValue(Constraint.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("jakarta.validation.Constraint");
    } 
  }
  
  private static final AnnotationClassValue loadValidClass() {
    try {
      return new AnnotationClassValue(Valid.class);
    } catch (Throwable e) {
      return new AnnotationClassValue("jakarta.validation.Valid");
    } 
  }
}
