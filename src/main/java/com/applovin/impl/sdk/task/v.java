package com.applovin.impl.sdk.task;

import com.applovin.impl.sdk.utils.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a result, with optional params, in a POST request and hands the response to the subclass.
 */
public abstract class v extends x {
    /**
     * Requires the task name and the SDK instance, both passed unchanged to the POST base class.
     */
    protected v(String taskName, com.applovin.impl.sdk.k sdk) {
        super(taskName, sdk);
    }

    /**
     * Starts from the shared base body, then adds "result" and, only when present, "params" as a
     * nested object.
     */
    private JSONObject a(com.applovin.impl.sdk.b.c_2 result) {
        JSONObject body = i();

        JsonUtils.putString(body, "result", result.b());

        Map<String, String> params = result.a();
        // A null map leaves the "params" key out entirely rather than sending an empty object.
        if (params != null) {
            JsonUtils.putJSONObject(body, "params", new JSONObject(params));
        }

        return body;
    }

    protected abstract com.applovin.impl.sdk.b.c_2 b();

    protected abstract void b(JSONObject response);

    protected abstract void c();

    @Override
    protected int h() {
        return b_3.a(com.applovin.impl.sdk.c.b.bn).intValue();
    }


    @Override
    public void run() {
        com.applovin.impl.sdk.b.c_2 result = b();
        // With no result to send, no request is made and c() runs instead.
        if (result != null) {
            a(a(result), new com.applovin.impl.sdk.network.b.c_2<JSONObject>() {
                @Override
                public void a(int code, String message) {
                    // Failures go to the base class error handler.
                    v.this.a(code);
                }

                @Override
                public void a(JSONObject jsonObject, int responseCode) {
                    v.this.b(jsonObject);
                }
            });
        } else {
            c();
        }
    }
}
