/*
 * Application entry point that, on process start, runs the startup hook and then initialises the
 * app-wide services with the application context: ads, toasts, config, record storage, the
 * resource client and analytics. It then builds the picture archive URL and starts the log
 * reporter.
 */
package com.evvelix.always.color;

import android.content.Context;

import base.app.BaseApplication;

import com.evvelix.always.color.ads.AdsManager;
import com.evvelix.always.color.storage.RecordRepository;
import com.evvelix.always.color.util.AnalyticsEvents;
import com.evvelix.always.color.util.CommonUtils;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.color.common.util.ToastUtil;
import com.github.mivetra.LogReporter;

public class AlwaysColorApp extends BaseApplication {
    private void initServices() {
        Context appContext = getApplicationContext();
        AdsManager.init(appContext);
        ToastUtil.init(appContext);
        AppConfig.getInstance().init(appContext);
        RecordRepository.getInstance().init(appContext);
        ResourceApi.initClient(this);
        AnalyticsEvents.initTracking(appContext);
        // The template comes from the "color.content.url" system property when set, otherwise from
        // the default; its %s receives the app version name.
        ResourceApi.picZipUrl = String.format(System.getProperty("color.content.url", "http://colorweb.example/color/app/com.example.color/%s/pic.zip"),
                CommonUtils.getVersionName(this));
        // Reads the user id from AppConfig, so this has to come after AppConfig's init above.
        LogReporter.init(this,System.getProperty("color.log.url", "https://log.example"), AppConfig.getInstance().getUserId(),
                "color",false);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        boot.startup.Startup.init();
        initServices();
    }
}
