/*
 * Turns a JSON-like text into a SecurityPermissionSet. JsonLexer splits the source into structural
 * and value tokens, and the parser pulls them one at a time through matchToken, with one token of
 * push-back. It builds PermissionElement records, which are grouped, ordered and wrapped in
 * SecurityPermissionsUnmodifiableSet. Keys and values may be bare identifiers or strings in single
 * or double quotes, and keywords match case-insensitively. Every syntax or content problem is
 * thrown as IgniteCheckedException carrying the source and a character position. The lexer's read
 * position lives in the instance, so a second parse call on the same object finds the input
 * already consumed.
 */
package org.melvalia.grid.internal.util.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ignite2.IgniteCheckedException;
import org.apache.ignite2.internal.processors.security.SecurityUtils;
import org.apache.ignite2.internal.util.tostring.GridToStringInclude;
import org.apache.ignite2.internal.util.typedef.F;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.internal.util.typedef.internal.U;
import org.apache.ignite2.plugin.security.SecurityPermission;
import org.apache.ignite2.plugin.security.SecurityPermissionSet;
import org.jetbrains.annotations.Nullable;

/**
 * Parses a JSON-like description of a security permission set.
 */
public class GridSecurityPermissionSetJsonParser {
    /**
     * Keywords are compared with equalsIgnoreCase, so forms such as 'DefaultAllow' or 'TASK' are
     * accepted.
     */
    public static final String DEFAULT_ALLOW = "defaultAllow";
    public static final String TASK = "task";
    public static final String SERVICE = "service";
    public static final String CACHE = "cache";
    public static final String TRACING = "tracing";
    public static final String SYSTEM = "system";
    public static final String PERMISSIONS = "permissions";
    /**
     * Holds the read position and any pushed-back token across all matching methods.
     */
    private JsonLexer lexer;
    /**
     * Kept only to include the whole source text in error messages.
     */
    private String src;
    /** Orders elements by name length descending, then by name descending. */
    private static final Comparator<PermissionElement> CMP = new Comparator<PermissionElement>() {
        @Override public int compare(PermissionElement o1, PermissionElement o2) {
            int len1 = o1.name == null? 0 : o1.name.length();
            int len2 = o2.name == null? 0 : o2.name.length();

            if (len1 < len2)
                return 1;
            else if (len1 > len2)
                return -1;

            // Null and empty names both count as length 0 and compare equal. Names of equal length
            // are ordered in reverse, e.g. 'cacheB' before 'cacheA', and both come after the
            // longer 'cache_1x'.
            return len1 == 0 ? 0 : o2.name.compareTo(o1.name);
        }
    };

    /**
     * No tokens are read here; lexing happens lazily as parse pulls tokens.
     */
    public GridSecurityPermissionSetJsonParser(String src) {
        this.src = src;
        lexer = new JsonLexer(src);
    }

    /**
     * Expects '{', then any mix of one defaultAllow pair and permission elements, then '}',
     * followed by nothing but whitespace. A comma between entries is optional, and a trailing
     * comma before '}' is accepted.
     */
    @Nullable public SecurityPermissionSet parse() throws IgniteCheckedException {
        Token t;

        matchToken("'{'", Token.LBRACE);

        Boolean dfltAllowAll = null;
        List<PermissionElement> taskPerms = new ArrayList<>();
        List<PermissionElement> cachePerms = new ArrayList<>();
        List<PermissionElement> srvcPerms = new ArrayList<>();
        PermissionElement tracingPerms = null;
        PermissionElement sysPerms = null;

        while (true) {
            t = matchToken("value, '{' or '}'", Token.RBRACE, Token.VALUE, Token.LBRACE);

            if (t.type() == Token.LBRACE) {
                // Pushed back because matchPermissionElement consumes the opening brace itself.
                unread(t);

                PermissionElement el = matchPermissionElement();

                if (el.type == PermissionElement.TYPE_TASK)
                    taskPerms.add(el);
                else if (el.type == PermissionElement.TYPE_CACHE)
                    cachePerms.add(el);
                else if (el.type == PermissionElement.TYPE_SERVICE)
                    srvcPerms.add(el);
                else if (el.type == PermissionElement.TYPE_TRACING) {
                    // The reported position is that of the element's opening brace, since t still
                    // holds that token.
                    if (tracingPerms != null)
                        throw new IgniteCheckedException("Duplicate entry for 'tracing' permission element [pos=" + t.pos + ']');

                    tracingPerms = el;
                }
                else {
                    assert el.type == PermissionElement.TYPE_SYSTEM;

                    if (sysPerms != null)
                        throw new IgniteCheckedException("Duplicate entry for 'system' permission element [pos=" + t.pos + ']');

                    sysPerms = el;
                }

                t = matchToken("value, ',' or '}'", Token.VALUE, Token.COMMA, Token.RBRACE);

                // A value or '}' is pushed back for the next iteration, which is why a separating
                // comma may be left out.
                if (t.type() != Token.COMMA)
                    unread(t);
            }
            else if (t.type() == Token.VALUE) {
                // Pushed back so matchDefaultAllowAll can check the keyword itself.
                unread(t);

                // The current value is passed in so a second defaultAllow entry is rejected.
                dfltAllowAll = matchDefaultAllowAll(dfltAllowAll);

                t = matchToken("value, ',' or '}'", Token.VALUE, Token.COMMA, Token.RBRACE);

                if (t.type() != Token.COMMA)
                    unread(t);
            }
            else
                break;
        }

        assert t.type() == Token.RBRACE;

        // Any token left after the closing brace, even another object, is rejected.
        Token t1 = token();

        if (t1 != null)
            throw new IgniteCheckedException("Unexpected token at the end of JSON string [src=" + src +
                ", pos=" + t1.position() + ']');

        // A document made of elements only is syntactically valid but still fails here.
        if (dfltAllowAll == null)
            throw new IgniteCheckedException("Missing 'defaultAllow' configuration property: " + src);

        // An absent tracing or system element is passed on as null, while task, cache and service
        // groups always become maps, possibly empty.
        return new SecurityPermissionsUnmodifiableSet(dfltAllowAll,
            sort(taskPerms),
            sort(cachePerms),
            sort(srvcPerms),
            tracingPerms == null ? null : tracingPerms.values,
            sysPerms == null ? null : sysPerms.values);
    }

