/*
 * Turns HttpStatusException into a problem with whatever status the exception carries.
 */
package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import io.micronaut.http.exceptions.HttpStatusException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports an HTTP status raised by the server (an unknown path, say) as a problem, in place of the server's handler.
 */
public class HttpStatusHandlerReplacement implements ExceptionHandler<HttpStatusException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, HttpStatusException exception) {
        // Unlike the other handlers, the status is taken from the exception: a 404 for an unknown
        // path gives status 404 and title "Not Found".
        return Problem.response(exception.getStatus(), exception.getMessage());
    }
}
