package io.micronaut.security.endpoints;

import io.micronaut.aop.Intercepted;
import io.micronaut.aop.Interceptor;
import io.micronaut.aop.InterceptorRegistry;
import io.micronaut.aop.chain.InterceptorChain;
import io.micronaut.aop.chain.MethodInterceptorChain;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanRegistration;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.Qualifier;
import io.micronaut.context.event.ApplicationEventPublisher;
import io.micronaut.core.annotation.Generated;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.MutableHttpResponse;
import io.micronaut.http.server.util.HttpHostResolver;
import io.micronaut.http.server.util.locale.HttpLocaleResolver;
import io.micronaut.inject.ExecutableMethod;
import io.micronaut.security.authentication.Authenticator;
import io.micronaut.security.authentication.UsernamePasswordCredentials;
import io.micronaut.security.event.LoginFailedEvent;
import io.micronaut.security.event.LoginSuccessfulEvent;
import io.micronaut.security.handlers.LoginHandler;

import java.util.List;

import org.reactivestreams.Publisher;

/**
 * Intercepted subclass of {@link LoginController}.
 *
 */
@Generated
class $LoginController$Definition$Intercepted extends LoginController implements Intercepted {
    private final Interceptor[][] interceptors;
    private final ExecutableMethod[] proxyMethods;
    private LoginController target;

    // Calls the original login method, bypassing the interceptor chain
    public Publisher<MutableHttpResponse<Object>> $$access$$login(UsernamePasswordCredentials usernamePasswordCredentials, HttpRequest<Object> httpRequest) {
        return super.login(usernamePasswordCredentials, httpRequest);
    }

    @Override
    public Publisher login(UsernamePasswordCredentials usernamePasswordCredentials, HttpRequest httpRequest) {
        return (Publisher) new MethodInterceptorChain(this.interceptors[0], this, this.proxyMethods[0], usernamePasswordCredentials, httpRequest).proceed();
    }

    $LoginController$Definition$Intercepted(Authenticator<HttpRequest<Object>> authenticator, LoginHandler<HttpRequest<Object>, MutableHttpResponse<Object>> loginHandler, ApplicationEventPublisher<LoginSuccessfulEvent> loginSuccessfulEventPublisher, ApplicationEventPublisher<LoginFailedEvent> loginFailedEventPublisher, HttpHostResolver httpHostResolver, HttpLocaleResolver httpLocaleResolver, LoginControllerConfiguration loginControllerConfiguration, BeanResolutionContext beanResolutionContext, BeanContext beanContext, Qualifier qualifier, List<BeanRegistration<Interceptor>> interceptorRegistrations, InterceptorRegistry interceptorRegistry) {
        super(authenticator, (LoginHandler) loginHandler, loginSuccessfulEventPublisher, loginFailedEventPublisher, httpHostResolver, httpLocaleResolver, loginControllerConfiguration);
        $LoginController$Definition$Exec executableMethods = new $LoginController$Definition$Exec(true);
        this.proxyMethods = new ExecutableMethod[]{executableMethods.getExecutableMethodByIndex(0)};
        this.interceptors = new Interceptor[][]{InterceptorChain.resolveAroundInterceptors(interceptorRegistry, this.proxyMethods[0], (List) interceptorRegistrations)};
    }
}