    /**
     * Sorts the given list in place with CMP, so the returned map iterates longest name first.
     * Duplicate names are detected through put returning the earlier value. Cache names may be
     * null, so two null-named cache elements end up here as 'cache: null'.
     */
    private Map<String, Collection<SecurityPermission>> sort(List<PermissionElement> perms) throws IgniteCheckedException {
        Collections.sort(perms, CMP);

        Map<String, Collection<SecurityPermission>> res = new LinkedHashMap<>();

        for (PermissionElement el : perms) {
            Collection<SecurityPermission> old = res.put(el.name, el.values);

            if (old != null)
                throw new IgniteCheckedException("Duplicate permission rule for " +
                    (el.type == PermissionElement.TYPE_TASK ? "task" :
                        el.type == PermissionElement.TYPE_SERVICE ? "service" : "cache") + ": " + el.name);
        }

        return res;
    }

    /**
     * Callers must have pushed back a VALUE token, which the assertion relies on.
     */
    private boolean matchDefaultAllowAll(Boolean dfltAllowAll) throws IgniteCheckedException {
        Token t = token();
        assert t.type() == Token.VALUE;

        // An unquoted null key has a null value, which equalsIgnoreCase never matches, so it ends
        // in the 'unexpected' error.
        if (!DEFAULT_ALLOW.equalsIgnoreCase(t.value()))
            throw unexpected(t, "'" + DEFAULT_ALLOW + "'");
        else if (dfltAllowAll != null)
            throw new IgniteCheckedException("Duplicate '" + DEFAULT_ALLOW + "' statement [src=" + src +
                ", pos=" + t.position() + ']');

        matchToken("':'", Token.COLON);

        t = matchToken("'true' or 'false'", Token.VALUE);

        // 'TRUE' or 'False' are accepted, and an unquoted null falls through to the error.
        if ("true".equalsIgnoreCase(t.value()))
            return true;
        else if ("false".equalsIgnoreCase(t.value()))
            return false;
        else
            throw unexpected(t, "'true' or 'false'");
    }

