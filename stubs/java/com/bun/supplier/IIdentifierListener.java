package com.bun.supplier;

/**
 * Stand-in for the device's OAID library (MSA), which no registry serves: told whether the device gives
 * ids, and the supplier that reads them.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
