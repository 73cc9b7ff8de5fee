/*
 * Holds the app's process-wide session state (company, event, spot, user, permissions, data
 * filters and display settings) as public fields that other code reads and writes directly through
 * getInstance. onCreate restores those fields from PrefDef string preferences, parses the
 * JSON-backed lists with the CoreApi Gson instance, builds the filter map, and then sets up the
 * image loader, sound pool, face SDKs, crash handler, downloader and background services.
 * saveAllStatus writes the fields back as strings, while clearAllPrefDef, clearAllData and
 * clearAll reset them. Several lists have a partner string ending in 2 that holds their JSON, and
 * only that string is persisted, so code that changes such a list must also update its string for
 * the change to survive a restart.
 */
package com.belredex.qiandao;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.google.gson.reflect.TypeToken;
import com.belredex.api.BaseConfig;
import com.belredex.api.CoreApi;
import com.belredex.api.WlanCoreApi;
import com.belredex.common.CrashHandler;
import com.belredex.entry.BusInfoBean;
import com.belredex.entry.ChestCardDesign;
import com.belredex.entry.EventFiledSetting;
import com.belredex.entry.FilterCondition;
import com.belredex.entry.JoinCate;
import com.belredex.entry.JoinField;
import com.belredex.entry.UserPermission;
import com.belredex.net.HyOAuthHelper;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.utils.SharedPreferenceUtil;
import com.belredex.service.CheckUserStatusService;
import com.belredex.service.DownloadService;
import com.belredex.service.UploadPartScanService;
import com.belredex.service.UploadQrCodeService;
import com.belredex.utils.SettingTools;
import com.belredex.utils.SharedPreferencesHelper;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.pili.pldroid.streaming.StreamingEnv;
import com.techshino.eyekeysdk.api.CheckAPI;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends MultiDexApplication so the app can load classes from more than one dex file; the single
 * instance is stored in a static field during onCreate.
 */
public class MyApp extends MultiDexApplication {
    /**
     * Set once in onCreate from the default display's metrics, in pixels for the orientation at
     * that moment.
     */
    public int mScreenWidth; // 屏幕宽度（像素）
    public int mScreenHeight; // 屏幕高度（像素）

    /**
     * Null until onCreate runs, so getInstance called earlier returns null.
     */
    private static MyApp instance;//供Activity、service和 receiver调用
    public long time1 = 0;
    public String lastSignUser = null;
    /**
     * Restored with default 1 and persisted by saveAllStatus; when it is 3 at startup, onCreate
     * starts DownloadService.
     */
    public int SIGN_MODE = 1;
    /**
     * These three timestamps are saved and restored under keys made from CurrentEventId, so each
     * event keeps its own values; changing CurrentEventId before saveAllStatus stores the current
     * values under the new event's keys.
     */
    public long userTime = 0l;
    public long logTime = 0l;
    public long contactsTime = 0l;

    public boolean isWlanMode = false;
    public String pre_fields;
    public long PreEventId;
    public long CurrentEventId;
    public long ScrmCompanyId;
    //环境相关字段
    public String RealName;        //真实中文姓名
    public String XGTToken;          //信鸽token
    public long CurrentSpotId;       //当前签到点
    public String CurrentEventTitle; //当前展会名称
    public String DateFrom, Title;  //当前展会开始时间、名称（选择活动时设置）
    public String SignInDisplay;     //当前展会签到时, 显示的数据 FieldName
    public String SignInDisplayFieldName;     //当前展会签到时, 显示的数据//FieldName
    public int CurrentSpotCounting;    //当前签到点刷卡统计功能开启情况
    public String SpotName;          //当前签到点名称
    public String LoginName;         //签到点的登录帐号
    public String LimitSeeFullMobile = "False";//是否开启导航隐藏号码 :"True":开启，其他值 关闭
    public boolean isSpot;           //用于记录是否是注册、还是登陆
    public boolean OnlySignInUserMode; //用于开启仅签到用户模式

