/*
 * Answers ConstraintViolationException with a 400 problem, keeping validation failures out of the
 * 500 catch-all.
 */
package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import jakarta.validation.ConstraintViolationException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports a request that fails validation as a problem, in place of the validation module's handler.
 */
public class ConstraintExceptionHandlerReplacement implements ExceptionHandler<ConstraintViolationException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, ConstraintViolationException exception) {
        // The message built by the validation library is used unchanged as the detail, so it may
        // name several violations at once.
        return Problem.response(HttpStatus.BAD_REQUEST, exception.getMessage());
    }
}