    /**
     * Accepts either {system: [...]} or {tracing: [...]}, or {task|cache|service: name,
     * permissions: [...]}, with the name first and the 'permissions' key second.
     */
    private PermissionElement matchPermissionElement() throws IgniteCheckedException {
        PermissionElement el = new PermissionElement();

        matchToken("{", Token.LBRACE);

        Token t = matchToken("value", Token.VALUE);

        if (TASK.equalsIgnoreCase(t.value()))
            el.type = PermissionElement.TYPE_TASK;
        else if (CACHE.equalsIgnoreCase(t.value()))
            el.type = PermissionElement.TYPE_CACHE;
        else if (SERVICE.equalsIgnoreCase(t.value()))
            el.type = PermissionElement.TYPE_SERVICE;
        else if (TRACING.equalsIgnoreCase(t.value()))
            el.type = PermissionElement.TYPE_TRACING;
        else if (SYSTEM.equalsIgnoreCase(t.value()))
            el.type = PermissionElement.TYPE_SYSTEM;
        else
            throw unexpected(t, "'" + TASK +"', '" + CACHE + "', '" + SERVICE +"', '" + TRACING + "' or '" + SYSTEM + "'");

        matchToken("':'", Token.COLON);

        if (el.type == PermissionElement.TYPE_SYSTEM || el.type == PermissionElement.TYPE_TRACING)
            el.values = matchValues();
        else {
            t = matchToken("value", Token.VALUE);

            // Only task and service reject an unquoted null name, so a cache element may carry a
            // null name.
            el.name = t.value();

            if (el.type == PermissionElement.TYPE_TASK && el.name == null)
                throw new IgniteCheckedException("Task name cannot be null [src=" + src + ", pos=" + t.position() + ']');

            if (el.type == PermissionElement.TYPE_SERVICE && el.name == null)
                throw new IgniteCheckedException("Service name cannot be null [src=" + src + ", pos=" + t.position() + ']');

            matchToken("','", Token.COMMA);

            t = matchToken("value", Token.VALUE);

            if (!PERMISSIONS.equalsIgnoreCase(t.value()))
                throw unexpected(t, "'" + PERMISSIONS + "'");

            matchToken("':'", Token.COLON);

            el.values = matchValues();
        }

        matchToken("'}'", Token.RBRACE);

        return el;
    }

    /**
     * Reads '[' then values separated by commas. An empty list and a trailing comma before ']' are
     * both accepted.
     */
    private Collection<SecurityPermission> matchValues() throws IgniteCheckedException {
        List<SecurityPermission> res = new ArrayList<>();

        Token t;

        matchToken("[", Token.LBRACKET);

        while (true) {
            t = matchToken("value or ']'", Token.VALUE, Token.RBRACKET);

            if (t.type() == Token.VALUE) {
                try {
                    // Upper-casing lets 'cache_read' map to CACHE_READ. A null value from unquoted
                    // null throws NullPointerException, which is reported like an unknown name.
                    res.add(SecurityPermission.valueOf(t.value().toUpperCase()));
                }
                catch (IllegalArgumentException | NullPointerException ignore) {
                    throw unexpected(t, "one of " + Arrays.toString(SecurityPermission.values()));
                }

                t = matchToken("',' or ']'", Token.COMMA, Token.RBRACKET);

                if (t.type() == Token.RBRACKET)
                    return Collections.unmodifiableList(res);
            }
            else {
                assert t.type() == Token.RBRACKET;

                return Collections.unmodifiableList(res);
            }
        }
    }

    /**
     * The expectation text is used only in the error message. Running out of input gets its own
     * message instead of a position.
     */
    private Token matchToken(String exp, int... types) throws IgniteCheckedException {
        Token t = token();

        if (t == null)
            throw new IgniteCheckedException("Unexpected end of input sequence: " + src);

        for (int type : types) {
            if (t.type == type)
                return t;
        }

        throw unexpected(t, exp);
    }

    private IgniteCheckedException unexpected(Token t, String exp) {
        return new IgniteCheckedException("Unexpected token (expected " + exp + ") [src=" + src +
            ", pos=" + t.position() + ']');
    }

    /**
     * Type stays -1 until matchPermissionElement sets it. The name is filled only for task, cache
     * and service elements.
     */
    private static class PermissionElement {
        private static final int TYPE_CACHE = 0;
        private static final int TYPE_TASK = 1;
        private static final int TYPE_SYSTEM = 2;
        private static final int TYPE_SERVICE = 3;
        private static final int TYPE_TRACING = 4;
        private int type = -1;
        private String name;
        private Collection<SecurityPermission> values;
    }

    private Token token() throws IgniteCheckedException {
        return lexer.nextToken();
    }

    private void unread(Token t) {
        lexer.unread(t);
    }

    /**
     * Position is the source index of the token's first character, or of the opening quote for
     * quoted values.
     */
    private static class Token {
        private static final int LBRACE = 0;
        private static final int RBRACE = 1;
        private static final int LBRACKET = 2;
        private static final int RBRACKET = 3;
        private static final int COLON = 4;
        private static final int COMMA = 5;
        private static final int VALUE = 6;
        private int type;
        private String val;
        private int pos;

        private Token(int type, int pos) {
            this.type = type;

            this.pos = pos;
        }

        /**
         * Value tokens may hold null when the source contained the bare word null.
         */
        private Token(String val, int pos) {
            this.pos = pos;

            this.type = VALUE;

            this.val = val;
        }

