/*
 * A plain fastjson target for the server envelope: a success flag, a message, the payload and an
 * optional error code.
 */
package com.dordero.shunguang.base.model;

/**
 * Envelope of every server answer. data holds the payload as JSON text.
 */
public class ApiResult {

    private boolean success;
    private String message;
    /**
     * Read as a string; HaierApplication stores it directly as the API token.
     */
    private String data;
    /**
     * Boxed, so it is null when the answer carries no error code.
     */
    private Integer errorCode;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public Integer getErrorCode() { return errorCode; }
    public void setErrorCode(Integer errorCode) { this.errorCode = errorCode; }
}