    public long UserId;              //userId
    public int SpotAction;           //用于记录点击的是哪一个模块

    public String Address;
    public String Logo;

    /**
     * Restored with "-1" as the default and set to -1 by clearAllPrefDef, so -1 means no
     * permission type has been loaded.
     */
    public Integer EventDataPermissionType;            //是否遵守数据权限 0:管理员 ，1:只能管理自己提交的人员和自己分配的人员
    public List<FilterCondition> UserEventDataFilters; //数据过滤条件。会使用该记录字段，再次登录签到点
    public String UserEventDataFilters2;
    /**
     * Built only by initDataFilterMap from UserEventDataFilters, so it must be rebuilt whenever
     * that list changes; clearAllPrefDef sets it to null rather than to an empty map.
     */
    public Map<String, List<FilterCondition>> UserEventDataFiltersMap; //按 KeyName 分组的数据过滤条件

    public List<String> EnableModules;   //用于记录展会中，签到点开启的功能模块
    public String EnableModules2;

    public List<UserPermission> UserPermissions; //签到点权限。
    public String UserPermissions2;
    public List<UserPermission> EventUserPermissions; //签到点中开启的展会权限。
    public String EventUserPermissions2;

    public List<EventFiledSetting> EventFiledsPermissions; //签到点中展会字段权限。
    public String EventFiledsPermissions2;

    public int CurrentSpotType;    //当前签到点型号


    //authorize-API鉴权
    public String tokenkey;         //刷新需要使用
    public String wlanPass;         //刷新必须

    //首页状态
    public long AllUserCount;
    public long SpotSigninCount;
    public long JoinCount;          //当前展会中的状态统计

    //当前登录的签到点的刷卡信息
    public int UseSignCount;    //该签到点刷卡数
    public boolean IsOpenFaceSign = false; //是否在该签到点开启刷脸
    public boolean IsSignCodeEncrypt = false; //是否开启了密码签到

    public boolean opened = true;

    public String PaidFieldTitle;    //收费展会用
    public boolean UsePaidField;    //收费展会用

    public String JoinCates2;    //签到分类，json 格式
    public List<JoinCate> JoinCates;

    public List<ChestCardDesign> chestCardDesignList;  //刷卡功能下，卡片设计的集合

    public List<String> CurrentSpotField;  //当前签到点的刷卡信息设置的


    public List<JoinField> fields;  // 展会字段。
    /**
     * Filled in onCreate from the bracketed names in SignInDisplayFieldName and never persisted
     * itself, so it changes only when that parsing runs again.
     */
    public List<String> roomDisplayName;       //床位展示字段。匹配 SignInDisplayFieldName;

    public String equipmentName;   //设备编号 (唯一）
    public String equipmentEditName;   //修改后的设备名称

    public String cowdId;   //设备表 id

    public int spotType;

    public boolean SpotUserLoginHideMobileMiddle4;    //人员登录使用手机号，是否隐藏中间4位号码

    /**
     * Defaults to two days in milliseconds when nothing is stored; it stays 0 if restoring it
     * throws.
     */
    public long UserTimeOut;  //从用户检查服务看

    /**
     * 界面管理
     */
    private List<Activity> activities = new ArrayList<Activity>();

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * Appends without checking for duplicates, so an activity added twice is held twice until
     * removed.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Removes the activity from the list before finishing it; a null argument is ignored, and an
     * activity that was never added is still finished.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * @Description: 退出应用程序，完全退出
     */
    public void exit() {
        // Finishes each tracked activity but leaves the references in the list, so a later
        // addActivity call adds to the old entries.
        for (Activity activity : activities) {
            if (activity != null)
                activity.finish();
        }
    }

    //全局消息提醒框用的 当前签到Bean
    public BusInfoBean CurrentBusBean;
    public boolean isSelectSignIn = false; //用于记录是否选择了签到

    public HashMap<Long, BusInfoBean> busMap = new HashMap<Long, BusInfoBean>();

    private CharSequence eventIntro;


