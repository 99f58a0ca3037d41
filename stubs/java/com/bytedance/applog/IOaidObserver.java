package com.bytedance.applog;

/**
 * Stand-in for the ad-attribution SDK com.bytedance.applog (no registry serves it): told the device OAID
 * once AppLog has it.
 */
public interface IOaidObserver {

    void onOaidLoaded(Oaid oaid);

    class Oaid {
        /** The OAID, null when the device gives none. */
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
