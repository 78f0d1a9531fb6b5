package org.melvalia.grid.dr;

/**
 * How a sender hub spreads batches over the receiver hubs of one remote data center.
 */
public enum DrReceiverLoadBalancingMode {
    /** Next connected receiver hub in turn. */
    DR_ROUND_ROBIN,

    /** Random connected receiver hub. */
    DR_RANDOM
}
