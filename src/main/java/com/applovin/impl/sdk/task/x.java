package com.applovin.impl.sdk.task;

import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.impl.sdk.utils.StringUtils;

import org.json.JSONObject;

/**
 * This class handles networking for POST requests.
 */
public abstract class x extends a {
    protected x(String taskName, com.applovin.impl.sdk.k sdk) {
        super(taskName, sdk);
    }

    /**
     * Names the endpoint. Both URL variants in the request are derived from this value.
     */
    protected abstract String a();

    protected abstract void a(JSONObject body);

    protected abstract int h();

    protected void a(final int code) {
        com.applovin.impl.sdk.utils.g_2.a(code, b_3);
    }

    /**
     * Builds the body every POST from this class starts with. Each token field is added only when
     * its settings flag is on.
     */
    protected JSONObject i() {
        JSONObject body = new JSONObject();

        String extraParam = b_3.m();
        // The "cuid" field needs both the flag and a valid string. A flag alone with an empty
        // value adds nothing.
        if (b_3.a(com.applovin.impl.sdk.c.b.ds).booleanValue() && StringUtils.isValidString(extraParam)) {
            JsonUtils.putString(body, "cuid", extraParam);
        }

        if (b_3.a(com.applovin.impl.sdk.c.b.du).booleanValue()) {
            JsonUtils.putString(body, "compass_random_token", b_3.n());
        }

        if (b_3.a(com.applovin.impl.sdk.c.b.dw).booleanValue()) {
            JsonUtils.putString(body, "applovin_random_token", b_3.o());
        }

        // Runs after the token fields, so subclass fields are written last.
        a(body);

        return body;
    }

    void a(JSONObject body, com.applovin.impl.sdk.network.b.c_2<JSONObject> listener) {
        // The value from h() is passed to the request builder along with the body and both URLs.
        com.applovin.impl.sdk.network.c_2 request = ((com.applovin.impl.sdk.network.c_2.a) com.applovin.impl.sdk.network.c_2.a(b_3)
                .a(com.applovin.impl.sdk.utils.g_2.a(a(), b_3))
                .c(com.applovin.impl.sdk.utils.g_2.b(a(), b_3))
                .a(com.applovin.impl.sdk.utils.g_2.e(b_3))
                .b("POST")
                .a(body)
                .d(b_3.a(com.applovin.impl.sdk.c.b.ex).booleanValue()))
                .a((Object) new JSONObject())
                .a(h())
                .a();

        // Only forwards both callbacks to the caller's listener, with arguments unchanged.
        t<JSONObject> networkRequest = new t<JSONObject>(request, b_3) {
            @Override
            public void a(int code, String message) {
                listener.a(code, message);
            }

            @Override
            public void a(JSONObject response, int code) {
                listener.a(response, code);
            }
        };
        networkRequest.a(com.applovin.impl.sdk.c.b.aP);
        networkRequest.b(com.applovin.impl.sdk.c.b.aQ);
        // Queued for later execution. The listener is called asynchronously, not before this
        // method returns.
        b_3.Q().a(networkRequest);
    }
}
