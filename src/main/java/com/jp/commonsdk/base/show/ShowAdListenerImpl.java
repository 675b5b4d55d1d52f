/*
 * Empty callback base for showAdByStrategy; callers override the outcome they need.
 */
package com.jp.commonsdk.base.show;

/**
 * 策略判断回调的默认空实现
 */
public class ShowAdListenerImpl {
    public void onShowSuccess(String reason) {
    }

    public void onShowFail(String reason) {
    }
}
