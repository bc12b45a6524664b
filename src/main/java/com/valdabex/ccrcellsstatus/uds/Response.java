/*
 * Marker type for replies that UdsClient.sendRequest parses and returns.
 */
package com.valdabex.ccrcellsstatus.uds;

public interface Response extends Encodable {

}