        private int type() {
            return type;
        }

        private int position() {
            return pos;
        }

        @Nullable public String value() {
            return val;
        }
    }

    private static class JsonLexer {
        private CharSequence src;
        private int idx;
        private int startIdx;
        /** Token pushed back to be returned by the next call. */
        private Token unread;

        private JsonLexer(CharSequence src) {
            this.src = src;
        }

        /**
         * Returns a pushed-back token first, otherwise skips whitespace and reads the next token,
         * returning null at the end of input. A bare token must start with a Java identifier start
         * character, so a digit such as in 5 is an illegal character and numbers must be quoted.
         */
        @Nullable private Token nextToken() throws IgniteCheckedException {
            Token tmp = unread;

            if (tmp != null) {
                unread = null;

                return tmp;
            }

            while (idx < src.length()) {
                char ch = src.charAt(idx++);

                switch (ch) {
                    case '{':
                        return new Token(Token.LBRACE, idx - 1);

                    case '}':
                        return new Token(Token.RBRACE, idx - 1);

                    case '[':
                        return new Token(Token.LBRACKET, idx - 1);

                    case ']':
                        return new Token(Token.RBRACKET, idx - 1);

                    case ',':
                        return new Token(Token.COMMA, idx - 1);

                    case ':':
                        return new Token(Token.COLON, idx - 1);

                    case '"':
                        return doubleQuotedValue();

                    case '\'':
                        return singleQuotedValue();

                    default:
                        if (Character.isWhitespace(ch))
                            continue;

                        if (Character.isJavaIdentifierStart(ch))
                            return value();

                        throw new IgniteCheckedException("Illegal character [src=" + src + ", pos=" + (idx - 1) + ']');
                }
            }

            return null;
        }

        private void unread(Token t) {
            // Only one token of look-ahead is supported; the parser never pushes back twice
            // without a read in between.
            assert unread == null : "Cannot unread more than one token";

            unread = t;
        }

        /** Reads an unquoted identifier; the literal {@code null} yields a null value. */
        private Token value() {
            // Starts one back because nextToken has already consumed the first character.
            startIdx = idx - 1;

            while (idx < src.length()) {
                char ch = src.charAt(idx);

                if (Character.isJavaIdentifierPart(ch))
                    idx++;
                else
                    break;
            }

            String val = src.subSequence(startIdx, idx).toString();

            // Only the bare word maps to null; a quoted 'null' stays the four-letter string.
            if ("null".equals(val))
                val = null;

            return new Token(val, startIdx);
        }

        /**
         * There is no escape handling: the value ends at the next single quote, so 'a"b' yields
         * a"b. The token position is that of the opening quote.
         */
        private Token singleQuotedValue() throws IgniteCheckedException {
            startIdx = idx;

            while (idx < src.length()) {
                char ch = src.charAt(idx++);

                if (ch == '\'')
                    return new Token(src.subSequence(startIdx, idx - 1).toString(), startIdx - 1);
            }

            throw new IgniteCheckedException("Missing terminating \"'\" symbol [src=" + src + ", startPos=" + startIdx);
        }

        /**
         * Mirrors singleQuotedValue: the value ends at the next double quote, with no escapes.
         */
        private Token doubleQuotedValue() throws IgniteCheckedException {
            startIdx = idx;

            while (idx < src.length()) {
                char ch = src.charAt(idx++);

                if (ch == '"')
                    return new Token(src.subSequence(startIdx, idx - 1).toString(), startIdx - 1);
            }

            throw new IgniteCheckedException("Missing terminating '\"' symbol [src=" + src + ", startPos=" + startIdx);
        }
    }

    /**
     * Holds the parsed groups. Tracing permissions have no field of their own and ride in the
     * service map under a fixed key.
     */
    private static class SecurityPermissionsUnmodifiableSet implements SecurityPermissionSet {
        private static final long serialVersionUID = -7878336190274652686L;

        /** Key under which tracing permissions are kept in the service permissions map. */
        private static final String TRACING = "Tracing permissions set";

        private boolean dfltAllowAll;

        @GridToStringInclude
        private Map<String, Collection<SecurityPermission>> taskPermissions;

        @GridToStringInclude
        private Map<String, Collection<SecurityPermission>> cachePermissions;

        @GridToStringInclude
        private Collection<SecurityPermission> sysPermissions;

        /**
         * Transient because writeObject and readObject handle it separately, depending on the
         * serialization version.
         */
        @GridToStringInclude
        private transient Map<String, Collection<SecurityPermission>> srvcPerms;

