/*
 * Provides an abstract base for the app's support-library fragments. onCreateView builds a
 * vertical LinearLayout holding an optional action bar and a ShadowFrameLayout into which the
 * subclass view, a loading overlay and an empty view are stacked, optionally wrapped in an
 * animated popup container. Subclasses answer hooks such as hasActionBar, onCreateContentView,
 * onActivityPrepared and isPopupMode to decide what gets built. startFragment, coverFragment and
 * addContentFragment stamp each new fragment with a start type and a random UUID used as its
 * back-stack name, and finishControl later pops that name inclusively. The root view and the
 * mFirst flag survive view recreation, so the setup in onActivityCreated runs only after a fresh
 * layout. The class also captures the content container as a note image, wraps several dialogs,
 * delegates broadcasts and permissions, and in onStop ends the activity when a STUD user in class
 * leaves the app.
 */
package com.valdavio.littleant.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.valdavio.littleant.App;
import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.NoActionWebViewFragment;
import com.valdavio.littleant.NotesFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.Expression;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.qrcodesacn.CaptureActivity;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.EmptyView;
import com.valdavio.littleant.widget.ShadowFrameLayout;
import com.valdavio.littleant.ws.client.BroadCastConnection;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.keyboard.bean.EmoticonBean;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Subclasses must supply hasActionBar, onActivityPrepared and onCreateContentView. back() fulfils
 * Backable by finishing popup-mode or content-type fragments and declining all others.
 */
@SuppressLint("ValidFragment")
public abstract class BaseFragment extends AbstractFragment implements Backable {
    /**
     * Start type set by addContentFragment and addRootFragment. finishControl pops such a fragment
     * from its parent's child fragment manager.
     */
    public static final String TYPE_CONTENT = "CONTENT";

    /**
     * Start type set by startFragment and coverFragment. finishControl pops any non-content type
     * from the activity's support fragment manager.
     */
    public static final String TYPE_WINDOW = "WINDOW";

    /**
     * True when onCreateView built a new layout and false when it returned the cached one.
     * onActivityCreated does its setup only while this is true.
     */
    protected boolean mFirst = true;

    /**
     * Created in onCreate on the main thread. post and postDelayed queue work on it, and
     * onDestroyView drops anything still pending when the view goes away.
     */
    private Handler mHandler;

    /**
     * Holds the bar inflated in onCreateView, the bar returned by onCreateActionBar, or a bar
     * borrowed from the BaseFragment in the activity's android.R.id.content.
     */
    private ViewGroup actionBar;

    /**
     * Created lazily by showNoteDialog and reused on later calls; only its content view is rebuilt
     * each time.
     */
    private AlertDialog dialog;
    /**
     * Holds the helper from the most recent showPromptDialog or showEditPromptDialog call, each of
     * which replaces it. showMessageDialog and showMsgDialog use a local helper instead.
     */
    private ExDialogUtils exDialogUtils;

    /**
     * Set in onDestroy and never cleared, so isDestroyed stays true for the rest of this
     * instance's life.
     */
    private boolean mIsDestroyed = false;

    /**
     * Stays null until a navigation helper sets it. finishControl does nothing while it is null,
     * for example for fragments placed through addFragment or replaceFragment.
     */
    private String type;

    /**
     * Used as the back-stack entry name for this fragment's transaction, so finishControl can pop
     * exactly up to and including this fragment.
     */
    private String uuid;

    public ViewGroup getActionBar() {
        return actionBar;
    }

    public void setActionBar(ViewGroup actionBar) {
        this.actionBar = actionBar;
    }

    public String getUUID() {
        return uuid;
    }

    /**
     * Gets id R.id.content_container, the container that addContentFragment and
     * findContentFragment target. The note features also take their screenshot from it.
     */
    protected ShadowFrameLayout mContentContainer;

    /**
     * Inflated for every fresh layout, whatever hasLoading returns, so showEmptyView and
     * dismissEmptyView need only onCreateView to have run.
     */
    private EmptyView mEmptyView;

    /**
     * Exists only when hasLoading returns true; showLoading and dismissLoading check that hook
     * before touching it.
     */
    private View mLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        // The receiver stays registered for the fragment's whole life and is unregistered in
        // onDestroy. It updates the camera flag on App, which onStop reads before deciding to
        // leave the class.
        cameraReceiver = new CameraReceiver();
        getActivity().registerReceiver(cameraReceiver, new IntentFilter("isCamera"));
        Log.d("ClassName", "className:" + this.getClass().getSimpleName());
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getStartType() {
        return type;
    }

    public void setStartType(String type) {
        this.type = type;
    }

    protected boolean hasCreateNotes() {
        return true;
    }

