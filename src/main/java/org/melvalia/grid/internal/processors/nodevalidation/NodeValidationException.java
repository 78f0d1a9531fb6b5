/*
 * A checked exception that refuses a joining node and carries two messages: the base message for
 * the local node and getSendMessage for the text sent to the joiner.
 */
package org.melvalia.grid.internal.processors.nodevalidation;

import org.apache.ignite2.IgniteCheckedException;

/**
 * A joining node is refused: one message for the local log, one sent to the joining node.
 */
public class NodeValidationException extends IgniteCheckedException {
    /** */
    private static final long serialVersionUID = 0L;

    /** Message for the joining node. */
    private final String sendMsg;

    /**
     * @param msg Message, from the local node's side.
     * @param sendMsg Message for the joining node, from its side.
     */
    public NodeValidationException(String msg, String sendMsg) {
        super(msg);

        // Stored exactly as given, so it is null if the caller passed null.
        this.sendMsg = sendMsg;
    }

    /** @return Message for the joining node. */
    public String getSendMessage() {
        return sendMsg;
    }
}
