package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.context.conditions.MatchesPresenceOfClassesCondition;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.convert.exceptions.ConversionErrorException;
import io.micronaut.core.type.Argument;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.server.exceptions.ConversionErrorHandler;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.ignite.internal.rest.api.Problem;

@Generated(
        service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $ConversionErrorHandlerReplacement$Definition extends AbstractInitializableBeanDefinitionAndReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
            Map.of("io.micronaut.context.annotation.Replaces", Map.of("bean", loadConversionErrorHandlerClass(), "value", loadConversionErrorHandlerClass()), "io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[]{new AnnotationValue(
            "io.micronaut.context.annotation.Requires", Map.of("classes", new AnnotationClassValue<?>[]{loadConversionErrorExceptionClass(), loadExceptionHandlerClass()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "jakarta.inject.Singleton", Map.of()),
            Map.of("jakarta.inject.Scope", Map.of()),
            Map.of("jakarta.inject.Scope", Map.of()),
            Map.of("io.micronaut.context.annotation.Replaces", Map.of("bean", loadConversionErrorHandlerClass(), "value", loadConversionErrorHandlerClass()), "io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[]{new AnnotationValue(
            "io.micronaut.context.annotation.Requires", Map.of("classes", new AnnotationClassValue<?>[]{loadConversionErrorExceptionClass(), loadExceptionHandlerClass()}), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "jakarta.inject.Singleton", Map.of()),
            Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")), false, false);

    private static Throwable $FAILURE;
    private static AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
    private static Map $TYPE_ARGUMENTS;
    private static $ConversionErrorHandlerReplacement$Definition$Exec $EXEC;
    // A failure here is kept and handed to the bean definition instead of breaking class initialization.
    static {
        try {
            $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ConversionErrorHandlerReplacement.class, "<init>", null, null);
            $TYPE_ARGUMENTS = Map.of("io.micronaut.http.server.exceptions.ExceptionHandler", new Argument[]{Argument.of(ConversionErrorException.class, "T"), Argument.of(HttpResponse.class, "R", null, new Argument[]{Argument.ofTypeVariable(Problem.class, "B", null, new Argument[0])})}, "org.apache.ignite.internal.rest.exception.handler.replacement.ConversionErrorHandlerReplacement", new Argument[]{});
            $EXEC = new $ConversionErrorHandlerReplacement$Definition$Exec();
        } catch (Throwable e) {
            $FAILURE = e;
            $TYPE_ARGUMENTS = null;
            $EXEC = null;
        }
    }

    private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"), false, false, true, false, false, false, false, false);
    private static final Condition[] $PRE_CONDITIONS = new Condition[]{new MatchesPresenceOfClassesCondition(new AnnotationClassValue<?>[]{loadConversionErrorExceptionClass(), loadExceptionHandlerClass()})};
    private static final Condition[] $POST_CONDITIONS = new Condition[]{};
    public BeanDefinition load() {
        return new $ConversionErrorHandlerReplacement$Definition();
    }

    public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
        return new ConversionErrorHandlerReplacement();
    }

    protected $ConversionErrorHandlerReplacement$Definition(Class<?> beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(beanType, constructor, $ANNOTATION_METADATA, null, null, null, $EXEC, $TYPE_ARGUMENTS, $INFO, $PRE_CONDITIONS, $POST_CONDITIONS, $FAILURE);
    }

    public $ConversionErrorHandlerReplacement$Definition() {
        this(ConversionErrorHandlerReplacement.class, $CONSTRUCTOR);
    }

    // Falls back to the class name when the class cannot be loaded.
    private static final AnnotationClassValue<?> loadConversionErrorHandlerClass() {
        try {
            return new AnnotationClassValue<>(ConversionErrorHandler.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.http.server.exceptions.ConversionErrorHandler");
        }
    }

    private static final AnnotationClassValue<?> loadConversionErrorExceptionClass() {
        try {
            return new AnnotationClassValue<>(ConversionErrorException.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.core.convert.exceptions.ConversionErrorException");
        }
    }

    private static final AnnotationClassValue<?> loadExceptionHandlerClass() {
        try {
            return new AnnotationClassValue<>(ExceptionHandler.class);
        } catch (Throwable e) {
            return new AnnotationClassValue("io.micronaut.http.server.exceptions.ExceptionHandler");
        }
    }
}
