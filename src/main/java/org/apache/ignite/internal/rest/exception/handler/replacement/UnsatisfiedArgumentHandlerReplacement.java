/*
 * Answers UnsatisfiedArgumentException, a required request argument that is missing or could not
 * be bound, with a 400 problem.
 */
package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import io.micronaut.core.bind.exceptions.UnsatisfiedArgumentException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports a missing or unbound request argument as a problem, in place of the server's handler.
 */
public class UnsatisfiedArgumentHandlerReplacement implements ExceptionHandler<UnsatisfiedArgumentException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, UnsatisfiedArgumentException exception) {
        // The exception message, which names the argument that could not be bound, becomes the
        // detail as it stands.
        return Problem.response(HttpStatus.BAD_REQUEST, exception.getMessage());
    }
}
