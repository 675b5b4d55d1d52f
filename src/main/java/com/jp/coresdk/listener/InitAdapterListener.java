/*
 * Single callback carrying two extra strings when initialization succeeds.
 */
package com.jp.coresdk.listener;

public interface InitAdapterListener {
    void initSuccess(String appExtra, String unitExtra);
}
