/*
 * Chooses between two fixed answers from the exception's forbidden flag, so clients never see the
 * exception's own message.
 */
package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.http.HttpHeaders;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import io.micronaut.security.authentication.AuthorizationException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports a request that is not authenticated (401, with a Basic challenge) or not allowed (403) as a problem, in place of the security module's handler.
 */
public class DefaultAuthorizationExceptionHandlerReplacement implements ExceptionHandler<AuthorizationException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, AuthorizationException exception) {
        // Forbidden is checked first: an authenticated caller without the needed rights gets 403
        // with no authentication challenge.
        if (exception.isForbidden()) {
            return Problem.response(HttpStatus.FORBIDDEN, "Access to the resource is forbidden.");
        }

        // Any other failure is 401 with WWW-Authenticate: Basic, which asks the client to send
        // basic credentials.
        return Problem.response(HttpStatus.UNAUTHORIZED, "Authentication is required to access the resource.")
                .header(HttpHeaders.WWW_AUTHENTICATE, "Basic");
    }
}
