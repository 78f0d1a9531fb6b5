package org.melvalia.grid.internal;

import org.apache.ignite2.internal.util.typedef.internal.S;
import org.melvalia.grid.GridGain;
import org.melvalia.grid.configuration.GridGainConfiguration;

/**
 * The plug-in object {@link GridGainPluginProvider#plugin()} hands out.
 */
public class GridGainImpl implements GridGain {
    /** Plug-in configuration. */
    private final GridGainConfiguration cfg;

    /**
     * @param cfg Plug-in configuration.
     */
    public GridGainImpl(GridGainConfiguration cfg) {
        this.cfg = cfg;
    }

    /** {@inheritDoc} */
    @Override public GridGainConfiguration configuration() {
        return cfg;
    }

    /** {@inheritDoc} */
    @Override public String toString() {
        return S.toString(GridGainImpl.class, this);
    }
}
