/*
 * Immutable reply to a metadata request: it echoes the request's metadata version and carries an
 * error text that is null when registration succeeded, so together the two values tell the
 * requester which metadata the outcome refers to and whether it failed.
 */
package org.melvalia.grid.internal.processors.dr.messages;

import org.apache.ignite2.internal.util.typedef.internal.S;
import org.jetbrains.annotations.Nullable;

/**
 * Metadata acknowledgement.
 */
public class DrExternalMetadataResponse extends DrExternalMessage {
    /** */
    public static final byte TYPE = 8;

    /** */
    private final long ver;

    /** */
    private final String errMsg;

    /**
     * @param ver Metadata version of the request.
     * @param errMsg Error text, {@code null} if registered.
     */
    public DrExternalMetadataResponse(long ver, @Nullable String errMsg) {
        this.ver = ver;
        this.errMsg = errMsg;
    }

    /** @return Metadata version of the request. */
    public long version() {
        return ver;
    }

    /** @return Error text, {@code null} if registered. */
    @Nullable public String errorMessage() {
        return errMsg;
    }

    /** {@inheritDoc} */
    @Override public byte type() {
        // Every instance reports the class constant 8, the byte that tells this reply apart from
        // the ping messages, which use 5 and 6.
        return TYPE;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrExternalMetadataResponse.class, this);
    }
}
