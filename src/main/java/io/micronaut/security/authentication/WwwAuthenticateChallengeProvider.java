package io.micronaut.security.authentication;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

/**
 * Interface to provide the data for the `WWW-Authenticate` challenge during authentication.
 * @param <T> The type of source which the challenge is based on
 */
@FunctionalInterface
public interface WwwAuthenticateChallengeProvider<T> {

    /**
     * Returns the challenge used during authentication.
     * @param source The source which {@link #getWwwAuthenticateChallenge(Object)} is based on
     * @return The challenge for the use in the `WWW-Authenticate` header.
     */
    @NonNull
    String getWwwAuthenticateChallenge(@Nullable T source);
}
