/*
 * Result of a purchase request holding a boolean status, a message and an order status string,
 * each read and set through plain accessors; nothing here checks that the three values agree.
 */
package com.evvelix.always.color.bean;

public class IapResult {

    private boolean status;
    private String message;
    private String order_status;

    public String getMessage() {
        return message;
    }

    public String getOrder_status() {
        return order_status;
    }

    public boolean isStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
