/*
 * Downloads art files with OkHttp and tells every registered listener about progress and results.
 * startTask skips the network when the file is already stored locally; otherwise it builds the URL
 * with ResourceApi and passes it to download, which enqueues a call tagged with the item's uuid.
 * The response is streamed to a .temp file and renamed to the .bin name only after the whole body
 * is written, so the .bin path never holds a partial download. One process-wide instance owns the
 * client and the listener list, and listener callbacks for network results run on OkHttp's
 * callback thread, not the UI thread.
 */
package com.evvelix.always.color.svgtask;

import android.util.Log;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.EventReporter;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.color.common.util.LogUtil;
import com.github.mivetra.LogLevel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SvgDownloadManager {

    private static class SingletonHolder {
        /**
         * The JVM initializes the holder class on the first getInstance call, which creates
         * exactly one instance lazily.
         */
        private static SvgDownloadManager INSTANCE = new SvgDownloadManager();
    }

    public static SvgDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 添加监听
    private List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    public void addListener(DownloadListener listener) {
        // Registering the same listener twice has no effect, so each listener gets one callback
        // per event. The copy-on-write list lets listeners be added or removed while a notify loop
        // is iterating.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener){
        listeners.remove(listener);
    }

    // 下载监听接口，支持多文件下载的时候区分下载回调
    public interface DownloadListener {
        /**
         * @param uuid     下载的文件的uuid
         * @param filePath 下载结果信息
         */
        void onResult(String uuid, String filePath);

        void onProgress(String uuid, int progress);
    }

    private OkHttpClient client;
    private SvgDownloadManager() {
    }

    /**
     * Built on first use with a 20 second connect timeout and a 60 second read timeout. download
     * and cancel share this client, so its dispatcher sees every call.
     */
    private OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            client = builder.build();
        }
        return client;
    }

    public void cancel(String uuid) {
        for (Call call : getClient().dispatcher().queuedCalls()) {
            // The tag is the uuid set in download, so this cancels both the queued and the running
            // calls for one item.
            if (uuid.equals(call.request().tag().toString())) {
                call.cancel();
            }
        }

        for (Call call : getClient().dispatcher().runningCalls()) {
            if (uuid.equals(call.request().tag().toString())) {
                call.cancel();
            }
        }
    }

    /**
     * The file name is the argument plus .bin inside the svg directory, so an argument abc gives
     * abc.bin. onResponse passes the request tag, which is the uuid, so downloaded files are named
     * after the uuid.
     */
    public static File getBinFile(String url) {
        String binName = toBinName(url);
        return new File(getDownloadDir(), binName);
    }

    private static String toBinName(String url) {
        return url + ".bin";
    }

    private static String getDownloadDir() {
        return AppFileUtils.getSvgDir(AppConfig.getInstance().getContext());
    }

    /**
     * The same name with .temp appended, for example abc.bin.temp. The body is written here first
     * and renamed afterwards.
     */
    private File getTempFile(String url) {
        String binName = toBinName(url);
        return new File(getDownloadDir(), binName + ".temp");
    }

    private void notifyResult(String uuid, String filePath) {
        for (DownloadListener listener : listeners) {
            listener.onResult(uuid, filePath);
        }
    }

    private void notifyProgress(String uuid, int percent) {
        for (DownloadListener listener : listeners) {
            listener.onProgress(uuid, percent);
        }
    }

    private void download(final String url, final String uuid, final String type) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.tag(uuid);
        final Request request = requestBuilder.build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //下载失败
                Log.e("SvgDownloadManager", e.toString());
                // Network failures reach listeners with an empty uuid and a message in place of a
                // file path.
                notifyResult("", "Download File Failure : " + e.getMessage());

                JSONObject map = new JSONObject();
                try {
                    map.put("url", url);
                    map.put("class", "SvgDownloadManager");
                    map.put("method", "startTask");
                    map.put("msg", e.getMessage());
                } catch (JSONException ex) {

                }

                // Type svg logs download_bin_failed; any other type, null included, logs
                // download_zip_failed.
                if ("svg".equals(type)) {
                    EventReporter.logEventTo(LogLevel.ERROR, "download_bin_failed", map);
                } else {
                    EventReporter.logEventTo(LogLevel.ERROR, "download_zip_failed", map);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // requestUrl holds the uuid tag, so the temp and bin file names and the progress
                // callbacks are all keyed by uuid.
                String requestUrl = call.request().tag().toString();
                boolean saved = false;
                // Only a 200 response with a body is written. Any other status closes the body
                // below and leads to the failure result.
                if (response.code() == 200 && response.body() != null) {
                    InputStream is = null;
                    byte[] buf = new byte[4096];
                    int len;
                    OutputStream os = null;

                    try {
                        is = response.body().byteStream();
                        // contentLength is -1 when the server sends no length.
                        long total = response.body().contentLength();
                        long sum = 0;

                        //我们每次请求URl都写一个新的文件
                        File file = getTempFile(requestUrl);
                        os = new BufferedOutputStream(new FileOutputStream(file), 1024 * 1024);
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            sum += len;
                            // Percent of total bytes. For example, 2048 of 8192 bytes gives 25.
                            // Without a content length (total -1) no progress is reported.
                            if (total > 0) {
                                int percent = (int) (sum * 1.0f / total * 100);
                                notifyProgress(requestUrl, percent);

                                Log.d("SvgDownloadManager", "\u4e0b\u8f7d\u4e2d " + requestUrl + " :" + percent);
                            }
                        }
                        // Flushing and closing before renameTo puts all buffered bytes in the file
                        // before it takes its final name.
                        os.flush();
                        os.close();
                        Log.d("SvgDownloadManager", "\u4e0b\u8f7d\u5b8c\u6210\uff1a " + requestUrl);
                        // renameTo returns false rather than throwing when it cannot move the
                        // file, which leaves saved false.
                        saved = file.renameTo(getBinFile(requestUrl));
                        Log.d("SvgDownloadManager", "\u91cd\u547d\u540d\u6587\u4ef6\uff1a" + saved);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success or after an exception mid-stream. os may already be
                        // closed from the success path.
                        try {
                            if (is != null) {
                                is.close();
                            }

                            if (os != null) {
                                os.close();
                            }

                        } catch (IOException e) {
                            LogUtil.infoWithTag("SvgDownloadManager", e.toString());
                        }
                    }
                } else if (response.body() != null) {
                    response.body().close();
                }

                // Only a complete file renamed into place is a result. Any other status, a broken
                // stream or a failed write or rename is reported as a failure, like onFailure. The
                // second argument comes from the response, not from the file written.
                if (saved) {
                    notifyResult(requestUrl, response.request().toString());
                } else {
                    notifyResult("", "Download File Failure : " + response.code());
                }
            }
        };
        Call call = getClient().newCall(request);
        // enqueue returns at once, and the callback runs later on an OkHttp worker thread.
        call.enqueue(callback);
    }

    public void startTask(ItemInfo itemInfo) {
        if (itemInfo == null) {
            LogUtil.error("startTask error: null");
            return;
        }

        String url = itemInfo.Art_data;
        String uuid = itemInfo.Uuid;
        String type = itemInfo.Art_type;
        // 先判断本地资源是否存在
        if (AppFileUtils.isSvgDownloaded(itemInfo)) {
            // Reached when the file is already stored. Listeners are told synchronously on the
            // caller's thread, with the marker hasFileDownloaded instead of a path, and nothing is
            // downloaded.
            LogUtil.error("startTask  hasFileDownloaded");
            notifyResult(uuid, "hasFileDownloaded");
            return;
        }
        String downloadUrl = ResourceApi.buildUrl(url);
        download(downloadUrl, uuid, type);
        LogUtil.debug("startTask\uff1a " + downloadUrl);
    }
}