        /**
         * @param taskPermissions Task permissions.
         * @param cachePermissions Cache permissions.
         * @param sysPermissions System permissions.
         */
        private SecurityPermissionsUnmodifiableSet(
            boolean dfltAllowAll,
            Map<String, Collection<SecurityPermission>> taskPermissions,
            Map<String, Collection<SecurityPermission>> cachePermissions,
            Map<String, Collection<SecurityPermission>> srvcPerms,
            Collection<SecurityPermission> tracingPermissions,
            Collection<SecurityPermission> sysPermissions
        ) {
            this.dfltAllowAll = dfltAllowAll;

            this.taskPermissions = taskPermissions;
            this.cachePermissions = cachePermissions;
            this.srvcPerms = srvcPerms;
            this.sysPermissions = sysPermissions;

            // In compatibility mode the parsed service rules are discarded and the map from
            // SecurityUtils takes their place.
            if (SecurityUtils.isSecurityCompatibilityMode())
                this.srvcPerms = SecurityUtils.compatibleServicePermissions();

            // Tracing entries are added after any compatibility replacement, so they end up in
            // whichever service map is kept.
            if (tracingPermissions != null)
                this.srvcPerms.put(TRACING, tracingPermissions);
        }

        /** {@inheritDoc} */
        @Override public boolean defaultAllowAll() {
            return dfltAllowAll;
        }

        /** {@inheritDoc} */
        @Override public Map<String, Collection<SecurityPermission>> taskPermissions() {
            return taskPermissions;
        }

        /** {@inheritDoc} */
        @Override public Map<String, Collection<SecurityPermission>> cachePermissions() {
            return cachePermissions;
        }

        /** {@inheritDoc} */
        @Override public Map<String, Collection<SecurityPermission>> servicePermissions() {
            // Hides the tracing entry, so callers see only real service rules.
            return F.view(srvcPerms, s -> !s.equals(TRACING));
        }

        /** {@inheritDoc} */
        @Override public Collection<SecurityPermission> systemPermissions() {
            return sysPermissions;
        }

        /** Tracing permissions (no member of 2.17's SecurityPermissionSet). */
        public Collection<SecurityPermission> tracingPermissions() {
            // Yields an empty set when no tracing element was parsed.
            return srvcPerms.getOrDefault(TRACING, Collections.emptySet());
        }

        /** {@inheritDoc} */
        @Override public boolean equals(Object o) {
            if (this == o)
                return true;

            if (!(o instanceof SecurityPermissionsUnmodifiableSet))
                return false;

            SecurityPermissionsUnmodifiableSet that = (SecurityPermissionsUnmodifiableSet)o;
            // Compares srvcPerms as a whole, so tracing permissions take part in equality.
            return dfltAllowAll == that.dfltAllowAll &&
                F.eq(cachePermissions, that.cachePermissions) &&
                F.eq(sysPermissions, that.sysPermissions) &&
                F.eq(taskPermissions, that.taskPermissions) &&
                F.eq(srvcPerms, that.srvcPerms);
        }

        /** {@inheritDoc} */
        @Override public int hashCode() {
            // Combines the fields with multiplier 31, matching the fields that equals compares.
            int res = dfltAllowAll ? 1 : 0;
            res = 31 * res + (taskPermissions != null ? taskPermissions.hashCode() : 0);
            res = 31 * res + (cachePermissions != null ? cachePermissions.hashCode() : 0);
            res = 31 * res + (sysPermissions != null ? sysPermissions.hashCode() : 0);
            res = 31 * res + (srvcPerms != null ? srvcPerms.hashCode() : 0);
            return res;
        }

        /**
         * The service map, and the tracing entry inside it, is written only when the serialization
         * version is at least 2.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();

            if (SecurityUtils.serializeVersion() >= 2)
                U.writeMap(out, srvcPerms);
        }

        /**
         * Must read in the same order and under the same version check as writeObject.
         */
        private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
            in.defaultReadObject();

            if (SecurityUtils.serializeVersion() >= 2)
                srvcPerms = U.readMap(in);

            // Falls back to the compatibility map for old versions, or to an empty map when
            // nothing was stored.
            if (srvcPerms == null) {
                if (SecurityUtils.serializeVersion() < 2)
                    srvcPerms = SecurityUtils.compatibleServicePermissions();
                else
                    srvcPerms = Collections.emptyMap();
            }
        }

        /** {@inheritDoc} */
        @Override public String toString() {
            // Fields marked GridToStringInclude, including the transient service map, appear in
            // the output.
            return S.toString(SecurityPermissionsUnmodifiableSet.class, this);
        }
    }
}
