/*
 * Immutable error body that every exception handler here builds through response(), so the status
 * line, the content type and the body's status and title always agree. Because of NON_NULL, a null
 * detail, as from an exception without a message, is left out of the JSON.
 */
package org.apache.ignite.internal.rest.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.MutableHttpResponse;

/**
 * Error body of the REST API (RFC 7807 problem details): the status, its reason as the title and what went wrong.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Problem {
    /** Media type of a problem body. */
    public static final String MEDIA_TYPE = "application/problem+json";

    private final String title;

    private final int status;

    private final String detail;

    public Problem(String title, int status, String detail) {
        this.title = title;
        this.status = status;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public String getDetail() {
        return detail;
    }

    /** A response with the given status and a problem body that tells it. */
    public static MutableHttpResponse<Problem> response(HttpStatus status, String detail) {
        // Title and code both come from the one status, so HttpStatus.BAD_REQUEST gives status 400
        // and title "Bad Request". The response stays mutable so callers can add headers, as the
        // authorization handler does with WWW-Authenticate.
        return HttpResponse.<Problem>status(status)
                .contentType(MEDIA_TYPE)
                .body(new Problem(status.getReason(), status.getCode(), detail));
    }
}
