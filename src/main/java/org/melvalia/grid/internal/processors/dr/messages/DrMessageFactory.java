/*
 * Registers the three node-to-node replication messages and the partition-states message with the
 * communication layer's factory. Each direct type code is bound to a no-argument constructor, so
 * an empty instance can be created for readFrom to fill; the codes must therefore stay unique.
 */
package org.melvalia.grid.internal.processors.dr.messages;

import org.apache.ignite2.plugin.extensions.communication.MessageFactory;
import org.apache.ignite2.plugin.extensions.communication.MessageFactoryProvider;
import org.melvalia.grid.internal.processors.cache.dr.ist.messages.DrPartitionStatesMessage;

/**
 * Registers the replication messages nodes pass between them.
 */
public class DrMessageFactory implements MessageFactoryProvider {
    /** {@inheritDoc} */
    @Override public void registerAll(MessageFactory factory) {
        factory.register(DrInternalRequest.TYPE_CODE, DrInternalRequest::new);
        factory.register(DrInternalRequestEntry.TYPE_CODE, DrInternalRequestEntry::new);
        factory.register(DrInternalResponse.TYPE_CODE, DrInternalResponse::new);
        factory.register(DrPartitionStatesMessage.TYPE_CODE, DrPartitionStatesMessage::new);
    }
}