    public CoreApi Api = null;
    public WlanCoreApi wlanApi = null;

    /**
     * Static, so the pool and the three sound ids are shared across the process; SetupSoundPool
     * builds them once, and ReleaseSoundPool sets the pool to null so the next setup builds it
     * again.
     */
    private static SoundPool soundPool;
    private static int soundBeep;
    private static int soundError;
    private static int soundRepeat;


    public CharSequence getEventIntro() {
        return eventIntro;
    }

    public void setEventIntro(CharSequence eventIntro) {
        this.eventIntro = eventIntro;
    }

    public void SetupSoundPool() {
        // The null check makes repeated calls harmless; the three load calls run only when a new
        // pool is created.
        if (soundPool == null) {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);//maxStreams=3 传递最大的并发流数
            // SoundPool.load returns the id at once and decodes in the background, so a sound
            // played before decoding finishes may not be heard.
            soundBeep = soundPool.load(getApplicationContext(), R.raw.beep, 1);//获取到音频流ID
            soundError = soundPool.load(getApplicationContext(), R.raw.error, 1);
            soundRepeat = soundPool.load(getApplicationContext(), R.raw.repeat, 1);

            Log.v(BaseConfig.LogKey, "初始化声音");
        }
    }

    public void PlayBeep() {
        // Plays at full left and right volume, priority 0, no loop and normal rate; if
        // ReleaseSoundPool ran without a later SetupSoundPool, soundPool is null and this throws a
        // NullPointerException, and the same holds for PlayError and PlayRepeat.
        soundPool.play(soundBeep, 1, 1, 0, 0, 1);
    }

    public void PlayError() {
        soundPool.play(soundError, 1, 1, 0, 0, 1);
    }

    public void PlayRepeat() {
        soundPool.play(soundRepeat, 1, 1, 0, 0, 1);
    }

    public void ReleaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }


    /**
     * Order: preferences are cleared first, then the local database through Api.db, then every
     * tracked activity is finished; Api is created in onCreate, so this must not run before it.
     */
    public void clearAll() {
        ScrmCompanyId = 0;
        CurrentEventId = 0;
        CurrentSpotId = 0;
        clearAllPrefDef();
        Api.db.deleteAllData();
        exit();
    }

    /**
     * Same reset as clearAll but leaves the open activities running.
     */
    public void clearAllData() {
        ScrmCompanyId = 0;
        CurrentEventId = 0;
        CurrentSpotId = 0;
        clearAllPrefDef();
        Api.db.deleteAllData();
    }


    /*
     * 初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The steps below depend on their order: PrefDef.init must run before any PrefDef.get, the
        // SharedPreferencesHelper setup before its getMap call, and Api before the Gson parsing
        // that uses Api.gson.
        final Context context = getApplicationContext();

        DisplayMetrics dm2 = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm2);
        mScreenWidth = dm2.widthPixels;
        mScreenHeight = dm2.heightPixels;

        // Assigned before the APIs, SDKs and services below are created, so any of them that calls
        // getInstance receives this object rather than null.
        instance = this;//初始化
        Api = new CoreApi(context);
        wlanApi = new WlanCoreApi(context);
        PrefDef.init(context);

        HyOAuthHelper.init();

        setUpSharedPreferencesHelper(getApplicationContext());

        // Each stored id is parsed with a default of "0", so a missing key gives 0; a stored value
        // that is not a number throws a NumberFormatException here, outside the try block below.
        PreEventId = Integer.parseInt(PrefDef.get("PreEventId", "0"));//用以判断是否是相同展会登录
        pre_fields = PrefDef.get("pre_fields", "");//用于跟fields一起
        CurrentEventId = Integer.parseInt(PrefDef.get("CurrentEventId", "0"));
        ScrmCompanyId = Integer.parseInt(PrefDef.get("ScrmCompanyId", "0"));
        CurrentSpotId = Integer.parseInt(PrefDef.get("CurrentSpotId", "0"));
        spotType = Integer.parseInt(PrefDef.get("spotType", "0"));

        CurrentSpotCounting = Integer.parseInt(PrefDef.get("CurrentSpotCounting", "0"));
        CurrentEventTitle = PrefDef.get("CurrentEventTitle", "");
        SignInDisplay = PrefDef.get("SignInDisplay", "");//用于记录当前点设置的签到界面 显示的信息(多个信息，有些点为空)
        SignInDisplayFieldName = PrefDef.get("SignInDisplayFieldName", "");//用于记录当前点设置的签到界面 显示的信息(多个信息，有些点为空)
        OnlySignInUserMode = Boolean.parseBoolean(PrefDef.get("OnlySignInUserMode", "false"));
        SpotName = PrefDef.get("SpotName", "");
        LoginName = PrefDef.get("LoginName", "");
        LimitSeeFullMobile = PrefDef.get("LimitSeeFullMobile", "False");
        // The key is the device id and the default is the device model, so a device that has not
        // been renamed shows its model name.
        equipmentEditName = PrefDef.get(com.belredex.utils.DevicesUtils.getDeviceId(), Build.MODEL);

        isSpot = Boolean.parseBoolean(PrefDef.get("isSpot", "false"));
        isWlanMode = Boolean.parseBoolean(PrefDef.get("isWlanMode", "false"));
        spotType = Integer.parseInt(PrefDef.get("spotType", "0"));
        UserId = Integer.parseInt(PrefDef.get("UserId", "0"));
        SpotAction = Integer.parseInt(PrefDef.get("SpotAction", "0"));
        SIGN_MODE = Integer.parseInt(PrefDef.get("SIGN_MODE", "1"));
        // These keys are built from CurrentEventId, so they must be read after it is loaded. Event
        // 1024 reads "1024", "1024_log" and "1024_contacts".
        userTime = Long.parseLong(PrefDef.get(CurrentEventId + "", "0"));
        logTime = Long.parseLong(PrefDef.get(CurrentEventId + "_log", "0"));
        contactsTime = Long.parseLong(PrefDef.get(CurrentEventId + "_contacts", "0"));

        // The default passed is the field's own current value, which is null on a fresh start, so
        // a missing key leaves wlanPass and tokenkey null rather than empty.
        wlanPass = PrefDef.get("wlanPass", wlanPass);
        tokenkey = PrefDef.get("tokenkey", tokenkey);

        JoinCates2 = PrefDef.get("JoinCates2", "");
        RealName = PrefDef.get("RealName", "");
        XGTToken = PrefDef.get("XGtoken", "");

        IsOpenFaceSign = Boolean.parseBoolean(PrefDef.get("IsOpenFaceSign", "false"));
        IsSignCodeEncrypt = Boolean.parseBoolean(PrefDef.get("IsSignCodeEncrypt", "false"));
        NumberFormat nf = null;
        try {
            // Grouping is turned off because the formatted default must be parsed back by
            // Long.valueOf: 2 * 24 * 60 * 60 * 1000 = 172800000 is formatted as "172800000",
            // whereas with grouping it could become "172,800,000" and fail to parse.
            nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);  //防止格式化结果带千位分隔符。
            UserTimeOut = Long.valueOf(PrefDef.get("UserTimeOut", nf.format(2 * 24 * 60 * 60 * 1000)));
            // The current bus record is stored under the spot id as its key, for example "15" for
            // spot 15; if either line throws, the exception is caught and printed, leaving
            // UserTimeOut at 0 and CurrentBusBean null.
            CurrentBusBean = (BusInfoBean) SharedPreferencesHelper.getInstance().getMap("" + CurrentSpotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Matches each bracketed group without nested brackets, then strips the brackets and trims
        // the text: "[Name] [ Room ]" gives ["Name", "Room"]. Text outside brackets and an
        // unclosed "[" are ignored, and an empty string gives an empty list.
        Pattern r = Pattern.compile("(\\[[^\\]]*\\])");
        Matcher m = r.matcher(SignInDisplayFieldName);
        List<String> names = new ArrayList<>();
        while (m.find()) {
            //处理一下，把多出的括号消除
            names.add(m.group().replace("[", "").replace("]", "").trim());
        }
        this.roomDisplayName = names;

        // Application.onCreate runs once in every process of the app, so the push notification
        // callback is registered only when this is the main process; the callback logs each
        // notification and then shows it with doNotify.
        if (isMainProcess()) {
            XGPushManager.setNotifactionCallback(notification -> {
                Log.i("test", "处理信鸽通知：" + notification);
                notification.getTitle();
                notification.getContent();
                notification.getCustomContent();
                notification.doNotify();
            });
        }


        // In sign mode 3 the download service is started with is_start set to true.
        if (SIGN_MODE == 3) {//启动下载数据的后台
            Intent intent = new Intent(getApplicationContext(), DownloadService.class);
            intent.putExtra("is_start", true);
            startService(intent);
        }
        // The part-scan upload service starts only when the stored des_open flag is exactly "1";
        // its default is "0".
        if (PrefDef.get("des_open", "0").equals("1")) {//局部扫描开关
            Intent intent = new Intent(getApplicationContext(), UploadPartScanService.class);
            startService(intent);
        }
        // The QR code upload service is started on every process start, whatever the mode or
        // settings.
        Intent intent = new Intent(getApplicationContext(), UploadQrCodeService.class);
        startService(intent);

        // When nothing is stored, the JSON string is empty and Gson returns null, so JoinCates and
        // the lists parsed below are null rather than empty; callers must handle null.
        JoinCates = (List<JoinCate>) Api.gson.fromJson(JoinCates2, new TypeToken<List<JoinCate>>() {
        }.getType());


        EventFiledsPermissions2 = PrefDef.get("EventFiledsPermissions2", "");
        EventFiledsPermissions = (List<EventFiledSetting>) Api.gson.fromJson(EventFiledsPermissions2, new TypeToken<List<EventFiledSetting>>() {
        }.getType());
        UserPermissions2 = PrefDef.get("UserPermissions2", "");
        UserPermissions = (List<UserPermission>) Api.gson.fromJson(UserPermissions2, new TypeToken<List<UserPermission>>() {
        }.getType());


        EventUserPermissions2 = PrefDef.get("EventUserPermissions2", "");
        EventUserPermissions = (List<UserPermission>) Api.gson.fromJson(EventUserPermissions2, new TypeToken<List<UserPermission>>() {
        }.getType());

        UserEventDataFilters2 = PrefDef.get("UserEventDataFilters2", "");
        UserEventDataFilters = (List<FilterCondition>) Api.gson.fromJson(UserEventDataFilters2, new TypeToken<List<FilterCondition>>() {
        }.getType());

        EnableModules2 = PrefDef.get("EnableModules2", "");
        EnableModules = (List<String>) Api.gson.fromJson(EnableModules2, new TypeToken<List<String>>() {
        }.getType());

        // Must run after UserEventDataFilters has been parsed above, since it groups that list.
        initDataFilterMap();

        EventDataPermissionType = Integer.parseInt(PrefDef.get("EventDataPermissionType", "-1"));

        // Every load shows the default head icon while loading, for an empty uri, and on failure;
        // memory caching is off and disk caching is on, and images are drawn with corners rounded
        // by a radius of 10 pixels.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_head_default) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_head_default) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_head_default) // 设置图片加载或解码过程中发生错误显示的图片
                .resetViewBeforeLoading(false)  // default设置图片在加载前是否重置Uri，复位ImageView
                .delayBeforeLoading(0)
                .cacheInMemory(false) // default设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // default设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.ARGB_8888) // default设置图片的解码类型
                .displayer(new RoundedBitmapDisplayer(10))
                .handler(new Handler()) // default显示
                .build();
        // Uses a weak-reference memory cache and a fixed pool of three threads for tasks that load
        // images from the cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .taskExecutorForCachedImages(Executors.newFixedThreadPool(3))
                .build();
        ImageLoader.getInstance().init(config);

        SetupSoundPool();

        initFaceSdk();

        Logger.addLogAdapter(new AndroidLogAdapter());

        CrashHandler.getInstance().init(this);
        FileDownloader.setup(this);
        // Starts the user status check service, then the offline face SDK activation, which
        // reports its result later on the main thread.
        startCheckUserStatusService();
        activeFaceDevice();//离线人脸sdk激活

        /**---------腾讯x5,进行初始化---------*/
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("app", " onViewInitFinished is " + arg0);
            }
        };
        // The X5 callback only logs whether view initialisation finished, and onCreate does not
        // wait for it.
        QbSdk.initX5Environment(getApplicationContext(), cb);

    }


    /**
     * Not called from onCreate; it initialises the streaming SDK on a new raw thread, and nothing
     * tells the caller when that is done.
     */
    public void initQiniu() {
        new Thread(() -> {
            StreamingEnv.init(getApplicationContext());
        }).start();

    }


    /**
     * 启动用户状态检查服务
     */
    public void startCheckUserStatusService() {
        startService(new Intent(this, CheckUserStatusService.class));
    }


    /**
     * Turns on push debug logging and registers this device; on success the token is stored in
     * XGTToken and under "XGtoken", the key onCreate reads it from, while a failure is ignored and
     * the old token is kept.
     */
    public void initXGManage(Context context) {
        XGPushConfig.enableDebug(context, true);
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                XGTToken = String.valueOf(data);
                PrefDef.put("XGtoken", XGTToken);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });


    }


    /**
     * Groups the filters by KeyName, keeping the list order within each group: filters A(City),
     * B(Dept), C(City) give {City: [A, C], Dept: [B]}. A null list gives an empty map, not null,
     * and a null KeyName becomes an ordinary HashMap key.
     */
    public void initDataFilterMap() {
        UserEventDataFiltersMap = new HashMap<>();
        if (UserEventDataFilters == null) return;
        for (FilterCondition it : UserEventDataFilters) {
            String k = it.KeyName;
            if (UserEventDataFiltersMap.containsKey(k)) {
                UserEventDataFiltersMap.get(k).add(it);
            } else {
                List<FilterCondition> filters = new ArrayList<>();
                filters.add(it);
                UserEventDataFiltersMap.put(k, filters);
            }
        }

    }


    /**
     * 人脸sdk初始化
     */
    private void initFaceSdk() {
        // The preference utility is initialised with the application context before the check API
        // that follows it.
        SharedPreferenceUtil.getInstance().init(this.getApplicationContext());
        CheckAPI.init(this.getApplicationContext());
    }

    private void setUpSharedPreferencesHelper(Context context) {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        // Gives the shared helper its context; onCreate needs this done before
        // SharedPreferencesHelper.getMap is called.
        helper.Builder(context);
    }


    /**
     * Each field is written as a string under the same key onCreate reads, so adding a persisted
     * field needs a put here and a matching get in onCreate; the lists themselves are not written,
     * only their JSON strings.
     */
    public void saveAllStatus() {
        //保存部门号，公司号，签到点号
        PrefDef.put("ScrmCompanyId", String.valueOf(ScrmCompanyId));
        PrefDef.put("CurrentEventId", String.valueOf(CurrentEventId));
        PrefDef.put("CurrentSpotId", String.valueOf(CurrentSpotId));
        PrefDef.put("PreEventId", String.valueOf(PreEventId));
        PrefDef.put("pre_fields", pre_fields);
        PrefDef.put("UserId", String.valueOf(UserId));
        PrefDef.put("CurrentSpotCounting", Integer.toString(CurrentSpotCounting));
        PrefDef.put("CurrentEventTitle", CurrentEventTitle);
        PrefDef.put("SignInDisplay", SignInDisplay);
        PrefDef.put("SignInDisplayFieldName", SignInDisplayFieldName);
        PrefDef.put("OnlySignInUserMode", Boolean.toString(OnlySignInUserMode));
        PrefDef.put("SIGN_MODE", "" + SIGN_MODE);
        PrefDef.put("SpotAction", "" + SpotAction);
        PrefDef.put("SpotName", SpotName);
        PrefDef.put("LoginName", LoginName);
        PrefDef.put("LimitSeeFullMobile", LimitSeeFullMobile);
        PrefDef.put("isSpot", Boolean.toString(isSpot));
        PrefDef.put("isWlanMode", Boolean.toString(isWlanMode));
        PrefDef.put("spotType", Integer.toString(spotType));
        PrefDef.put("JoinCates2", JoinCates2);
        PrefDef.put("RealName", RealName);

        PrefDef.put("wlanPass", wlanPass);
        PrefDef.put("tokenkey", tokenkey);

        // Uses the CurrentEventId at the time of the call, so these timestamps land under that
        // event's keys.
        PrefDef.put(CurrentEventId + "", "" + userTime);
        PrefDef.put(CurrentEventId + "_log", "" + logTime);
        PrefDef.put(CurrentEventId + "_contacts", "" + contactsTime);
        PrefDef.put("IsOpenFaceSign", String.valueOf(IsOpenFaceSign));
        PrefDef.put("IsSignCodeEncrypt", String.valueOf(IsSignCodeEncrypt));

        Log.e("AAA", "-----保存>>>EnableModules2 = " + EnableModules2);
        PrefDef.put("EnableModules2", EnableModules2);

        PrefDef.put("EventFiledsPermissions2", EventFiledsPermissions2);
        PrefDef.put("UserPermissions2", UserPermissions2);
        PrefDef.put("EventUserPermissions2", EventUserPermissions2);
        PrefDef.put("EventDataPermissionType", "" + EventDataPermissionType);
        // Joining with "" turns a null UserEventDataFilters2 into the text "null", which Gson
        // parses back to a null list on the next start.
        PrefDef.put("UserEventDataFilters2", "" + UserEventDataFilters2);

        PrefDef.put("UserTimeOut", "" + UserTimeOut);
    }

    /**
     * Returns true only when the running-process list has an entry whose pid is this process and
     * whose name equals the package name; a secondary process, whose name usually adds a suffix to
     * the package name, gives false.
     */
    public boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清空所有缓存，保留中控设备和人脸代理的开关
     */
    public void clearAllPrefDef() {
        // The device and face agent switches are read before the wipe and written back after it,
        // so they are the only preference values carried over from before cleanAll.
        String openZk = PrefDef.get("open_zk_device", "0");
        String open_face_agent = PrefDef.get("open_face_agent", "0");
        PrefDef.cleanAll();
        PrefDef.put("open_zk_device", openZk);  //是否打开了中控设备
        PrefDef.put("open_face_agent", open_face_agent);
        ScrmCompanyId = 0;
        CurrentEventId = 0;
        CurrentSpotId = 0;
        PreEventId = 0;
        CurrentSpotCounting = 0;    //当前签到点刷卡统计功能开启情况
        CurrentEventTitle = "";
        SignInDisplay = "";
        SignInDisplayFieldName = "";
        // These reads run after cleanAll, so each returns whatever is still stored, which is its
        // default when cleanAll removed the key: false, "", 0 or 1 for SIGN_MODE.
        OnlySignInUserMode = Boolean.parseBoolean(PrefDef.get("OnlySignInUserMode", "false"));
        SpotName = PrefDef.get("SpotName", "");
        LoginName = PrefDef.get("LoginName", "");
        isSpot = Boolean.parseBoolean(PrefDef.get("isSpot", "false"));
        isWlanMode = Boolean.parseBoolean(PrefDef.get("isWlanMode", "false"));
        spotType = Integer.parseInt(PrefDef.get("spotType", "0"));
        UserId = Integer.parseInt(PrefDef.get("UserId", "0"));
        SpotAction = Integer.parseInt(PrefDef.get("SpotAction", "0"));
        SIGN_MODE = Integer.parseInt(PrefDef.get("SIGN_MODE", "1"));

        tokenkey = PrefDef.get("tokenkey", "");
        wlanPass = PrefDef.get("wlanPass", "");
        JoinCates2 = PrefDef.get("JoinCates2", "");
        RealName = PrefDef.get("RealName", "");
        LimitSeeFullMobile = PrefDef.get("LimitSeeFullMobile", "False");//是否开启导航隐藏号码 :"True":开启，其他值 关闭

        EventFiledsPermissions2 = PrefDef.get("EventFiledsPermissions2", "");
        // Each list is set to null while its JSON string is read again, and the filter map is set
        // to null instead of being rebuilt, so callers see null until the lists are loaded and
        // initDataFilterMap runs again.
        EventFiledsPermissions = null;
        UserPermissions2 = PrefDef.get("UserPermissions2", "");
        UserPermissions = null;
        EventUserPermissions2 = PrefDef.get("EventUserPermissions2", "");
        EventUserPermissions = null;
        UserEventDataFilters2 = PrefDef.get("UserEventDataFilters2", "");
        UserEventDataFilters = null;

        EventDataPermissionType = -1;
        UserEventDataFiltersMap = null;
        IsOpenFaceSign = false;
        IsSignCodeEncrypt = false;

        EnableModules = null;
        EnableModules2 = "";

        // Also resets the stored time of the last sign-in, which lives outside the fields above.
        SettingTools.clearLastTime(); //清零最后一次签到的时间
    }

    /**
     * 激活离线人脸识别sdk
     */
    public void activeFaceDevice() {
        try {
            // Activation runs on an io thread and its result is delivered on the main thread. An
            // Error thrown by the SDK, such as a missing native library, is caught inside the
            // emitter, so nothing is emitted and the observer gets no callback; an Exception
            // thrown by active reaches onError instead.
            Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
                int code = -1;
                try {
                    FaceEngine faceEngine = new FaceEngine();
                    code = faceEngine.active(getInstance(), "YOUR_ARCFACE_APP_ID", "YOUR_ARCFACE_SDK_KEY");
                    emitter.onNext(code);
                } catch (Error e) {
                    e.printStackTrace();
                }

            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Integer code) {
                            // A success code and the already-activated code both record the device
                            // as activated through SettingTools; any other code is only logged.
                            if (code == ErrorInfo.MOK) {
                                Log.d("Myapp", "--离线sdk设备激活成功.");
                                SettingTools.putFaceActive();
                            } else if (code == ErrorInfo.MERR_ASF_ALREADY_ACTIVATED) {
                                Log.d("Myapp", "--离线sdk设备已激活,无需再次激活...");
                                SettingTools.putFaceActive();
                            } else {
                                Log.d("Myapp", "--离线sdk设备激活失败.错误吗:" + code);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("Myapp", "--初次使用需要联网激活设备.错误吗:");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (UnsatisfiedLinkError e) {
            Log.d("Myapp", "此设备不支持离线识别...");
        }
    }

    /**
     * 获取当前语言
     *
     * @return "cn" 或 "en"
     */
    public String getCurrentLanguage() {
        // Tests the locale's country, not its language: zh_CN and en_CN return "cn", while zh_TW
        // and zh_HK return "en".
        Locale locale = getResources().getConfiguration().locale;
        if (locale.getCountry().equals("CN")) {
            return "cn";
        }
        return "en";
    }

    /**
     * 判断用户是否登录
     *
     * @return 有 tokenkey、签到点登录或局域网模式时为 true
     */
    public boolean isLogined() {
        // Any one of the three conditions is enough, so a non-empty tokenkey counts as logged in
        // even when isSpot and isWlanMode are false; all three are cleared only as far as
        // clearAllPrefDef resets them.
        if (!TextUtils.isEmpty(tokenkey)) {
            return true;
        }
        if (isSpot) {
            return true;
        }
        if (isWlanMode) {
            return true;
        }
        return false;
    }


}
