package com.bun.supplier;

/**
 * Stand-in for the device's OAID library (MSA), which no registry serves: the ids the device gives.
 */
public interface IdSupplier {
    String getOAID();

    String getAAID();

    String getVAID();
}
