/*
 * Maps IgniteInternalCheckedException to a 500 problem whose detail is the exception message; a
 * null message leaves the detail out of the body.
 */
package org.apache.ignite.internal.rest.exception.handler;

import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import org.apache.ignite.internal.lang.IgniteInternalCheckedException;
import org.apache.ignite.internal.rest.api.Problem;

/**
 * Reports an internal checked error of the node as a server error.
 */
public class IgniteInternalCheckedExceptionHandler implements ExceptionHandler<IgniteInternalCheckedException, HttpResponse<Problem>> {
    @Override
    public HttpResponse<Problem> handle(HttpRequest request, IgniteInternalCheckedException exception) {
        // Same status as the unchecked variant, so clients cannot tell the two kinds of internal
        // error apart.
        return Problem.response(HttpStatus.INTERNAL_SERVER_ERROR, exception.getMessage());
    }
}
