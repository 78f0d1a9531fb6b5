package io.micronaut.security.config;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.ValidatedBeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import jakarta.validation.Constraint;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Map;
import java.util.Optional;

@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $RedirectConfigurationProperties$RefreshRedirectConfigurationProperties$Definition extends AbstractInitializableBeanDefinitionAndReference implements ValidatedBeanDefinition {
   public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
         Map.of("io.micronaut.context.annotation.ConfigurationProperties", Map.of("value", "refresh"),
               "io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.redirect.refresh", "prefixCalculated", Boolean.valueOf(true)),
               "io.micronaut.core.annotation.Introspected", Map.of("indexed", new AnnotationValue[]{
                     new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[]{$micronaut_load_class_value_0()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER),
                     new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[]{$micronaut_load_class_value_1()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})),
         Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "refresh"),
               "io.micronaut.core.annotation.Internal", Map.of(),
               "jakarta.inject.Scope", Map.of(),
               "jakarta.inject.Singleton", Map.of()),
         Map.of("io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "refresh"),
               "io.micronaut.core.annotation.Internal", Map.of(),
               "jakarta.inject.Scope", Map.of(),
               "jakarta.inject.Singleton", Map.of()),
         Map.of("io.micronaut.context.annotation.ConfigurationProperties", Map.of("value", "refresh"),
               "io.micronaut.context.annotation.ConfigurationReader", Map.of("prefix", "micronaut.security.redirect.refresh", "prefixCalculated", Boolean.valueOf(true)),
               "io.micronaut.core.annotation.Introspected", Map.of("indexed", new AnnotationValue[]{
                     new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[]{$micronaut_load_class_value_0()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER),
                     new AnnotationValue("io.micronaut.core.annotation.Introspected$IndexedAnnotation", Map.of("annotation", new AnnotationClassValue[]{$micronaut_load_class_value_1()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})),
         Map.of("io.micronaut.context.annotation.ConfigurationReader", List.of("io.micronaut.context.annotation.ConfigurationProperties"),
               "io.micronaut.core.annotation.Internal", List.of("io.micronaut.inject.validation.RequiresValidation"),
               "jakarta.inject.Scope", List.of("jakarta.inject.Singleton"),
               "jakarta.inject.Singleton", List.of("io.micronaut.context.annotation.ConfigurationProperties")),
         false, false);
   private static final Throwable $FAILURE;
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
   private static AbstractInitializableBeanDefinition.MethodReference[] $INJECTION_METHODS;
   private static final PrecalculatedInfo $INFO = new PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"), false, false, true, false, true, false, false, false);

   public BeanDefinition load() {
      return new $RedirectConfigurationProperties$RefreshRedirectConfigurationProperties$Definition();
   }

   public boolean isEnabled(BeanContext context) {
      return true;
   }

   public boolean isEnabled(BeanContext context, BeanResolutionContext resolutionContext) {
      return true;
   }

   public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
      RedirectConfigurationProperties.RefreshRedirectConfigurationProperties bean = new RedirectConfigurationProperties.RefreshRedirectConfigurationProperties();
      this.inject(resolutionContext, context, bean);
      return bean;
   }

   public Object inject(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
      RedirectConfigurationProperties.RefreshRedirectConfigurationProperties beanInstance = (RedirectConfigurationProperties.RefreshRedirectConfigurationProperties)bean;
      if (this.containsProperties(resolutionContext, context)) {
         if (this.containsPropertyValue(resolutionContext, context, "micronaut.security.redirect.refresh.url")) {
            beanInstance.setUrl((String)this.getPropertyValueForSetter(resolutionContext, context, "setUrl", $INJECTION_METHODS[0].arguments[0], "micronaut.security.redirect.refresh.url", null));
         }

         if (this.containsPropertyValue(resolutionContext, context, "micronaut.security.redirect.refresh.enabled")) {
            beanInstance.setEnabled((Boolean)this.getPropertyValueForSetter(resolutionContext, context, "setEnabled", $INJECTION_METHODS[1].arguments[0], "micronaut.security.redirect.refresh.enabled", null));
         }
      }

      return beanInstance;
   }

   protected $RedirectConfigurationProperties$RefreshRedirectConfigurationProperties$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $ANNOTATION_METADATA, $INJECTION_METHODS, null, null, null, null, $INFO, new Condition[0], new Condition[0], $FAILURE);
   }

   public $RedirectConfigurationProperties$RefreshRedirectConfigurationProperties$Definition() {
      this(RedirectConfigurationProperties.RefreshRedirectConfigurationProperties.class, $CONSTRUCTOR);
   }

   private static final AnnotationClassValue $micronaut_load_class_value_0() {
      try {
         return new AnnotationClassValue(Constraint.class);
      } catch (Throwable e) {
         return new AnnotationClassValue("jakarta.validation.Constraint");
      }
   }

   private static final AnnotationClassValue $micronaut_load_class_value_1() {
      try {
         return new AnnotationClassValue(Valid.class);
      } catch (Throwable e) {
         return new AnnotationClassValue("jakarta.validation.Valid");
      }
   }

   private static final AnnotationClassValue $micronaut_load_class_value_2() {
      try {
         return new AnnotationClassValue(NotBlank.class);
      } catch (Throwable e) {
         return new AnnotationClassValue("jakarta.validation.constraints.NotBlank");
      }
   }

   static {
      // A failure while resolving the references is kept and reported when the bean is used
      Throwable failure;
      AbstractInitializableBeanDefinition.MethodOrFieldReference constructor = null;
      try {
         constructor = new AbstractInitializableBeanDefinition.MethodReference(RedirectConfigurationProperties.RefreshRedirectConfigurationProperties.class, "<init>", null, null);
         $INJECTION_METHODS = new AbstractInitializableBeanDefinition.MethodReference[]{
               new AbstractInitializableBeanDefinition.MethodReference(RedirectConfigurationProperties.RefreshRedirectConfigurationProperties.class, "setUrl",
                     new Argument[]{Argument.of(String.class, "url", new DefaultAnnotationMetadata(
                           Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.refresh.url"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}),
                                 "io.micronaut.validation.annotation.ValidatedElement", Map.of(),
                                 "jakarta.annotation.Nonnull", Map.of(),
                                 "jakarta.validation.constraints.NotBlank$List", Map.of("value", new AnnotationValue[]{new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})),
                           Map.of("io.micronaut.core.annotation.Internal", Map.of(),
                                 "jakarta.validation.Constraint", Map.of("validatedBy", new AnnotationClassValue[0])),
                           Map.of("io.micronaut.core.annotation.Internal", Map.of(),
                                 "jakarta.validation.Constraint", Map.of("validatedBy", new AnnotationClassValue[0])),
                           Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.refresh.url"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}),
                                 "io.micronaut.validation.annotation.ValidatedElement", Map.of(),
                                 "jakarta.annotation.Nonnull", Map.of(),
                                 "jakarta.validation.constraints.NotBlank$List", Map.of("value", new AnnotationValue[]{new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})),
                           Map.of("io.micronaut.core.annotation.Internal", List.of("io.micronaut.validation.annotation.ValidatedElement", "io.micronaut.inject.validation.RequiresValidation"),
                                 "jakarta.validation.Constraint", List.of("jakarta.validation.constraints.NotBlank")),
                           false, false), null)},
                     new DefaultAnnotationMetadata(
                           Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.refresh.url"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}),
                                 "io.micronaut.validation.annotation.ValidatedElement", Map.of(),
                                 "jakarta.annotation.Nonnull", Map.of(),
                                 "jakarta.validation.constraints.NotBlank$List", Map.of("value", new AnnotationValue[]{new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})),
                           Map.of("io.micronaut.core.annotation.Internal", Map.of(),
                                 "jakarta.validation.Constraint", Map.of("validatedBy", new AnnotationClassValue[0])),
                           Map.of("io.micronaut.core.annotation.Internal", Map.of(),
                                 "jakarta.validation.Constraint", Map.of("validatedBy", new AnnotationClassValue[0])),
                           Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.refresh.url"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}),
                                 "io.micronaut.validation.annotation.ValidatedElement", Map.of(),
                                 "jakarta.annotation.Nonnull", Map.of(),
                                 "jakarta.validation.constraints.NotBlank$List", Map.of("value", new AnnotationValue[]{new AnnotationValue("jakarta.validation.constraints.NotBlank", Map.of(), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})),
                           Map.of("io.micronaut.core.annotation.Internal", List.of("io.micronaut.validation.annotation.ValidatedElement", "io.micronaut.inject.validation.RequiresValidation"),
                                 "jakarta.validation.Constraint", List.of("jakarta.validation.constraints.NotBlank")),
                           false, false)),
               new AbstractInitializableBeanDefinition.MethodReference(RedirectConfigurationProperties.RefreshRedirectConfigurationProperties.class, "setEnabled",
                     new Argument[]{Argument.of(Boolean.TYPE, "enabled", new DefaultAnnotationMetadata(
                           Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.refresh.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})),
                           Map.of(), Map.of(),
                           Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.refresh.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})),
                           Map.of(), false, false), null)},
                     new DefaultAnnotationMetadata(
                           Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.refresh.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})),
                           Map.of(), Map.of(),
                           Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Property", Map.of("name", "micronaut.security.redirect.refresh.enabled"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)})),
                           Map.of(), false, false))};
         failure = null;
      } catch (Throwable e) {
         failure = e;
         $INJECTION_METHODS = null;
      }

      $CONSTRUCTOR = constructor;
      $FAILURE = failure;
      DefaultAnnotationMetadata.registerAnnotationDefaults($micronaut_load_class_value_2(), Map.of("groups", new AnnotationClassValue[0], "message", "{jakarta.validation.constraints.NotBlank.message}", "payload", new AnnotationClassValue[0]));
      DefaultAnnotationMetadata.registerAnnotationType($micronaut_load_class_value_0());
      DefaultAnnotationMetadata.registerRepeatableAnnotations(Map.of("jakarta.validation.constraints.NotBlank", "jakarta.validation.constraints.NotBlank$List"));
   }
}
