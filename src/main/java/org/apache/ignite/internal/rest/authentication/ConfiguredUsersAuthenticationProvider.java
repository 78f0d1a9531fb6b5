/*
 * Checks a login against a fixed user-to-password map taken at construction. An unknown name and a
 * wrong password fail with distinct reasons, and a match authenticates under the identity's string
 * form.
 */
package org.apache.ignite.internal.rest.authentication;

import io.micronaut.security.authentication.AuthenticationFailureReason;
import io.micronaut.security.authentication.AuthenticationRequest;
import io.micronaut.security.authentication.AuthenticationResponse;
import io.micronaut.security.authentication.provider.AuthenticationProvider;

import java.util.Map;

/**
 * Authenticates the users listed in the configuration ({@code ignite.rest.auth.users}: user name to password), for basic
 * authentication and for the login endpoint alike.
 */
public class ConfiguredUsersAuthenticationProvider implements AuthenticationProvider<Object, Object, Object> {
    /** Configuration key of the users. */
    public static final String USERS_PROPERTY = "ignite.rest.auth.users";

    private final Map<String, String> users;

    public ConfiguredUsersAuthenticationProvider(Map<String, String> users) {
        // Map.copyOf takes an immutable snapshot and throws on null keys or values, so later
        // changes to the passed map have no effect. An empty map makes every login fail with
        // USER_NOT_FOUND.
        this.users = Map.copyOf(users);
    }

    @Override
    public AuthenticationResponse authenticate(Object requestContext, AuthenticationRequest<Object, Object> authRequest) {
        // The identity is looked up through String.valueOf, so a null identity is looked up as the
        // key "null" rather than throwing.
        String password = users.get(String.valueOf(authRequest.getIdentity()));

        if (password == null) {
            return AuthenticationResponse.failure(AuthenticationFailureReason.USER_NOT_FOUND);
        }

        // Plain equals on the string forms: for user admin stored with password s3cret, only the
        // secret "s3cret", case included, passes.
        if (!password.equals(String.valueOf(authRequest.getSecret()))) {
            return AuthenticationResponse.failure(AuthenticationFailureReason.CREDENTIALS_DO_NOT_MATCH);
        }

        return AuthenticationResponse.success(String.valueOf(authRequest.getIdentity()));
    }
}
