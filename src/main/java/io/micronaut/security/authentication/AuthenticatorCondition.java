/*
 * Matches when the context holds at least one bean of any of three authentication provider types,
 * checked in turn with the reactive type first; it returns false only when all three lookups come
 * back empty.
 */
package io.micronaut.security.authentication;

import io.micronaut.context.condition.Condition;
import io.micronaut.context.condition.ConditionContext;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.security.authentication.provider.ReactiveAuthenticationProvider;

class AuthenticatorCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context) {
        if (CollectionUtils.isNotEmpty(context.getBeansOfType(ReactiveAuthenticationProvider.class))) {
            return true;
        }
        if (CollectionUtils.isNotEmpty(context.getBeansOfType(io.micronaut.security.authentication.provider.AuthenticationProvider.class))) {
            return true;
        }
        // The unqualified name resolves to the AuthenticationProvider in this package, which is a
        // different type from the provider-package one checked above.
        if (CollectionUtils.isNotEmpty(context.getBeansOfType(AuthenticationProvider.class))) {
            return true;
        }
        return false;
    }
}
