/*
 * Generic response envelope carrying a message, an int timestamp, a success flag and a typed
 * payload. The caller fixes the payload type T, and result stays null until it is set.
 */
package com.evvelix.always.color.bean;

public class Result<T> {

    private String ResultMessage;
    private int Timestamp;
    private boolean isSuccess;

    private T result;

    public T getResult() {
        return result;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public int getTimestamp() {
        return Timestamp;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setResultMessage(String ResultMessage) {
        this.ResultMessage = ResultMessage;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setTimestamp(int Timestamp) {
        this.Timestamp = Timestamp;
    }

}
