/*
 * Wire message type 4 answering one batch by its ID. A null error text means the receiver applied
 * the batch; any other value carries the failure text back to the sender.
 */
package org.melvalia.grid.internal.processors.dr.messages;

import org.apache.ignite2.internal.util.typedef.internal.S;
import org.apache.ignite2.lang.IgniteUuid;
import org.jetbrains.annotations.Nullable;

/**
 * Batch acknowledgement.
 */
public class DrExternalBatchResponse extends DrExternalMessage {
    /** */
    public static final byte TYPE = 4;

    /** */
    private final IgniteUuid reqId;

    /** */
    private final String errMsg;

    /**
     * @param reqId Batch ID.
     * @param errMsg Error text, {@code null} if applied.
     */
    public DrExternalBatchResponse(IgniteUuid reqId, @Nullable String errMsg) {
        this.reqId = reqId;
        this.errMsg = errMsg;
    }

    /** @return Batch ID. */
    public IgniteUuid requestId() {
        // The batch ID is the only thing tying this reply to a sent batch, since the message holds
        // nothing else but the error text.
        return reqId;
    }

    /** @return Error text, {@code null} if applied. */
    @Nullable public String errorMessage() {
        return errMsg;
    }

    /** {@inheritDoc} */
    @Override public byte type() {
        return TYPE;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(DrExternalBatchResponse.class, this);
    }
}
