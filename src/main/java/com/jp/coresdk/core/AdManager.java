/*
 * Routes game-side ad calls to one ad adapter, an UpSDKADAdapter that is created by the first init
 * after the SDK reports it is initialized. Each public instance method hops to the UI thread
 * through Activity.runOnUiThread. While SettingController's mSDKHasInit is still false, a call
 * only records its arguments, an mInvoke flag or a listener field, and the SDKInitListener
 * registered in the constructor replays those calls once initialization succeeds. Before each
 * adapter call, Joypac unit names are turned into third-party unit IDs through SettingController,
 * and ShowADController's strategy decides whether readiness checks, banner shows and exit ads go
 * ahead. Results are reported through AdActionReport, Adjust events and finder stats, while static
 * helpers store game and Adjust data through SpUtils and call optional plugin classes by
 * reflection.
 */
package com.jp.coresdk.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;

import com.jp.commonsdk.base.adapter.AbstractADAdapter;
import com.jp.commonsdk.base.constans.BaseConstans;
import com.jp.commonsdk.base.listener.MyAdListener;
import com.jp.commonsdk.base.listener.MyRewardListener;
import com.jp.commonsdk.base.listenerImpl.MyAdListenerImpl;
import com.jp.commonsdk.base.listenerImpl.MyRewardListenerImpl;
import com.jp.commonsdk.base.report.AdActionReport;
import com.jp.commonsdk.base.setting.SettingController;
import com.jp.commonsdk.base.setting.SettingEntity;
import com.jp.commonsdk.base.setting.net.impl.SettingRequestListenerImpl;
import com.jp.commonsdk.base.show.ShowADController;
import com.jp.commonsdk.base.show.ShowAdListenerImpl;
import com.jp.commonsdk.base.utils.AdjustUtils;
import com.jp.commonsdk.base.utils.CheckUtils;
import com.jp.commonsdk.base.utils.CommonDeviceUtil;
import com.jp.commonsdk.base.utils.CommonUtils;
import com.jp.commonsdk.base.utils.JoypacPropertiesUtils;
import com.jp.commonsdk.base.utils.LogUtils;
import com.jp.commonsdk.base.utils.SpUtils;
import com.jp.commonsdk.base.utils.StatHelper;
import com.jp.commonsdk.base.utils.StringUtils;
import com.jp.coresdk.listener.InitAdapterListener;
import com.jp.coresdk.listener.SDKInitListener;
import com.jp.coresdk.utils.CoreHelper;
import com.jp.upsdkplugin.UpSDKADAdapter;
import com.jp.upsdkplugin.UpSDKAdApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

/**
 * Instance methods share the fields below without any locking; most writes happen inside runnables
 * on the UI thread, but the isReady methods also write their answer fields from the caller's
 * thread.
 */
public class AdManager {

    private static final String TAG = "AdManager";

    /**
     * Preference key that ReceiveAdJustData sets the first time Adjust data arrives; once it is
     * true, later Adjust data is only stored and no new setting request is started.
     */
    public static final String SP_ADJUST_HAS_CALLBACK = "adjust_has_callback";// adjust是否回调
    /**
     * Finder event name sent by every readiness check that passes the strategy, paired with the
     * JSON built by getFinderReportJsonArray.
     */
    public static final String STAT_KEY_GET_AD = "Get_Ad";
    /**
     * Used both as the banner ad type passed to strategy checks and reports, and as the
     * banner_type setting value that selects the adapter overloads taking a third-party unit ID;
     * any other banner_type value, null included, takes the composed-banner overloads without an
     * ID.
     */
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_NATIVE_BANNER = "native_banner";
    /**
     * Remote setting keys read by getBannerType and getBannerName; the two default_ keys name the
     * fallback values in the basic properties config that are passed along as defaults.
     */
    public static final String KEY_BANNER_TYPE = "banner_type";
    public static final String KEY_BANNER_NAME = "banner_name";
    public static final String KEY_DEFAULT_BANNER_TYPE = "default_banner_type";
    public static final String KEY_DEFAULT_BANNER_NAME = "default_banner_name";

    /**
     * setBannerAlign compares its argument only against BANNER_TOP_10; every other value,
     * BANNER_BOTTOM_34 included, becomes Gravity.BOTTOM.
     */
    public static final int BANNER_TOP_10 = 10;
    public static final int BANNER_BOTTOM_34 = 34;
    /**
     * These hold the latest readiness answers. Strategy callbacks write them, possibly on the UI
     * thread; isReadyInterstitial and isReady wait for the UI thread before they read them.
     */
    private boolean isReadyReward = false;
    private boolean mIsReadyNative = false;
    private boolean mIsReadyBanner = false;
    private boolean mIsReadyInterstitial = false;

    // 广告适配
    private AbstractADAdapter adAdapter;
    /**
     * Created by init only when the SDK is ready, and rebuilt on every later ready init; until
     * then it is null and every report call in this class is skipped.
     */
    private AdActionReport mAdActionReport;
    /**
     * Last activity handed to a public method; the init-success replay passes it to every deferred
     * call, and isReady posts its readiness runnable through it.
     */
    private Activity mActivity;
    /**
     * Singleton captured at construction; some methods read mSDKHasInit through this field and
     * others through SettingController.getInstance().
     */
    private SettingController mSettingController = SettingController.getInstance();
    /**
     * Stored only by a deferred init and handed back to init by the replay.
     */
    private InitAdapterListener mAdapterInitListener;// 初始化回调
    /**
     * Listener fields are filled only while the SDK is not ready; a non-null value makes the
     * replay call the matching set...Listener with it and the saved unit name.
     */
    private MyAdListener mNativeAdListener;
    private MyAdListener mBannerAdListener;
    private MyAdListener mIntersAdListener;
    private MyRewardListener mRewardAdListener;
    /**
     * Each mInvoke flag is set only in the deferred branch of its method and read only by the
     * replay; nothing in this class clears them.
     */
    private boolean mInvokeInit;// 是否调用了初始化
    private boolean mInvokeLoadReward;// 是否调用了load  reward
    private boolean mInvokeInitReward;// 是否调用了initReward
    private boolean mInvokeLoadNative;// 是否调用了load  native
    private boolean mInvokeInitNative;// 是否调用了initNative
    private boolean mInvokeLoadBanner;// 是否调用了load banner
    private boolean mInvokeInitBanner;// 是否调用了init banner
    private boolean mInvokeSetBannerAlign;// 是否调用了setBannerAlign
    private boolean mInvokeLoadInters;// 是否调用了load  Interstitial
    private boolean mInvokeInitInters;// 是否调用了initInterstitial

    /**
     * Arguments saved for the replay. Init, load and listener calls of one ad kind share a single
     * unit field, so the last deferred call of that kind decides which unit every replayed call of
     * that kind uses.
     */
    private String mUserType;
    private String mInitUnitName;
    private String mRewardUnitID;
    private String mNativeUnitID;
    private String mBannerUnitID;
    private String mIntersUnitID;
    /**
     * Shared by initBanner, where 1 means top, and setBannerAlign, where 10 means top; the replay
     * passes the last stored value to both.
     */
    private int mBannerPosition;
    // 表示防沉迷页面是否在显示
    private boolean mFCMShowing = false;

