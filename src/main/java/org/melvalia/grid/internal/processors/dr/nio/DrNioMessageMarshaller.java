/*
 * Adds nothing to DrMessageMarshaller and only passes the binary flag up.
 */
package org.melvalia.grid.internal.processors.dr.nio;

/**
 * Hub message marshaller used with {@link DrNioParser}.
 */
public class DrNioMessageMarshaller extends DrMessageMarshaller {
    /** @param binary Whether the node uses the binary marshaller. */
    public DrNioMessageMarshaller(boolean binary) {
        super(binary);
    }
}
