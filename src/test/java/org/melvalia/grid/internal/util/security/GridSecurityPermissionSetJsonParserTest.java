/*
 * Checks the permission-set parser in both directions. A valid relaxed-JSON text must yield the
 * SecurityPermissionSet it describes, and each malformed text must be refused with an
 * IgniteCheckedException whose message names the fault. The valid case also fixes how the parser
 * treats case, quoting, list commas, the order of cache rules and an absent system entry. The
 * parameterised test runs once for each pair that malformed supplies.
 */
package org.melvalia.grid.internal.util.security;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.plugin.security.SecurityPermissionSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import static org.apache.ignite2.plugin.security.SecurityPermission.ADMIN_OPS;
import static org.apache.ignite2.plugin.security.SecurityPermission.ADMIN_VIEW;
import static org.apache.ignite2.plugin.security.SecurityPermission.CACHE_PUT;
import static org.apache.ignite2.plugin.security.SecurityPermission.CACHE_READ;
import static org.apache.ignite2.plugin.security.SecurityPermission.SERVICE_DEPLOY;
import static org.apache.ignite2.plugin.security.SecurityPermission.TASK_EXECUTE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 4: the permission-set parser. */
class GridSecurityPermissionSetJsonParserTest {
    /** A valid text gives the set it describes; rules of one kind iterate longest name first. */
    @Test
    void parsesValidText() throws Exception {
        // Keys and permission names are matched regardless of case ("Cache", "cache_read"). Single
        // and double quotes are both accepted, a trailing comma inside a list is allowed, and
        // defaultAllow may follow the last rule without a comma.
        SecurityPermissionSet set = new GridSecurityPermissionSetJsonParser("{ " +
            "{task: 'org.foo.MyTask', permissions: [TASK_EXECUTE]}, " +
            "{cache: 'c*', permissions: [CACHE_READ]}, " +
            "{Cache: \"cache1\", permissions: [cache_read, CACHE_PUT,]}, " +
            "{service: 'svc', permissions: [SERVICE_DEPLOY]}, " +
            "{tracing: [ADMIN_OPS]}, {system: [ADMIN_VIEW]} defaultAllow: false }").parse();

        assertFalse(set.defaultAllowAll());
        // Only the task rule appears here. The tracing entry's ADMIN_OPS shows up in none of the
        // collections asserted below.
        assertEquals(Map.of("org.foo.MyTask", List.of(TASK_EXECUTE)), set.taskPermissions());
        // Declared after "c*", "cache1" still comes first: six characters against two. Iteration
        // follows name length, not insertion order.
        assertEquals(List.of("cache1", "c*"), List.copyOf(set.cachePermissions().keySet()));
        assertEquals(List.of(CACHE_READ, CACHE_PUT), set.cachePermissions().get("cache1"));
        // Map.copyOf compares contents only, whatever map type the parser returned.
        assertEquals(Map.of("svc", List.of(SERVICE_DEPLOY)), Map.copyOf(set.servicePermissions()));
        assertEquals(List.of(ADMIN_VIEW), set.systemPermissions());

        // The quoted, upper-case 'TRUE' is accepted as the boolean.
        SecurityPermissionSet min = new GridSecurityPermissionSetJsonParser("{DefaultAllow: 'TRUE'}").parse();

        assertTrue(min.defaultAllowAll());
        assertTrue(min.cachePermissions().isEmpty() && min.servicePermissions().isEmpty());
        // With no system entry, systemPermissions is null, not an empty list.
        assertEquals(null, min.systemPermissions());
    }

    /** Each malformed input the parser checks for, with a fragment of its message. */
    static Stream<Arguments> malformed() {
        // Each pair is a source text and a fragment its message must contain. Among them: an
        // unknown permission and null in a permission list both fail the same check; a null task
        // or service name is refused, while two null cache names only collide as duplicates; and a
        // JSON-style nested object where a rule should be is refused by the check that expects
        // 'defaultAllow'.
        return Stream.of(
            Arguments.of("", "Unexpected end of input"),
            Arguments.of("{}", "Missing 'defaultAllow'"),
            Arguments.of("{defaultAllow: true} }", "at the end of JSON string"),
            Arguments.of("{defaultAllow: 1}", "Illegal character"),
            Arguments.of("{defaultAllow: yes}", "expected 'true' or 'false'"),
            Arguments.of("{defaultAllow: true, defaultAllow: true}", "Duplicate 'defaultAllow'"),
            Arguments.of("{\"defaultAllow\": true, \"cache\": {\"name\": \"a\"}}", "expected 'defaultAllow'"),
            Arguments.of("{defaultAllow: true, {user: 'a', permissions: []}}", "expected 'task', 'cache'"),
            Arguments.of("{defaultAllow: true, {task: null, permissions: []}}", "Task name cannot be null"),
            Arguments.of("{defaultAllow: true, {service: null, permissions: []}}", "Service name cannot be null"),
            Arguments.of("{defaultAllow: true, {cache: 'a', perms: []}}", "expected 'permissions'"),
            Arguments.of("{defaultAllow: true, {cache: 'a', permissions: [CACHE_READ CACHE_PUT]}}", "expected ',' or ']'"),
            Arguments.of("{defaultAllow: true, {cache: 'a', permissions: [CACHE_GET]}}", "expected one of ["),
            Arguments.of("{defaultAllow: true, {cache: 'a', permissions: [null]}}", "expected one of ["),
            Arguments.of("{defaultAllow: true, {system: []}, {system: []}}", "Duplicate entry for 'system'"),
            Arguments.of("{defaultAllow: true, {tracing: []}, {tracing: []}}", "Duplicate entry for 'tracing'"),
            Arguments.of("{defaultAllow: true, {task: 'a', permissions: []}, {task: 'a', permissions: []}}",
                "Duplicate permission rule for task: a"),
            Arguments.of("{defaultAllow: true, {cache: null, permissions: []}, {cache: null, permissions: []}}",
                "Duplicate permission rule for cache: null"),
            Arguments.of("{defaultAllow: true, {service: 's', permissions: []}, {service: 's', permissions: []}}",
                "Duplicate permission rule for service: s"),
            Arguments.of("{defaultAllow: 'true}", "Missing terminating")
        );
    }

    /** Malformed input is refused with IgniteCheckedException naming what is wrong. */
    @ParameterizedTest
    @MethodSource("malformed")
    void refusesMalformedText(String src, String msg) {
        // Only IgniteCheckedException satisfies the case. Another exception type, or a parse that
        // returns, fails it.
        IgniteCheckedException e = assertThrows(IgniteCheckedException.class,
            () -> new GridSecurityPermissionSetJsonParser(src).parse());

        // Matches a substring, so only the listed fragment of the message is fixed.
        assertTrue(e.getMessage().contains(msg), e.getMessage());
    }
}
