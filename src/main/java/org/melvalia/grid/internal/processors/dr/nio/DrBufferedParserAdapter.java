/*
 * Parses frames exactly as DrNioParser does with the given marshaller and adds no behaviour of its
 * own.
 */
package org.melvalia.grid.internal.processors.dr.nio;

/**
 * Frame parser for the buffered codec.
 */
public class DrBufferedParserAdapter extends DrNioParser {
    /**
     * @param directBuf Whether the server uses direct buffers (frames are copied to heap either way).
     * @param marsh Marshaller.
     */
    public DrBufferedParserAdapter(boolean directBuf, DrMessageMarshaller marsh) {
        super(marsh);
    }
}
