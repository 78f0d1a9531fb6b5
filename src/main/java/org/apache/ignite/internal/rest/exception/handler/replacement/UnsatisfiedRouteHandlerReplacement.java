/*
 * Answers UnsatisfiedRouteException, a request that does not meet what its route needs, with a 400
 * problem.
 */
package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import io.micronaut.web.router.exceptions.UnsatisfiedRouteException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports a request that does not satisfy its route (a missing body, say) as a problem, in place of the server's handler.
 */
public class UnsatisfiedRouteHandlerReplacement implements ExceptionHandler<UnsatisfiedRouteException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, UnsatisfiedRouteException exception) {
        // The detail is the exception message, which names what the route was missing, such as a
        // required body.
        return Problem.response(HttpStatus.BAD_REQUEST, exception.getMessage());
    }
}
