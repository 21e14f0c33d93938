/*
 * Maps a Volley error to a numeric code and to a display message through two static lookups that
 * share no state. getErrorCode gives fixed codes to missing, parse and auth errors before falling
 * back to the HTTP status. getErrorMessage lets the error's own message win; otherwise it decodes
 * the response body and picks text by status code, appending the body in the HTTP cases.
 */
package com.github.mivetra.error;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class VolleyErrors {

    /**
     * ParseError and AuthFailureError are checked before the response, so their fixed codes
     * replace any status code they carry.
     */
    public static int getErrorCode(VolleyError volleyError) {

        if (volleyError == null) {
            return 151;
        } else if (volleyError instanceof ParseError) {
            return 154;
        } else if (volleyError instanceof AuthFailureError) {
            return 155;
        }

        NetworkResponse response = volleyError.networkResponse;

        // Covers errors of other types that arrive without a response, giving them the same code
        // as a null error.
        if (response == null) {
            return 151;
        }

        return volleyError.networkResponse.statusCode;
    }

    public static String getErrorMessage(VolleyError volleyError) {

        String msg = "Something went wrong. Try again later";

        if (volleyError == null) {
            return msg;
        } else if (!TextUtils.isEmpty(volleyError.getMessage())) {
            return volleyError.getMessage();
        }

        NetworkResponse response = volleyError.networkResponse;
        if (response == null) {
            return msg;
        }

        String data = "";

        // The body is decoded with the charset HttpHeaderParser reads from the headers; if the
        // body or headers are absent, or decoding throws, data stays empty and the messages below
        // end with a bare trailing space.
        if (volleyError.networkResponse.data != null && volleyError.networkResponse.headers != null) {
            try {
                data = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Statuses without a case, such as 401, keep the generic text. For example, 404 with body
        // "gone" yields "404: Not Found: The resource does not exist. gone", while 107 and 108
        // include neither status nor body.
        switch (volleyError.networkResponse.statusCode) {
            case 107:
                msg = "Network Connection disabled. Please check your network connectivity and try again.";
                break;
            case 108:
                msg = "Network Connection unstable or unavailable. Please check your network connectivity and try again.";
                break;
            // 4xx - Code for Client Errors
            case 400:
                msg = volleyError.networkResponse.statusCode + ": The request could not be understood by the server due to malformed syntax. " + data;
                break;
            case 403:
                msg = volleyError.networkResponse.statusCode + ": You do not have permission to access the resource. " + data;
                break;
            case 404:
                msg = volleyError.networkResponse.statusCode + ": Not Found: The resource does not exist. " + data;
                break;
            case 406:
                msg = volleyError.networkResponse.statusCode + ": You requested a format that is not json. " + data;
                break;
            case 408:
                msg = volleyError.networkResponse.statusCode + ": The request timed out. Please try again. " + data;
                break;
            case 410:
                msg = volleyError.networkResponse.statusCode + ": The requested resource has been removed from our servers. " + data;
                break;
            case 429:
                msg = volleyError.networkResponse.statusCode + ": You have hit the rate limit for your account. " + data;
                break;
            // 5xx -Codes for server errors.
            case 500:
            case 501:
            case 502:
            case 504:
                msg = volleyError.networkResponse.statusCode + ": There was an error on the server and we have been notified. Try again later. " + data;
                break;
            case 503:
                msg = volleyError.networkResponse.statusCode + ": We are temporarily offline for maintenance. Please try again later. " + data;
                break;
        }

        return msg;
    }
}
