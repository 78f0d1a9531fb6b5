/*
 * Answers AuthenticationException, a failed login, with a 401 problem whose detail is the
 * exception message.
 */
package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import io.micronaut.security.authentication.AuthenticationException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports a failed authentication as a problem, in place of the security module's handler.
 */
public class AuthenticationExceptionHandlerReplacement implements ExceptionHandler<AuthenticationException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, AuthenticationException exception) {
        // Unlike the authorization handler, this sends no WWW-Authenticate header, only the status
        // and the body.
        return Problem.response(HttpStatus.UNAUTHORIZED, exception.getMessage());
    }
}
