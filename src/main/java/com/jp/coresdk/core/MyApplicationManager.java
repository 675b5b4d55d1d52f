/*
 * Starts the ad SDK once per app, and only in the main process. It either uses a cached server
 * setting or fetches a fresh one. onCreate reads the cached AppBean and then calls allAdOnCreate
 * directly or calls requestSetting. requestSetting starts the request and queues a timeout message
 * on a main-looper Handler. The first of success, failure or timeout to arrive calls
 * allAdOnCreate, and the mRequestTimeout flag stops a later callback from initializing the SDK a
 * second time. allAdOnCreate sets the flags on the shared SettingController, marks the SDK as
 * initialized and calls every registered SDKInitListener.
 */
package com.jp.coresdk.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.ProcessUtils;
import com.jp.commonsdk.base.constans.BaseConstans;
import com.jp.commonsdk.base.report.AdActionReport;
import com.jp.commonsdk.base.setting.SettingController;
import com.jp.commonsdk.base.setting.SettingEntity;
import com.jp.commonsdk.base.setting.net.impl.SettingRequestListenerImpl;
import com.jp.commonsdk.base.utils.CommonDeviceUtil;
import com.jp.commonsdk.base.utils.JoypacPropertiesUtils;
import com.jp.commonsdk.base.utils.LogUtils;
import com.jp.commonsdk.base.utils.SpUtils;
import com.jp.commonsdk.base.utils.StringUtils;
import com.jp.coresdk.listener.SDKInitListener;
import com.jp.coresdk.utils.CoreHelper;
import com.jp.upsdkplugin.UpSDKAdApplication;

import java.util.ArrayList;

