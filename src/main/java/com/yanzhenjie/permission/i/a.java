package com.yanzhenjie.permission.i;

import android.os.AsyncTask;
import android.util.Log;

import com.yanzhenjie.permission.f.l;
import com.yanzhenjie.permission.f.v;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class a implements e_2 {

    private static final l e = new v();

    private com.yanzhenjie.permission.j.b a_4;
    private String[] b;
    private com.yanzhenjie.permission.a<List<String>> c;
    private com.yanzhenjie.permission.a<List<String>> d;

    a(com.yanzhenjie.permission.j.b source) {
        this.a_4 = source;
    }

    @Override
    public e_2 a(String... permissions) {
        this.b = permissions;
        return this;
    }

    @Override
    public e_2 c(com.yanzhenjie.permission.a<List<String>> action) {
        this.c = action;
        return this;
    }

    @Override
    public e_2 d(com.yanzhenjie.permission.a<List<String>> action) {
        this.d = action;
        return this;
    }

    @Override
    public void start() {
        // The check runs in doInBackground; onPostExecute runs on the main thread, so both
        // callbacks are called there.
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return l(e, a_4, b);
            }

            @Override
            protected void onPostExecute(List<String> permissions) {
                // An empty denied list, which also results when no permissions were requested,
                // counts as all granted.
                if (permissions.isEmpty()) {
                    k();
                } else {
                    j(permissions);
                }
            }
        }.execute();
    }

    // Collects the permissions that the checker reports as not granted.
    private static List<String> l(l checker, com.yanzhenjie.permission.j.b source,
                                  String... permissions) {
        List<String> deniedList = new ArrayList<>(1);
        for (String permission : permissions) {
            boolean denied = !checker.a(source.a(), permission);
            if (denied) deniedList.add(permission);
        }
        return deniedList;
    }

    private void k() {
        if (c != null) {
            // The granted callback gets a fixed-size list backed by the requested array.
            List<String> permissionList = Arrays.asList(b);
            try {
                c.a(permissionList);
            } catch (Exception e) {
                Log.e("AndPermission", "Please check the onGranted() method body for bugs.", e);
                if (d != null) d.a(permissionList);
            }
        }
    }

    private void j(List<String> deniedList) {
        // Either callback may be unset; a missing one is skipped.
        if (d != null) d.a(deniedList);
    }
}
