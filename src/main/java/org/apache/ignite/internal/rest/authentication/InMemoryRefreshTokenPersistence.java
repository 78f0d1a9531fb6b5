/*
 * Every generated refresh token arrives through onApplicationEvent and is stored with the
 * authentication it was issued for, and getAuthentication later looks it up for the refresh
 * endpoint. The map lives only in this singleton, so tokens are lost on restart, and nothing here
 * ever removes or expires one.
 */
package org.apache.ignite.internal.rest.authentication;

import io.micronaut.context.event.ApplicationEventListener;
import io.micronaut.core.async.publisher.Publishers;
import io.micronaut.security.authentication.Authentication;
import io.micronaut.security.errors.IssuingAnAccessTokenErrorCode;
import io.micronaut.security.errors.OauthErrorResponseException;
import io.micronaut.security.token.event.RefreshTokenGeneratedEvent;
import io.micronaut.security.token.refresh.RefreshTokenPersistence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Publisher;

/**
 * Keeps the refresh tokens issued at login in memory, with the authentication each one was issued for, so that the
 * token refresh endpoint can issue new access tokens for them while the server runs. It listens to the event of a
 * generated refresh token.
 */
public class InMemoryRefreshTokenPersistence implements RefreshTokenPersistence,
        ApplicationEventListener<RefreshTokenGeneratedEvent> {
    /**
     * Keyed by the token string. ConcurrentHashMap accepts concurrent puts and gets, but it
     * rejects null keys and values, so a null token or authentication throws.
     */
    private final Map<String, Authentication> tokens = new ConcurrentHashMap<>();

    @Override
    public void persistToken(RefreshTokenGeneratedEvent event) {
        // Storing the same token string again overwrites the authentication stored earlier.
        tokens.put(event.getRefreshToken(), event.getAuthentication());
    }

    @Override
    public void onApplicationEvent(RefreshTokenGeneratedEvent event) {
        // The event listener only delegates, so stored tokens come solely from published
        // RefreshTokenGeneratedEvents.
        persistToken(event);
    }

    @Override
    public Publisher<Authentication> getAuthentication(String refreshToken) {
        Authentication authentication = tokens.get(refreshToken);

        if (authentication == null) {
            // An unknown token is reported with the OAuth invalid_grant error code rather than as
            // an empty result.
            return Publishers.just(new OauthErrorResponseException(IssuingAnAccessTokenErrorCode.INVALID_GRANT,
                    "Refresh token not found", null));
        }

        return Publishers.just(authentication);
    }
}
