package com.github.mivetra;

import java.util.List;

public interface LogStore {
    /**
     * 获取上次日志上传的时间
     */
    long getLastUploadTime();

    /**
     * 获取未上传的日志个数
     */
    int getPendingCount();


    /**
     * 获取 count 个日志
     *
     * @param count 单次上传日志的个数
     */
    List<LogEntry> getLogs(int count);

    /**
     * 缓存一条日志
     *
     * @param log 缓存日志
     */
    void saveLog(String log);

    /**
     * 批量更新日志存储
     *
     * @param list 更新的日志
     */
    void saveLogs(List<LogEntry> list);
}
