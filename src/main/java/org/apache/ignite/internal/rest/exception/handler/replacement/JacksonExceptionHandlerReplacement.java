/*
 * Answers JsonProcessingException from Jackson with a 400 problem, so unreadable JSON is blamed on
 * the request.
 */
package org.apache.ignite.internal.rest.exception.handler.replacement;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import com.fasterxml.jackson.core.JsonProcessingException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports JSON that cannot be read as a problem, in place of the server's handler.
 */
public class JacksonExceptionHandlerReplacement implements ExceptionHandler<JsonProcessingException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, JsonProcessingException exception) {
        // getOriginalMessage is Jackson's message without the location suffix that getMessage
        // appends, so the detail has no source position.
        return Problem.response(HttpStatus.BAD_REQUEST, exception.getOriginalMessage());
    }
}