    /**
     * Registers the replay of deferred calls, so calls made before the SDK finished initializing
     * take effect once initSuccess fires.
     */
    public AdManager() {
        // 设置sdk初始化完成接口
        MyApplicationManager.getInstance().setSDKInitListener(new SDKInitListener() {
            @Override
            public void initSuccess() {
                // A single try covers every replay step: if one step throws, for instance because
                // mActivity is still null when a replayed method calls runOnUiThread on it, all
                // steps after it are skipped.
                try {
                    // 执行初始化
                    if (mInvokeInit) {
                        LogUtils.e(TAG, "===============AdManager sdk初始化成功 回调里 执行init");
                        init(mActivity, "", mUserType, mInitUnitName, mAdapterInitListener);
                    }
                    if (mInvokeInitBanner) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 initBanner");
                        initBanner(mActivity, mBannerUnitID, mBannerPosition);
                    }
                    if (mInvokeInitNative) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 initNative");
                        initNative(mActivity, mNativeUnitID);
                    }
                    if (mInvokeInitInters) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 initInterstitial");
                        initInterstitial(mActivity, mIntersUnitID);
                    }
                    if (mInvokeInitReward) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 initReward");
                        initReward(mActivity, mRewardUnitID);
                    }
                    // Replayed with direction 0 and position "0"; the unit argument makes no
                    // difference here, because loadBanner reads the banner name from settings.
                    if (mInvokeLoadBanner) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 loadBanner");
                        loadBanner(mActivity, 0, mBannerUnitID, "0");
                    }
                    // Runs after initBanner has already applied the 1-means-top rule to
                    // mBannerPosition; setBannerAlign then applies the 10-means-top rule to the
                    // same value. For example, a stored 10 first gives Gravity.BOTTOM in
                    // initBanner (10 is not 1) and then Gravity.TOP here.
                    if (mInvokeSetBannerAlign) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 setBannerAlign");
                        setBannerAlign(mActivity, mBannerPosition);
                    }
                    if (mInvokeLoadNative) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 loadNative");
                        loadNative(mActivity, mNativeUnitID);
                    }
                    if (mInvokeLoadInters) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 loadInterstitial");
                        loadInterstitial(mActivity, mIntersUnitID);
                    }
                    if (mInvokeLoadReward) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 loadReward");
                        loadReward(mActivity, mRewardUnitID);
                    }

                    // Listeners are replayed after all inits and loads; each set...Listener wraps
                    // the stored listener together with the saved unit name before passing it to
                    // the adapter.
                    if (mNativeAdListener != null) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 setNativeListener");
                        setNativeListener(mActivity, mNativeUnitID, mNativeAdListener);
                    }

                    if (mBannerAdListener != null) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 setBannerListener");
                        setBannerListener(mActivity, mBannerUnitID, mBannerAdListener);
                    }

                    if (mIntersAdListener != null) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 setIntersListener");
                        setInterstitialListener(mActivity, mIntersUnitID, mIntersAdListener);
                    }

                    if (mRewardAdListener != null) {
                        LogUtils.e(TAG, "===AdManager sdk初始化成功 回调里 执行 setRewardAdListener");
                        setRewardListener(mActivity, mRewardUnitID, mRewardAdListener);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化
     *
     * @param activity
     * @param appID    游戏appID 没有传空即可
     * @param userType 渠道
     */
    public void init(final Activity activity, String appID, final String userType, final String joypacUnit, final InitAdapterListener initAdapterListener) {
        // All work happens on the UI thread; the caller returns at once and learns of success only
        // through initAdapterListener, which is never called while the SDK is not ready.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ready path: build the report helper, create and initialize the adapter once
                    // with the third-party app ID, store the channel and answer the listener.
                    // Deferred path: only the arguments are kept; appID is not stored, and the
                    // replay passes an empty string, which this method only logs.
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager sdk已经初始化 马上执行init userType:" + userType + "  joypacUnitName:" + joypacUnit + "  joypacAppID:" + appID);
                        mAdActionReport = new AdActionReport(activity);

                        String thridPartAppID = mSettingController.getThridPartAppID(activity);
                        String thridPartAppKey = mSettingController.getThridPartAppKey(activity);
                        LogUtils.e(TAG, "===AdManager init mIsUserServerID:" + mSettingController.mIsUserServerID + " thridPartAppId:" + thridPartAppID + "  thridPartAppKey:" + thridPartAppKey);

                        String sdkPlatform = mSettingController.getThridPartPlatFormName(activity);
                        LogUtils.e(TAG, "===AdManager init sdkPlatform:" + sdkPlatform);

                        // The adapter is created and given initAd only on the first ready init;
                        // later inits keep it, although mAdActionReport above is rebuilt each
                        // time.
                        if (adAdapter == null) {
                            adAdapter = new UpSDKADAdapter();
                            adAdapter.initAd(activity, thridPartAppID);
                            LogUtils.e(TAG, "=============AdManager init 初始化uparpu sdk");
                        }
                        // mActivity is assigned after the adapter setup, so the listener block
                        // below reads settings through the activity of this call.
                        mActivity = activity;
                        // 设置渠道号
                        if (!StringUtils.isEmpty(userType)) {
                            SpUtils.setParam(mActivity, "setting_request_user_type", userType);
                        }
                        // 初始化回调参数 反馈给unity
                        if (initAdapterListener != null) {
                            // The listener gets the app-level extra and the extra of joypacUnit
                            // from settings, each replaced by "" when null, so initSuccess never
                            // receives a null argument.
                            String af_dev_key = SettingController.getInstance().getAppExtra(mActivity);
                            String gcm_sender_id = SettingController.getInstance().getUnitExtra(mActivity, joypacUnit);
                            if (af_dev_key == null) {
                                af_dev_key = "";
                            }
                            if (gcm_sender_id == null) {
                                gcm_sender_id = "";
                            }
                            LogUtils.e(TAG, "=============AdManager init 回调给unity appExtra:" + af_dev_key + "  unitExtra:" + gcm_sender_id);
                            initAdapterListener.initSuccess(af_dev_key, gcm_sender_id);
                        }
                    } else {
                        LogUtils.e(TAG, "===AdManager init sdk尚未初始化 ,sdk初始化成功再执行init");
                        mInvokeInit = true;
                        mActivity = activity;
                        mUserType = userType;
                        mInitUnitName = joypacUnit;
                        mAdapterInitListener = initAdapterListener;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化banner
     *
     * @param activity
     */
    public void initBanner(final Activity activity, final String joypacUnit, final int position) {
        // The joypacUnit argument is not used: in both branches the banner unit name comes from
        // getBannerName, that is the banner_name setting with the configured default.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    String bannerUnitName = getBannerName(mActivity.getApplicationContext());
                    LogUtils.e(TAG, "===AdManager initBanner start position:" + position + " joypacUnitName:" + bannerUnitName);
                    if (SettingController.getInstance().mSDKHasInit) {
                        if (adAdapter != null) {
                            // Position 1 selects Gravity.TOP and any other value Gravity.BOTTOM;
                            // for example 2 or 34 both give the bottom.
                            int bannerPosition = position == 1 ? Gravity.TOP : Gravity.BOTTOM;

                            // The literal "banner" is the type key for banner unit lookups; the
                            // adapter receives the resolved third-party ID together with the
                            // gravity.
                            String bannerUnitId = mSettingController.getThridPartUnitID(activity, "banner", bannerUnitName);
                            LogUtils.i(TAG, "AdManager initBanner bannerUnitId:" + bannerUnitId + " joypacUnitName:" + bannerUnitName);
                            adAdapter.initBanner(activity, bannerUnitId, bannerPosition);
                        }
                    } else {
                        LogUtils.e(TAG, "===AdManager initBanner 还没初始化 初始化成功后再initBanner");
                        mInvokeInitBanner = true;
                        // The settings-derived name is stored for the replay, not the caller's
                        // argument.
                        mBannerUnitID = bannerUnitName;
                        mBannerPosition = position;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike initBanner, this maps 10 (BANNER_TOP_10) to the top, and everything else, including
     * 1, to the bottom. The adapter applies the gravity without a unit ID, and the position is
     * deferred through the same mBannerPosition field that initBanner uses.
     */
    public void setBannerAlign(final Activity activity, final int position) {
        Log.e(TAG, "===setBannerAlign:" + position);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager setBannerAlign sdk已经初始化 执行 setBannerAlign");
                        if (adAdapter != null) {
                            int bannerPosition;
                            if (position == BANNER_TOP_10) {
                                bannerPosition = Gravity.TOP;
                                LogUtils.e(TAG, "===setBannerAlign setTop");
                            } else {
                                bannerPosition = Gravity.BOTTOM;
                                LogUtils.e(TAG, "===setBannerAlign setBottom");
                            }
                            adAdapter.setBannerAlign(bannerPosition);
                        }
                    } else {
                        LogUtils.e(TAG, "===AdManager setBannerAlign 还没初始化 初始化成功后再 setBannerAlign");
                        mInvokeSetBannerAlign = true;
                        mBannerPosition = position;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化插屏广告
     *
     * @param activity
     * @param joypacUnit
     */
    public void initInterstitial(final Activity activity, final String joypacUnit) {
        LogUtils.e(TAG, "===AdManager initInterstitial start joypacUnitName:" + joypacUnit);
        // Ready calls resolve the unit ID and hand it to the adapter; deferred calls keep the
        // Joypac name in mIntersUnitID for the replay.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    //已经初始化过了 就直接调用
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager initInterstitial sdk已经初始化 执行 initInterstitial");
                        if (adAdapter != null) {
                            // "intertitial" is the interstitial type key in every lookup, strategy
                            // call and report in this class, so a change to the spelling has to be
                            // made in all of them at once.
                            String interstitialUnitId = mSettingController.getThridPartUnitID(activity, "intertitial", joypacUnit);
                            LogUtils.i(TAG, "AdManager initInterstitial interstitialUnitId:" + interstitialUnitId + " joypacUnitName:" + joypacUnit);
                            adAdapter.initInterstitial(activity, interstitialUnitId);
                        }
                    } else {//等到初始化结束后 在调用该方法
                        LogUtils.e(TAG, "===AdManager initInterstitial 还没初始化 初始化成功后再 initInterstitial");
                        mInvokeInitInters = true;
                        mIntersUnitID = joypacUnit;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化激励广告
     *
     * @param activity
     */
    public void initReward(final Activity activity, final String joypacUnit) {
        LogUtils.e(TAG, "===AdManager initReward start joypacUnitName:" + joypacUnit);
        // Same ready or deferred split as initInterstitial, using mRewardUnitID for the replay.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    //已经初始化过了 就直接调用
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager initReward sdk已经初始化 执行 initReward");
                        if (adAdapter != null) {
                            // "rewardvideo" is the reward type key; the adapter gets the resolved
                            // third-party ID, never the Joypac name.
                            String rewardUnitId = mSettingController.getThridPartUnitID(activity, "rewardvideo", joypacUnit);
                            LogUtils.i(TAG, "AdManager initReward rewardUnitId:" + rewardUnitId + "  joypacUnitName:" + joypacUnit);
                            adAdapter.initReward(activity, rewardUnitId);
                        }
                    } else {//等到初始化结束后 在调用该方法
                        LogUtils.e(TAG, "===AdManager initReward 还没初始化 初始化成功后再 initReward");
                        mInvokeInitReward = true;
                        mRewardUnitID = joypacUnit;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拉取banner
     *
     * @param activity
     */
    public void loadBanner(final Activity activity, final int direction, final String joypacUnit, final String position) {
        // direction and position reach the adapter only for composed banners; a banner whose
        // banner_type is "banner" is loaded by unit ID alone. The joypacUnit argument is not used,
        // since the name comes from settings.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    String bannerUnitName = getBannerName(mActivity.getApplicationContext());
                    LogUtils.e(TAG, "===AdManager loadBanner start joypacUnitName:" + bannerUnitName + " position:" + position);
                    // A ready load also reports triggerLoadAPI under the settings-derived banner
                    // name, but only once init has built the report helper.
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager loadBanner sdk已经初始化 马上执行load");
                        if (adAdapter != null) {
                            String bannerId = mSettingController.getThridPartUnitID(activity, "banner", bannerUnitName);
                            LogUtils.e(TAG, "===AdManager runOnUiThread loadBanner bannerid:" + bannerId + " joypacUnitName:" + bannerUnitName);
                            // 区分原生banner 和拼banner
                            if (TYPE_BANNER.equals(getBannerType(mActivity.getApplicationContext()))) {
                                LogUtils.e(TAG, "===AdManager loadBanner sdk已经初始化 马上执行load 原生banner loadbanner");
                                adAdapter.loadBanner(activity, bannerId);
                            } else {
                                LogUtils.e(TAG, "===AdManager loadBanner sdk已经初始化 马上执行load 拼的banner loadbanner");
                                adAdapter.loadBanner(activity, direction, bannerId, position);
                            }

                            // 上报拉取广告接口调用
                            if (mAdActionReport != null) {
                                mAdActionReport.triggerLoadAPI(AdManager.TYPE_BANNER, bannerUnitName);
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "===AdManager loadBanner 还没初始化 初始化成功后再 loadBanner");
                        // The replay later calls loadBanner with fixed direction and position
                        // values, so the ones given here are not kept.
                        mInvokeLoadBanner = true;
                        mBannerUnitID = bannerUnitName;
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拉取插屏广告
     *
     * @param activity
     * @param joypacUnit
     */
    public void loadInterstitial(final Activity activity, final String joypacUnit) {
        LogUtils.e(TAG, "===AdManager loadInterstitial start joypacUnitName:" + joypacUnit);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // mActivity is updated only when the load really runs; a deferred call leaves
                    // it unchanged, and the replay later uses whatever activity was stored before.
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager loadInterstitial sdk已经初始化 马上执行load");
                        if (adAdapter != null) {
                            mActivity = activity;
                            String interstitialID = mSettingController.getThridPartUnitID(activity, "intertitial", joypacUnit);
                            LogUtils.e(TAG, "===AdManager runOnUiThread loadInterstitial interstitialID:" + interstitialID + "  joypacUnitName:" + joypacUnit);
                            // Only the resolved ID goes to the adapter; the report below still
                            // names the Joypac unit.
                            adAdapter.loadInterstitial(interstitialID);
                            //上报 拉取广告接口调用
                            if (mAdActionReport != null) {
                                mAdActionReport.triggerLoadAPI("intertitial", joypacUnit);
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "===AdManager loadInterstitial 还没初始化 初始化成功后再执行 loadInterstitial");
                        mInvokeLoadInters = true;
                        mIntersUnitID = joypacUnit;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拉取激励广告
     *
     * @param activity
     * @param joypacUnitName
     */
    public void loadReward(final Activity activity, final String joypacUnitName) {
        LogUtils.e(TAG, "===AdManager loadReward start joypacUnitName:" + joypacUnitName);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same split as loadInterstitial, except that the adapter also receives the
                    // activity along with the reward unit ID.
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager loadReward sdk已经初始化 马上执行load");
                        if (adAdapter != null) {
                            mActivity = activity;
                            String rewardVideoID = mSettingController.getThridPartUnitID(activity, "rewardvideo", joypacUnitName);
                            LogUtils.e(TAG, "===AdManager  runOnUiThread loadReward rewardVideoID:" + rewardVideoID);
                            adAdapter.loadReward(activity, rewardVideoID);

                            // 上报reward 拉取广告接口调用
                            if (mAdActionReport != null) {
                                mAdActionReport.triggerLoadAPI("rewardvideo", joypacUnitName);
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "===AdManager loadReward 还没初始化 初始化成功后再 loadReward");
                        mInvokeLoadReward = true;
                        mRewardUnitID = joypacUnitName;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭插屏广告
     *
     * @param activity
     */
    public void closeInterstitial(final Activity activity) {
        LogUtils.e(TAG, "===AdManager closeInterstitial start");
        // No SDK-ready check and no deferral: before the first ready init there is no adapter, and
        // the call has no effect.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    if (adAdapter != null) {
                        adAdapter.closeInterstitial();
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 销毁插屏广告
     *
     * @param activity
     */
    public void destroyInterstitial(final Activity activity) {
        LogUtils.e(TAG, "===AdManager destroyInterstitial start");
        // Like closeInterstitial, this is never deferred and does nothing until an adapter exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    if (adAdapter != null) {
                        adAdapter.destroyInterstitial();
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 插屏广告是否准备就绪
     * <p>
     * 逻辑： isReadyInterstitial() 只做广告适配的判断
     * 策略（是否开关打开、频控、是否初审屏蔽广告位）的判断 走 ShowADController中的方法
     *
     * @param activity
     * @return
     */
    public boolean isReadyInterstitial(final Activity activity, final String joypacUnitName) {
        try {

            LogUtils.e(TAG, "====AdManager isReadyInterstitial start joypacUnitName:" + joypacUnitName);
            try {
                // The stored answer is reset before anything else, so a missing adapter, an
                // uninitialized SDK or a strategy refusal all lead to a false result.
                mActivity = activity;
                mIsReadyInterstitial = false;
                if (adAdapter != null) {
                    if (!mSettingController.mSDKHasInit) {
                        LogUtils.e(TAG, "AdManager isReadyInterstitial sdk尚未初始化 return false");
                        mIsReadyInterstitial = false;
                        return false;
                    }
                    // A new ShowADController is built for each check. onShowFail reports readiness
                    // "0" at once, while onShowSuccess moves the adapter query to the UI thread.
                    ShowADController controller = new ShowADController();
                    controller.showAdByStrategy(mActivity, "intertitial", joypacUnitName, new ShowAdListenerImpl() {
                        @Override
                        public void onShowFail(String reason) {
                            LogUtils.e(TAG, "AdManager isReadyInterstitial 策略设置不展示 showFail reason:" + reason);
                            mIsReadyInterstitial = false;
                            if (mAdActionReport != null) {
                                mAdActionReport.isReadyAds("intertitial", joypacUnitName, "0");
                            }
                        }

                        @Override
                        public void onShowSuccess(final String joypacShowAdReason) {
                            // 执行 是否准备就绪
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        LogUtils.e(TAG, "AdManager isReadyInterstitial joypacShowAdReason:" + joypacShowAdReason);
                                        // adjust 上报 拉取广告
                                        AdjustUtils.trackEventReflect(JoypacPropertiesUtils.getInstance().getBasicConfigValue("key_get_ad_adjust"));

                                        // This overwrites the reset value from the calling thread;
                                        // the latch below is what makes the new value visible to
                                        // the caller before it returns.
                                        mIsReadyInterstitial = adAdapter.isReadyInterstitial();
                                        if (mIsReadyInterstitial) {
                                            // adjust上报 拉取广告成功
                                            AdjustUtils.trackEventReflect(JoypacPropertiesUtils.getInstance().getBasicConfigValue("key_get_ad_succ_adjust"));
                                        }
                                        LogUtils.e(TAG, "====AdManager isReadyInterstitial:" + mIsReadyInterstitial);

                                        // finder上报
                                        StatHelper.finderGlobalOnEventV3(activity, STAT_KEY_GET_AD, getFinderReportJsonArray("Interstitial", mIsReadyInterstitial ? 1 : 0));

                                        if (mAdActionReport != null) {
                                            // "" + a boolean gives "true" or "false" in this
                                            // report, whereas a strategy refusal reports "0".
                                            mAdActionReport.isReadyAds("intertitial", joypacUnitName, "" + mIsReadyInterstitial);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtils.e(TAG, "AdManager isReadyInterstitial 异常");
            }

            LogUtils.e(TAG, "AdManager isReadyInterstitial 等待UI线程");
            // The readiness answer is written by a runnable that onShowSuccess posts to the UI
            // thread. When this method runs off the UI thread, it waits until the UI thread has
            // run that runnable and then this later one. On the UI thread both run at once.
            CountDownLatch uiDone = new CountDownLatch(1);
            activity.runOnUiThread(uiDone::countDown);
            // await() has no timeout. An interruption lands in the outer catch, and the method
            // then returns whatever the field holds at that moment.
            uiDone.await();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "AdManager isReadyInterstitial isAndroidReady end:" + mIsReadyInterstitial);

        return mIsReadyInterstitial;
    }

    /**
     * 获取banner名称
     *
     * @param context
     * @return
     */
    private String getBannerName(Context context) {
        // The default_banner_name value from the basic config is passed to getSettingValueByKey as
        // the fallback for the banner_name setting.
        String defaultBannerName = JoypacPropertiesUtils.getInstance().getBasicConfigValue(KEY_DEFAULT_BANNER_NAME);
        return SettingController.getInstance().getSettingValueByKey(context, KEY_BANNER_NAME, defaultBannerName);
    }

    /**
     * 拼出来的banner 还是原生的banner
     *
     * @param context
     * @return
     */
    private String getBannerType(Context context) {
        // Callers compare the result with TYPE_BANNER through TYPE_BANNER.equals, so a null result
        // safely selects the composed-banner path.
        String defaultBannerType = JoypacPropertiesUtils.getInstance().getBasicConfigValue(KEY_DEFAULT_BANNER_TYPE);
        // 原生banner - banner  其他为拼的banner
        return SettingController.getInstance().getSettingValueByKey(context, KEY_BANNER_TYPE, defaultBannerType);

    }

    /**
     * 展示插屏广告
     *
     * @param activity
     * @param joypacUnitName
     */
    public void showInterstitial(final Activity activity, final String joypacUnitName) {
        LogUtils.i(TAG, "===AdManager showInterstitial start joypacUnitName" + joypacUnitName);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike showBanner, this does not consult ShowADController; the strategy is
                    // applied only in isReadyInterstitial. Calls made before the adapter exists
                    // are dropped, not deferred.
                    if (adAdapter != null) {
                        mActivity = activity;

                        if (!mSettingController.mSDKHasInit) {
                            LogUtils.e(TAG, "AdManager showInterstitial sdk尚未初始化 return");
                            return;
                        }
                        // The adapter shows first. The unit ID is resolved afterwards only for the
                        // show report, so a failure in that lookup cannot stop the ad.
                        adAdapter.showInterstitial(activity);

                        String interstitialID = mSettingController.getThridPartUnitID(activity, "intertitial", joypacUnitName);
                        LogUtils.i(TAG, "===AdManager showInterstitial interstitialID" + interstitialID + "  joypacUnitName:" + joypacUnitName);
                        //上报 展示广告接口调用
                        if (mAdActionReport != null) {
                            mAdActionReport.triggerShowAPI("intertitial", interstitialID, joypacUnitName, "");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 展示banner广告
     * 策略（是否开关打开、频控、是否初审屏蔽广告位）的判断 走 ShowADController中的方法
     *
     * @param activity
     */
    public void showBanner(final Activity activity, final String joypacUnitName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adAdapter != null) {
                        mActivity = activity;
                        if (!mSettingController.mSDKHasInit) {
                            LogUtils.e(TAG, "AdManager showBanner sdk尚未初始化 return");
                            return;
                        }
                        // joypacUnitName is used only in the signature; both the strategy check
                        // and the unit lookup use the settings-derived banner name.
                        String bannerUnitName = getBannerName(mActivity.getApplicationContext());
                        LogUtils.e(TAG, "===AdManager showBanner start joypacUnitName:" + bannerUnitName);
                        ShowADController controller = new ShowADController();
                        // Here the boolean result of showAdByStrategy gates the show, so a bare
                        // ShowAdListenerImpl is passed. When the strategy refuses, nothing is
                        // shown or reported.
                        boolean isShow = controller.showAdByStrategy(mActivity, AdManager.TYPE_BANNER, bannerUnitName, new ShowAdListenerImpl());
                        if (isShow) {
                            String bannerID = mSettingController.getThridPartUnitID(activity, "banner", bannerUnitName);
                            // 区分原生banner 和拼banner
                            if (TYPE_BANNER.equals(getBannerType(mActivity.getApplicationContext()))) {
                                adAdapter.showBanner(activity, bannerID);
                                LogUtils.i(TAG, "===AdManager 原生的banner showBanner joypacUnitName:" + bannerUnitName + "  bannerID:" + bannerID);
                            } else {
                                adAdapter.showBanner();
                                LogUtils.i(TAG, "===AdManager 拼的banner showBanner joypacUnitName:" + bannerUnitName + "  bannerID:" + bannerID);
                            }

                            //上报sdk 展示广告
                            if (mAdActionReport != null) {
                                mAdActionReport.triggerShowAPI(TYPE_BANNER, bannerID, bannerUnitName, "");
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 隐藏banner广告
     */
    public void hideBanner(final Activity activity) {
        LogUtils.e(TAG, "====AdManager hideBanner start");
        // Uses the same banner_type switch as showBanner: the unit-ID overload gets an empty ID,
        // and the composed path gets only the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    if (adAdapter != null) {
                        // 区分原生banner 和拼banner
                        if (TYPE_BANNER.equals(getBannerType(mActivity.getApplicationContext()))) {
                            adAdapter.hideBanner(activity, "");
                        } else {
                            adAdapter.hideBanner(activity);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 销毁banner
     *
     * @param activity
     */
    public void destroyBanner(final Activity activity) {
        LogUtils.e(TAG, "====AdManager destroyBanner start");
        // Calls the same destroy for both banner kinds, with no banner_type check and no deferral.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    if (adAdapter != null) {
                        adAdapter.destroyBanner();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 查看横幅是否准备就绪
     *
     * @param activity
     * @return
     */
    public boolean isReadyBanner(final Activity activity, final String joypacUnitName) {
        try {

            LogUtils.e(TAG, "====AdManager isReadyBanner start joypacUnitName:" + joypacUnitName);
            try {
                mActivity = activity;
                if (adAdapter != null) {
                    // Reset only when an adapter exists; the SDK-ready check that follows returns
                    // false.
                    mIsReadyBanner = false;
                    if (!mSettingController.mSDKHasInit) {
                        LogUtils.e(TAG, "AdManager isReadyBanner sdk尚未初始化 return false");
                        return mIsReadyBanner;
                    }
                    ShowADController controller = new ShowADController();
                    // Unlike isReadyInterstitial and isReady, the adapter is asked directly inside
                    // onShowSuccess, with no UI-thread hop and no wait, so the result is whatever
                    // the callbacks have set by the time showAdByStrategy returns.
                    controller.showAdByStrategy(mActivity, AdManager.TYPE_BANNER, joypacUnitName, new ShowAdListenerImpl() {
                        @Override
                        public void onShowFail(String reason) {
                            LogUtils.e(TAG, "AdManager isReadyBanner 策略设置不展示 showFail reason:" + reason);
                            mIsReadyBanner = false;
                            if (mAdActionReport != null) {
                                mAdActionReport.isReadyAds(TYPE_BANNER, joypacUnitName, "0");
                            }
                        }

                        @Override
                        public void onShowSuccess(String joypacShowAdReason) {
                            // 执行 是否准备就绪
                            try {

                                LogUtils.e(TAG, "AdManager isReadyBanner joypacShowAdReason:" + joypacShowAdReason);
                                // adjust 上报 拉取广告
                                AdjustUtils.trackEventReflect(JoypacPropertiesUtils.getInstance().getBasicConfigValue("key_get_ad_adjust"));


                                // 区分原生banner 和拼banner
                                if (TYPE_BANNER.equals(getBannerType(mActivity.getApplicationContext()))) {
                                    // Native banners are checked by a unit ID resolved from
                                    // joypacUnitName, whereas loadBanner and showBanner resolve
                                    // the banner name from settings.
                                    String bannerID = mSettingController.getThridPartUnitID(activity, "banner", joypacUnitName);
                                    mIsReadyBanner = adAdapter.isReadyBanner(activity, bannerID);
                                    LogUtils.e(TAG, "====AdManager 原生banner isReadyBanner:" + mIsReadyBanner);
                                } else {
                                    // Composed banners are checked without any unit ID.
                                    mIsReadyBanner = adAdapter.isReadyBanner();
                                    LogUtils.e(TAG, "====AdManager 拼的banner isReadyBanner:" + mIsReadyBanner);
                                }

                                if (mIsReadyBanner) {
                                    // adjust上报 拉取广告成功
                                    AdjustUtils.trackEventReflect(JoypacPropertiesUtils.getInstance().getBasicConfigValue("key_get_ad_succ_adjust"));
                                }

                                // finder上报
                                StatHelper.finderGlobalOnEventV3(activity, STAT_KEY_GET_AD, getFinderReportJsonArray("Banner", mIsReadyBanner ? 1 : 0));

                                if (mAdActionReport != null) {
                                    mAdActionReport.isReadyAds(TYPE_BANNER, joypacUnitName, "" + mIsReadyBanner);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtils.e(TAG, "AdManager isReadyBanner 异常");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "AdManager isReadyBanner isAndroidReady: end:" + mIsReadyBanner);

        return mIsReadyBanner;
    }

    /**
     * 展示激励广告
     *
     * @param activity
     * @param joypacUnitName
     * @param eventPosition
     */
    public void showReward(final Activity activity, final String joypacUnitName, final String eventPosition) {
        LogUtils.i(TAG, "===AdManager showReward start joypacUnitName" + joypacUnitName + "  eventPosition:" + eventPosition);
        // Not deferred and not checked against the strategy; eventPosition is passed to the
        // adapter and into the show report.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adAdapter != null) {
                        mActivity = activity;
                        if (!mSettingController.mSDKHasInit) {
                            LogUtils.e(TAG, "AdManager showReward sdk尚未初始化 return");
                            return;
                        }
                        adAdapter.showReward(activity, eventPosition);

                        String rewardVideoID = mSettingController.getThridPartUnitID(activity, "rewardvideo", joypacUnitName);
                        LogUtils.i(TAG, "===AdManager showReward joypacUnitName" + joypacUnitName + "  rewardVideoID:" + rewardVideoID);
                        //上报 展示广告接口调用
                        if (mAdActionReport != null) {
                            mAdActionReport.triggerShowAPI("rewardvideo", rewardVideoID, joypacUnitName, eventPosition);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 激励广告是否准备就绪
     *
     * @param activity
     * @return
     */
    public boolean isReady(final Activity activity, final String joypacUnitName) {
        try {
            LogUtils.e(TAG, "====AdManager isReady start joypacUnitName:" + joypacUnitName);
            try {
                mActivity = activity;
                if (adAdapter != null) {
                    // Reset before the SDK check, so an uninitialized SDK returns false at once.
                    isReadyReward = false;

                    if (!mSettingController.mSDKHasInit) {
                        LogUtils.e(TAG, "AdManager isReady sdk尚未初始化 return false");
                        return isReadyReward;
                    }

                    // A strategy refusal sets false and reports "0" from the callback; success
                    // posts the adapter query through mActivity, which was set to activity just
                    // above.
                    ShowADController controller = new ShowADController();
                    controller.showAdByStrategy(mActivity, "rewardvideo", joypacUnitName, new ShowAdListenerImpl() {
                        @Override
                        public void onShowFail(String reason) {
                            LogUtils.e(TAG, "AdManager showReward onShowFail 策略设置不展示 showFail reason:" + reason);
                            isReadyReward = false;

                            if (mAdActionReport != null) {
                                mAdActionReport.isReadyAds("rewardvideo", joypacUnitName, "0");
                            }
                        }

                        @Override
                        public void onShowSuccess(final String joypacShowAdReason) {
                            // 执行 是否准备就绪
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LogUtils.e(TAG, "AdManager showReward onShowSuccess:" + joypacShowAdReason);
                                        // adjust 上报 拉取广告
                                        AdjustUtils.trackEventReflect(JoypacPropertiesUtils.getInstance().getBasicConfigValue("key_get_ad_adjust"));


                                        // The reward unit ID is resolved on the UI thread and
                                        // passed to the adapter's isReady, so readiness is asked
                                        // for that specific unit.
                                        String rewardVideoID = mSettingController.getThridPartUnitID(mActivity, "rewardvideo", joypacUnitName);
                                        LogUtils.i(TAG, "===AdManager onShowSuccess rewardVideoID:" + rewardVideoID);
                                        isReadyReward = adAdapter.isReady(rewardVideoID);
                                        if (isReadyReward) {
                                            // adjust上报 拉取广告成功
                                            AdjustUtils.trackEventReflect(JoypacPropertiesUtils.getInstance().getBasicConfigValue("key_get_ad_succ_adjust"));
                                        }

                                        // finder上报
                                        StatHelper.finderGlobalOnEventV3(activity, STAT_KEY_GET_AD, getFinderReportJsonArray("Reward", isReadyReward ? 1 : 0));

                                        LogUtils.e(TAG, "AdManager isReady isAndroidReady:" + isReadyReward);
                                        if (mAdActionReport != null) {
                                            mAdActionReport.isReadyAds("rewardvideo", joypacUnitName, "" + isReadyReward);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "AdManager isReady 异常");
            }

            LogUtils.e(TAG, "AdManager 激励视频 isReady 等待UI线程");
            // The reward answer is set inside a runnable posted through mActivity.runOnUiThread;
            // a runnable posted after it tells when the UI thread has run it.
            CountDownLatch uiDone = new CountDownLatch(1);
            activity.runOnUiThread(uiDone::countDown);
            // Same unbounded wait as in isReadyInterstitial. If the readiness runnable throws, its
            // own catch swallows the error, and the latch still releases because it is counted
            // down by a separate runnable.
            uiDone.await();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.e(TAG, "AdManager isReady isAndroidReady end:" + isReadyReward);

        return isReadyReward;
    }

    /**
     * 销毁激励广告
     *
     * @param activity
     */
    public void destroyReward(Activity activity) {
        LogUtils.e(TAG, "====AdManager destroyReward start");
        // mActivity is set on the calling thread here, while most other methods set it inside
        // their UI runnable.
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adAdapter != null) {
                        adAdapter.destroyReward();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 初始化原生广告
     *
     * @param activity
     */
    public void initNative(final Activity activity, final String joypacUnit) {
        Log.e(TAG, "====AdManager initNative start joypacUnitName:" + joypacUnit);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    // Same deferral pattern as the other inits; the replay runs initNative before
                    // loadNative and before setNativeListener.
                    if (SettingController.getInstance().mSDKHasInit) {
                        if (adAdapter != null) {
                            String nativeUnitId = mSettingController.getThridPartUnitID(activity, "native", joypacUnit);
                            LogUtils.e(TAG, "AdManager initNative nativeUnitId:" + nativeUnitId + "  joypacUnitName:" + joypacUnit);
                            adAdapter.initNative(activity, nativeUnitId);
                        }
                    } else {
                        LogUtils.e(TAG, "===AdManager initNative 还没初始化 初始化成功后再 initNative");
                        mInvokeInitNative = true;
                        mNativeUnitID = joypacUnit;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拉取原生广告
     *
     * @param activity
     */
    public void loadNative(final Activity activity, final String joypacUnit) {
        Log.e(TAG, "loadNative start joypacUnitName:" + joypacUnit);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager loadNative sdk已经初始化 马上执行load");
                        if (adAdapter != null) {
                            String nativeUnitId = mSettingController.getThridPartUnitID(activity, "native", joypacUnit);
                            LogUtils.e(TAG, "===AdManager runOnUiThread loadNativeAfter nativeUnitId:" + nativeUnitId + " joypacUnitName:" + joypacUnit);
                            // Unlike loadReward, the adapter receives only the unit ID, without
                            // the activity.
                            adAdapter.loadNative(nativeUnitId);
                            // 上报拉取广告接口调用
                            if (mAdActionReport != null) {
                                mAdActionReport.triggerLoadAPI("native", joypacUnit);
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "===AdManager loadNative 还没初始化 初始化成功后再 loadNative");
                        mInvokeLoadNative = true;
                        mNativeUnitID = joypacUnit;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 展示原生广告
     *
     * @param activity
     */
    public void showNative(final Activity activity, final String joypacUnit, final float leftRatio, final float topRatio, final float widthRatio, final float heightRatio) {
        Log.e(TAG, "AdManager showNative start joypacUnitName:" + joypacUnit + "  leftRatio:" + leftRatio + "  topRatio:" + topRatio + "  widthRatio:" + widthRatio + "  heightRatio:" + heightRatio);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Because && stops at its first false operand, the main activity class name
                    // from the basic config is tested for "air" only while mFCMShowing is true.
                    String settingGameActivity = JoypacPropertiesUtils.getInstance().getBasicConfigValue(BaseConstans.BASE_GAME_MAIN_ACTIVITY_CLASS_NAME);

                    // 防沉迷判断 如果正在展示 防沉迷窗口  不展示native广告 只对flash游戏有效
                    if (mFCMShowing && settingGameActivity.contains("air")) {
                        LogUtils.e(TAG, "flash游戏 正在展示防沉迷窗口 不展示native广告");
                    } else {

                        mActivity = activity;
                        if (adAdapter != null) {

                            if (!mSettingController.mSDKHasInit) {
                                LogUtils.e(TAG, "AdManager showNative sdk尚未初始化 return");
                                return;
                            }
                            // The four ratios go to the adapter unchanged.
                            adAdapter.showNative(leftRatio, topRatio, widthRatio, heightRatio);
                            if (mAdActionReport != null) {

                                // The unit ID is looked up only when a report helper exists, and
                                // only after the show, for the report.
                                String nativeUnitId = mSettingController.getThridPartUnitID(activity, "native", joypacUnit);
                                LogUtils.i(TAG, "===AdManager showNative show接口调用上报 nativeUnitid:" + nativeUnitId + "  joypacUnitName:" + joypacUnit);
                                mAdActionReport.triggerShowAPI("native", nativeUnitId, joypacUnit, "");
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 隐藏原生广告
     *
     * @param activity
     */
    public void hideNative(final Activity activity) {
        Log.e(TAG, "AdManager hideNative start");
        // Not deferred; the adapter's hide takes no unit, so it acts on whatever native ad the
        // adapter holds.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    if (adAdapter != null) {
                        adAdapter.hideNative();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 原生广告是否准备就绪
     *
     * @param activity
     * @return
     */
    public boolean isReadyNative(final Activity activity, final String joypacUnitName) {
        try {

            LogUtils.e(TAG, "====AdManager isReadyNative start joypacUnitName:" + joypacUnitName);
            try {
                mActivity = activity;
                if (adAdapter != null) {
                    mIsReadyNative = false;
                    if (!mSettingController.mSDKHasInit) {
                        LogUtils.e(TAG, "AdManager isReadyNative sdk尚未初始化 return false");
                        mIsReadyNative = false;
                        return false;
                    }
                    ShowADController controller = new ShowADController();
                    // As in isReadyBanner, the adapter is asked synchronously in onShowSuccess;
                    // the native check takes no unit ID, and joypacUnitName is used only for the
                    // strategy and the reports.
                    controller.showAdByStrategy(mActivity, "native", joypacUnitName, new ShowAdListenerImpl() {
                        @Override
                        public void onShowFail(String reason) {
                            LogUtils.e(TAG, "AdManager isReadyNative 策略设置不展示 showFail reason:" + reason);
                            mIsReadyNative = false;
                            if (mAdActionReport != null) {
                                mAdActionReport.isReadyAds("native", joypacUnitName, "0");
                            }
                        }

                        @Override
                        public void onShowSuccess(String joypacShowAdReason) {
                            // 执行 是否准备就绪
                            try {
                                LogUtils.e(TAG, "AdManager isReadyNative joypacShowAdReason:" + joypacShowAdReason);
                                // adjust 上报 拉取广告
                                AdjustUtils.trackEventReflect(JoypacPropertiesUtils.getInstance().getBasicConfigValue("key_get_ad_adjust"));


                                mIsReadyNative = adAdapter.isReadyNative();

                                if (mIsReadyNative) {
                                    // adjust上报 拉取广告成功
                                    AdjustUtils.trackEventReflect(JoypacPropertiesUtils.getInstance().getBasicConfigValue("key_get_ad_succ_adjust"));
                                }
                                LogUtils.e(TAG, "====AdManager isReadyNative:" + mIsReadyNative);

                                // finder上报
                                StatHelper.finderGlobalOnEventV3(activity, STAT_KEY_GET_AD, getFinderReportJsonArray("Native", mIsReadyNative ? 1 : 0));


                                if (mAdActionReport != null) {
                                    mAdActionReport.isReadyAds("native", joypacUnitName, "" + mIsReadyNative);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtils.e(TAG, "AdManager isReadyNative 异常");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "AdManager isReadyNative isAndroidReady:" + mIsReadyNative);

        return mIsReadyNative;
    }

    /**
     * 销毁原生广告
     *
     * @param activity
     */
    public void destroyNative(final Activity activity) {
        // Not deferred; does nothing until an adapter exists.
        Log.e(TAG, "AdManager destroyNative start");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    if (adAdapter != null) {
                        adAdapter.destroyNative();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 展示退出广告
     *
     * @param activity
     */
    public void showExitAd(final Activity activity) {
        Log.e(TAG, "AdManager showExitAd start");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;
                    // 判断是否初始化完成 如果没有就直接退出
                    if (!mSettingController.mSDKHasInit) {
                        CommonUtils.exitApp(activity);
                        LogUtils.e(TAG, "AdManager showExitAd sdk尚未初始化 直接退出");
                        return;
                    }
                    // From here, the method itself exits the app only when the strategy refuses.
                    // When the strategy allows the ad, adapter.showExitAd runs and this method
                    // does not exit.
                    if (adAdapter != null) {
                        // appID
                        final String appId = mSettingController.getThridPartAppID(activity);
                        // The exit unit name comes from the basic config rather than from the
                        // caller. The app ID and exit unit ID are resolved once before the
                        // strategy runs, so both callbacks can use and log them.
                        final String joypacUnitExitName = JoypacPropertiesUtils.getInstance().getBasicConfigValue(BaseConstans.UNIT_EXIT_SETTING_NAME);
                        //获取广告id
                        final String exitUnitId = mSettingController.getThridPartUnitID(activity, "native_exit", joypacUnitExitName);

                        ShowADController controller = new ShowADController();
                        controller.showAdByStrategy(activity, "native_exit", joypacUnitExitName, new ShowAdListenerImpl() {
                            @Override
                            public void onShowFail(String reason) {
                                if (mAdActionReport != null) {
                                    mAdActionReport.isReadyAds("native_exit", joypacUnitExitName, "0");
                                }
                                // Reports the refusal as readiness "0" before exiting, so the
                                // report is sent while the activity is still alive.
                                CommonUtils.exitApp(activity);
                                LogUtils.e(TAG, "AdManager showExitAd onShowFail 策略设置不展示 直接退出 showFail reason:" + reason + "  joypacUnitExitName:" + joypacUnitExitName + "  exitUnitId:" + exitUnitId);
                            }

                            @Override
                            public void onShowSuccess(String joypacShowAdReason) {
                                try {
                                    LogUtils.e(TAG, "AdManager showExitAd onShowSuccess appid:" + appId + "  joypacUnitExitName:" + joypacUnitExitName + "  exitUnitId:" + exitUnitId);
                                    adAdapter.showExitAd(activity, appId, exitUnitId);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        //上报 展示广告接口调用
                        if (mAdActionReport != null) {
                            // This show report is sent whatever the strategy decided, because it
                            // follows the showAdByStrategy call outside both callbacks.
                            mAdActionReport.triggerShowAPI("native_exit", exitUnitId, joypacUnitExitName, "");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 设置原生广告回调
     *
     * @param activity
     * @param adListener
     */
    public void setNativeListener(final Activity activity, final String joypacUnitName, final MyAdListener adListener) {
        Log.e(TAG, "AdManager setNativeListener start:" + joypacUnitName);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the SDK is ready, the listener is wrapped together with the unit name
                    // and the "native" type before it reaches the adapter; otherwise the raw
                    // listener is kept for the replay. Neither branch updates mActivity.
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager setNativeListener sdk已经初始化 马上执行");
                        if (adAdapter != null) {
                            LogUtils.e(TAG, "====AdManager setNativeListener run");
                            MyAdListenerImpl listenerImpl = new MyAdListenerImpl(activity, joypacUnitName, "native", adListener);
                            adAdapter.setNativeListener(listenerImpl);
                        }
                    } else {
                        mNativeAdListener = adListener;
                        mNativeUnitID = joypacUnitName;
                        LogUtils.e(TAG, "===AdManager setNativeListener 还没初始化 初始化成功后再 setNativeListener");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * banner 广告回调
     *
     * @param activity
     * @param adListener
     */
    public void setBannerListener(final Activity activity, final String joypacUnitName, final MyAdListener adListener) {
        LogUtils.e(TAG, "====AdManager setBannerListener start:" + joypacUnitName);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager setBannerListenerAfter sdk已经初始化 马上执行");
                        mActivity = activity;
                        if (adAdapter != null) {
                            LogUtils.e(TAG, "====AdManager setBannerListenerAfter run");
                            // 区分原生banner 和拼banner
                            if (TYPE_BANNER.equals(getBannerType(mActivity.getApplicationContext()))) {
                                LogUtils.e(TAG, "====AdManager setBannerListenerAfter run 原生的banner");
                                // Both branches build the same wrapper; they differ only in the
                                // adapter overload, where the native-banner one receives an empty
                                // unit ID.
                                MyAdListenerImpl listenerImpl = new MyAdListenerImpl(activity, joypacUnitName, TYPE_BANNER, adListener);
                                adAdapter.setBannerListener(listenerImpl, "");
                            } else {
                                LogUtils.e(TAG, "====AdManager setBannerListenerAfter run 拼的banner");
                                MyAdListenerImpl listenerImpl = new MyAdListenerImpl(activity, joypacUnitName, TYPE_BANNER, adListener);
                                adAdapter.setBannerListener(listenerImpl);
                            }


                        }
                    } else {
                        mBannerAdListener = adListener;
                        mBannerUnitID = joypacUnitName;
                        LogUtils.e(TAG, "===AdManager setBannerListener 还没初始化 初始化成功后再 setBannerListener");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置插屏广告回调
     *
     * @param activity
     * @param adListener
     */
    public void setInterstitialListener(final Activity activity, final String joypacUnitName, final MyAdListener adListener) {
        LogUtils.e(TAG, "====AdManager setInterstitialListener start:" + joypacUnitName);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager setInterstitialListener sdk已经初始化 马上执行");
                        mActivity = activity;
                        if (adAdapter != null) {
                            // The adapter receives the wrapper tagged "intertitial", not the
                            // caller's listener.
                            MyAdListenerImpl listenerImpl = new MyAdListenerImpl(activity, joypacUnitName, "intertitial", adListener);
                            adAdapter.setInterstitialListener(listenerImpl);
                            LogUtils.e(TAG, " AdManager setInterstitialListener 反射 完成后");
                        }
                    } else {
                        mIntersAdListener = adListener;
                        mIntersUnitID = joypacUnitName;
                        LogUtils.e(TAG, "===AdManager setInterstitialListener 还没初始化 初始化成功后再 setInterstitialListener");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 激励视频 鉴权回调
     *
     * @param activity
     * @param rewardAdListener
     */
    public void setRewardListener(final Activity activity, final String joypacUnitName, final MyRewardListener rewardAdListener) {
        LogUtils.e(TAG, "====AdManager setRewardListener start :" + joypacUnitName);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SettingController.getInstance().mSDKHasInit) {
                        LogUtils.e(TAG, "===AdManager setRewardListener sdk已经初始化 马上执行setRewardListener");
                        mActivity = activity;
                        if (adAdapter != null) {
                            LogUtils.e(TAG, "====AdManager setRewardListenerAfter run setRewardListener");
                            // Reward listeners are wrapped in MyRewardListenerImpl, which carries
                            // the activity and unit name but no type string.
                            MyRewardListenerImpl adListener = new MyRewardListenerImpl(activity, joypacUnitName, rewardAdListener);
                            adAdapter.setRewardListener(adListener);
                        }
                    } else {
                        mRewardAdListener = rewardAdListener;
                        mRewardUnitID = joypacUnitName;
                        LogUtils.e(TAG, "===AdManager setRewardListener 还没初始化 初始化成功后再 setRewardListener");
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 游戏事件打点
     *
     * @param activity
     * @param sceneOrInterface
     * @param type
     * @param payload
     * @param step
     */
    public static void joypacEventLog(final Activity activity, String sceneOrInterface, String type, String payload, String step) {
        try {
            LogUtils.e(TAG, "===AdManager joypacEventLog-----------eventSort:" + sceneOrInterface + " eventType:" + type + "  eventPosition:" + payload + "  eventExtra:" + step);
            // A new AdActionReport is built for each event, so this static method does not depend
            // on mAdActionReport or on init having run.
            AdActionReport adActionReport = new AdActionReport(activity);
            adActionReport.joypacEventLog(sceneOrInterface, type, payload, step);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收用户 游戏分群id集合
     *
     * @param cGroupId
     */
    public static void ReceiveGameGroupId(final Activity activity, final String cGroupId) {
        try {
            LogUtils.e(TAG, "====AdManager ReceiveGameGroupId start:" + cGroupId);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The id string is stored exactly as given under
                        // setting_request_c_group_id; nothing here parses or checks it.
                        SpUtils.setParam(activity, "setting_request_c_group_id", cGroupId);
                        LogUtils.e(TAG, "====AdManager ReceiveGameGroupId end" + cGroupId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼接finder上报格式
     *
     * @param adType
     * @param isSuccess
     * @return
     */
    private static String getFinderReportJsonArray(String adType, int isSuccess) {
        // Builds a one-element array; for example, ("Reward", 1) gives an array holding one object
        // with AdType "Reward" and success 1.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AdType", adType);
            jsonObject.put("success", isSuccess);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * 获取jpid
     *
     * @return
     */
    public static String getJPID(Activity activity) {
        String jpid = "";
        try {
            LogUtils.e(TAG, "====AdManager getJPID start");
            jpid = CommonDeviceUtil.getJPID(activity);
            LogUtils.e(TAG, "getJPID :" + jpid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A null from the device utility and a caught exception both end up as "", so this never
        // returns null.
        if (jpid == null) {
            jpid = "";
        }
        return jpid;
    }

    /**
     * 接收adjust 回调信息
     *
     * @param adJsonData
     */
    public static void ReceiveAdJustData(final Activity activity, final String adJsonData) {

        try {
            LogUtils.e(TAG, "====AdManager ReceiveAdJustData start:" + adJsonData);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The latest Adjust JSON is saved on every call, before the once-only
                        // check.
                        SpUtils.setParam(activity, "adjust_callback_json", adJsonData);
                        LogUtils.e(TAG, "====AdManager ReceiveAdJustData sdk存储到sp:" + adJsonData);
                        boolean isCallBack = SpUtils.getBooleanValueFromSP(activity, SP_ADJUST_HAS_CALLBACK, false);
                        if (isCallBack) {
                            LogUtils.e(TAG, "====AdManager ReceiveAdJustData adjus已经回调过 不再刷新topon");
                            return;
                        }
                        // The flag is set before the plugin check and before the setting request,
                        // so only the first callback can start a refresh, even when the plugin is
                        // absent or that request later fails.
                        SpUtils.setParam(activity, SP_ADJUST_HAS_CALLBACK, true);
                        // 这里直接引用topon相关sdk
                        // 判断中的类名要和upsdkplugin中的UpSDKADAdapter类名一致 类路径一致
                        if (!CheckUtils.checkClassExist("com.jp.upsdkplugin.UpSDKADAdapter")) {
                            LogUtils.e(TAG, "=======AdManager ReceiveAdJustData 没有集成topon adjust回来不刷新topon segment");
                            return;
                        }
                        // A new setting request is made. On success, the remote-config fetch is
                        // reported and, if the SDK has already finished initializing, segment data
                        // is sent again through UpSDKAdApplication.initToponSegment; a failure is
                        // only logged.
                        SettingController.getInstance().requestSetting(activity.getApplicationContext(), new SettingRequestListenerImpl() {
                            @Override
                            public void onSuccess(int num, SettingEntity settingEntity) {
                                try {
                                    LogUtils.e(TAG, "=======AdManager ReceiveAdJustData request setting onSuccess");
                                    LogUtils.e(TAG, "=======AdManager ReceiveAdJustData onSuccess 请求服务端回来刷新topon segment");
                                    CoreHelper.reportFetchRemoteConfig(activity.getApplicationContext());
                                    if (SettingController.getInstance().mSDKHasInit) {
                                        LogUtils.e(TAG, "=======AdManager onSuccess  请求服务端回来 sdk已经初始化完,刷新topon");
                                        // 重新上传segment
                                        new UpSDKAdApplication().initToponSegment(activity.getApplication());
                                    } else {
                                        LogUtils.e(TAG, "=======AdManager onSuccess 请求服务端回来 sdk没有初始化完, 不用刷新topon");
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFaile(String errorMsg) {
                                try {
                                    LogUtils.e(TAG, "=======AdManager ReceiveAdJustData request setting onFaile msg:" + errorMsg);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开oppo游戏中心
     *
     * @param activity
     */
    public static void openOppoGameCenter(Activity activity) {
        try {
            LogUtils.e(TAG, "====AdManager openOppoGameCenter");
            // Resolved by reflection at call time; the static no-argument method is invoked with a
            // null receiver. A missing class or method, or any exception the method throws, is
            // only printed.
            Class<?> aClass = Class.forName("com.jp.oppoplugin.OppoLoginAdpter");
            Method m = aClass.getDeclaredMethod("openOppoGameCenter");
            m.invoke(null);
            LogUtils.e(TAG, "====AdManager openOppoGameCenter end");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开oppo 防沉迷
     */
    public static void openOppoFCM() {
        try {
            LogUtils.e(TAG, "====AdManager openOppoFCM");
            // Same reflective pattern as openOppoGameCenter, calling a different static method of
            // the same plugin class.
            Class<?> aClass = Class.forName("com.jp.oppoplugin.OppoLoginAdpter");
            Method m = aClass.getDeclaredMethod("openOppoFCM");
            m.invoke(null);
            LogUtils.e(TAG, "====AdManager openOppoFCM end");

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 激励打点
     *
     * @param activity
     * @param rewardUnitid
     * @param type
     */
    public void triggerRewardUnitPage(final Activity activity, final String rewardUnitid, final String type) {
        LogUtils.e(TAG, "====AdManager triggerRewardUnitPage start unitID:" + rewardUnitid + " state:" + type);
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Until a ready init has created the report helper, the event is dropped
                    // rather than queued.
                    if (mAdActionReport != null) {
                        mAdActionReport.triggerRewardUnitPage(rewardUnitid, type);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


}
