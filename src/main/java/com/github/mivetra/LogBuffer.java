/*
 * Thin facade over a LogStore given at construction: writes and reads pass straight through, but
 * empty single logs and null or empty batches are dropped before reaching the store.
 */
package com.github.mivetra;

import android.text.TextUtils;

import java.util.List;

public class LogBuffer {
    private LogStore store;

    LogBuffer(final LogStore store) {
        this.store = store;
    }

    void add(final String log) {
        if (TextUtils.isEmpty(log)) return;
        store.saveLog(log);
    }

    void addAll(final List<LogEntry> list) {
        if (list != null && !list.isEmpty())
            store.saveLogs(list);
    }

    long getLastUploadTime() {
        return store.getLastUploadTime();
    }

    /**
     * 获取缓存日志的个数。
     */
    int getPendingCount() {
        return store.getPendingCount();
    }

    /**
     * The count is forwarded unchanged; how many entries actually come back is decided by the
     * store.
     */
    List<LogEntry> getLogs(int count) {
        return store.getLogs(count);
    }
}