    /**
     * Looks up the package, queries activities answering ACTION_MAIN within it, and starts the
     * first result through an explicit component. An uninstalled package raises
     * NameNotFoundException, which is only printed. A package with no matching activity, or a
     * detached fragment, does nothing.
     */
    @TargetApi(Build.VERSION_CODES.DONUT)
    protected void runApp(String app) {
        if (getActivity() != null) {
            try {
                PackageInfo pi = getActivity().getPackageManager().getPackageInfo(app, 0);
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);

                resolveIntent.setPackage(pi.packageName);
                List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);

                // The query result is used as returned, so when several activities match, the
                // first one listed wins.
                ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
                if (ri != null) {
                    String packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;
                    Intent intent = new Intent(Intent.ACTION_MAIN);

                    ComponentName cn = new ComponentName(packageName, className);
                    intent.setComponent(cn);
                    startActivity(intent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    protected boolean isTransparent() {
        return false;
    }

    protected boolean isDestroyed() {
        return mIsDestroyed;
    }

    protected boolean isPopupMode() {
        return false;
    }

    /**
     * Final so subclasses hook in through onActivityPrepared. All the work is skipped when mFirst
     * is false, meaning onCreateView returned the cached layout, as it does when a replaced
     * fragment is popped back.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFirst) {
            setTitle("请稍候...");
            // With a bar and a back logo, a tap on the logo area goes to the activity's back
            // handling. When hasBackLogo is false the logo is hidden. When there is no bar but
            // hasBackLogo is true, neither branch runs.
            if (hasActionBar() && hasBackLogo()) {
                setLogo(R.drawable.icon_back_);
                getLogoContainer().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            } else if (!hasBackLogo()) {
                hideLogo();
            }
            // The default null keeps whatever message the EmptyView layout already carries.
            if (onCreateEmptyMessage() != null) {
                mEmptyView.setEmptyMessage(onCreateEmptyMessage());
            }
            // The default returns a non-zero drawable, so a subclass returns 0 to keep the
            // EmptyView's own icon.
            if (onCreateEmptyIcon() != 0) {
                mEmptyView.setEmptyIcon(onCreateEmptyIcon());
            }
            if (getActivity() != null) {
                // getTitle returns null by default, which leaves the title text empty.
                setTitle(getTitle(getActivity()));
                if (hasActionBar() && hasCreateNotes()) {
                    // Only users whose type is TEAC or STUD get the add button wired to the popup
                    // menu; other types get no click handler on the right logo.
                    String uType = App.getInstance(getActivity()).getLoginUsers().getColUtype();
                    if (uType.equals("TEAC") || uType.equals("STUD")) {
                        setRightLogo(R.drawable.icon_add_white);

                        getRightLogo().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup offers two actions: the note dialog, or the scanner
                                // activity started for a result.
                                PopupMenuCompat popupMenu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
                                popupMenu.inflate(R.menu.menu_public);
                                popupMenu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {

                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        if (item.getItemId() == R.id.menu_create_notes) {
                                            showNoteDialog();
                                        } else if (item.getItemId() == R.id.menu_sacn) {
                                            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                            // Request code 0 is not checked later.
                                            // onActivityResult reacts only to resultCode 100.
                                            startActivityForResult(intent, 0);
                                        }

                                        return true;
                                    }
                                });
                                popupMenu.show();
                            }
                        });
                    }
                }
                // Runs after the bar setup above, so subclasses can still replace the title, logos
                // and right-side controls set here.
                onActivityPrepared(savedInstanceState);
                // In popup mode the content slides in with pop_show. At the start of that
                // animation the backdrop turns black and fades through popup_mode_alpha, and
                // fillAfter keeps the final alpha.
                if (isPopupMode()) {
                    final Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show);
                    popContent.startAnimation(popContentAnimation);
                    popContentAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            pop_alpha.setBackgroundColor(Color.BLACK);
                            final Animation alphaAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_mode_alpha);
                            alphaAnimation.setFillAfter(true);
                            pop_alpha.startAnimation(alphaAnimation);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Both options save a screenshot of mContentContainer as a JPEG named by a fresh UUID under
     * App.getSaveFolder, then open NotesFragment with that UUID. The blank-page option opens with
     * true even if no file was written. The current-page option opens with false only when the
     * file exists.
     */
    public void showNoteDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_publish_topic, null);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
        }
        TextView tv_xinjian = (TextView) view.findViewById(R.id.publish_shuoshuo);
        tv_xinjian.setText(ResUtils.getString(R.string.blank_pages_of_notes));
        tv_xinjian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String uuid = UUID.randomUUID().toString();
                // saveBitmap ignores a null bitmap, and createViewBitmap returns null for a
                // container that has not been laid out.
                saveBitmap(createViewBitmap(mContentContainer), uuid);
                startFragment(new NotesFragment(uuid, true));
            }
        });
        TextView tv_shouxie = (TextView) view.findViewById(R.id.publish_huati);
        tv_shouxie.setText(ResUtils.getString(R.string.the_current_page_of_notes));
        tv_shouxie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String uuid = UUID.randomUUID().toString();
                saveBitmap(createViewBitmap(mContentContainer), uuid);
                if (new File(App.getSaveFolder(), uuid + ".jpg").exists()) {
                    startFragment(new NotesFragment(uuid, false));
                }
            }
        });

        // show() comes first, and the window settings and setContentView are applied to the
        // already-built AlertDialog.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams lp = window.getAttributes();
        // If the forward-navigation soft-input bit is missing, a copy of the attributes gets it.
        // The copy is then sized and handed back through setAttributes.
        if ((lp.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams attr = new WindowManager.LayoutParams();
            attr.copyFrom(lp);
            attr.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            lp = attr;
        }
        // On phones the width is 10/13 of this fragment's view width, multiplied before dividing
        // to avoid truncation: a 1040 px view gives 1040*10/13 = 800 px. Tablets get a fixed 800
        // px.
        if (!App.isTablet(InnerAPI.context)) {
            lp.width = getView().getWidth() * 10 / 13;
        } else {
            lp.width = 800;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(lp);
        dialog.setContentView(view);
    }

    /**
     * Adds the R.menu.menu_notes_shouxie items only when the menu was opened for the right logo.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == getRightLogo()) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.menu_notes_shouxie, menu);
        }
    }

    /**
     * Mirrors the two note-dialog options: menu_baiye opens a blank-page note and menu_dangqianye
     * opens a current-page note only if the image was saved. Any other item returns false, so
     * normal menu processing continues.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        Log.d("xgw2", "--base");
        if (item.getItemId() == R.id.menu_baiye) {
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mContentContainer), uuid);
            startFragment(new NotesFragment(uuid, true));
            result = true;
        } else if (item.getItemId() == R.id.menu_dangqianye) {
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mContentContainer), uuid);
            if (new File(App.getSaveFolder(), uuid + ".jpg").exists()) {
                startFragment(new NotesFragment(uuid, false));
            }
            result = true;
        }
        return result;
    }

    /**
     * Writes ImageUtils.bitmap2Bytes output to <uuid>.jpg under App.getSaveFolder, and does
     * nothing for a null bitmap. FileNotFoundException is a subclass of IOException, so it must be
     * caught first. In that case it is only printed, and no file was created.
     */
    protected void saveBitmap(Bitmap bitmap, String uuid) {
        if (bitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(App.getSaveFolder(), uuid + ".jpg"));
                out.write(ImageUtils.bitmap2Bytes(bitmap));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write can leave a partial file, so it is deleted; the current-page note
                // path then sees no file and does not open.
                new File(App.getSaveFolder(), uuid + ".jpg").delete();
            } finally {
                // Closing in finally runs on every path once the stream has been opened, including
                // after a failed write.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adds the fragment over android.R.id.content without removing what is there, so the fragment
     * below keeps its view. The host must be a BaseActivity or the cast throws.
     * commitAllowingStateLoss lets the commit go through after state is saved, at the risk of
     * losing it on restore.
     */
    public void coverFragment(BaseFragment fragment) {
        if (fragment != null && getActivity() != null) {
            if (getActivity().isFinishing() || ((BaseActivity) getActivity()).isDead()) {
                return;
            }
            fragment.setStartType(TYPE_WINDOW);
            fragment.setUUID(UUID.randomUUID().toString());
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getUUID()).add(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Chooses how a window-type fragment is shown. While App reports isInRedBag it always covers.
     * In video class or for popup fragments it adds on top. Otherwise it replaces, which destroys
     * the current fragment's view while keeping it on the back stack; popping back then reuses its
     * cached layout.
     */
    public void startFragment(BaseFragment fragment) {
        if (fragment != null && getActivity() != null) {
            if (getActivity().isFinishing() || ((BaseActivity) getActivity()).isDead()) {
                return;
            }
            if (App.getInstance(getActivity()).isInRedBag()) {
                coverFragment(fragment);
                // coverFragment stamps its own type and UUID, so returning here avoids doing that
                // twice.
                return;
            }
            fragment.setStartType(TYPE_WINDOW);
            fragment.setUUID(UUID.randomUUID().toString());
            if (App.getInstance(getActivity()).isInVideoClass()) {
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getUUID()).add(android.R.id.content, fragment).commitAllowingStateLoss();
            } else if (fragment.isPopupMode()) {
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getUUID()).add(android.R.id.content, fragment).commitAllowingStateLoss();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getUUID()).replace(android.R.id.content, fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Defaults to placing the fragment in this fragment's own content container.
     */
    public void addContentFragment(BaseFragment fragment) {
        addContentFragment(fragment, false);
    }

    /**
     * Replaces whatever sits in R.id.content_container and names the back-stack entry with the new
     * UUID. With toParent and a parent fragment, the parent's child manager is used. Otherwise
     * this fragment's manager is used, which makes this fragment the new one's parent, so its
     * finishControl pops from the same manager.
     */
    public void addContentFragment(BaseFragment fragment, boolean toParent) {
        if (fragment != null && getActivity() != null) {
            if (getActivity().isFinishing() || ((BaseActivity) getActivity()).isDead()) {
                return;
            }
            fragment.setStartType(TYPE_CONTENT);
            fragment.setUUID(UUID.randomUUID().toString());
            BaseFragment fg = findContentFragment();
            FragmentManager fragmentManager;
            if (toParent) {
                if (getParentFragment() != null) {
                    fragmentManager = getParentFragment().getChildFragmentManager();
                } else {
                    fragmentManager = getChildFragmentManager();
                }
            } else {
                fragmentManager = getChildFragmentManager();
            }
            if (fg != null) {
                fragmentManager.beginTransaction().addToBackStack(fragment.getUUID()).replace(R.id.content_container, fragment).commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().addToBackStack(fragment.getUUID()).replace(R.id.content_container, fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Like addContentFragment but targets R.id.base_content, which must be present in the views
     * hosted by the chosen manager. toParent requires this fragment to be nested, because
     * getParentFragment is dereferenced without a check.
     */
    public void addRootFragment(BaseFragment fragment, boolean toParent) {
        if (fragment != null && getActivity() != null) {
            if (getActivity().isFinishing() || ((BaseActivity) getActivity()).isDead()) {
                return;
            }
            fragment.setStartType(TYPE_CONTENT);
            fragment.setUUID(UUID.randomUUID().toString());
            BaseFragment fg = findContentFragment();
            FragmentManager fragmentManager;
            if (toParent) {
                fragmentManager = getParentFragment().getChildFragmentManager();
            } else {
                fragmentManager = getChildFragmentManager();
            }
            if (fg != null) {
                fragmentManager.beginTransaction().addToBackStack(fragment.getUUID()).replace(R.id.base_content, fragment).commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().addToBackStack(fragment.getUUID()).replace(R.id.base_content, fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback and message posted through post or
        // postDelayed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Marks the instance destroyed, stops the AudioPlayer returned by getInstance, and unregisters
     * the receiver registered in onCreate, so each onCreate is matched by exactly one unregister.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        AudioPlayer.getInstance().stopPlay();
        getActivity().unregisterReceiver(cameraReceiver);
    }

    /**
     * Consulted only when hasActionBar is false; a non-null result is added at the top of the
     * layout and becomes getActionBar's value.
     */
    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Returning true forces a new layout on every onCreateView, which also makes onActivityCreated
     * repeat its setup.
     */
    protected boolean recreateView() {
        return false;
    }

    /**
     * The root layout is kept across view destruction and returned again by onCreateView unless
     * recreateView asks for a new one.
     */
    protected LinearLayout content;

    /**
     * Built only in popup mode; popContent holds the whole content layout.
     */
    private ViewGroup popContainer, popContent;

    /**
     * popTranspent is the tap area that closes the popup; pop_alpha is the backdrop whose alpha is
     * animated on open and close.
     */
    private View popTranspent, pop_alpha;

    private ImageView mLogoView;

    private TextView mTitleView, mLeftText;

    private View mLogoContainer;

    private ImageView mTitleLogo, mRightLogo, mRightLeftLogo;

    private TextView mRightText;

    private AlertDialog loadingDialog;

    /**
     * With the default true, touches that reach the root stop there instead of reaching views
     * underneath, such as a fragment kept below by coverFragment.
     */
    protected boolean isConsumeTouchEvent() {
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached layout is reused as is and only mFirst changes, so per-view state such as
        // listeners and visibility carries over.
        if (content == null || recreateView()) {
            mFirst = true;
            content = new LinearLayout(inflater.getContext()) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return isConsumeTouchEvent() ? true : super.onTouchEvent(event);
                }
            };
            if (isScreenKeep()) {
                content.setKeepScreenOn(true);
            }
            if (isTransparent()) {
                content.setBackgroundColor(inflater.getContext().getResources().getColor(android.R.color.transparent));
            }
            content.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            content.setLayoutParams(params);
            // Three cases follow: a bar inflated here with all its child views, a custom bar from
            // onCreateActionBar, or a borrowed bar. Only the first sets mTitleView and the other
            // bar fields, so in the other cases setTitle and the logo setters do nothing.
            if (hasActionBar()) {
                actionBar = (ViewGroup) inflater.inflate(R.layout.actionbar_layout, content, false);
                mLogoView = (ImageView) actionBar.findViewById(R.id.logo);
                mTitleView = (TextView) actionBar.findViewById(R.id.title);
                mTitleLogo = (ImageView) actionBar.findViewById(R.id.title_logo);
                mRightLogo = (ImageView) actionBar.findViewById(R.id.right_logo);
                mRightLeftLogo = (ImageView) actionBar.findViewById(R.id.right_left_logo);
                mLogoContainer = actionBar.findViewById(R.id.logo_container);
                mRightText = (TextView) actionBar.findViewById(R.id.right_text);
                mLeftText = (TextView) actionBar.findViewById(R.id.left_text);
                // Default icons; onActivityCreated may later hide the left logo and wires the
                // right logo only for some user types.
                mLogoView.setImageResource(R.drawable.icon_back_);
                mRightLogo.setImageResource(R.drawable.icon_add_white);
                content.addView(actionBar);
                setActionBar(actionBar);
                mTitleView.getPaint().setFakeBoldText(true);
            } else {
                ViewGroup actionBar = onCreateActionBar(inflater, content);
                if (actionBar != null) {
                    content.addView(actionBar);
                    setActionBar(actionBar);
                } else {
                    // The bar is borrowed only when the host is a LittleAntActivity whose
                    // android.R.id.content fragment is a BaseFragment with a bar. The borrowed bar
                    // is not added to this layout; getActionBar just returns it.
                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity != null && fragmentActivity instanceof LittleAntActivity) {
                        Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
                        if (fragment instanceof BaseFragment) {
                            ViewGroup parentActionBar = ((BaseFragment) fragment).getActionBar();
                            if (parentActionBar != null) {
                                setActionBar(parentActionBar);
                            }
                        }
                    }
                }
            }
            mContentContainer = new ShadowFrameLayout(inflater.getContext());
            mContentContainer.setId(R.id.content_container);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContentContainer.setLayoutParams(lp);
            if (isTransparent()) {
                mContentContainer.setBackgroundColor(inflater.getContext().getResources().getColor(android.R.color.transparent));
            } else {
                mContentContainer.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
            }
            content.addView(mContentContainer);
            // Later children draw over earlier ones, so the loading overlay sits above the
            // subclass view and the empty view sits on top of both.
            View contentView = onCreateContentView(inflater, mContentContainer);
            if (contentView != null) {
                mContentContainer.addView(contentView);
            }
            // On ICE_CREAM_SANDWICH and later the smooth loading layout consumes every touch,
            // blocking the content while it is visible. The older layout gets no touch listener
            // here.
            if (hasLoading()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mLoading = inflater.inflate(R.layout.loading_layout_smooth, mContentContainer, false);
                    mLoading.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                } else {
                    mLoading = inflater.inflate(R.layout.loading_layout, mContentContainer, false);
                }
                mContentContainer.addView(mLoading);
            }
            mEmptyView = (EmptyView) inflater.inflate(R.layout.empty_layout, mContentContainer, false);
            mContentContainer.addView(mEmptyView);
            // The popup wrapper is inflated with the container's layout parameters but not
            // attached; returning it lets the fragment manager attach it.
            if (isPopupMode()) {
                popContainer = (ViewGroup) inflater.inflate(R.layout.popmode_container_layout, container, false);
                popTranspent = popContainer.findViewById(R.id.pop_transpent);
                pop_alpha = popContainer.findViewById(R.id.pop_alpha);
                popTranspent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // isFinish admits only the first release, so repeated taps during the
                            // dismiss animation cannot call finish again.
                            if (!isFinish) {
                                isFinish = true;
                                finish();
                            }
                        }
                        return true;
                    }
                });
                popContent = (ViewGroup) popContainer.findViewById(R.id.pop_content);
                popContent.addView(content);
            }
        } else {
            mFirst = false;
        }
        return isPopupMode() ? popContainer : content;
    }

    /**
     * Any configuration change hides the popup container without finishing the fragment. The empty
     * view is then switched to landscape or portrait styling when the activity is still alive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPopupMode()) {
            popContainer.setVisibility(View.GONE);
        }
        if (mEmptyView != null) {
            if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
                if (isScreenChange()) {
                    mEmptyView.setIsTransverse(true);
                } else {
                    mEmptyView.setIsTransverse(false);
                }
            }
        }
    }

    /**
     * Returning false skips building mLoading, and showLoading and dismissLoading then do nothing.
     */
    protected boolean hasLoading() {
        return true;
    }

    /**
     * Returning false makes onActivityCreated hide the left logo and text.
     */
    protected boolean hasBackLogo() {
        return true;
    }

    /**
     * Decides whether onCreateView inflates the standard bar layout.
     */
    protected abstract boolean hasActionBar();

    /**
     * Called once per fresh layout from onActivityCreated, after the title and bar controls are
     * set up.
     */
    protected abstract void onActivityPrepared(Bundle savedInstanceState);

    /**
     * The returned view is placed first in the content container; null leaves only the loading and
     * empty views.
     */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    public String getTitle(Context context) {
        return null;
    }

    /**
     * The visibility check avoids redundant layout requests when the overlay is already shown.
     */
    public void showLoading() {
        if (hasLoading()) {
            if (mLoading.getVisibility() != View.VISIBLE) {
                mLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a cancelable message dialog whose confirm action does nothing.
     */
    public void showMessageDialog(String msg) {
        if (getActivity() != null) {
            showMessageDialog(msg, null);
        }
    }

    public void showMessageDialog(String msg, View.OnClickListener okListener) {
        showMessageDialog(msg, okListener, true);
    }

    /**
     * isCanceled controls both setCancelable and the first argument of setDialogAndShow. Only the
     * left button forwards to okListener, with a null view; the other callbacks are empty.
     */
    public void showMessageDialog(String msg, View.OnClickListener okListener, boolean isCanceled) {
        if (getActivity() != null) {
            ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
            exDialogUtils.setCancelable(isCanceled);
            exDialogUtils.setDialogAndShow(isCanceled, getView());
            exDialogUtils.setMessage(msg);
            exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    if (okListener != null) okListener.onClick(null);
                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }
            });
        }
    }


    /**
     * Unlike showMessageDialog, this is always cancelable and both buttons just dismiss the
     * dialog.
     */
    public void showMsgDialog(String msg) {
        ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setDialogAndShow(true, getView());
        exDialogUtils.setMessage(msg);
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }

    public void dismissLoading() {
        if (hasLoading()) {
            if (mLoading.getVisibility() != View.GONE) {
                mLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works only with the bar built in onCreateView, and it hides the title logo so the text takes
     * its place.
     */
    public void setTitle(String title) {
        if (mTitleView != null && mTitleLogo != null) {
            mTitleLogo.setVisibility(View.GONE);
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        }
    }

    public TextView getLeftText() {

        return mLeftText;
    }

    public ImageView getLogo() {
        return mLogoView;
    }

    public View getLogoContainer() {
        return mLogoContainer;
    }

    public ImageView getRightLogo() {
        return mRightLogo;
    }

    public ImageView getRightLeftLogo() {
        return mRightLeftLogo;
    }

    /**
     * The right slot shows either the logo or the text: this shows the logo and hides mRightText.
     */
    public void setRightLogo(int id) {
        if (mRightLogo != null) {
            mRightLogo.setVisibility(View.VISIBLE);
            mRightLogo.setImageResource(id);
            mRightText.setVisibility(View.GONE);
        }
    }

    /**
     * Makes both the right logo and the extra logo beside it visible.
     */
    public void setRightLeftLogo(int id) {
        if (mRightLeftLogo != null) {
            mRightLogo.setVisibility(View.VISIBLE);
            mRightLeftLogo.setVisibility(View.VISIBLE);
            mRightLeftLogo.setImageResource(id);
        }
    }

    public TextView getRightText() {
        return mRightText;
    }

    /**
     * The counterpart of setRightLogo: this shows the text and hides the right logo.
     */
    @SuppressLint("NewApi")
    public void setRightText(String text) {
        if (mRightText != null) {
            mRightText.setVisibility(View.VISIBLE);
            mRightText.setText(text);
            mRightLogo.setVisibility(View.GONE);
        }
    }

    /**
     * The left slot shows either the logo or mLeftText; this shows the logo.
     */
    public void setLogo(int id) {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.VISIBLE);
            mLeftText.setVisibility(View.GONE);
            mLogoView.setImageResource(id);
        }
    }

    /**
     * Shows the text in the left slot and hides the logo there.
     */
    public void setLeftText(String text) {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.GONE);
            mLeftText.setVisibility(View.VISIBLE);
            mLeftText.setText(text);
        }
    }

    public void hideLeftText() {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.VISIBLE);
            mLeftText.setVisibility(View.GONE);
        }
    }

    public void hideRightText() {
        if (mRightText != null) {
            mRightText.setVisibility(View.GONE);
            mRightLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both left-slot views, leaving the left side empty.
     */
    public void hideLogo() {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.GONE);
            mLeftText.setVisibility(View.GONE);
        }
    }

    /**
     * Casts whatever sits in R.id.content_container, so only BaseFragment instances may be placed
     * there or this throws ClassCastException.
     */
    public BaseFragment findContentFragment() {
        return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    /**
     * In popup mode the content plays pop_dismiss; the backdrop fade starts with it, and the
     * fragment is popped only when the animation ends. Other fragments are popped at once.
     */
    public void finish() {
        if (isPopupMode()) {
            final Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_dismiss);
            popContentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    final Animation animationAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_mode_alpha_dismiss);
                    animationAlpha.setFillAfter(true);
                    pop_alpha.startAnimation(animationAlpha);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finishControl();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            popContent.startAnimation(popContentAnimation);
        } else {
            finishControl();
        }
    }


    /**
     * Reapplies the orientation flag on the empty view, since the orientation may have changed
     * while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mEmptyView != null && getActivity() != null) {
            if (!ActivityUtils.getInstance().isDead(getActivity())) {
                if (isScreenChange()) {
                    mEmptyView.setIsTransverse(true);
                } else {
                    mEmptyView.setIsTransverse(false);
                }
            }
        }
    }

    private boolean isFinish = false;

    /**
     * Pops the back-stack entry named by this fragment's UUID, inclusively, which also removes
     * anything added after it in that manager. Content-type fragments pop from the parent's child
     * manager and all others from the activity's support manager.
     */
    private void finishControl() {
        if (getActivity() != null && getStartType() != null) {
            if (getStartType().equals(TYPE_CONTENT)) {
                if (getParentFragment() != null && getParentFragment().getChildFragmentManager() != null) {
                    FragmentManager manager = getParentFragment().getChildFragmentManager();
                    // Clearing the saved-state flag first keeps popBackStack from throwing
                    // IllegalStateException when called after onSaveInstanceState.
                    checkOnsaved(manager);
                    manager.popBackStack(getUUID(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else {
                if (getActivity().getSupportFragmentManager() != null) {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    checkOnsaved(manager);
                    manager.popBackStack(getUUID(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
    }

    /**
     * getDeclaredField finds only fields declared by the manager's runtime class. If that class
     * lacks mStateSaved, the exception is printed and the flag stays as it was.
     */
    protected void checkOnsaved(FragmentManager manager) {
        try {
            Field mStateSaved = manager.getClass().getDeclaredField("mStateSaved");
            mStateSaved.setAccessible(true);
            mStateSaved.set(manager, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void finishActivity() {
        getActivity().finish();
    }

    /**
     * The bundle is not read here; both this and finishBundle just call finish.
     */
    protected void finishForResult(Bundle bundle) {
        finish();
    }

    public void finishBundle(Bundle bundle) {
        finish();
    }

    /**
     * Returns true after starting finish for popup or content-type fragments, and false for others
     * so the caller's default back handling applies.
     */
    public boolean back() {
        if (isPopupMode() || TYPE_CONTENT.equals(getStartType())) {
            finish();
            return true;
        }
        return false;
    }

    public boolean intercepteBack() {
        return false;
    }

    public boolean isOnkeyDown() {
        return false;
    }

    public static final int keyDown = 0, keyOn = 1;

    public void onKeyDown(int keycode) {

    }

    protected String onCreateEmptyMessage() {
        return null;
    }

    /**
     * Return 0 to keep the EmptyView's own icon; onActivityCreated skips setting it then.
     */
    protected int onCreateEmptyIcon() {

        return R.drawable.icon_pic_empty_state;
    }

    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public void dismissEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread; anything still queued when the view is destroyed is discarded by
     * onDestroyView.
     */
    public void post(Runnable run) {
        mHandler.post(run);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void postDelayed(Runnable run, long time) {
        mHandler.postDelayed(run, time);
    }

    protected boolean isScreenKeep() {
        return false;
    }

    /**
     * Only ORIENTATION_LANDSCAPE yields true; portrait and any other value give false.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * Invalidates the whole tree, then draws the view into an ARGB_4444 bitmap of its current
     * size. A 1080x1920 view takes 1080*1920*2 = 4,147,200 bytes, half of ARGB_8888. A view with
     * zero width or height, for example one not yet laid out, yields null.
     */
    protected Bitmap createViewBitmap(View view) {
        invalidateView(view);
        Bitmap bitmap = null;
        if (view.getWidth() != 0 && view.getHeight() != 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Both calls are only requests to the runtime; neither guarantees that memory is reclaimed.
     */
    private static void gc() {
        System.gc();
        System.runFinalization();
    }

    /**
     * Walks the tree depth-first, invalidating each view and then each child in turn.
     */
    protected void invalidateView(View view) {
        view.invalidate();
        if (view instanceof ViewGroup) {
            int num = ((ViewGroup) view).getChildCount();
            if (num > 0) {
                for (int i = 0; i < num; i++) {
                    final View vv = ((ViewGroup) view).getChildAt(i);
                    invalidateView(vv);
                }
            }
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog(true);
    }

    /**
     * A new dialog is built only when none exists or the previous one is no longer showing, so
     * repeated calls do not stack dialogs. Outside touches never cancel it, and back cancels it
     * only when is_cancel is true.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showLoadingDialog(boolean is_cancel) {
        if (getActivity() != null) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    builder = new AlertDialog.Builder(getActivity(), R.style.loading_dialog);
                } else {
                    builder = new AlertDialog.Builder(getActivity());
                }
                loadingDialog = builder.show();
                loadingDialog.setCanceledOnTouchOutside(false);
                if (!is_cancel) {
                    loadingDialog.setCancelable(false);
                }
                View loadingView;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // mContentContainer supplies only layout parameters; the view is not attached
                    // to it and becomes the dialog's content.
                    loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_layout_smooth, mContentContainer, false);
                } else {
                    loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_layout, mContentContainer, false);
                }
                loadingView.setVisibility(View.VISIBLE);
                loadingDialog.setInverseBackgroundForced(false);
                loadingDialog.setContentView(loadingView);
            }
        }
    }


    public void dismissLoadingDialog() {
        if (getActivity() != null && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends nothing when the fragment is detached or ActivityUtils reports the activity dead.
     */
    public void sendBroadcast(JsonProtocol data) {
        if (getActivity() != null) {
            if (!ActivityUtils.getInstance().isDead(getActivity())) {
                BroadCastConnection.getInstance(getActivity()).sendBroadCast(data);
            }
        }
    }

    public interface OnBroadcastRecieverListener {
        void onReceive(JsonProtocol jsonProtocol);
    }

    /**
     * Listeners are held by the connection from getInstance, so each add should be paired with
     * removeOnBroadcastRecieverListener.
     */
    public void addOnBroadcastRecieverListener(OnBroadcastRecieverListener listener) {
        BroadCastConnection.getInstance(getActivity()).addOnBroadCastReceiver(listener);
    }

    public void removeOnBroadcastRecieverListener(OnBroadcastRecieverListener listener) {
        BroadCastConnection.getInstance(getActivity()).removeBroadCaseReceiver(listener);
    }

    public void setWindowAlpha(float bgAlpha) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.setWindowAlpha(bgAlpha);
        }
    }

    /**
     * Every BaseFragment runs this check on stop. For a STUD user in class whose camera flag is
     * off, the app process not being in the foreground shows the out_class_tips toast, drops the
     * class connection and finishes the activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        LoginUser user = App.getInstance(getActivity()).getLoginUsers();
        if (user != null && user.getColUtype().equals("STUD") && App.getInstance(getActivity()).isInclass() && !App.getInstance(getActivity()).isCamera()) {
            boolean isAppOnForeground = isAppOnForeground();
            if (!isAppOnForeground) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.out_class_tips));
                disconnect();
                getActivity().finish();
            }
        }
    }

    private CameraReceiver cameraReceiver;

    /**
     * Clears the connection's listeners before disconnecting it.
     */
    private void disconnect() {
        ClazzConnection.getInstance(getActivity()).clearWSListener();
        ClazzConnection.getInstance(getActivity()).disconnect();
    }


    /**
     * An inner class, so it reaches the outer fragment's getActivity when updating App's camera
     * flag; a missing extra counts as false.
     */
    public class CameraReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("isCamera")) {
                    App.getInstance(getActivity()).setCamera(intent.getBooleanExtra("isCamera", false));
                }
            }
        }
    }


    /**
     * Scans running processes for one named after this package with IMPORTANCE_FOREGROUND. A null
     * process list returns false, as does a foreground process under another name.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public boolean isAppOnForeground() {
        boolean foregroundFlag = false;
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getActivity().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                foregroundFlag = true;
                break;
            }
        }
        return foregroundFlag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            String result = data.getStringExtra("result");
            if (result.startsWith("http://") || result.startsWith("https://") || result.startsWith("www.")) {
                startFragment(new NoActionWebViewFragment(result) {

                    @Override
                    public boolean refreshable() {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Sets no start type, UUID or back-stack entry, so finishControl cannot pop such a fragment;
     * removeFragment removes it.
     */
    public void addFragment(@IdRes int id, BaseFragment fragment) {
        if (getActivity() != null && !((BaseActivity) getActivity()).isDead() && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().add(id, fragment).commitAllowingStateLoss();
        }
    }

    public void replaceFragment(@IdRes int id, BaseFragment fragment) {
        if (getActivity() != null && !((BaseActivity) getActivity()).isDead() && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(id, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Removes whatever fragment currently fills the given container, unless it is detached or the
     * activity is dead.
     */
    public void removeFragment(@IdRes int id) {
        if (getActivity() != null && !((BaseActivity) getActivity()).isDead() && getActivity().getSupportFragmentManager() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(id);
            if (fragment != null && !fragment.isDetached() && getActivity() != null && !((BaseActivity) getActivity()).isDead()) {
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * An empty left or right string keeps ExDialogUtils' default label. null is not equal to the
     * empty string, so it is passed on to setLeft or setRight.
     */
    protected AlertDialog showPromptDialog(String msg, String left, String right, boolean isCancel, ExDialogUtils.OnDiaLogClickListener onDiaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(msg);
        if (!"".equals(left)) {
            exDialogUtils.setLeft(left);
        }
        if (!"".equals(right)) {
            exDialogUtils.setRight(right);
        }
        exDialogUtils.setDialogAndShow(isCancel, getView());
        exDialogUtils.setOnDiaLogClickListener(onDiaLogClickListener);
        return exDialogUtils.getDialog();
    }

    protected AlertDialog showPromptDialog(String msg, boolean isCancel, ExDialogUtils.OnDiaLogClickListener onDiaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(msg);
        exDialogUtils.setDialogAndShow(isCancel, getView());
        exDialogUtils.setOnDiaLogClickListener(onDiaLogClickListener);
        return exDialogUtils.getDialog();
    }

    /**
     * res is handed to ExDialogUtils.setRes before the dialog is shown.
     */
    protected AlertDialog showPromptDialog(String msg, boolean isCancel, int res, ExDialogUtils.OnDiaLogClickListener onDiaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(msg);
        exDialogUtils.setRes(res);
        exDialogUtils.setDialogAndShow(isCancel, getView());
        exDialogUtils.setOnDiaLogClickListener(onDiaLogClickListener);
        return exDialogUtils.getDialog();
    }

    /**
     * Unlike the first overload, left and right are applied even when empty.
     */
    protected AlertDialog showPromptDialog(String msg, boolean isCancel, String left, String right, ExDialogUtils.OnDiaLogClickListener onDiaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(msg);
        exDialogUtils.setLeft(left);
        exDialogUtils.setRight(right);
        exDialogUtils.setDialogAndShow(isCancel, getView());
        exDialogUtils.setOnDiaLogClickListener(onDiaLogClickListener);
        return exDialogUtils.getDialog();
    }

    protected AlertDialog showPromptDialog(String msg, boolean isCancel) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(msg);
        exDialogUtils.setDialogAndShow(isCancel, getView());
        return exDialogUtils.getDialog();
    }

    /**
     * Non-cancelable, and sized by the given width instead of by this fragment's view.
     */
    protected AlertDialog showPromptDialog(String msg, int width, ExDialogUtils.OnDiaLogClickListener onDiaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(msg);
        exDialogUtils.setDialogAndShow(false, width);
        exDialogUtils.setOnDiaLogClickListener(onDiaLogClickListener);
        return exDialogUtils.getDialog();
    }

    /**
     * Opens a cancelable dialog with an input field of the given inputType.
     */
    protected AlertDialog showEditPromptDialog(String msg, int inputType, ExDialogUtils.OnDiaLogClickListener onDiaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(msg);
        exDialogUtils.setEditDialogAndShow(true, inputType);
        exDialogUtils.setOnDiaLogClickListener(onDiaLogClickListener);
        return exDialogUtils.getDialog();
    }

    protected AlertDialog showEditPromptDialog(String msg, String editext, int inputType, ExDialogUtils.OnDiaLogClickListener onDiaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(msg);
        exDialogUtils.setEditDialogAndShow(true, inputType);
        exDialogUtils.setOnDiaLogClickListener(onDiaLogClickListener);
        return exDialogUtils.getDialog();
    }


    /**
     * editNum is passed to setEditDialogAndShow together with the input type.
     */
    protected AlertDialog showEditPromptDialog(String msg, int inputType, int editNum, ExDialogUtils.OnDiaLogClickListener onDiaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(msg);
        exDialogUtils.setEditDialogAndShow(true, inputType, editNum);
        exDialogUtils.setOnDiaLogClickListener(onDiaLogClickListener);
        return exDialogUtils.getDialog();
    }

    public boolean isControlLeave() {
        return false;
    }

    public void onUserLeaveHint() {

    }

    public Users getLoginUser() {
        return App.getInstance(getActivity()).getLoginUsers();
    }

    /**
     * Converts each expression item, in order, into an EmoticonBean with id 0L, the item's address
     * and meaning, the item id, a common value of 1 and the gif flag. setGif after add still
     * affects the listed bean, because the list holds that same object.
     */
    public ArrayList<EmoticonBean> expressionToEmoticon(Expression expression) {
        ArrayList<EmoticonBean> emoticonBeenList = new ArrayList<>();
        for (int i = 0; i < expression.getItems().size(); i++) {
            EmoticonBean emoticonBean = new EmoticonBean(0L, expression.getItems().get(i).getAddress(), expression.getItems().get(i).getMeaning());
            emoticonBean.setExpressionItemId(expression.getItems().get(i).getId());
            emoticonBean.setCommon(1);
            emoticonBean.setMeaning(expression.getItems().get(i).getMeaning());
            emoticonBeenList.add(emoticonBean);
            emoticonBean.setGif(true);
        }
        return emoticonBeenList;
    }

    /**
     * The host must be a BaseActivity; the listener is kept by the activity until
     * removeRequestPermissionListener is called.
     */
    public void addRequestPermissionListener(BaseActivity.onRequestPermissionListener listener) {
        ((BaseActivity) getActivity()).addRequestPermissionsListener(listener);
    }

    public void removeRequestPermissionListener(BaseActivity.onRequestPermissionListener listener) {
        ((BaseActivity) getActivity()).removeRequestPermissionsListener(listener);
    }

    /**
     * Asks the package manager whether this app's own package holds the permission.
     */
    public boolean checkSelfPermission(String permission) {
        return getActivity().getPackageManager().checkPermission(permission, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets FLAG_FULLSCREEN on the activity window, which affects every fragment in that activity.
     */
    protected void requestFullScreen() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Removes FLAG_FULLSCREEN through the window attributes and also clears FLAG_LAYOUT_NO_LIMITS.
     */
    protected void requestCancelFullScreen() {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attrs);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
