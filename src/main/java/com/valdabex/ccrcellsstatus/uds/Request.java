/*
 * Marker type for messages the client sends through UdsClient.sendRequest.
 */
package com.valdabex.ccrcellsstatus.uds;

public interface Request extends Encodable {

}
