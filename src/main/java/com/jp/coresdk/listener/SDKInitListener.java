/*
 * Single callback with no arguments for successful SDK initialization.
 */
package com.jp.coresdk.listener;

public interface SDKInitListener {
    void initSuccess();
}
