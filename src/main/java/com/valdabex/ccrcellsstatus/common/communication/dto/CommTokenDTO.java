package com.valdabex.ccrcellsstatus.common.communication.dto;

/**
 * The portal's answer to a token request (OAuth field names).
 */
public class CommTokenDTO {

    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
