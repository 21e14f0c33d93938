/*
 * Fetches the device advertising ID on a background task and caches it in a public static field.
 * loadAdvertisingId starts a fetch only while the cached value is empty or null; the result is
 * written back on the main thread, and a failed lookup stores null, so a later call tries again.
 */
package com.evvelix.always.color.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdIdHelper {

    /**
     * Empty until a fetch finishes; reads before then see an empty string.
     */
    public static String advertisingId = "";

    public static void loadAdvertisingId(final Context context) {
        if (TextUtils.isEmpty(advertisingId)) {
            fetchAdvertisingId(context);
        }
    }

    private static void fetchAdvertisingId(final Context context) {
        AsyncTask<Context, Void, String> task = new AsyncTask<Context, Void, String>() {
            @Override
            protected String doInBackground(Context... params) {
                String adid = null;
                AdvertisingIdClient.Info idInfo = null;
                Context context = params[0];
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // idInfo stays null when the lookup threw, so getId fails here and the task
                // returns null.
                try {
                    adid = idInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return adid;
            }

            @Override
            protected void onPostExecute(String id) {
                advertisingId = id;
            }
        };
        task.execute(context);
    }
}