public class MyApplicationManager {
    private static final String TAG = "MyApplicationManager";
    /**
     * Message code for the timeout of the setting request; requestSetting posts it and the request
     * callbacks remove it.
     */
    private static final int WHAT_SETTING_REQUET_TIMEOUT = 1;
    private Application mApplication;
    private SettingController mSettingController;
    private Object mAdapterObject;
    private Class mAdapterCLZ;
    /**
     * Set to true once the timeout message has run and the SDK was started without a server reply;
     * onSuccess and onFaile read it so they do not start the SDK again.
     */
    private boolean mRequestTimeout = false;
    /**
     * Listeners are called in the order they were added, each time allAdOnCreate finishes or
     * fails.
     */
    private ArrayList<SDKInitListener> mSdkListenerDatas = new ArrayList<>();
    private MyApplicationManager() {

    }
    /**
     * JVM class initialization creates the single instance the first time getInstance touches this
     * holder.
     */
    private static class StaticClassHold {
        public static MyApplicationManager instance = new MyApplicationManager();
    }
    public static MyApplicationManager getInstance()
    {
        return StaticClassHold.instance;
    }
    /**
     * Bound to the main looper, so the timeout logic runs on the main thread however
     * requestSetting was called.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case WHAT_SETTING_REQUET_TIMEOUT:

                    LogUtils.e(TAG, "=======MyApplicationManager handler setting请求超时");
                    // Set before allAdOnCreate so that a reply arriving later only refreshes the
                    // segment and does not start the SDK again.
                    mRequestTimeout = true;
                    boolean usePreSetting = true;
                    // Re-reads the cached server setting, because no fresh one has arrived by now.
                    SettingEntity.AppBean appBean = SettingController.getInstance().getAppBean(mSettingController.getServerAppSetting(mApplication));
                    LogUtils.e(TAG, "=======MyApplicationManager handler setting请求超时 appbean:"+appBean);
                    if(appBean != null)
                    {
                        // With a cached AppBean, the value "0" means discard the cache and start
                        // with defaults; any other value keeps usePreSetting true, so the SDK
                        // starts from the last setting.
                        if("0".equals(appBean.getTimeout_use_cache()))
                        {
                            LogUtils.e(TAG, "=======MyApplicationManager handler setting请求超时 "+"删除上一次的setting缓存,不用服务端上一次下发的配置,用默认配置" + " use_cache:"+appBean.getTimeout_use_cache());
                            SettingController.getInstance().clearSettingCache(mApplication);
                            usePreSetting = false;
                        }else {
                            LogUtils.e(TAG, "=======MyApplicationManager handler setting请求超时 "+" 用上一次缓存初始化sdk");

                        }
                    }else {
                        // With no cached AppBean, the local properties decide, and a missing or
                        // empty value counts as "0". In this branch usePreSetting is always false,
                        // whether or not the cache is cleared.
                        String timeoutUseCache = "0";
                        if(!StringUtils.isEmpty(JoypacPropertiesUtils.getInstance().getBasicConfigValue(BaseConstans.TIME_OUT_USE_CACHE)))
                        {
                            timeoutUseCache = JoypacPropertiesUtils.getInstance().getBasicConfigValue(BaseConstans.TIME_OUT_USE_CACHE);
                        }
                        LogUtils.e(TAG, "=======MyApplicationManager handler setting请求超时 appbean 为空 用默认值初始化 本地配置的timeoutUseCache:"+timeoutUseCache);
                        if("0".equals(timeoutUseCache))
                        {
                            SettingController.getInstance().clearSettingCache(mApplication);
                            LogUtils.e(TAG, "=======MyApplicationManager handler setting请求超时 appbean 为空 清空setting 本地配置的timeoutUseCache:"+timeoutUseCache);
                        }
                        usePreSetting = false;
                    }
                    allAdOnCreate(usePreSetting);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public void onCreate(Application application)
    {
        try {
            // Secondary processes return at once, so the SDK and the setting request run only once
            // per app.
            boolean flag = ProcessUtils.isMainProcess();
            LogUtils.e(TAG, "MyApplicationManager onCreate start :"+flag);
            if(!flag)
            {
                LogUtils.e(TAG, "MyApplicationManager onCreate start 不在主线程 return");
                return;
            }
            mSettingController = SettingController.getInstance();
            // A second call after a finished init does nothing; mSDKHasInit is set only by
            // allAdOnCreate.
            if(mSettingController.mSDKHasInit)
            {
                LogUtils.e(TAG, "MyApplicationManager onCreate SDK已经初始化过 return");
                return;
            }
            this.mApplication = application;
            CommonDeviceUtil.initCommonDeviceInfo(mApplication);
            // Already false at this point because of the check above; the flag stays false until
            // allAdOnCreate completes.
            mSettingController.mSDKHasInit = false;
            mSettingController.init(application);
            // Cached server setting from an earlier run; null means no setting was ever stored.
            SettingEntity.AppBean appBean = mSettingController.getAppBean(mSettingController.getServerAppSetting(application));

            if(appBean != null)
            {
                String appID = appBean.getAppID();
                LogUtils.e(TAG, "MyApplicationManager 本地有setting  appid:"+appID+"  isExpire:"+mSettingController.isExpire(application));
                // An empty appID or an expired cache always triggers a new request; the cache is
                // dropped first only when timeout_use_cache is "0".
                if(StringUtils.isEmpty(appID) || mSettingController.isExpire(application)) {
                    LogUtils.e(TAG, "MyApplicationManager 本地有setting appid为空或者setting超时,向服务器请求setting" + " mSDKHasInit:" + mSettingController.mSDKHasInit);

                    if ("0".equals(appBean.getTimeout_use_cache())) {
                        LogUtils.e(TAG, "=======MyApplicationManager 本地有setting appid为空或者超时 useTimeoutCache=0 删除上一次的setting缓存 并且请求setting");
                        SettingController.getInstance().clearSettingCache(mApplication);
                    }
                    requestSetting();
                }else {

                    LogUtils.e(TAG, "MyApplicationManager 本地setting未超时,并且appbean appid和appkey不为空,"+" mSDKHasInit:"+mSettingController.mSDKHasInit+"  useTimeouCache:"+appBean.getTimeout_use_cache());
                    // Even a valid, unexpired cache is thrown away and refetched when
                    // timeout_use_cache is "0". Otherwise the SDK starts right away from the
                    // cache, with no network request and no timeout.
                    if("0".equals(appBean.getTimeout_use_cache()))
                    {
                        LogUtils.e(TAG, "=======MyApplicationManager 本地有setting 且未超时 但是useTimeoutCache=0 删除上一次的setting缓存 并且请求setting");

                        SettingController.getInstance().clearSettingCache(mApplication);
                        requestSetting();
                    }else {
                        LogUtils.e(TAG, "=======MyApplicationManager 本地有setting 且未超时  并且appbean appid和appkey不为空 用本地setting初始化sdk");
                        allAdOnCreate(false);
                    }

                }
            }else {
                LogUtils.e(TAG, "MyApplicationManager appBean为空,本地没有setting,向服务器请求setting "+" mSDKHasInit:"+mSettingController.mSDKHasInit);
                requestSetting();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求setting配置
     */
    private void requestSetting()
    {
        try {
            LogUtils.i(TAG, "=======MyApplicationManager requesetSetting start==============");
            // Cancels any timeout already queued so only one timer is active, then clears the flag
            // so the new request's callbacks act normally.
            mHandler.removeMessages(WHAT_SETTING_REQUET_TIMEOUT);
            mRequestTimeout = false;
            // 请求setting时，先把配置中记录下的是否用上一次配置的值为false
            mSettingController.mUsePreSetting = false;
            //清空setting 请求成功后的更新时间,给定个默认值
            SpUtils.setParam(mApplication, "setting_request_update_time", "");
            // The callbacks below and the timeout message race each other; each one checks or
            // removes the timeout so that allAdOnCreate runs once per request, apart from the
            // refresh after a late success.
            mSettingController.requestSetting(mApplication, new SettingRequestListenerImpl() {
                @Override
                public void onSuccess(int code, SettingEntity msg) {
                    try {
                        LogUtils.e(TAG, "=======MyApplicationManager request setting onSuccess mRequestTimeout:" + mRequestTimeout);
                        CoreHelper.reportFetchRemoteConfig(mApplication.getApplicationContext());
                        // Removed before the flag is checked, so a pending timeout cannot fire
                        // after this success and start the SDK again.
                        mHandler.removeMessages(WHAT_SETTING_REQUET_TIMEOUT);
                        // After a timeout the SDK was already started from cache or defaults, so a
                        // late reply only refreshes the segment, and only if that earlier start
                        // set mSDKHasInit.
                        if (mRequestTimeout) {
                            LogUtils.e(TAG, "=======MyApplicationManager onSuccess mRequestTimeout 请求超时 回来刷新topon 安装分类:" + mSettingController.mSDKHasInit);
                            if (mSettingController.mSDKHasInit) {
                                LogUtils.e(TAG, "=======MyApplicationManager onSuccess 请求超时 sdk已经初始化完,刷新topon");
                                UpSDKAdApplication upSDKAdApplication = new UpSDKAdApplication();
                                upSDKAdApplication.initToponSegment(mApplication);
                            } else {
                                LogUtils.e(TAG, "=======MyApplicationManager onSuccess 请求超时 没有初始化完, 不用刷新topon");
                            }
                        } else {
                            LogUtils.i(TAG, "=======MyApplicationManager onSuccess allAdOncreate 拿服务端的setting初始化 removeHandlerMessages");
                            // Normal path: the reply came before the timeout, and the SDK starts
                            // with usePreSetting false.
                            allAdOnCreate(false);

                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFaile(String msg) {
                    try {
                        LogUtils.e(TAG, "=======MyApplicationManager request setting onFaile msg:" + msg + "  mRequestTimeout:" + mRequestTimeout);
                        // 已超时时由超时处理完成初始化,这里不再重复
                        if (!mRequestTimeout) {
                            mHandler.removeMessages(WHAT_SETTING_REQUET_TIMEOUT);
                            LogUtils.e(TAG, "=======MyApplicationManager request setting onFaile 拿本地默认配置 初始化");

                            allAdOnCreate(false);

                        } else {
                            LogUtils.e(TAG, "=======MyApplicationManager onFaile mRequestTimeout return");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            // The timer is queued after the request has started. For example, a configured value
            // of 1500 waits 1500 ms, while 0 or a negative value falls back to 4000 ms.
            long requestTimeOut = mSettingController.getSettingMaxReqTime(mApplication);
            if(requestTimeOut>0)
            {
                LogUtils.e(TAG, "MyApplicationManager sendEmptyMessageDelayed requestTimeOut:"+requestTimeOut);
                mHandler.sendEmptyMessageDelayed(WHAT_SETTING_REQUET_TIMEOUT, requestTimeOut);
            }else {
                LogUtils.e(TAG, "MyApplicationManager sendEmptyMessageDelayed 本地的2秒作为请求超时时间");
                mHandler.sendEmptyMessageDelayed(WHAT_SETTING_REQUET_TIMEOUT, 4000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a new UpSDKAdApplication and calls its onMyCreate. It returns true whenever that call
     * does not throw; an exception passes up to allAdOnCreate's catch.
     */
    private boolean onMyCreate(String realizeClass, Application application)
    {
        UpSDKAdApplication app = new UpSDKAdApplication();
        app.onMyCreate(application);
        return true;
    }

    /**
     * 根据新的setting配置属性 确定初始化sdk的哪一种
     */
    private void allAdOnCreate(boolean usePreSetting)
    {
        AdActionReport adActionReport = new AdActionReport(mApplication);
        try
        {
            boolean sdkHasInit = false;
            // Reads the setting saved by the request just finished, or the cache left in place, or
            // nothing if the cache was cleared.
            SettingEntity.AppBean appBean = mSettingController.getAppBean(mSettingController.getServerAppSetting(mApplication));
            LogUtils.e(TAG, "MyApplicationManager appAdOncreate appBean:"+appBean);
            if(appBean != null && !StringUtils.isEmpty(appBean.getAppID()))
            {
                // Set to true for any AppBean with an appID. If the SDK is not started through the
                // server path below, this flag is set back to false.
                mSettingController.mIsUserServerID = true;
                if(usePreSetting)
                {
                    mSettingController.mUsePreSetting = true;
                    LogUtils.e(TAG, "MyApplicationManager appAdOncreate 使用上一次的setting");
                }else {
                    mSettingController.mUsePreSetting = false;
                    LogUtils.e(TAG, "MyApplicationManager appAdOncreate 使用当前的setting");
                }

                String sdkInitName = appBean.getSdkPlatform();
                LogUtils.e(TAG, "MyApplicationManager appAdOncreate sdkInitName:"+sdkInitName+" appID:"+appBean.getAppID());

                // Only sdkPlatform "1" starts the SDK from the server setting. Any other value, a
                // missing AppBean or an empty appID leads to the default start below.
                if("1".equals(sdkInitName))
                {
                    boolean sdkInitResult = onMyCreate("com.jp.upsdkplugin.UpSDKAdApplication", mApplication);
                    if(sdkInitResult)
                    {
                        LogUtils.e(TAG, "MyApplicationManager appAdOncreate 走服务端配置 初始化uparpu完毕==========");
                        sdkHasInit = true;
                    }

                }
            }

            // 服务端配置没有完成初始化时,用本地默认配置初始化
            if(!sdkHasInit)
            {
                LogUtils.i(TAG, "=========MyApplicationManager appAdOncreate 走本地默认配置 初始化uparpu==========");
                onMyCreate("com.jp.upsdkplugin.UpSDKAdApplication", mApplication);
                // Marks that the running SDK uses the local default setting and not a
                // server-issued ID.
                mSettingController.mIsUserServerID = false;
            }
            adActionReport.initSDK("Success", "");
            // Set only after a start without errors, and this is the flag onCreate and a late
            // onSuccess check. If an exception is thrown, it keeps its earlier value.
            mSettingController.mSDKHasInit = true;
            setSdkListener();
            LogUtils.e(TAG, "MyApplicationManager appAdOncreate mIsUserServerID:"+mSettingController.mIsUserServerID + "  mSDKHasInit:"+mSettingController.mSDKHasInit);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(TAG, "MyApplicationManager appAllAdOnCreate 初始化失败");
            // Listeners still get initSuccess when startup throws; only the report records the
            // failure, with the exception message.
            setSdkListener();
            adActionReport.initSDK("Fail", e.getMessage());

        }
    }
    private void setSdkListener()
    {
        // Skips null entries. The list is never cleared, so each later call notifies all listeners
        // again.
        for (int i = 0; i < mSdkListenerDatas.size(); i++) {
            SDKInitListener sdkInitListener = mSdkListenerDatas.get(i);
            if(sdkInitListener != null)
            {
                sdkInitListener.initSuccess();
                LogUtils.e(TAG, "MyApplicationManager 回调 initSuccess");
            }

        }
    }
    public void setSDKInitListener(SDKInitListener sdkInitListener)
    {
        // Ignores null and any listener already in the list (by equals). Adding a listener never
        // calls it at once; it waits for the next allAdOnCreate.
        if(sdkInitListener != null)
        {
            if(!mSdkListenerDatas.contains(sdkInitListener))
            {
                mSdkListenerDatas.add(sdkInitListener);
            }
        }
    }

    private String getCurrentProcessName(Application app)
    {
        try {
            // Finds the running process whose pid matches this one and returns its name. No match
            // gives an empty string, and a null process list or any other exception is caught and
            // also gives an empty string.
            int pid = android.os.Process.myPid();
            String processName = "";
            ActivityManager manager = (ActivityManager) app
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager
                    .getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                }
            }
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
