/*
 * Three severities, each carrying the lowercase text that buildLogJson writes into the level
 * field.
 */
package com.github.mivetra;

public enum LogLevel {
    INFO("info"),
    WARNING("warning"),
    ERROR("error");
    private String name;

    LogLevel(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
