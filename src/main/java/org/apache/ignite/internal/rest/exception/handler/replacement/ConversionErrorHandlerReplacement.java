/*
 * Answers ConversionErrorException, a request value that cannot be converted to its argument type,
 * with a 400 problem.
 */
package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import io.micronaut.core.convert.exceptions.ConversionErrorException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports a request value that cannot be converted to its argument as a problem, in place of the server's handler.
 */
public class ConversionErrorHandlerReplacement implements ExceptionHandler<ConversionErrorException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, ConversionErrorException exception) {
        // The detail is the conversion error's message, which may show the value that could not be
        // converted.
        return Problem.response(HttpStatus.BAD_REQUEST, exception.getMessage());
    }
}
