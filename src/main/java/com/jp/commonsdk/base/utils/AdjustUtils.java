/*
 * Sends an Adjust event by token through reflection, so the library is needed only at runtime. If
 * it is absent, the failure is logged rather than thrown.
 */
package com.jp.commonsdk.base.utils;

/**
 * 通过反射上报 adjust 事件, 没有集成 adjust 时不上报
 */
public class AdjustUtils {
    public static void trackEventReflect(String token) {
        if (StringUtils.isEmpty(token)) {
            return;
        }
        try {
            Class<?> adjust = Class.forName("com.adjust.sdk.Adjust");
            Class<?> eventClass = Class.forName("com.adjust.sdk.AdjustEvent");
            // Does the same as new AdjustEvent(token) followed by the static
            // Adjust.trackEvent(event).
            Object event = eventClass.getConstructor(String.class).newInstance(token);
            adjust.getMethod("trackEvent", eventClass).invoke(null, event);
        } catch (Throwable e) {
            LogUtils.e("AdjustUtils", "trackEventReflect fail:" + e);
        }
    }
}
