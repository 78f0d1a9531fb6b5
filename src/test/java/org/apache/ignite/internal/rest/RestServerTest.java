/*
 * Starts one embedded Micronaut server for the whole class and drives it over real HTTP through
 * the JDK client. The tests cover Basic authentication, login with bearer tokens, token refresh
 * and token introspection. They also check that malformed or oversized bodies come back as problem
 * responses. A final parameterized test skips HTTP: it asks the application context for the
 * exception handler it would pick for each error type and checks the status and challenge header
 * that handler produces. Every error assertion goes through assertProblem, so all failures must
 * share the problem media type and carry their status in the body.
 */
package org.apache.ignite.internal.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.micronaut.context.ApplicationContext;
import io.micronaut.core.bind.exceptions.UnsatisfiedArgumentException;
import io.micronaut.core.type.Argument;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.server.exceptions.ExceptionHandler;
import io.micronaut.inject.qualifiers.Qualifiers;
import io.micronaut.runtime.server.EmbeddedServer;
import io.micronaut.security.authentication.Authentication;
import io.micronaut.security.authentication.AuthenticationException;
import io.micronaut.security.authentication.AuthorizationException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.stream.Stream;
import org.apache.ignite.internal.disaster.system.exception.MigrateException;
import org.apache.ignite.internal.lang.IgniteInternalCheckedException;
import org.apache.ignite.internal.lang.IgniteInternalException;
import org.apache.ignite.internal.rest.api.Problem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** The REST server as it starts, with the project's configuration, on a free loopback port. */
class RestServerTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * Shared by every test; it is set once in start() and closed once in stop(), so tests must not
     * stop or reconfigure it.
     */
    private static EmbeddedServer server;

    @BeforeAll
    static void start() {
        // Port -1 lets Micronaut pick a free port, so parallel builds do not clash; send() reaches
        // it through server.getURI().
        server = ApplicationContext.run(EmbeddedServer.class, Map.of("micronaut.server.port", -1));
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * Every request in the class goes through here; a null body sends no body, and a null content
     * type or authorization leaves that header out entirely.
     */
    private static java.net.http.HttpResponse<String> send(String method, String path, String contentType, String body,
            String authorization) throws Exception {
        java.net.http.HttpRequest.Builder req = java.net.http.HttpRequest.newBuilder(server.getURI().resolve(path))
                .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));

        if (contentType != null) {
            req.header("Content-Type", contentType);
        }

        if (authorization != null) {
            req.header("Authorization", authorization);
        }

        return CLIENT.send(req.build(), BodyHandlers.ofString());
    }

    private static String basic(String user, String password) {
        // The credentials are joined as user:password, encoded as UTF-8 and then as Base64, which
        // is the form the Basic scheme expects.
        return "Basic " + Base64.getEncoder().encodeToString((user + ':' + password).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonNode login(String user, String password) throws Exception {
        java.net.http.HttpResponse<String> rsp = send("POST", "/login", "application/json",
                "{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}", null);

        // Returns null on any status but 200, so a failed login surfaces in the caller as a
        // NullPointerException rather than as an assertion message.
        return rsp.statusCode() == 200 ? JSON.readTree(rsp.body()) : null;
    }

    /**
     * The response body is passed as the failure message, so a wrong status shows what the server
     * actually sent back.
     */
    private static void assertProblem(java.net.http.HttpResponse<String> rsp, int status) throws Exception {
        assertEquals(status, rsp.statusCode(), rsp.body());
        assertEquals(Problem.MEDIA_TYPE, rsp.headers().firstValue("Content-Type").orElse(null));
        assertEquals(status, JSON.readTree(rsp.body()).get("status").asInt());
    }

    @Test
    void servesOnConfiguredLoopbackHost() {
        assertEquals("127.0.0.1", server.getHost());
        assertTrue(server.isRunning());
    }

    @Test
    void basicAuthenticationPassesConfiguredUserAndChallengesOthers() throws Exception {
        // A 404 on an unknown path shows that the credentials were accepted and the request
        // reached routing; a rejected request would stop at 401 instead.
        assertProblem(send("GET", "/unknown", null, null, basic("admin", "admin")), 404);

        // Three rejected cases: no header, the right user with a wrong password, and an unknown
        // user. Each must get 401 plus a bare Basic challenge.
        for (String auth : new String[] {null, basic("admin", "wrong"), basic("nobody", "admin")}) {
            java.net.http.HttpResponse<String> rsp = send("GET", "/unknown", null, null, auth);

            assertProblem(rsp, 401);
            assertEquals("Basic", rsp.headers().firstValue("WWW-Authenticate").orElse(null));
        }
    }

    @Test
    void loginIssuesBearerTokenThatAuthenticates() throws Exception {
        JsonNode tokens = login("admin", "admin");

        assertEquals("Bearer", tokens.get("token_type").asText());
        assertTrue(tokens.hasNonNull("refresh_token"));
        assertProblem(send("GET", "/unknown", null, null, "Bearer " + tokens.get("access_token").asText()), 404);
        // A malformed bearer token must be refused like bad Basic credentials, not be passed
        // through to routing.
        assertProblem(send("GET", "/unknown", null, null, "Bearer not-a-token"), 401);

        // A wrong password at login is a 401 problem as well, not an empty or a 200 response.
        assertProblem(send("POST", "/login", "application/json", "{\"username\":\"admin\",\"password\":\"bad\"}", null), 401);
    }

    @Test
    void refreshTokenObtainsNewAccessToken() throws Exception {
        JsonNode tokens = login("admin", "admin");

        // A refresh-token grant posted as JSON; the new access token is proven by getting past
        // authentication to the 404 below.
        java.net.http.HttpResponse<String> rsp = send("POST", "/oauth/access_token", "application/json",
                "{\"grant_type\":\"refresh_token\",\"refresh_token\":\"" + tokens.get("refresh_token").asText() + "\"}", null);

        assertEquals(200, rsp.statusCode(), rsp.body());
        String access = JSON.readTree(rsp.body()).get("access_token").asText();
        assertProblem(send("GET", "/unknown", null, null, "Bearer " + access), 404);

        rsp = send("POST", "/oauth/access_token", "application/json",
                "{\"grant_type\":\"refresh_token\",\"refresh_token\":\"unknown\"}", null);
        // Only a non-200 status is required for an unknown refresh token; the exact status is not
        // pinned down.
        assertNotEquals(200, rsp.statusCode());
    }

    @Test
    void introspectionReportsActiveAndInactiveTokens() throws Exception {
        String access = login("admin", "admin").get("access_token").asText();

        // The introspection endpoint itself needs Basic credentials. The token is URL-encoded
        // because the body is a form, where reserved characters in the token would otherwise break
        // the field.
        JsonNode info = JSON.readTree(send("POST", "/token_info", "application/x-www-form-urlencoded",
                "token=" + URLEncoder.encode(access, StandardCharsets.UTF_8), basic("admin", "admin")).body());
        assertTrue(info.get("active").asBoolean());
        assertEquals("admin", info.get("username").asText());

        info = JSON.readTree(send("POST", "/token_info", "application/x-www-form-urlencoded", "token=bad",
                basic("admin", "admin")).body());
        // An unknown token still gets a readable body, with active set to false rather than an
        // error status.
        assertEquals(false, info.get("active").asBoolean());
    }

    /**
     * Truncated JSON, an empty username, an object where a string belongs and a missing body each
     * expect 400. The last body is 70,030 characters long and expects 413, so the server's request
     * size limit must be below that length.
     */
    static Stream<Arguments> badRequests() {
        return Stream.of(
                Arguments.of("{\"username\":\"admin\",", 400),
                Arguments.of("{\"username\":\"\",\"password\":\"x\"}", 400),
                Arguments.of("{\"username\":{\"a\":1},\"password\":\"x\"}", 400),
                Arguments.of(null, 400),
                Arguments.of("{\"username\":\"" + "a".repeat(70_000) + "\",\"password\":\"x\"}", 413)
        );
    }

    @ParameterizedTest
    @MethodSource("badRequests")
    void badRequestBodiesGetProblems(String body, int status) throws Exception {
        assertProblem(send("POST", "/login", "application/json", body, null), status);
    }

    static Stream<Arguments> exceptions() {
        return Stream.of(
                Arguments.of(new IgniteInternalException("boom"), 500),
                Arguments.of(new IgniteInternalCheckedException("boom"), 500),
                Arguments.of(new MigrateException("boom"), 400),
                Arguments.of(new UnsupportedOperationException("boom"), 501),
                Arguments.of(new JsonParseException(null, "boom"), 400),
                Arguments.of(new UnsatisfiedArgumentException(Argument.of(String.class, "name")), 400),
                Arguments.of(new AuthenticationException("boom"), 401),
                Arguments.of(new AuthorizationException(null), 401),
                Arguments.of(new AuthorizationException(Authentication.build("admin")), 403),
                Arguments.of(new IllegalStateException("boom"), 500)
        );
    }

    @ParameterizedTest
    @MethodSource("exceptions")
    @SuppressWarnings("unchecked")
    void contextResolvesProblemHandlerForEachException(Throwable error, int status) {
        // The handler is looked up by the type arguments closest to the exception's class, so the
        // test checks which handler the context chooses for each type and not only what one
        // handler does.
        ExceptionHandler<Throwable, HttpResponse<Problem>> handler = server.getApplicationContext().getBean(
                ExceptionHandler.class, Qualifiers.byTypeArgumentsClosest(error.getClass(), Object.class));

        // The request passed in is a bare GET to the root; the handlers are expected to build
        // their response from the exception alone.
        HttpResponse<Problem> rsp = handler.handle(HttpRequest.GET("/"), error);

        assertEquals(status, rsp.code());
        assertEquals(status, rsp.body().getStatus());
        // Only a 401 from AuthorizationException, meaning no one is signed in, must carry a
        // WWW-Authenticate challenge. A 401 from AuthenticationException must not, and a 403 for a
        // signed-in user never does.
        assertEquals(status == 401 && error instanceof AuthorizationException, rsp.getHeaders().contains("WWW-Authenticate"));
    }
}
