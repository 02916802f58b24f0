/*
 * Hosts a ProgressWebView inside a swipe-to-refresh layout and connects it to the app for
 * navigation, downloads, uploads, sharing, favorites and location. onCreateContentView builds the
 * views, and onActivityPrepared then configures WebView settings, clients and the "phone"
 * JavaScript bridge before loading mUrl, or mData when there is no URL. loadUrl blocks
 * non-whitelisted addresses for student users and appends the access_user identity only for the
 * hosts accepted by isOwnHost. Upload results, activity results and location fixes go back to the
 * page through responseJSCallBack and the JSInterface. Subclasses change behaviour through small
 * boolean hooks such as hasBg, zoomAble, refreshable and canBack, and tapped links open in nested
 * fragments that can call back into this one.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.Backable;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.Location;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ExLocationUtils;
import com.valdavio.littleant.utils.FileUtils;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.ProgressWebView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Function:显示大部分网络访问页面<br>
 */
@SuppressLint("ValidFragment")
public class WebViewFragment extends PagerItemFragment implements Backable,
        SwipeRefreshLayout.OnRefreshListener, PopupMenuCompat.OnMenuItemClickListener,
        ProgressWebView.OnPageLoadListener {

    /**
     * Request code for the photo picker; onActivityResult sends a non-empty "photos" extra
     * returned with RESULT_OK to uploadPhotos.
     */
    public static final int SELECT_PHOTOS = 31;
    /**
     * Share type codes that onMenuItemClick passes to shareWeb, which compares them to choose
     * between a friend message, a topic post and a favorite.
     */
    private static int SHARE_FRIEND = 1;// 分享给小蚂蚁好友
    private static int SHARE_TOPIC = 2;// 分享到朋友圈
    private static int COLLECT = 3;// 收藏
    /**
     * Page title used when sharing and collecting. onReceivedTitle replaces it, and
     * shouldOverrideUrlLoading lets the WebView handle a link itself when it is null.
     */
    protected String mTitle = "这是一个链接";
    /**
     * Address given to the constructor and loaded by loadWebUrl; it is also the key that the
     * favorite add and remove requests send.
     */
    protected String mUrl;
    protected ProgressWebView mWeb;
    protected ExSwipeRefreshLayout mPulltorefresh;
    /**
     * Image addresses for the current page, cleared at every page start; onCreateCover returns the
     * first entry, or "" when the list is empty.
     */
    protected List<String> mImages = new ArrayList<String>();
    /**
     * Bridge created in onActivityPrepared; responseJSCallBack and locationForWeb skip delivery
     * while it is null.
     */
    private JSInterface jsInterface;
    private View mErrorView;
    /**
     * Raw page content, decoded with the platform default charset and loaded only when mUrl is
     * null.
     */
    private byte[] mData;
    /**
     * isSuccess and isError are set by the WebViewClient: an error marks the current load as
     * failed, and onPageFinished records the result and clears isError.
     */
    private boolean isSuccess = false;
    private boolean isError = false;
    private TextView tv_reload;
    private LinearLayout ll_error;
    /**
     * While true, dismissing the download popup finishes this fragment; both popup buttons clear
     * it before they dismiss, so choosing an action keeps the fragment open.
     */
    private boolean isFinishWeb = true;
    /**
     * Queue of local files waiting to upload; the head is the file in flight and is removed only
     * after it succeeds, so a retry sends the same file again.
     */
    private ArrayList<String> filePathList = new ArrayList<>();
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView uploadText,uploadTitle,reset;
    /**
     * Handle of the request in flight, kept so the upload dialog's dismiss listener can cancel it.
     */
    private HttpHandler<String> uploadHttpHandler;
    /**
     * Number of files in the current batch, fixed when the batch starts and shown as the
     * denominator of the progress counter.
     */
    private int uploadNum;
    /**
     * Results of finished uploads in completion order; they are joined into one string once the
     * queue is empty.
     */
    private ArrayList<UploadItemData> uploadUrl = new ArrayList<>();
    private Users user = App.getInstance(getActivity()).getLoginUsers();
    private boolean mIsErrorPage;

    /**
     * At most one download popup is kept: showDownLoadPopupWindow dismisses and drops the old one
     * before creating another.
     */
    private PopupWindow downLoadWindow;
    /**
     * ask and askInfo are set by setBackAskWeb; back() shows a confirmation with askInfo, or a
     * default question, when ask is true.
     */
    private boolean ask;
    private String askInfo;

    /**
     * Function:初始化一个空的WebView
     */
    public WebViewFragment() {
    }

    /**
     * Function:初始化一个带地址的WebView<br>
     * 
     * @param url
     *            要显示的地址
     */
    @SuppressLint("ValidFragment")
    public WebViewFragment(String url) {
        // Only stores the address; nothing loads until onActivityPrepared, once the WebView
        // exists.
        mUrl = url;
        Log.d("xgw2", "_"+url);
    }

    /**
     * Function:初始化一个带数据源的WebView<br>
     * 
     * @param data
     *            要显示的数据源
     */
    @SuppressLint("ValidFragment")
    public WebViewFragment(byte[] data) {
        // Stores the raw content; onActivityPrepared loads it only when no URL was given.
        mData = data;
    }

    /**
     * Function:是否有背景，默认没有<br>
     * 
     * @return
     */
    protected boolean hasBg() {
        // Hook read in onCreateContentView; returning true paints the WebView with the main
        // background color.
        return false;
    }

    /**
     * Function:页面是否允许缩放<br>
     * 
     * @return<br>
     */
    protected boolean zoomAble() {
        // Hook read in onActivityPrepared; true turns on pinch zoom while the on-screen zoom
        // buttons stay hidden.
        return false;
    }

    /**
     * Function:是否能够创建笔记<br>
     * 
     * @return<br>
     */
    @Override
    protected boolean hasCreateNotes() {
        // Always false here, so this page offers no note creation through the base fragment.
        return false;
    }

    /**
     * Function:页面是否允许分享<br>
     * 
     * @return<br>
     */
    protected boolean shareAble() {
        // Hook that gates the right-logo setup in onActivityPrepared; returning false leaves the
        // logo exactly as the base fragment set it.
        return true;
    }

    /**
     * Nested link fragments call this on the opening fragment through finishForRefresh so that it
     * reloads after they close.
     */
    public void autoRefresh() {
        reload();
    }

    public boolean isLoading() {
        // Reports loading while mWeb is null, which is the case before onCreateContentView and
        // after onDestroy, so callers wait instead of touching a missing view.
        return mWeb == null || mWeb.isLoading();
    }

    /**
     * Function:页面是否显示进度条<br>
     * 
     * @return<br>
     */
    public boolean hasProgress() {
        return true;
    }

    /**
     * onPageFinished clears isError, so this is true only between a failed load and the next
     * finished page.
     */
    public boolean getIsError() {
        return isError;
    }

    /**
     * Does anything only when there is an action bar. true shows the more icon with the fixed
     * menu_webview menu, with no server check for an existing favorite (setRightMenu does that
     * check); false hides the logo.
     */
    @SuppressLint("WrongConstant")
	public void setShareAble(boolean shareAble) {
        // 如果为true,显示角标,否则不显示角标
        if (hasActionBar()) {
            if (shareAble) {
                if (getRightLogo() != null) {
                    getRightLogo().setVisibility(View.VISIBLE);
                    setRightLogo(R.drawable.icon_more);
                    getRightLogo().setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    PopupMenuCompat menu = PopupMenuCompat
                                            .newInstance(getActivity(),
                                                    getRightLogo());
                                    menu.inflate(R.menu.menu_webview);
                                    menu.setOnMenuItemClickListener(WebViewFragment.this);
                                    menu.show();
                                }
                            });
                }
            } else if (getRightLogo() != null) {
                getRightLogo().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the popup menu but shows it only after the server says whether the current page is
     * already a favorite, because that answer decides which menu resource to inflate.
     */
    protected void setRightMenu() {
        if (mWeb == null) {
            ToastUtils.getInstance(getActivity()).show("暂无法操作");
            return;
        }
        final PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(),
                getRightLogo());
        menu.setOnMenuItemClickListener(WebViewFragment.this);
        // Sends the logged-in user's id as a string together with the WebView's current URL; an
        // error shows the error message as a toast and the menu never appears.
        WebService
                .getInsance(getActivity())
                .isFavorite(
                        new ObjectRequest<Boolean, QXResponse<Boolean>>() {

                            @Override
                            @TargetApi(Build.VERSION_CODES.CUPCAKE)
                            public void onResponse(QXResponse<Boolean> response) {
                                super.onResponse(response);
                                // A true result inflates the variant with the cancel-collect item;
                                // collect() later reads the item title to choose between adding
                                // and removing.
                                if (response.getResult()) {
                                    menu.inflate(R.menu.menu_webview_cancel_collect);
                                } else {
                                    menu.inflate(R.menu.menu_webview);
                                }
                                menu.show();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                EXToastUtils.getInstance(getActivity()).show(
                                        error.getMessage());
                            }

                            @Override
                            public void onRequestStart() {
                                super.onRequestStart();
                            }
                        },
                        ""
                                + App.getInstance(getActivity())
                                        .getLoginUsers().getColUid(), mWeb.getUrl());
    }

    /**
     * Function: 支持设置JavaScript脚本——PS:如果需要将数据传给HTML,这里将很重要<br>
     * 
     * @param savedInstanceState
     */
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled", "DefaultLocale", "WrongConstant" })
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The more icon stays visible only when a user is logged in and hasRightLogo() allows it.
        // The click listener is attached either way, so a visible icon always opens setRightMenu.
        if (shareAble()) {
            // 设置分享按钮
            if (getRightLogo() != null) {
                if (App.getInstance(getActivity()).getLoginUsers() != null) {
                    if (hasRightLogo()) {
                        setRightLogo(R.drawable.icon_more);
                    } else {
                        getRightLogo().setVisibility(View.GONE);
                    }
                } else {
                    getRightLogo().setVisibility(View.GONE);
                }
                getRightLogo().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRightMenu();
                    }
                });
            }
        }
        // Pull-to-refresh follows the refreshable() hook; onRefresh becomes the listener for the
        // gesture.
        mPulltorefresh.setCanRefresh(refreshable());
        if (mPulltorefresh != null) {
            mPulltorefresh.setOnRefreshListener(this);
        }
        // 设置WebView属性，能够执行Javascript脚本
        mWeb.getSettings().setLoadWithOverviewMode(true);
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setDatabaseEnabled(true);
        // The application cache goes into a private app directory from getDir with LOAD_DEFAULT
        // caching, so cached pages survive between sessions.
        String cacheDirPath = getActivity().getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        Log.d("xgw2", "cacheDirPath::" + cacheDirPath);
        mWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWeb.getSettings().setAppCachePath(cacheDirPath);
        mWeb.getSettings().setAppCacheEnabled(true);

        // 设置进度条
        if (hasProgress()) {
            // ProgressWebView draws its own progress bar; the hasProgress() hook decides whether
            // it is visible.
            mWeb.setProgressVisiblity(true);
        } else {
            mWeb.setProgressVisiblity(false);
        }
        // 根据页面需求设置是否全屏显示
        if (fullAble()) {
            mWeb.getSettings().setUseWideViewPort(true);
        }

        // From Lollipop on, compatibility mode lets secure pages load some insecure subresources
        // instead of blocking all mixed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWeb.getSettings()
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWeb.getSettings().setDomStorageEnabled(true);
        // 根据页面需求设置是否需要缩放显示
        if (zoomAble()) {
            mWeb.getSettings().setBuiltInZoomControls(true);
            mWeb.getSettings().setSupportZoom(true);
            mWeb.getSettings().setDisplayZoomControls(false);
        }
        // 允许启用地理位置
        mWeb.getSettings().setGeolocationEnabled(true);
        mWeb.setWebViewClient(new WebViewClient() {
            private boolean isFirst;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Sends every link tap to the overridable method, whose return value decides
                // whether the WebView loads the URL itself.
                return WebViewFragment.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the pull-to-refresh spinner once the page finishes, and only when
                // refreshing is allowed.
                if (refreshable()) {
                    mPulltorefresh.setRefreshing(false);
                }
                WebViewFragment.this.onPageFinished(view, url);

                // A page counts as successful only if no error arrived during its load; isError is
                // then cleared so the next load starts fresh.
                if (!isError) {
                    isSuccess = true;
                }
                isError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // The error flags are set here and read when the same load finishes in
                // onPageFinished.
                isError = true;
                isSuccess = false;
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
                Log.d("xgw2", "onReceivedClientCertRequest");
                // Client certificate requests are always cancelled, so a page that requires one
                // fails instead of waiting.
                request.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("xgw2", "onPageStarted");
                // The image list is cleared before the subclass hook runs, so the cover never
                // comes from the previous page.
                mImages.clear();
                WebViewFragment.this.onPageStarted(view, url, favicon);
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d("xgw2", "onLoadResource");
            }

        });
        // Any response the WebView cannot display as a page goes to downLoadFile with its size,
        // which opens the download popup.
        mWeb.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                downLoadFile(url, contentLength);
            }
        });
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title that contains "http" or "www" looks like an address, so the default
                // title replaces it; a page titled with a bare address therefore shares under the
                // default text.
                if (title.contains("http") || title.contains("www")) {
                    mTitle = "这是一个链接";
                    WebViewFragment.this.setTitle(mTitle);
                } else {
                    mTitle = title;
                    WebViewFragment.this.setTitle(mTitle);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return false;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Permission is granted only to whitelisted origins, and retain is false so the
                // decision is not remembered and is checked again next time.
                callback.invoke(origin, isWhiteUrl(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Alerts become toasts; cancelling the result and returning true unblocks the
                // script and stops the WebView from drawing its own dialog.
                ToastUtils.getInstance(getActivity()).show(message);
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                // The confirm dialog cannot be cancelled, so the script waits until one of the two
                // buttons calls confirm() or cancel().
                AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                AlertDialog dialog = build.create();
                dialog.setCancelable(false);
                dialog.setMessage(message);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                result.confirm();
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                result.cancel();
                            }
                        });
                dialog.show();
                return true;
            }

        });
        // Subclasses get the beforeClear hook before the bridge is created and any content loads.
        beforeClear();
        jsInterface = onCreateJsInterface();
        if (mUrl == null || isWhiteUrl(mUrl.startsWith("www.") ? "http://" + mUrl : mUrl)) {
            addJavascriptInterface(jsInterface, "phone");
        }
        // A URL takes precedence over raw data when both were supplied.
        if (mUrl != null) {
            loadWebUrl();
        } else if (mData != null) {
            loadData(new String(mData));
        }

        Log.e("webtrace", "mUrl:" + mUrl);
    }

    @Override
    protected String onCreateEmptyMessage() {
        return "网页加载失败";
    }

    /**
     * Subclasses can return their own bridge; it is registered under the name "phone" only when
     * the whitelist check above passes.
     */
    protected JSInterface onCreateJsInterface() {
        return new JSInterface(this);
    }

    private void downLoadFile(String url, long contentLength) {

        String end = "";
        try {
            URI uri = new URI(url);
            String path = uri.getPath();
            if (path == null || "".equals(path) || !path.contains("/") || path.lastIndexOf("/") + 1 == path.length()) {
                end = "";
            } else {
                end = path.substring(path.lastIndexOf("/") + 1, path.length());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        showDownLoadPopupWindow(url, contentLength, end);
    }

    /**
     * Dismissal runs the popup's OnDismissListener, which finishes this fragment unless a button
     * cleared isFinishWeb first.
     */
    public void dismissPopupWindow() {
        if (downLoadWindow != null) {
            // 关闭下载选择窗口
            downLoadWindow.dismiss();
        }

    }

    /**
     * Shows the bottom popup with the file name and size. isFinishWeb is set to true only after
     * the old popup is dismissed, so closing the new popup without pressing a button also closes
     * this fragment.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void showDownLoadPopupWindow(String url, long contentLength, final String end) {

        if (downLoadWindow != null) {
            downLoadWindow.dismiss();
            downLoadWindow = null;
        }
        isFinishWeb = true;
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.web_download_pop_layout, null);
        TextView startDownLoad = (TextView) popupView.findViewById(R.id.startDownLoad);
        TextView downLoadTitle = (TextView) popupView.findViewById(R.id.downLoadTitle);
        TextView fileSize = (TextView) popupView.findViewById(R.id.fileSize);
        FrameLayout bianji = (FrameLayout) popupView.findViewById(R.id.bianji);
        bianji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rename screen. Its result rebuilds the popup with the new base name
                // plus the original extension, e.g. "report.pdf" opens with "report" and the entry
                // "q3" gives "q3.pdf"; an empty entry keeps "report.pdf".
                isFinishWeb = false;
                dismissPopupWindow();
                if (end.contains(".")) {
                    // The suffix keeps its dot and is cut at the last one, so "a.tar.gz" gives the
                    // base name "a.tar" and the suffix ".gz".
                    final String endSuffix = end.substring(end.lastIndexOf("."), end.length());
                    String fileName = end.substring(0, end.lastIndexOf("."));
                    startFragment(new EditDownLoadFileNameFragment(fileName) {

                        @Override
                        protected void finishForResult(Bundle bundle) {
                            super.finishForResult(bundle);
                            String fileName = bundle.getString("fileName");
                            if (!"".equals(fileName)) {
                                showDownLoadPopupWindow(url, contentLength, fileName + endSuffix);
                            } else {
                                showDownLoadPopupWindow(url, contentLength, end);
                            }
                        }
                    });
                } else {
                    // With no extension the rename screen opens empty, and the entered name is
                    // used exactly as typed.
                    startFragment(new EditDownLoadFileNameFragment("") {

                        @Override
                        protected void finishForResult(Bundle bundle) {
                            super.finishForResult(bundle);
                            String fileName = bundle.getString("fileName");
                            if (!"".equals(fileName)) {
                                showDownLoadPopupWindow(url, contentLength, fileName);
                            } else {
                                showDownLoadPopupWindow(url, contentLength, end);
                            }
                        }
                    });
                }

            }
        });
        startDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a single transfer task from the popup. The displayed name, trimmed,
                // becomes the file under the app save folder through FileUtils; a blank name uses
                // a random UUID for both the path and the name.
                isFinishWeb = false;
                dismissPopupWindow();
                ArrayList<TransferFile> transferFiles = new ArrayList<>();
                DownloadTransferFile downloadTransferFile = new DownloadTransferFile();
                UUID uuid = UUID.randomUUID();
                String downLoadName = downLoadTitle.getText().toString().trim();
                if (!"".equals(downLoadName)) {

                    downloadTransferFile.setFilePath(FileUtils.getFilePath(App.getSaveFolder().getPath() + "/" + downLoadName));
                    downloadTransferFile.setName(FileUtils.getFileName(App.getSaveFolder()
                            .getPath() + "/" + downLoadName, downLoadName));
                } else {
                    downloadTransferFile.setFilePath(App.getSaveFolder().getPath() + "/" + uuid.toString());
                    downloadTransferFile.setName(uuid.toString());
                }

                downloadTransferFile.setUrl(url);
                LoginUser loginUser = App.getInstance(getActivity()).getLoginUsers();
                // Without a logged-in user the task is dropped after the popup has already closed;
                // isFinishWeb is false by then, so the fragment stays open.
                if (loginUser == null) {
                    ToastUtils.getInstance(getActivity()).show("请先登录");
                    return;
                }
                // The task id comes from a separate random UUID, so it never equals the UUID used
                // for an unnamed file. The creation time uses the local clock in yyyy-MM-dd
                // HH:mm:ss.
                downloadTransferFile.setHostId(loginUser.getColUid());
                downloadTransferFile.setTaskId(UUID.randomUUID() + "");
                downloadTransferFile.setLength(contentLength);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = simpleDateFormat.format(new Date());
                downloadTransferFile.setCreateTime(time);
                transferFiles.add(downloadTransferFile);
                if (transferFiles.size() != 0) {
                    // Opens the task list with the new task. When that list is destroyed this
                    // fragment finishes as well, so the user returns past the download page.
                    startFragment(new TaskListFragment(transferFiles,false) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "任务列表";
                        }

                        @Override
                        public void onDestroy() {
                            super.onDestroy();
                            WebViewFragment.this.finish();
                        }
                    });
                }
            }
        });
        downLoadTitle.setText(end);
        // Formatter turns the byte count into a short readable size using the locale's units.
        String size = Formatter.formatFileSize(getActivity(), contentLength);
        fileSize.setText("大小 : " + size);
        downLoadWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        downLoadWindow.setFocusable(true);
        // A background drawable, here fully transparent, lets the focusable popup close on an
        // outside touch or the back key, which in turn runs the dismiss listener.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        downLoadWindow.setBackgroundDrawable(dw);
        downLoadWindow.setAnimationStyle(R.style.pop_anim_style);
        downLoadWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        // The activity window is dimmed to 60% while the popup is open and set back to full
        // opacity in onDismiss.
        setWindowAlpha(0.6f);
        downLoadWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isFinishWeb) {
                    finish();
                }
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Hook read in onActivityPrepared; true enables the wide viewport so pages can use their
     * viewport meta width.
     */
    protected boolean fullAble() {
        return false;
    }

    @Override
    public void onPageLoaded() {

    }

    /**
     * Loads the constructor address through loadUrl, so the student whitelist and the identity
     * parameter apply to it as well.
     */
    public void loadWebUrl() {
        loadUrl(mUrl);
    }

    /**
     * An address is whitelisted when it is a javascript: URL, passes isOwnHost, or has the same
     * host as App.MOBILE_DOMAIN, compared without case. The raw constant is compared instead when
     * it has no parseable host. An address without a scheme has no host and fails the last two
     * checks.
     */
    private boolean isWhiteUrl(String url) {
        String host = Uri.parse(url).getHost();
        String mobileHost = Uri.parse(App.MOBILE_DOMAIN).getHost();
        return url.startsWith("javascript:")
                || isOwnHost(url)
                || (host != null && host.equalsIgnoreCase(
                        mobileHost != null ? mobileHost : App.MOBILE_DOMAIN));
    }

    /**
     * Compares the lower-cased host with one fixed domain, any subdomain of it, and four literal
     * addresses. The leading dot in the suffix check means a name that only ends in the same
     * letters, without a dot before them, does not match.
     */
    private boolean isOwnHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("school.example")
                || host.endsWith(".school.example")
                || host.equals("203.0.113.1")
                || host.equals("203.0.113.2")
                || host.equals("203.0.113.3")
                || host.equals("203.0.113.4");
    }

    /**
     * Function:重载此方法处理超链接<br>
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true means the link was handled here, by opening a fragment or by blocking it;
        // false lets the WebView load it in place.
        if (mTitle != null) {
            // 区分教师 学生
            if (App.getInstance(getActivity()).getLoginUsers() != null
                    && App.getInstance(getActivity()).getLoginUsers()
                    .getColUtype().equals("STUD")) {
                if (!isWhiteUrl(url)) {
                    ToastUtils.getInstance(getActivity()).show(
                            "非小蚂蚁网址不能打开");
                    return true;
                }
            }

            // During class the link opens as a content fragment without an action bar, and no
            // scheme check is done.
            if (App.getInstance(getActivity()).isInclass()) {
                addContentFragment(new InWebFragment(url) {
                    @Override
                    protected boolean hasActionBar() {
                        return false;
                    }
                });
            } else {
                // Schemes outside the listed set return false so the WebView deals with them
                // itself. A URL with no scheme, or one that fails to parse, falls through and
                // opens in a new fragment.
                try {
                    URI uri = new URI(url);
                    String scheme = uri.getScheme();
                    if (scheme != null && !"http".equals(scheme)
                            && !"rtmp".equals(scheme)
                            && !"www".equals(scheme)
                            && !"https".equals(scheme)
                            && !"weixin://".equals(scheme)
                            && !"mqq://".equals(scheme)) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The nested fragment matches this fragment's type, and both versions take
                // hasRightLogo from the opener, so the more icon appears or stays hidden the same
                // way down the chain.
                if (this instanceof NoActionWebViewFragment) {
                    startFragment(new InNoActionWebFragment(url) {
                        @Override
                        protected boolean hasRightLogo() {
                            return WebViewFragment.this.hasRightLogo();
                        }
                    });
                } else {
                    startFragment(new InWebFragment(url) {
                        @Override
                        protected boolean hasRightLogo() {
                            return WebViewFragment.this.hasRightLogo();
                        }
                    });

                }

            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Registers the object with the WebView; pages can call it only after the next load.
     */
    protected void addJavascriptInterface(Object itf, String name) {
        mWeb.addJavascriptInterface(itf, name);
    }

    /**
     * Loads the string as HTML declared UTF-8; the null encoding argument means the data is not
     * treated as base64.
     */
    public void loadData(String data) {
        mWeb.loadData(data, "text/html; charset=UTF-8", null);
    }

    /**
     * Adds userType=st to share links (any URL containing "fileShareLink") for student users, e.g.
     * "…/fileShareLink?id=7" becomes "…/fileShareLink?id=7&userType=st". The login user is read
     * only when that marker is present.
     */
    private String buildShareStudentLink(String url) {
        if (url.contains("fileShareLink")) {
            LoginUser loginUsers = App.getInstance(getActivity())
                    .getLoginUsers();
            String colUtype = loginUsers.getColUtype();
            if ("STUD".equals(colUtype)) {
                if (url.contains("?")) {
                    url = url + "&userType=st";
                } else {
                    url = url + "?userType=st";
                }
            }
        }
        return url;
    }

    public void loadUrl(String url) {
        if (url != null && url.startsWith("www.")) {
            url = "http://" + url;
        }
        url=buildShareStudentLink(url);
        Log.e("webtrace", "url:" + url);
        // 区分教师 学生
        if (App.getInstance(getActivity()).getLoginUsers() != null
                && App.getInstance(getActivity()).getLoginUsers().getColUtype()
                .equals("STUD") && !isWhiteUrl(url)) {
            Log.d("xgw2", "if");
            ToastUtils.getInstance(getActivity()).show(
                    "非小蚂蚁网址不能打开");
            return;
        }else {
            Log.d("xgw2", "else");
        }
        if (mWeb != null) {
            // The identity token is read once for this load and appended only for own hosts.
            final String ident = App.getInstance(getActivity()).getIdent();
            // javascript: URLs run directly in the current page; execute() and finishForExecute
            // send commands this way, and the whitelist always lets them through.
            if (url.startsWith("javascript:")) {
                mWeb.loadUrl(url);
            } else if (!isOwnHost(url)) {
                Log.d("xgw2", "webView url:" + url);
                mWeb.loadUrl(url);
            } else {
                // Own hosts get access_user=<ident>. An existing access_user= is renamed to
                // test_old= first, so only one parameter carries that name, e.g.
                // "…/p?access_user=a" becomes "…/p?test_old=a&access_user=<ident>" and "…/p"
                // becomes "…/p?access_user=<ident>".
                if (url.indexOf("access_user") == -1) {
                    if (url.indexOf("?") != -1) {
                        url += "&access_user=" + ident;
                    } else {
                        url += "?access_user=" + ident;
                    }
                } else {
                    url = url.replace("access_user=", "test_old=");
                    if (url.indexOf("?") != -1) {
                        url += "&access_user=" + ident;
                    } else {
                        url += "?access_user=" + ident;
                    }
                }
                Log.d("xgw2", "webView url:" + url);
                mWeb.loadUrl(url);

            }
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The WebView is created in code rather than inflated, and inserted as the first child of
        // the refresh layout so the layout can find it for the pull gesture.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ex_webview_layout, container, false);
        mPulltorefresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mWeb = new ProgressWebView(inflater.getContext());
        mWeb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (hasBg()) {
            mWeb.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
        }
        ll_error = (LinearLayout) rootView.findViewById(R.id.ll_error);
        tv_reload = (TextView) rootView.findViewById(R.id.tv_reload);
        // The reload button hides the error layout, shows the WebView again, turns pull-to-refresh
        // back on and reloads the page.
        tv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_error.setVisibility(View.GONE);

                mWeb.setVisibility(View.VISIBLE);

                mPulltorefresh.setCanRefresh(true);

                reload();

            }
        });
        mWeb.setOnPageLoadListener(this);
        mPulltorefresh.addView(mWeb, 0);
        return rootView;
    }

    /**
     * Called from the WebViewClient after the image list is cleared; empty by default.
     */
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    /**
     * Called after the spinner is stopped and before the success flags are updated; empty by
     * default.
     */
    protected void onPageFinished(WebView view, String url) {

    }

    /**
     * Dispatches on the request code: SELECT_PHOTOS with RESULT_OK uploads the photos, 1 queues
     * the returned file paths, and 55 with result code 100 sends the "result" extra to the page.
     * Any other code goes to the parent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_PHOTOS) {
            if (resultCode == Activity.RESULT_OK) {
                List<PhotoModel> photos = (ArrayList<PhotoModel>) data
                        .getSerializableExtra("photos");
                if (photos != null && photos.size() > 0) {
                    uploadPhotos(photos);
                }
            }
        } else if (requestCode == 1) {
            if (data == null) return;
            //得到返回的文件路径！
            ArrayList<String> filePaths = (ArrayList<String>) data
                    .getSerializableExtra("file");
            if (filePaths == null || filePaths.size() == 0) return;
            // New paths are added to whatever is still queued, and uploadNum becomes the full
            // queue size, e.g. picking three files into an empty queue gives 3.
            filePathList.addAll(filePaths);
            uploadNum = filePathList.size();
            uploadAndShowDialog();
        } else if (requestCode == 55) {
            if (data != null && resultCode == 100) {
                String response = data.getStringExtra("result");
                EXToastUtils.getInstance(getActivity()).show("webview:"+response);
                responseJSCallBack(response);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadAndShowDialog() {
        showFileUploadDialog();
    }

    /**
     * The upload dialog cannot be cancelled. Closing it with the cancel button clears the queue
     * and the results and cancels the request in flight. The first upload starts before show(),
     * and "reset" retries the head of the queue, which failed uploads leave in place.
     */
    private void showFileUploadDialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.shenpi_upload_dialog_layout, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb);
        uploadText = (TextView) view.findViewById(R.id.uploadText);
        uploadTitle = (TextView) view.findViewById(R.id.uploadTitle);
        reset = (TextView) view.findViewById(R.id.reset);
        uploadText.setText("1/" + uploadNum);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        final HttpUtils httpUtils = new HttpUtils();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (filePathList != null) filePathList.clear();
                if (uploadUrl != null) uploadUrl.clear();
                if (uploadHttpHandler != null) uploadHttpHandler.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filePathList.size() > 0) {
                    uploadTitle.setText("准备上传");
                    uploadFile(httpUtils, filePathList.get(0));
                }
            }
        });
        uploadFile(httpUtils, filePathList.get(0));
        dialog.show();
        // The dialog is 10/13 of the display width on phones, e.g. 1080 px gives 10800/13 = 830
        // px, and a fixed 800 px on tablets, with height fitted to the content.
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        // When the forward-navigation soft input flag is missing, a copy of the attributes is made
        // and the flag is set on it; the flag is set again before setAttributes applies the
        // result.
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        if (!App.isTablet(getActivity())) {
            l.width = width * 10 / 13;
        } else {
            l.width = 800;
        }
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        // The custom layout replaces the dialog content after the dialog is already showing.
        dialog.setContentView(view);
    }

    /**
     * Uploads one file as the multipart field "file"; success moves to the next queued file, so
     * the files upload one after another.
     */
    private void uploadFile(HttpUtils httpUtils, final String path) {

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("file", new File(path));
        // The handle is kept so the dialog's dismiss listener can cancel this request.
        uploadHttpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null result is ignored: the file stays queued, the dialog stays open and
                // nothing else is sent.
                if (responseInfo.result != null) {
                    UploadItemData uploadItemData = new UploadItemData();
                    uploadItemData.setUrl(responseInfo.result);
                    uploadItemData.setName(new File(path).getName());
                    if (filePathList.size() > 0) {
                        filePathList.remove(0);
                    }
                    uploadUrl.add(uploadItemData);
                    uploadText.setText(uploadUrl.size()+1 + "/" + uploadNum);
                    if (filePathList.size() > 0) {
                        String s = filePathList.get(0);
                        uploadFile(httpUtils, s);
                    } else {
                        dialog.dismiss();
                        String webResponse = "";
                        for (int i = 0; i < uploadUrl.size(); i++) {
                            // Each entry becomes url?fileName=name, joined by commas, and the
                            // final comma is removed, e.g. results u1 and u2 for a.png and b.png
                            // give "u1?fileName=a.png,u2?fileName=b.png".
                            webResponse += uploadUrl.get(i).getUrl() + "?fileName=" + uploadUrl.get(i).getName() + ",";
                        }
                        if (!"".equals(webResponse) && webResponse.endsWith(",")) {
                            webResponse = webResponse.substring(0, webResponse.lastIndexOf(","));
                        }
                        Log.d("xgw2", "upload response:" + webResponse);
                        responseJSCallBack(webResponse);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failure leaves the queue unchanged and shows the reset button, so a retry sends
                // the same file again.
                if (dialog != null && dialog.isShowing()) {
                    if (uploadTitle != null)
                        uploadTitle.setText("上传失败，请检查网络,并重试");
                    if (reset != null) reset.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // The percent is computed in long arithmetic before it becomes a double, e.g.
                // current 500 of total 2000 gives 50000/2000 = 25.
                double progress = (100L * current) / total;
                if (dialog != null && dialog.isShowing()) {
                    if (uploadTitle != null)
                        uploadTitle.setText("正在上传..." + progress + "%");
                    if (progressBar != null) progressBar.setProgress((int) progress);
                }
            }
        });
    }

    /**
     * Shows a loading dialog, compresses every photo off the main thread into a single multipart
     * request, then posts it and hands the server's raw reply to the page.
     */
    private void uploadPhotos(final List<PhotoModel> photos) {
        showLoadingDialog();
        new ExAsyncTask<OrderRequestParams>() {

            @Override
            public OrderRequestParams doInBackground() {
                OrderRequestParams params = new OrderRequestParams();
                // Fields are numbered by position, so two photos produce file0, fileFileName0,
                // file1 and fileFileName1, all with the same fixed file name.
                for (int i = 0; i < photos.size(); i++) {
                    String selectPath = photos.get(i).getOriginalPath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // From Ice Cream Sandwich on, photos are decoded with 1800×1800 limits and
                        // encoded as WEBP at quality 10; older devices use 600×600 limits and the
                        // JPEG path.
                        Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 1800, 1800);
                        InputStream in = ImageUtils.bitmap2InputStream(bitmap,
                                Bitmap.CompressFormat.WEBP, 10);
                        try {
                            // available() on the in-memory stream is used as the part length.
                            params.addBodyParameter("file" + i, in, in.available(),
                                    "123.webp");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        params.addBodyParameter("fileFileName" + i, "123.webp");
                    } else {
                        Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 600, 600);
                        InputStream in = ImageUtils.bitmap2InputStream(bitmap);
                        try {
                            params.addBodyParameter("file" + i, in, in.available(),
                                    "123.jpg");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        params.addBodyParameter("fileFileName" + i, "123.jpg");
                    }
                }
                return params;
            }

            @Override
            public void onPostExecute(OrderRequestParams params) {
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW,
                        params, new RequestCallBack<String>() {

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                            }

                            @Override
                            public void onFailure(HttpException erro,
                                                  String smg) {
                                // Failure closes the loading dialog and shows the upload-failed
                                // text followed by the library's message.
                                dismissLoadingDialog();
                                ToastUtils.getInstance(getActivity()).show(
                                        ResUtils.getString(R.string.failed_to_upload)
                                                + smg);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> res) {
                                dismissLoadingDialog();
                                String paths = res.result;
                                responseJSCallBack(paths);
                            }
                        });
            }
        }.execute();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Read by onActivityPrepared for the pull gesture and by onPageFinished to stop the spinner.
     */
    public boolean refreshable() {
        return true;
    }

    /**
     * To turn refresh off, the private mRefreshing field of the layout's parent class is set to
     * true through reflection, so that the following setRefreshing(false) runs against a
     * refreshing state and stops the spinner. Then the pull is disabled. If no field has that
     * name, nothing changes.
     */
    public void setRefreshAble(boolean refreshAble) {
        if (refreshAble == false) {
            Class c = mPulltorefresh.getClass();
            try {
                // 通过反射修改父类的刷新状态
                Field[] fields = c.getSuperclass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (field.getName().equals("mRefreshing")) {
                        field.setAccessible(true);
                        field.set(mPulltorefresh, true);
                        mPulltorefresh.setRefreshing(false);
                        mPulltorefresh.setCanRefresh(false);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            mPulltorefresh.setCanRefresh(true);
        }
    }

    /**
     * After this, mWeb is null: isLoading() reports true and back() returns false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mWeb.stopLoading();
        mWeb.removeAllViews();
        mWeb.destroy();
        mWeb = null;
    }

    @Override
    public void onRefresh() {

        // Reloads after 100 ms and hides the spinner as soon as the reload starts; onPageFinished
        // would also stop it later.
        postDelayed(new Runnable() {

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void run() {
                mWeb.reload();
                if (mPulltorefresh.isRefreshing()) {
                    mPulltorefresh.setRefreshing(false);
                }
            }
        }, 100);
    }

    /**
     * Web history is used only when isNeedWebGoBack() is true; by default it is false, so back
     * leaves the fragment instead of stepping back through pages.
     */
    public boolean canGoBack() {
        return isNeedWebGoBack() ? mWeb.canGoBack() : false;
    }

    public boolean isNeedWebGoBack() {
        return false;
    }

    /**
     * Relayout and redraw are requested after navigating so the view updates right away.
     */
    public void goBack() {
        mWeb.goBack();
        mWeb.requestLayout();
        mWeb.invalidate();
    }

    /**
     * Reloads the current page, or the inline data; autoRefresh and the error view's reload button
     * both come here.
     */
    public void reload() {
        mWeb.reload();
        mWeb.requestLayout();
        mWeb.invalidate();
    }

    /**
     * 设置返回提示
     *
     * @param info 提示内容
     */
    public void setBackAskWeb(boolean ask, String info) {
        this.ask = ask;
        this.askInfo = info;
    }

    /**
     * Function:重载该方法，处理返回键
     */
    @Override
    public boolean back() {
        // 是否可后退
        if (mWeb == null) {
            // Checks run in this order: no WebView passes back to the caller, a confirmation
            // prompt finishes only on its left button, web history goes back one page, canBack()
            // false consumes the key, and otherwise the parent handles it.
            return false;
        } else if (ask) {
            showPromptDialog(
                    askInfo != null && !"".equals(askInfo) ? askInfo : "确定要返回吗？",
                    true, new ExDialogUtils.OnDiaLogClickListener() {
                        @Override
                        public void onRightButtonClick(AlertDialog dialog) {

                        }

                        @Override
                        public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                        }

                        @Override
                        public void onLeftButtonClick(AlertDialog dialog) {
                            finish();
                        }

                        @Override
                        public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                        }
                    });
            return true;
        } else if (canGoBack()) {
            goBack();
            return true;
        } else if (!canBack()) {
            return true;
        } else {
            return super.back();
        }
    }

    /**
     * Hook used by back(); returning false makes the back key do nothing on this page.
     */
    public boolean canBack() {
        return true;
    }

    protected String buildShareUrl() {
        String url = onCreateUrl();
        if (url == null) {
            url = "";
        } else {
            if (url.indexOf("agent=ValdavioMessenger") == -1) {
                if (url.indexOf("?") != -1) {
                    url += "&agent=ValdavioMessenger";
                } else {
                    url += "?agent=ValdavioMessenger";
                }
            }
        }
        return url;
    }

    /**
     * Share and collect items go to shareWeb and return true. The notes item captures the content
     * container under a new UUID and opens NotesFragment only if "<uuid>.jpg" exists in the save
     * folder. Those other items return false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_share_to_users) {
            shareWeb(SHARE_FRIEND, item);
        } else if (item.getItemId() == R.id.menu_share_to_friendship) {
            shareWeb(SHARE_TOPIC, item);
        } else if (item.getItemId() == R.id.menu_collect) {
            shareWeb(COLLECT, item);
        } else {
            if (item.getItemId() == R.id.menu_create_notes) {
                String uuid = UUID.randomUUID().toString();
                View view = getView();
                if (view != null) {
                    saveBitmap(createViewBitmap(getView().findViewById(R.id.content_container)), uuid);
                }
                if (new File(App.getSaveFolder(), uuid + ".jpg").exists()) {
                    startFragment(new NotesFragment(uuid));
                }
            } else if (item.getItemId() == R.id.menu_subject_modify) {
                modifySubject();
            }
            return false;
        }
        return true;
    }

    /**
     * 编辑话题
     */
    public void modifySubject() {

    }

    /**
     * Removes the favorite for mUrl under the logged-in user's id, with a loading dialog during
     * the request; a false result closes the dialog silently.
     */
    private void deleteCollect() {
        WebService.getInsance(getActivity()).removeFavorite(
                new ObjectRequest<Boolean, QXResponse<Boolean>>() {

                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        ToastUtils.getInstance(getActivity()).show(
                                error.getMessage());
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        if (response.getResult()) {
                            ToastUtils.getInstance(getActivity()).show("取消收藏成功");
                        }
                    }
                },
                "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), mUrl);
    }

    /**
     * Empty here; the nested link fragments override it to close themselves and refresh their
     * opener.
     */
    public void finishForRefresh() {

    }

    /**
     * The base version ignores cmd and steps the WebView back one page; the nested fragments
     * override it to run cmd on their opener.
     */
    public void finishForExecute(String cmd) {
        if (mWeb != null) {
            mWeb.goBack();
        }
    }

    /**
     * Returns whatever the WebView reports as its current URL; buildShareUrl turns a null value
     * into "".
     */
    public String onCreateUrl() {
        return mWeb.getUrl();
    }

    /**
     * Runs a script in the page; the javascript: prefix passes the whitelist and skips the
     * identity parameter.
     */
    public void execute(String cmd) {
        loadUrl("javascript:" + cmd);
    }

    public String onCreateCover() {
        String cover = "";
        if (mImages.size() > 0) {
            cover = mImages.get(0);
        }
        return cover;
    }

    /**
     * 截取网页图片上传后，分享给好友、分享到朋友圈或收藏
     */
    private void shareWeb(final int shareType, final MenuItem item) {
        if (mWeb == null) return;
        if (shareType == COLLECT) {  //如果是收藏功能
            if (!isWhiteUrl(mWeb.getUrl())) {
                ToastUtils.getInstance(getActivity()).show("非小蚂蚁网址,不允许收藏!");
                return;
            }
        }

        Bitmap bitmap = createViewBitmap(mWeb);
        if (bitmap == null) {
            return;
        }
        new ExAsyncTask<RequestParams>() {
            @Override
            public void onPreExecute() {
                showLoadingDialog();
            }

            @Override
            public RequestParams doInBackground() {
                RequestParams params = new RequestParams();
                try {
                    InputStream in = ImageUtils.bitmap2InputStream(bitmap,
                            Bitmap.CompressFormat.JPEG, 300, 300);
                    params.addBodyParameter("file", in, in.available(),
                            "123.jpg");
                    params.addBodyParameter("fileFileName", "123.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public void onPostExecute(RequestParams params) {
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW,
                        params, new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException error,
                                                  String message) {
                                dismissLoadingDialog();
                                ToastUtils.getInstance(getActivity()).show(message);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> res) {
                                dismissLoadingDialog();
                                if (res.result == null || "".equals(res.result)) {
                                    return;
                                }
                                // Friend share: after contacts are chosen, the message carries the
                                // uploaded cover, the title and a freshly built share URL.
                                if (shareType == SHARE_FRIEND) {
                                    String url = buildShareUrl();
                                    if ("".equals(url)) {
                                        ToastUtils.getInstance(getActivity()).show("地址错误,无法分享");
                                    } else {
                                        startFragment(new SelectContactsFragment(0) {

                                            @Override
                                            protected void finishForResult(
                                                    Bundle bundle) {
                                                super.finishForResult(bundle);
                                                List<ShareUser> users = (List<ShareUser>) bundle
                                                        .getSerializable("shareUsers");
                                                startFragment(new NewMessageSendFragment(
                                                        res.result,
                                                        WebViewFragment.this.mTitle,
                                                        WebViewFragment.this.buildShareUrl(), users));
                                            }

                                        });
                                    }
                                } else if (shareType == SHARE_TOPIC) {
                                    // Topic share goes straight to the post screen once the URL is
                                    // known to be non-empty.
                                    String url = buildShareUrl();
                                    if ("".equals(url)) {

                                        ToastUtils.getInstance(getActivity()).show("地址错误,无法分享");
                                    } else {
                                        startFragment(new TopicSendFragment(
                                                res.result, mTitle,
                                                buildShareUrl()));
                                    }
                                } else if (shareType == COLLECT) {
                                    collect(res.result, item);
                                }
                            }
                        });
            }
        }.execute();
    }

    /**
     * Empty hook called in onActivityPrepared just before the bridge is created.
     */
    public void beforeClear() {

    }

    /**
     * The action depends on the menu item's title: the exact collect text adds a favorite for mUrl
     * with the cover and title, the exact cancel text removes it, and any other title does
     * nothing. The menu resources must keep these strings.
     */
    private void collect(String cover, final MenuItem item) {
        String title = mTitle;
        // A blank or missing title falls back to the default link text so the favorite always has
        // a name.
        if (title == null || title.trim().equals("")) {
            title = "这是一个链接";
        }
        if ("收藏".equals(item.getTitle().toString())) {
            WebService
                    .getInsance(getActivity())
                    .addFavorite(
                            new ObjectRequest<Boolean, QXResponse<Boolean>>() {

                                @Override
                                public void onRequestStart() {
                                    super.onRequestStart();
                                    showLoadingDialog();
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                    ToastUtils.getInstance(getActivity()).show(
                                            error.getMessage());
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onResponse(QXResponse<Boolean> response) {
                                    super.onResponse(response);
                                    dismissLoadingDialog();
                                    if (response.getResult()) {
                                        ToastUtils.getInstance(getActivity()).show("收藏成功");
                                    } else {
                                        ToastUtils.getInstance(getActivity()).show("收藏失败");
                                    }
                                }
                            },
                            ""
                                    + App.getInstance(getActivity())
                                    .getLoginUsers().getColUid(), mUrl, cover, title);
        } else if ("取消收藏".equals(item.getTitle().toString())) {
            deleteCollect();
        }
    }

    /**
     * Hook used by onActivityPrepared and inherited by the nested link fragments, so a whole chain
     * of pages shows the more icon or hides it together.
     */
    protected boolean hasRightLogo() {
        return true;
    }

    /**
     * Pairs an uploaded file's server address with its local file name for the joined reply
     * string.
     */
    private class UploadItemData {
        private String url;
        private String name;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Non-static, so it can reach the fragment that opened it. The activity is read before
     * finish() and work is posted to it, which lets the opener refresh or run a script after this
     * page closes. Back always just finishes it.
     */
    private class InWebFragment extends WebViewFragment {
        public InWebFragment(String url) {
            super(url);
        }

        @Override
        public void finishForRefresh() {
            final BaseActivity base = getBaseActivity();
            finish();
            base.post(new Runnable() {

                @Override
                public void run() {
                    WebViewFragment.this.autoRefresh();
                }
            });

        }

        @Override
        public boolean back() {
            finish();
            return true;
        }

        @Override
        public void finishForExecute(final String cmd) {
            final BaseActivity base = getBaseActivity();
            finish();
            base.post(new Runnable() {

                @Override
                public void run() {
                    WebViewFragment.this.loadUrl("javascript:" + cmd);
                }
            });
        }
    }

    /**
     * Same callbacks as InWebFragment, but built on NoActionWebViewFragment and keeping that
     * class's back handling.
     */
    private class InNoActionWebFragment extends NoActionWebViewFragment {
        public InNoActionWebFragment(String url) {
            super(url);
        }

        @Override
        public void finishForRefresh() {
            final BaseActivity base = getBaseActivity();
            finish();
            base.post(new Runnable() {

                @Override
                public void run() {
                    WebViewFragment.this.autoRefresh();
                }
            });

        }


        @Override
        public void finishForExecute(final String cmd) {
            final BaseActivity base = getBaseActivity();
            finish();
            base.post(new Runnable() {

                @Override
                public void run() {
                    WebViewFragment.this.loadUrl("javascript:" + cmd);
                }
            });
        }
    }

    /**
     * Hands a result string to the bridge's callback; it is dropped while no bridge exists.
     */
    public void responseJSCallBack(String response) {

        if (jsInterface != null) {
            jsInterface.responseCallBack(response);
        }

    }

    /**
     * Starts a fresh location request; a fix is serialized to JSON and sent to the page, and a
     * failure only shows a toast, so the page receives nothing.
     */
    public void locationForWeb() {
        ExLocationUtils.getInstance(getActivity()).reset(false);
        ExLocationUtils.getInstance(getActivity()).startLocation(new ExLocationUtils.OnLocationSuccessListener() {
            @Override
            public void onLocationSuccess(Location location) {
                String s = JSON.toJSONString(location);
                if (jsInterface != null) {
                    jsInterface.responseCallBack(s);
                }
            }

            @Override
            public void onFail() {
                ToastUtils.getInstance(getActivity()).show("定位失败,请检查权限及位置服务");
            }
        });
    }

    /**
     * 检查定位服务是否开启
     *
     * @param context
     * @return
     */
    public static boolean isLocServiceEnable(Context context) {
        // Reports true when either the GPS or the network provider is enabled; a missing
        // LocationManager gives false.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return gps || network;
        }
        return false;
    }
}
