/*
 * Decides whether a unit may show an ad by checking its setting entry in a fixed order. The
 * outcome is reported both through the listener and through the return value.
 */
package com.jp.commonsdk.base.show;

import android.app.Activity;

import com.jp.commonsdk.base.report.AdActionReport;
import com.jp.commonsdk.base.setting.SettingController;
import com.jp.commonsdk.base.setting.SettingEntity;
import com.jp.commonsdk.base.utils.LogUtils;

/**
 * 展示策略: 广告位开关是否打开、频控、是否初审屏蔽广告位
 */
public class ShowADController {
    private static final String TAG = "ShowADController";

    public boolean showAdByStrategy(Activity activity, String type, String unitName, ShowAdListenerImpl listener) {
        SettingController controller = SettingController.getInstance();
        SettingEntity.UnitBean unit = controller.getUnit(activity, type, unitName);
        String failReason = null;
        if (unit == null) {
            failReason = "unit not found";
        } else if (!"1".equals(unit.unitSwitch)) {
            failReason = "unit switch off";
        } else if (System.currentTimeMillis() - AdActionReport.getLastShowTime(activity, type, unitName) < unit.showInterval * 1000) {
            failReason = "frequency control";
        } else if (controller.isInReview(activity) && "1".equals(unit.reviewBlock)) {
            failReason = "blocked in review";
        }
        LogUtils.e(TAG, "showAdByStrategy type:" + type + " unitName:" + unitName + " failReason:" + failReason);
        if (failReason != null) {
            // Only the first failing check is reported, because the else-if chain stops there.
            listener.onShowFail(failReason);
            return false;
        }
        listener.onShowSuccess("strategy pass");
        return true;
    }
}
