/*
 * Volley string request that sends a caller-supplied text body encoded as UTF-8, with responses
 * delivered to the listener and error listener passed in. Form parameters can be attached
 * afterwards through setParams.
 */
package com.github.mivetra;

import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LogRequest extends StringRequest {
    private String body;
    private HashMap<String, String> params;

    public LogRequest(int method, String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.body = body;
    }

    public void setParams(final HashMap<String, String> params) {
        this.params = params;
    }

    // Request body encoded as UTF-8
    @Override
    public byte[] getBody() {
        try {
            // A null body is returned as null rather than encoded.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            // The encoding failure is logged and the request continues with no body instead of
            // throwing.
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return null;
        }

    }

    // Returns a copy of the parameters set via setParams
    @Override
    public Map<String, String> getParams() {
        // Because getBody is overridden and never reads params, these parameters are not encoded
        // into the body by this class; with no params set, an empty map is returned rather than
        // null.
        Map<String, String> newParams = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> en : params.entrySet()) {
                newParams.put(en.getKey(), en.getValue());
            }
        }
        return newParams;
    }
}
