/*
 * Turns MigrateException into a 400 problem, treating it as a fault in the request rather than a
 * server error.
 */
package org.apache.ignite.internal.rest.exception.handler;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import org.apache.ignite.internal.disaster.system.exception.MigrateException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports a migration request that cannot be carried out as a bad request.
 */
public class MigrateExceptionHandler implements ExceptionHandler<MigrateException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, MigrateException exception) {
        // The exception message is passed unchanged as the detail, so it is shown to the client as
        // written.
        return Problem.response(HttpStatus.BAD_REQUEST, exception.getMessage());
    }
}
