/*
 * Maps UnsupportedOperationException to 501 Not Implemented, with its message as the detail, so it
 * is not reported as a generic 500.
 */
package org.apache.ignite.internal.rest.exception.handler;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;

import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports an operation that is not supported.
 */
public class UnsupportedOperationExceptionHandler implements ExceptionHandler<UnsupportedOperationException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, UnsupportedOperationException exception) {
        // A null message leaves only the title "Not Implemented" and status 501.
        return Problem.response(HttpStatus.NOT_IMPLEMENTED, exception.getMessage());
    }
}
