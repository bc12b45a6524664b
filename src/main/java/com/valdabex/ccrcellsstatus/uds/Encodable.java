/*
 * Contract for messages that serialize themselves to their raw byte form.
 */
package com.valdabex.ccrcellsstatus.uds;

public interface Encodable {

    byte[] encode();
}
