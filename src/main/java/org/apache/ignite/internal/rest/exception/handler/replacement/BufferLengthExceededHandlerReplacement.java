/*
 * Answers BufferLengthExceededException with 413 Request Entity Too Large and the exception
 * message as the detail of a problem body.
 */
package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import io.micronaut.http.exceptions.BufferLengthExceededException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports a request body over the configured buffer size as a problem, in place of the server's handler.
 */
public class BufferLengthExceededHandlerReplacement implements ExceptionHandler<BufferLengthExceededException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, BufferLengthExceededException exception) {
        // The status comes from the fixed constant, so its title is the 413 reason phrase whatever
        // the exception says.
        return Problem.response(HttpStatus.REQUEST_ENTITY_TOO_LARGE, exception.getMessage());
    }
}
