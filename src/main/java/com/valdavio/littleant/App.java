package com.valdavio.littleant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Statistics;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.DialogUtil;
import com.valdavio.littleant.utils.ExBitmapUtils;
import com.valdavio.littleant.utils.VolleyUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.util.ExImageLoader;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import it.liuting.imagetrans.ScaleType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * 应用入口：登录用户、服务器地址、数据库、网络队列和全局状态。
 */
public class App extends Application {

    /**
     * All server addresses come from the single "server" entry (host:port) of server.properties,
     * which sits next to this class on the class path. It is read once, before any Context
     * exists.
     */
    private static final String SERVER;
    public static final String SERVER_ROOT;

    public static final String WEBSERVICE_URL;
    public static final String ELWEBSERVICE_URL;
    public static final String MESSAGE_WS_URL;
    public static final String UPLOAD_URL_NEW;
    public static final String PHONE_SERVICE_ROOT;
    public static final String ANT_SERVICE_ROOT;
    public static final String VALDAVIO_PC;
    public static final String VALDAVIO_FOR_EDUCATION_ROOT;
    public static final String MOBILE_SHARE_URL;
    /**
     * Host name only, without scheme or port; callers add both.
     */
    public static final String MOBILE_DOMAIN;
    public static final String MOBILE_TOPIC_TEACHER_HOMEWORK;
    public static final String MOBILE_TOPIC_TEACHER_EMOJI_HOMEWORK;
    public static final String MOBILE_TOPIC_FUZZY_HOMEWORK_URL;
    public static final String FACE_TOPIC_URL;
    public static final String REVIEW_OPEN_MATERIAL;
    public static final String CLOUD_SUBJECT;
    public static final String CLASS_PUSH_SUJBECT;

