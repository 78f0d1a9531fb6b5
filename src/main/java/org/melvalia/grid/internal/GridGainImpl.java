/*
 * Implements the plug-in object that the provider hands out. It keeps the plug-in configuration
 * and one replication facade, both fixed at construction, and its getters return the same
 * instances on every call.
 */
package org.melvalia.grid.internal;

import org.apache.ignite2.internal.GridKernalContext;
import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.GridDr;
import org.melvalia.grid.GridGain;
import org.melvalia.grid.configuration.GridGainConfiguration;

/**
 * The plug-in object {@link GridGainPluginProvider#plugin()} hands out.
 */
public class GridGainImpl implements GridGain {
    /** Plug-in configuration. */
    private final GridGainConfiguration cfg;

    /** Data center replication facade. */
    private final GridDr dr;

    /**
     * @param cfg Plug-in configuration.
     * @param ctx Kernal context.
     */
    public GridGainImpl(GridGainConfiguration cfg, GridKernalContext ctx) {
        this.cfg = cfg;

        // The facade is built once from the kernal context, so every dr() call returns it and
        // shares its state.
        dr = new GridDrImpl(ctx);
    }

    /** {@inheritDoc} */
    @Override public GridGainConfiguration configuration() {
        return cfg;
    }

    /** {@inheritDoc} */
    @Override public GridDr dr() {
        return dr;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(GridGainImpl.class, this);
    }
}
