/*
 * Lets the user pick a cloud file by showing an AntCloudFileFragment in selection mode. It listens
 * on the shared broadcast connection for a selection message and returns the chosen file's name
 * and id as the activity result. Back presses are resolved by walking the chain of nested
 * fragments so that a fragment which handles back gets it first. Only then is the back stack
 * popped or the activity finished.
 */
package com.valdavio.littleant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.ws.client.BroadCastConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AntCloudSelectActivity extends BaseActivity implements BaseFragment.OnBroadcastRecieverListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AntCloudFileFragment fragment = new AntCloudFileFragment("-1", null, "选择资源", true);
        startFragment(fragment);
        // This registration is paired with the removal in onDestroy so the connection stops
        // delivering messages to a finished activity.
        BroadCastConnection.getInstance(getApplicationContext()).addOnBroadCastReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadCastConnection.getInstance(getApplicationContext()).removeBroadCaseReceiver(this);
    }

    /**
     * Collects the chain of visible fragments from the top down, appending each one before
     * descending, so con ends up outermost first. Tab hosts and pagers prefer a content fragment
     * pushed over them and otherwise follow their current tab or page; any other fragment follows
     * only its content fragment.
     */
    protected void getCurrrentFragment(BaseFragment top, List<BaseFragment> con) {
        if (top != null) {
            con.add(top);
            if (top instanceof TabHostFragment) {
                BaseFragment content = top.findContentFragment();
                if (content != null) {
                    getCurrrentFragment(content, con);
                } else {
                    BaseFragment fr = (BaseFragment) ((TabHostFragment) top).getCurrentTabFragment();
                    if (fr != null) {
                        getCurrrentFragment(fr, con);
                    }
                }
            } else if (top instanceof PagerFragment) {
                BaseFragment contentFragment = top.findContentFragment();
                if (contentFragment == null) {
                    BaseFragment fr = ((PagerFragment) top).getCurrentFragment();
                    if (fr != null) {
                        getCurrrentFragment(fr, con);
                    }
                } else {
                    getCurrrentFragment(contentFragment, con);
                }
            } else {
                BaseFragment fr = top.findContentFragment();
                if (fr != null) {
                    getCurrrentFragment(fr, con);
                }
            }
        }
    }

    /**
     * 返回部分的处理。
     * 逐层传递。
     *
     * @see { TabHostFragment , PagerFragment}
     */
    @Override
    public void onBackPressed() {
        boolean intercepted = false;
        boolean back = true;
        List<BaseFragment> con = new ArrayList<BaseFragment>();
        getCurrrentFragment((BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content), con);
        // After reversing, index 0 is the innermost fragment; for a chain pager, page, browser,
        // the list becomes browser, page, pager.
        Collections.reverse(con);
        if (con.size() > 0) {
            // Interception is checked from the outermost fragment inward. The first fragment that
            // intercepts gets back() and no other fragment is asked; if its back() returns false,
            // the default handling below still runs.
            for (int i = con.size() - 1; i >= 0; i--) {
                BaseFragment f = con.get(i);
                if (f.intercepteBack()) {
                    intercepted = true;
                    if (f.back()) {
                        back = false;
                    }
                    break;
                }
            }
        }
        if (!intercepted) {
            // Without interception, each fragment is offered the press from the innermost outward,
            // and the first whose back() returns true consumes it.
            for (BaseFragment f : con) {
                if (f.back()) {
                    back = false;
                    break;
                }
            }
        }
        // Nothing consumed the press: with one or no back-stack entries the activity closes,
        // otherwise the top entry is popped.
        if (back) {
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
            } else {
                FragmentManager manager = getSupportFragmentManager();
                checkOnsaved(manager);
                manager.popBackStack();
            }
        }
    }

    /**
     * Clears the manager's private saved-state flag through reflection so popBackStack is not
     * rejected after state has been saved. If the field is absent or inaccessible, the error is
     * printed and the pop goes ahead anyway.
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

    @Override
    public void onReceive(JsonProtocol data) {
        if (data.getCommand().equals("select_antCloudFile")) {
            if (data.has("fileName")) {
                String fileName = (String) data.get("fileName");
                String fileId = (String) data.get("fileId");
                Intent intent = new Intent();
                intent.putExtra("fileName", fileName);
                intent.putExtra("fileId", fileId);
                // Result code 31 carries the fileName and fileId extras. Messages without a
                // fileName are ignored and the activity stays open.
                setResult(31, intent);
                finish();
            }
        }
    }
}
