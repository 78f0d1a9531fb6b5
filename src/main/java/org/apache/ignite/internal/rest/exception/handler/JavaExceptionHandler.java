/*
 * Catch-all for any Throwable: it becomes a 500 problem with the throwable's message as the
 * detail.
 */
package org.apache.ignite.internal.rest.exception.handler;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;

import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports any error that no other handler takes as a server error.
 */
public class JavaExceptionHandler implements ExceptionHandler<Throwable, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, Throwable exception) {
        // getMessage may be null, as for new RuntimeException(), and then the body carries only
        // the title and the status.
        return Problem.response(HttpStatus.INTERNAL_SERVER_ERROR, exception.getMessage());
    }
}
