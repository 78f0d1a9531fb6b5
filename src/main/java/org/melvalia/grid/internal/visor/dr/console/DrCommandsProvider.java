/*
 * Registers the replication management commands with the control utility. At present it offers
 * only DrCacheCommand.
 */
package org.melvalia.grid.internal.visor.dr.console;

import java.util.Collection;
import java.util.Collections;
import org.apache.ignite2.internal.commandline.CommandsProvider;
import org.apache.ignite2.internal.management.api.Command;

/**
 * Makes the replication commands known to the control utility.
 */
public class DrCommandsProvider implements CommandsProvider {
    /** {@inheritDoc} */
    @Override public Collection<Command<?, ?>> commands() {
        // A new command instance is built on each call, and the list holds just that one command.
        return Collections.singletonList(new DrCacheCommand());
    }
}
