package com.valdabex.ccrcellsstatus.common.communication.dto;

/**
 * The body the portal sends with a failed request.
 */
public class CommErrorDTO {

    private Integer code;
    private String error;
    private String error_description;

    public Integer getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }
}
