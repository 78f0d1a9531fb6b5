/*
 * Entry point: Micronaut.run boots the application context from RestServer and the command-line
 * arguments and starts the HTTP server.
 */
package org.apache.ignite.internal.rest;

import io.micronaut.runtime.Micronaut;

/**
 * Starts the REST server with the project's configuration file ({@code application.yml}): host and port, the users who
 * may sign in and the token settings.
 */
public class RestServer {
    public static void main(String[] args) {
        Micronaut.run(RestServer.class, args);
    }
}
