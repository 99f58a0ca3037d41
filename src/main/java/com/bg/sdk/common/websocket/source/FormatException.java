/*
 * Checked exception that carries only a message string, with no extra fields.
 */
package com.bg.sdk.common.websocket.source;

class FormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public FormatException(String data) {
        super(data);
    }
}
