package org.melvalia.grid.dr;

/**
 * How data nodes spread batches over sender hubs.
 */
public enum DrSenderLoadBalancingMode {
    /** Next sender hub in turn. */
    DR_ROUND_ROBIN,

    /** Random sender hub. */
    DR_RANDOM
}
