/*
 * Turns either a plain string or a Volley error into a display message returned by getMessage. For
 * errors, applyError rewrites timeouts, lost connections and response-less errors into synthetic
 * responses with fixed status codes, then takes its wording from VolleyErrors.getErrorMessage.
 */
package com.github.mivetra.error;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ErrorMessage {

    private String message;

    public ErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public ErrorMessage(VolleyError mVolleyError) {
        applyError(mVolleyError);
    }

    /**
     * Timeouts and no-connection errors become status 108, which VolleyErrors words as an unstable
     * connection; a null argument skips the rewrite and yields the generic fallback text.
     */
    public void applyError(VolleyError mVolleyError) {
        if (mVolleyError != null) {
            if (mVolleyError instanceof TimeoutError || mVolleyError instanceof NoConnectionError) {
                NetworkResponse networkResponse = new NetworkResponse(108, null,
                        null, false);
                mVolleyError = new VolleyError(networkResponse);
            }
            if (mVolleyError.networkResponse == null) {
                NetworkResponse networkResponse = new NetworkResponse(153, null,
                        null, false);
                mVolleyError = new VolleyError(networkResponse);
            }
        }

        VolleyErrors.getErrorCode(mVolleyError);
        message = VolleyErrors.getErrorMessage(mVolleyError);
    }
}
