/*
 * Holds pending logs in an in-memory list mirrored to one SharedPreferences string as a JSON
 * array. The list is loaded once in the constructor and rewritten after every change. Methods are
 * synchronized on the store, so the list and its saved copy change together.
 */
package com.github.mivetra;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pending logs in SharedPreferences so logs not yet uploaded survive a restart.
 */
public class PrefsLogStore implements LogStore {
    /**
     * State of a log that reached the log host; saveLogs drops such logs.
     */
    public static final int STATE_UPLOADED = 1;

    private final SharedPreferences prefs;
    private final List<LogEntry> logs = new ArrayList<>();

    public PrefsLogStore(Context context) {
        prefs = context.getSharedPreferences("mivetra_logs", Context.MODE_PRIVATE);
        try {
            // The default "[]" gives an empty store on first run. If parsing fails, the error is
            // printed and the store keeps the entries read before it.
            JSONArray array = new JSONArray(prefs.getString("logs", "[]"));
            for (int i = 0; i < array.length(); i++) {
                logs.add(new LogEntry(array.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized long getLastUploadTime() {
        // 0 until saveLogs has run once.
        return prefs.getLong("last_upload_time", 0L);
    }

    @Override
    public synchronized int getPendingCount() {
        return logs.size();
    }

    @Override
    public synchronized List<LogEntry> getLogs(int count) {
        // Returns the oldest logs first, in a copy of the list, so the caller can iterate while
        // logs are added. A count above the pending size returns all of them.
        return new ArrayList<>(logs.subList(0, Math.min(count, logs.size())));
    }

    @Override
    public synchronized void saveLog(String log) {
        logs.add(new LogEntry(log));
        persist(prefs.edit());
    }

    /**
     * Drops the logs marked uploaded and records the upload time.
     */
    @Override
    public synchronized void saveLogs(List<LogEntry> list) {
        for (LogEntry entry : list) {
            if (entry.getState() == STATE_UPLOADED) {
                logs.remove(entry);
            }
        }
        // The time is stamped even when no entry in the list was marked uploaded.
        persist(prefs.edit().putLong("last_upload_time", System.currentTimeMillis()));
    }

    private void persist(SharedPreferences.Editor editor) {
        JSONArray array = new JSONArray();
        for (LogEntry entry : logs) {
            array.put(entry.getContent());
        }
        // apply writes to disk in the background, while the in-memory list is already current.
        editor.putString("logs", array.toString()).apply();
    }
}