    static {
        Properties properties = new Properties();
        InputStream in = App.class.getResourceAsStream("server.properties");
        try {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("server.properties can't be read", e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        SERVER = properties.getProperty("server").trim();
        SERVER_ROOT = "http://" + SERVER;

        WEBSERVICE_URL = SERVER_ROOT + "/service";
        ELWEBSERVICE_URL = SERVER_ROOT + "/elservice";
        MESSAGE_WS_URL = "ws://" + SERVER + "/ws";
        UPLOAD_URL_NEW = SERVER_ROOT + "/upload";
        PHONE_SERVICE_ROOT = SERVER_ROOT + "/phone";
        ANT_SERVICE_ROOT = SERVER_ROOT + "/ant";
        VALDAVIO_PC = SERVER_ROOT + "/pc";
        VALDAVIO_FOR_EDUCATION_ROOT = SERVER_ROOT + "/edu";
        MOBILE_SHARE_URL = SERVER_ROOT + "/share";
        MOBILE_DOMAIN = SERVER.contains(":") ? SERVER.substring(0, SERVER.lastIndexOf(':')) : SERVER;
        MOBILE_TOPIC_TEACHER_HOMEWORK = SERVER_ROOT + "/mobile/topicTeacherHomework";
        MOBILE_TOPIC_TEACHER_EMOJI_HOMEWORK = SERVER_ROOT + "/mobile/topicTeacherEmojiHomework";
        MOBILE_TOPIC_FUZZY_HOMEWORK_URL = SERVER_ROOT + "/mobile/topicFuzzyHomework";
        FACE_TOPIC_URL = SERVER_ROOT + "/mobile/faceTopic";
        REVIEW_OPEN_MATERIAL = SERVER_ROOT + "/mobile/reviewOpenMaterial";
        CLOUD_SUBJECT = SERVER_ROOT + "/mobile/cloudSubject";
        CLASS_PUSH_SUJBECT = SERVER_ROOT + "/mobile/classPushSubject";
    }

    /**
     * Values of the message prompt setting. 0 means the user never chose, which callers treat as
     * open.
     */
    public static final int MESSAGE_PROMPT_OPEN = 1;
    public static final int MESSAGE_PROMPT_CLOSE = 2;

    /**
     * How the photo browser, opened from a chat picture, crops the picture it zooms out of.
     */
    public static ScaleType scaleType = ScaleType.CENTER_CROP;

    private static App sInstance;

    private LoginUser mLoginUser;
    private boolean mLoginUserLoaded;
    private DbUtils mDbUtils;
    private VolleyUtils mVolleyUtils;
    private ExBitmapUtils mBitmapUtils;
    private LittleAntActivity mMainActivity;
    private Statistics mStatistics;
    private int mMessagePrompt;
    private boolean mCamera;

    private boolean mStartSubjectActivity;
    private boolean mStartPlanActivity;
    private Activity mSystemSubjectActivity;
    private Activity mClassCourseWareActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        InnerAPI.context = this;
        ExImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The App of the given context. A null context, or one not belonging to this App, gives the
     * running instance.
     */
    public static App getInstance(Context context) {
        if (context != null && context.getApplicationContext() instanceof App) {
            return (App) context.getApplicationContext();
        }
        return sInstance;
    }

    public static App getInstance() {
        return sInstance;
    }

    public static App getContext() {
        return sInstance;
    }

    // ---------------------------------------------------------------- 登录用户

    /**
     * The logged-in user, read once from the LoginUser table and then kept in memory, so a login
     * survives a restart. Null when nobody is logged in.
     */
    public synchronized LoginUser getLoginUsers() {
        if (!mLoginUserLoaded) {
            try {
                mLoginUser = getDatabaseUtils().findFirst(Selector.from(LoginUser.class));
            } catch (DbException e) {
                e.printStackTrace();
            }
            mLoginUserLoaded = true;
        }
        return mLoginUser;
    }

    /**
     * Makes the user the only stored login user. Null stores nobody.
     */
    public synchronized void saveLoginUsers(LoginUser user) {
        try {
            getDatabaseUtils().deleteAll(LoginUser.class);
            if (user != null) {
                getDatabaseUtils().saveOrUpdate(user);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        mLoginUser = user;
        mLoginUserLoaded = true;
    }

    /**
     * Log-out: the stored login user and the cached contacts of that account are removed.
     */
    public void changeUsers() {
        saveLoginUsers(null);
        clearContacts();
        mStatistics = null;
        mMessagePrompt = 0;
    }

    /**
     * The login user's uid as text, as the server methods take it; null when nobody is logged in.
     */
    public String getIdent() {
        LoginUser user = getLoginUsers();
        if (user == null) {
            return null;
        }
        return String.valueOf(user.getColUid());
    }

    /**
     * Drops the locally cached contacts (the Users table); they are fetched again from the server
     * when next needed.
     */
    public void clearContacts() {
        try {
            getDatabaseUtils().deleteAll(Users.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- 工具

    public synchronized DbUtils getDatabaseUtils() {
        if (mDbUtils == null) {
            mDbUtils = DbUtils.create(this);
        }
        return mDbUtils;
    }

    public VolleyUtils getVolleyUtils() {
        if (mVolleyUtils == null) {
            mVolleyUtils = new VolleyUtils(this);
        }
        return mVolleyUtils;
    }

    public ExBitmapUtils getBitmapUtils() {
        if (mBitmapUtils == null) {
            mBitmapUtils = new ExBitmapUtils();
        }
        return mBitmapUtils;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Folder for downloads and saved pictures, created on first use.
     */
    public static File getSaveFolder() {
        File root = sInstance.getExternalFilesDir(null);
        if (root == null) {
            root = sInstance.getFilesDir();
        }
        File folder = new File(root, "littleant");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static File getSaveAudiosFolder() {
        File folder = new File(getSaveFolder(), "audios");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static File getSaveImagesFolder() {
        File folder = new File(getSaveFolder(), "images");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * True for a path or name ending in a picture extension, in any case.
     */
    public static boolean isImageType(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    /**
     * Resets the manager's saved-state flag, so a transaction committed after onSaveInstanceState
     * does not throw.
     */
    public static void checkOnsaved(FragmentManager manager) {
        try {
            Field mStateSaved = manager.getClass().getDeclaredField("mStateSaved");
            mStateSaved.setAccessible(true);
            mStateSaved.set(manager, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Accounts allowed to see debugging entries. This edition names none.
     */
    public static boolean isDebugAccount(String account) {
        return false;
    }

    /**
     * A message with one OK button when isBothButton is false (the dialog then can't be cancelled),
     * or OK and cancel. OK closes the dialog and calls the listener.
     */
    public static void showMessageDialog(Context context, String message, boolean isBothButton,
                                         final View.OnClickListener listener) {
        DialogUtil dialogUtil = new DialogUtil((Activity) context);
        dialogUtil.builderOkCancel(isBothButton);
        dialogUtil.setMessage(message);
        dialogUtil.setCancelable(isBothButton);
        dialogUtil.setOnDiaLogClickListener(new DialogUtil.OnDiaLogClickListener() {
            @Override
            public void onOkClick(AlertDialog alertDialog) {
                View ok = alertDialog.findViewById(R.id.tv_ok);
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onClick(ok);
                }
            }
        });
        dialogUtil.show();
    }

    /**
     * Starts the launcher screen of the package in a new task; clearTask also closes the task's
     * other screens.
     */
    public void runApp(String packageName, boolean clearTask) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (clearTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
        }
    }

    /**
     * Starts this app again from its start screen, closing all of its screens.
     */
    public void reboot() {
        mMainActivity = null;
        runApp(getPackageName(), true);
    }

    /**
     * Closes the classroom pop-up windows (subject resources, courseware) that are open.
     */
    public void finishApplication() {
        if (mSystemSubjectActivity != null) {
            mSystemSubjectActivity.finish();
        }
        if (mClassCourseWareActivity != null) {
            mClassCourseWareActivity.finish();
        }
    }

    public boolean isScreenOff() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return !powerManager.isScreenOn();
    }

    public boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk");
    }

    // ---------------------------------------------------------------- 全局状态

    public LittleAntActivity getMainActivity() {
        return mMainActivity;
    }

    public void setMainActivity(LittleAntActivity mainActivity) {
        this.mMainActivity = mainActivity;
    }

    public Statistics getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Statistics statistics) {
        this.mStatistics = statistics;
    }

    public int getMessagePrompt() {
        return mMessagePrompt;
    }

    public void setMessagePrompt(int messagePrompt) {
        this.mMessagePrompt = messagePrompt;
    }

    public boolean isCamera() {
        return mCamera;
    }

    public void setCamera(boolean camera) {
        this.mCamera = camera;
    }

    /**
     * Classroom state. The parent edition joins no classroom (no class, live class, red-bag round
     * or co-host mic), so these are always false and the class mode 0. The plan and subject
     * windows below belong to the teacher's classroom.
     */
    public boolean isInclass() {
        return false;
    }

    public boolean isClassOpened() {
        return false;
    }

    public boolean isInVideoClass() {
        return false;
    }

    public boolean isInRedBag() {
        return false;
    }

    public boolean isLianMaiState() {
        return false;
    }

    public int getClassMode() {
        return 0;
    }

    public boolean isStartPlanActivity() {
        return mStartPlanActivity;
    }

    public void setStartPlanActivity(boolean startPlanActivity) {
        this.mStartPlanActivity = startPlanActivity;
    }

    public void setStartSubjectActivity(boolean startSubjectActivity) {
        this.mStartSubjectActivity = startSubjectActivity;
    }

    public void saveSystemSubjectActivity(Activity activity) {
        this.mSystemSubjectActivity = activity;
    }

    public void clearSystemSubjectActivity() {
        this.mSystemSubjectActivity = null;
    }

    public void saveClassCourseWareActivity(Activity activity) {
        this.mClassCourseWareActivity = activity;
    }

    public void clearClassCourseWareActivity() {
        this.mClassCourseWareActivity = null;
    }
}
