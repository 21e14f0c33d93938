/*
 * Gates startup behind three conditions: the logo animation has finished, and the picture data has
 * been loaded and parsed. Only then does it open MainActivity. Data comes from a downloaded zip
 * when the server returns a new one. A 304 keeps the current appdata. Any other status or error
 * falls back to the zip bundled in assets. Both archives are unpacked into files/appdata, and
 * loadLocalData then parses that directory into AppConfig and cache files. With no network, the
 * retry UI is shown and the retry button runs the request again.
 */
package com.evvelix.always.color;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvelix.always.color.bean.BannerData;
import com.evvelix.always.color.bean.PictureData;
import com.evvelix.always.color.bean.UnlockPicBean;
import com.evvelix.always.color.data.DataConverter;
import com.evvelix.always.color.util.AppDataStore;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.CommonUtils;
import com.evvelix.always.color.util.EventReporter;
import com.evvelix.always.color.util.GsonProvider;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.color.common.util.LogUtil;
import com.evvelix.color.common.util.Md5Util;
import com.evvelix.color.common.util.PrefsUtil;
import com.github.mivetra.LogLevel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends Activity {

    /**
     * Set in onCreate; the method-local startTime in requestDataWithZip shadows it, so that
     * method's download_time is measured from the request rather than from onCreate.
     */
    public static long startTime;
    private TextView statusText;
    private View loadingView;
    private View progressBar;
    ObjectAnimator logoAnimator;
    private ImageView logoImage;
    private GifImageView splashGif;

    /**
     * Start-up gates: loadLocalData sets the first two together and the logo animation sets the
     * third; tryStartMain proceeds only once all three are true.
     */
    private boolean dataLoaded = false;
    private boolean configLoaded = false;
    private boolean animationDone = false;

    /**
     * Called from every gate-setting path, so whichever finishes last opens MainActivity; the VIP
     * and ad-removal checks run right before it opens.
     */
    private void tryStartMain() {
        if (configLoaded && dataLoaded && animationDone){
            AppConfig.getInstance().checkVip();
            AppConfig.getInstance().checkRemoveAds();
            openMainActivity();
        }
    }

    /**
     * Grows the logo to 1.8 times its size while fading it to transparent over 2000 ms;
     * onAnimationEnd is the only callback with work to do.
     */
    private void setupLogoAnimation(){
      PropertyValuesHolder scaleX=  PropertyValuesHolder.ofFloat("ScaleX",1.0f,1.8f);
      PropertyValuesHolder scaleY=  PropertyValuesHolder.ofFloat("ScaleY",1.0f,1.8f);
      PropertyValuesHolder alpha=  PropertyValuesHolder.ofFloat("alpha",1.0f,0.0f);
      logoAnimator  = ObjectAnimator.ofPropertyValuesHolder(logoImage,scaleX,scaleY,alpha);
      logoAnimator.setDuration(2000);
      logoAnimator.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {

          }

          @Override
          public void onAnimationEnd(Animator animation) {
              // The GIF takes the place of the faded logo before the animation's gate is opened.
              splashGif.setVisibility(View.VISIBLE);
              animationDone = true;
              tryStartMain();
          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
      });
    }

    /**
     * Empties a directory tree bottom-up: child directories are emptied and then deleted, but dir
     * itself is kept. For a plain file the recursive call gets a null listing and returns, after
     * which the file is deleted. File.delete reports failure by returning false, which is ignored.
     */
    private void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                    try {
                        f.delete();
                    } catch (Exception ignored) {
                    }
                } else {
                    if (f.exists()) {
                        deleteDirectory(f);
                        try {
                            f.delete();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Fades into MainActivity and finishes the splash so Back does not return to it.
     */
    private void openMainActivity() {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(mainIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Reads the six JSON files unpacked into appdata and merges bundle, category, pictures, theme
     * and daily into PictureData, and bundle plus banner into BannerData. It publishes PictureData
     * and its prefix on AppConfig and writes both results as JSON into their cache files. A null
     * result leaves that cache file untouched.
     */
    private void loadLocalData() {
        Gson gson = GsonProvider.getGson();
        PictureData pictureData;
        String itemsDir = AppFileUtils.getItemsDir(AppConfig.getInstance().getContext());
        String configDir = AppConfig.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/";
        String bundle_json = AppFileUtils.readFile(configDir + "bundle.json");
        String banner_json = AppFileUtils.readFile(configDir + "banner.json");
        String category_json = AppFileUtils.readFile(configDir + "category.json");
        String pictures_json = AppFileUtils.readFile(configDir + "pictures.json");
        String theme_json = AppFileUtils.readFile(configDir + "theme.json");
        String daily_json = AppFileUtils.readFile(configDir + "daily.json");
        pictureData = DataConverter.savePictures(bundle_json, category_json, pictures_json, theme_json, daily_json);
        if (pictureData != null) {
            AppConfig.getInstance().setPictureData(pictureData);
            AppConfig.getInstance().setPicturePrefix(pictureData.PicturePrefix);
            AppFileUtils.writeFile(gson.toJson(pictureData), itemsDir + "main_items");
        }
        String bannerDir = AppFileUtils.getBannerDir(AppConfig.getInstance().getContext());
        BannerData bannerData;
        bannerData = DataConverter.parseBannerData(bundle_json, banner_json);
        if (bannerData != null) {
            AppFileUtils.writeFile(gson.toJson(bannerData), bannerDir + "banner_items");
        }
        // Both flags are set whether or not parsing succeeded, so startup never waits here for
        // valid data. They are set on the main thread, where the animation sets the third.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataLoaded = true;
                configLoaded = true;
                tryStartMain();
            }
        });
    }

    private void hideLoadingViews() {
        progressBar.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        statusText.setText("");
    }

    /**
     * A running animator is cancelled before start() so it begins from its initial values;
     * cancel() also delivers onAnimationEnd to the listener.
     */
    private  void playLogoAnimation(){
        if (logoAnimator.isRunning()){
            logoAnimator.cancel();
        }
        logoAnimator.start();
    }

    /**
     * Entry point of the data load, used by onCreate and the retry button. Without a network only
     * the retry UI appears and no gate is set, so the splash stays until a retry gets through.
     */
    private void requestAppConfig() {
        if (ResourceApi.isNetworkAvailable(this)) {
            requestDataWithZip();
        } else {
            Toast.makeText(this, "Please check network status", Toast.LENGTH_LONG).show();
            showRetryState();
        }
    }

    /**
     * Counterpart of hideLoadingViews: shows the loading views and the retry text.
     */
    private void showRetryState() {
        progressBar.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        statusText.setText(R.string.retry);
    }

    /**
     * Replaces the appdata contents with the downloaded archive. The etag is stored under the zip
     * URL key only after a successful unzip, so a failed archive leaves the stored tag as it was.
     * A null or missing file does nothing here, and loadLocalData later reads whatever appdata
     * holds.
     */
    private void unzipServerData(String etag, File serverZipFile) {
        LogUtil.infoTagged("luck", "serverZipFile == " + (serverZipFile == null));
        if (serverZipFile != null && serverZipFile.exists()) {
            String configDir = AppConfig.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/";
            File file = new File(configDir);
            // Old files are cleared first so entries absent from the new archive do not remain.
            if (file.exists()) {
                deleteDirectory(file);
            }
            // 解压zip到该目录下
            try {
                AppDataStore.getInstance().unzipAppData(serverZipFile);
            } catch (IOException e) {
                LogUtil.error("unzipAppDataWithPassword error !");
                // The error report records the archive's MD5, size and path together with the
                // exception message.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("class", "SplashActivity");
                    jsonObject.put("method", "unZipFileData");
                    jsonObject.put("msg", e.getMessage());
                    jsonObject.put("md5", Md5Util.fileMd5(serverZipFile));
                    jsonObject.put("size", CommonUtils.getFileSize(serverZipFile));
                    jsonObject.put("filePath", serverZipFile.getAbsolutePath());
                } catch (Exception e2) {
                }
                // The asset copy rewrites this same path, so it runs only after the report.
                unzipAssetData();
                EventReporter.logEventTo(LogLevel.ERROR, "unzip_config_failed", jsonObject);
                return;
            }
            PrefsUtil.put(AppConfig.getInstance().getContext(), ResourceApi.picZipUrl, etag);
        }
    }

    /**
     * Fetches the picture-data zip and chooses the source of appdata: a 200 response is streamed
     * to disk and unpacked, a 304 keeps the current appdata, and any other status or error falls
     * back to the asset zip. Every path ends in loadLocalData, which opens the data gates.
     */
    private void requestDataWithZip() {
        final long startTime = System.currentTimeMillis();
        ResourceApi.fetchIfModified(ResourceApi.picZipUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.infoTagged("luck", "getAppColorData onError");
                unzipAssetData();
                loadLocalData();
                // Failures are reported only when a host answers a ping, so starts without
                // connectivity are not logged.
                if (CommonUtils.canPingHost()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("class", "SplashActivity");
                        jsonObject.put("method", "requestDataWithZip");
                        jsonObject.put("msg", e.getMessage());
                    } catch (Exception e2) {
                    }
                    EventReporter.logEventTo(LogLevel.ERROR, "download_config_failed", jsonObject);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp header lookup ignores case; a missing etag is passed on as null.
                String etag = response.headers().get("etag");
                LogUtil.infoTagged("luck", "onSuccess etg  : " + etag);
                LogUtil.infoTagged("luck", "response.code() : " + response.code());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("config_status", response.code());
                    jsonObject.put("class", "SplashActivity");
                    jsonObject.put("method", "requestDataWithZip");
                } catch (JSONException e) {
                }
                // The status code is reported for every response, before branching on it.
                EventReporter.logEvent("download_config_status", jsonObject);
                if (response.code() == 200) {
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    // The body is copied in 2048-byte chunks into zipdata/pic.zip, overwriting any
                    // earlier download.
                    byte[] bytes = new byte[2048];
                    int length;
                    File directoryFile = new File(AppConfig.getInstance().getContext().getFilesDir().getAbsolutePath() + "/zipdata/");
                    if (!directoryFile.exists()) {
                        directoryFile.mkdirs();
                    }
                    File serverZipFile = new File(directoryFile, "pic.zip");
                    try {
                        inputStream = response.body().byteStream();
                        response.body().contentLength();
                        outputStream = new FileOutputStream(serverZipFile);
                        while ((length = inputStream.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, length);
                        }
                        outputStream.flush();
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("download_time", System.currentTimeMillis() - startTime);
                            obj.put("network_status", CommonUtils.getNetworkType(AppConfig.getInstance().getContext()));
                            obj.put("class", "SplashActivity");
                            obj.put("method", "requestDataWithZip$onSuccess");
                        } catch (Exception e) {
                        }
                        EventReporter.logEvent("download_config_time", obj);
                        unzipServerData(etag, serverZipFile);
                    } catch (Exception e) {
                        unzipAssetData();
                        if (CommonUtils.canPingHost()) {
                            JSONObject failureJson = new JSONObject();
                            try {
                                failureJson.put("class", "SplashActivity");
                                failureJson.put("method", "requestDataWithZip");
                                failureJson.put("msg", e.getMessage());
                            } catch (Exception e2) {
                            }
                            EventReporter.logEventTo(LogLevel.ERROR, "download_config_failed", failureJson);
                        }
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                } else if (response.code() != 304) {
                    unzipAssetData();
                }
                // Runs for every status, including after a fallback, so the data gates always open
                // once a response arrives.
                loadLocalData();
            }
        });
    }

    /**
     * Restores appdata from the archive shipped in assets, but only when loadMainItems finds no
     * cached main items. If the app version changed, the old appdata is emptied first. The asset
     * is copied over zipdata/pic.zip, replacing any download, then unpacked by the same
     * AppDataStore routine used for server data.
     */
    private void unzipAssetData() {
        LogUtil.infoTagged("luck", "unZipLocalAssetsData");
        String configDir = AppConfig.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/";
        File file = new File(configDir);
        PictureData mainItemPictureData;
        mainItemPictureData = AppDataStore.getInstance().loadMainItems();
        if (mainItemPictureData != null) {
            return;
        } else {
            if (AppConfig.getInstance().isVersionChanged(this)) {
                if (file.exists()) {
                    deleteDirectory(file);
                }
            }
        }
        File cachedZipFile = new File(AppConfig.getInstance().getContext().getFilesDir().getAbsolutePath() + "/zipdata/pic.zip");
        if (cachedZipFile.exists()) {
            cachedZipFile.delete();
        }
        LogUtil.infoTagged("luck", "解压assets目录下的json_zip包");
        byte[] buffer = new byte[1024];
        File zipDir = cachedZipFile.getParentFile();
        if (!zipDir.exists()) {
            zipDir.mkdirs();
        }
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            // A copy failure is only printed; the unzip below still runs on whatever file exists,
            // and only its failure is reported.
            inputStream = getAssets().open("shipped/pic.zip");
            fos = new FileOutputStream(cachedZipFile);
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            AppDataStore.getInstance().unzipAppData(cachedZipFile);
        } catch (IOException e) {
            LogUtil.infoWithTag("luckluck", "unzipAppDataWithPassword error password assets ! : " + e.getMessage());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("class", "SplashP");
                jsonObject.put("method", "unZipFileData&assetsFile");
                jsonObject.put("msg", e.getMessage());
                jsonObject.put("md5", Md5Util.fileMd5(cachedZipFile));
                jsonObject.put("size", CommonUtils.getFileSize(cachedZipFile));
            } catch (Exception e2) {
            }
            EventReporter.logEventTo(LogLevel.ERROR, "unzip_config_failed", jsonObject);
        }
    }

    /**
     * Starts the logo animation and the data request side by side; whichever finishes last opens
     * MainActivity through tryStartMain. Saved unlock info is restored first, and each stored uuid
     * is queued as a pending unlock.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        statusText=findViewById(R.id.text);
        loadingView = findViewById(R.id.view_loading);
        progressBar = findViewById(R.id.progressBar);
        logoImage = findViewById(R.id.slash_logo_image);
        splashGif = findViewById(R.id.splash_gif);
        startTime=System.currentTimeMillis();
        setupLogoAnimation();
        playLogoAnimation();
        AppConfig.getInstance().recordFirstOpenTime();
        String unlockJson =AppConfig.getInstance().getUnlockInfoJson();
        if (!TextUtils.isEmpty(unlockJson)){
            Gson gson = new Gson();
            UnlockPicBean unlockPicBean = gson.fromJson(unlockJson,new TypeToken<UnlockPicBean>() {}.getType());
            AppConfig.getInstance().setUnlockInfoBean(unlockPicBean);
            if (unlockPicBean.uuids!=null && unlockPicBean.uuids.size()>0){
                for (String uuid: unlockPicBean.uuids){
                    AppConfig.getInstance().addPendingUnlock(uuid);
                }
            }
        }

        findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoadingViews();
                // Posted on statusText, so the new request runs on the main thread 380 ms after
                // the loading views are hidden.
                statusText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAppConfig();
                    }
                },380);
            }
        });
        requestAppConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener goes first, so cancel() no longer delivers onAnimationEnd to tryStartMain.
        if (logoAnimator != null){
            logoAnimator.removeAllListeners();
            logoAnimator.cancel();
            logoAnimator =null;
        }
    }
}
