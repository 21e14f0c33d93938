/*
 * One log line's text plus an integer state that callers may set after construction.
 */
package com.github.mivetra;

import com.google.gson.annotations.Expose;

public class LogEntry {
    private String content;
    /**
     * Expose with both flags false keeps state out of Gson output and input when Gson is
     * configured to honor Expose annotations.
     */
    @Expose(serialize = false, deserialize = false)
    private int state;

    public LogEntry(String content) {
        this.content = content;
    }


    public String getContent() {
        return content;
    }

    public int getState() {
        return state;
    }

    public void setState(final int state) {
        this.state = state;
    }
}
