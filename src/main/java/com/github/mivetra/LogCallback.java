/*
 * Abstract listener with one hook for failures and one for results.
 */
package com.github.mivetra;

import com.github.mivetra.error.ErrorMessage;

public abstract class LogCallback {
    public abstract void onError(final ErrorMessage message);

    public abstract void onResult(final Object result);
}
