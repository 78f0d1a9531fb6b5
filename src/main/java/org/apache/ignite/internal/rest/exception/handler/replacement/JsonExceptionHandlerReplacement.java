/*
 * Answers JsonSyntaxException, JSON that does not parse, with a 400 problem.
 */
package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import io.micronaut.json.JsonSyntaxException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports malformed JSON as a problem, in place of the server's handler.
 */
public class JsonExceptionHandlerReplacement implements ExceptionHandler<JsonSyntaxException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, JsonSyntaxException exception) {
        // The detail is the syntax error's message passed through unchanged.
        return Problem.response(HttpStatus.BAD_REQUEST, exception.getMessage());
    }
}
