/*
 * Shows a small draggable robot popup pinned to the bottom-right of an activity, with an
 * expression image and a selected text line, and swaps its image and message as the app reacts.
 * Instances are cached per application context, so every activity shares one popup, its views, its
 * drag offsets and one Handler. showRebotPopupWindowAsGif or showWindow must run first to create
 * and show the PopupWindow. The update and show methods then only change the image and text.
 * updateAsGif posts a 5-second revert to the normal expression, which showNormalRebot cancels and
 * the dismiss flag suppresses.
 */
package com.valdavio.littleant.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.AntRebotData;
import com.utils.ExUploadImageUtils;

import java.util.HashMap;
import java.util.Map;

public class  AntRebotUtils {

    /**
     * Drawable resource ids for the robot's expressions; callers can pass them as the type
     * argument of the show and update methods.
     */
    public static   final int EXPRESSSION_NORMAL= R.drawable.icon_rebot_normal;
    public static   final int EXPRESSSION_HAPPY=R.drawable.icon_rebot_hapyness;
    public static   final int EXPRESSSION_SADNESS=R.drawable.icon_rebot_sadness;
    public  static   final int EXPRESSSION_REGRET=R.drawable.icon_rebot_yihan;
    public  static   final int EXPRESSSION_ZUOZI=R.drawable.icon_rebot_zuozi;
    private  Context context;
    private PopupWindow rebotWindow;
    private ImageView antRebotImage;
    private TextView antRebotText;
    /**
     * Offsets computed while dragging, measured inward from the bottom-right anchor; mScreenX and
     * mScreenY keep the offset where the last drag ended.
     */
    private int dx,dy;
    /**
     * Shared by every delayed revert; showNormalRebot clears all of its pending callbacks at once.
     */
    private Handler mHanlder=new Handler();
    /**
     * Keyed by application context, so calls from different activities of one app reach the same
     * instance.
     */
    private static Map<Context, AntRebotUtils> sMap=new HashMap<Context, AntRebotUtils>();
    private View popupView;

    private OnPlayAudioSuccessListener onPlayAudioSuccessListener;
    private  int mScreenY;
    private  int mScreenX;
    private boolean isCandReceive=false;

    private AntRebotData antRebotData;
    /**
     * When set, pending reverts do nothing and showRebotPopupWindowAsGif leaves isCandReceive
     * false.
     */
    private boolean isDismissWindow=false;

    /**
     * With a null context every view field stays null; views inflated here are replaced by the
     * ones inflated when the popup is first created from an activity.
     */
    public AntRebotUtils(Context context){
        if (context!=null){
            this.context=context;
            popupView= LayoutInflater.from(context).inflate(R.layout.ant_rebot_layout,null);
            antRebotImage= (ImageView) popupView.findViewById(R.id.antRebotImage);
            antRebotText= (TextView) popupView.findViewById(R.id.antRebotText);
        }

    }
    /**
     * A null context, or one without an application context, gets a fresh uncached instance with
     * no views; otherwise the cached instance is created on first use and returned afterwards.
     */
    public static AntRebotUtils  getInstance(Context context){
        AntRebotUtils antRebotUtils;
        if (context==null|| context.getApplicationContext()==null){
            antRebotUtils= new AntRebotUtils(null);
            return antRebotUtils;
        }
        Context appliactionContext = context.getApplicationContext();
        if(!sMap.containsKey(appliactionContext)){
            sMap.put(appliactionContext, new AntRebotUtils(appliactionContext));
        }
        antRebotUtils=   sMap.get(appliactionContext);
        return antRebotUtils;
    }

    public void showNormalRebot(String message, final   Activity activity){
        // Cancels any revert still pending from updateAsGif, so it cannot overwrite this message
        // five seconds later.
        mHanlder.removeCallbacksAndMessages(null);
        // Text and image change only before the popup exists or while it is showing; a created but
        // hidden popup is left as it is.
        if (rebotWindow==null||rebotWindow.isShowing()){
            antRebotText.setText(message);
            ExUploadImageUtils.getInstance(activity).display(EXPRESSSION_NORMAL, antRebotImage, true);

            antRebotText.setSelected(true);
        }
    }
    public void showServiceNormalRebot(String message, final   Activity activity){
        mHanlder.removeCallbacksAndMessages(null);
        if (rebotWindow==null||rebotWindow.isShowing()){
            antRebotText.setText(message);
            ExUploadImageUtils.getInstance(activity).display(EXPRESSSION_NORMAL, antRebotImage, true);

            antRebotText.setSelected(true);
        }
    }
    /**
     * The type is set directly as an image resource here, not loaded through ExUploadImageUtils.
     */
    public void showImagePopupWindow(int type,String message,Activity activity){
        if (activity==null||(rebotWindow!=null&&!rebotWindow.isShowing()))
            return;

        antRebotImage.setVisibility(View.VISIBLE);
        antRebotImage.setImageResource(type);

        antRebotText.setSelected(true);
        antRebotText.setText(message);
    }


    public boolean isCandReceive() {
        return isCandReceive;
    }

    public void showRebotPopupWindowAsGif(int type,String message,Activity activity){
        if (activity==null)
            return;
        // Every new show starts with no stored data and receiving turned off until the check
        // below.
        isCandReceive=false;
        antRebotData=null;
        // The popup is built once from the activity's context, and the drag listener is attached
        // at the same time.
        if (rebotWindow==null){
            popupView= LayoutInflater.from(activity).inflate(R.layout.ant_rebot_layout,null);
            rebotWindow=new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            antRebotImage= (ImageView) popupView.findViewById(R.id.antRebotImage);
            antRebotText= (TextView) popupView.findViewById(R.id.antRebotText);
            initTouch();
        }
        // Alpha is zero, so the popup background is fully transparent.
        ColorDrawable dw = new ColorDrawable(0x0000000);
        rebotWindow.setBackgroundDrawable(dw);
        rebotWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM| Gravity.RIGHT,UiUtils.dip2px(activity,40),UiUtils.dip2px(activity,40));
        antRebotImage.setVisibility(View.VISIBLE);
        ExUploadImageUtils.getInstance(activity).display(type, antRebotImage, true);

        antRebotText.setSelected(true);
        antRebotText.setText(message);
        // isCandReceive becomes true only when the value stored under "antRebot" for the logged-in
        // user's id equals 10, and only while the dismiss flag is clear.
        if (!isDismissWindow()) {
            if (SharePreferencesUtils.getInstance(activity).getInt("antRebot", "" + App.getInstance(activity).getLoginUsers().getColUid()) == 10)
                isCandReceive = true;
            else
                isCandReceive = false;
        }
    }
    public boolean isDismissWindow() {
        return isDismissWindow;
    }

    public void setDismissWindow(boolean dismissWindow) {
        isDismissWindow = dismissWindow;
    }

    /**
     * Creates the popup the same way but shows it without touching the text, image, background or
     * receive state.
     */
    public void showWindow(Activity activity){
        if (activity==null)
            return;
        if (rebotWindow==null){
            popupView= LayoutInflater.from(activity).inflate(R.layout.ant_rebot_layout,null);
            rebotWindow=new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            antRebotImage= (ImageView) popupView.findViewById(R.id.antRebotImage);
            antRebotText= (TextView) popupView.findViewById(R.id.antRebotText);
            initTouch();
        }

        rebotWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM| Gravity.RIGHT,UiUtils.dip2px(activity,40),UiUtils.dip2px(activity,40));
    }
    public void updateAsGif(int type,String message,final Activity activity){
        if (activity==null||(rebotWindow!=null&&!rebotWindow.isShowing()))
            return;


        antRebotImage.setVisibility(View.VISIBLE);
        ExUploadImageUtils.getInstance(activity).display(type, antRebotImage, true);

        antRebotText.setSelected(true);
        // An empty message keeps the text already shown.
        if (!"".equals(message))
            antRebotText.setText(message);

        // This does not cancel earlier posts, so several reverts can be pending; the first one to
        // run shows the fixed reminder text with the normal expression.
        mHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDismissWindow()) {
                    showNormalRebot("请调整好您的手机位置,保持好坐姿哦", activity);
                }
            }
        },5000);
    }

    public void updateAsGif(int type,final Activity activity){
        if (activity==null||(rebotWindow!=null&&!rebotWindow.isShowing()))
            return;


        antRebotImage.setVisibility(View.VISIBLE);

        ExUploadImageUtils.getInstance(activity).display(type, antRebotImage, true);

        antRebotText.setSelected(true);
        // After 5 seconds receiving is switched on. The stored data, if any, is then replayed
        // through the three-argument overload, which schedules its own revert 5 seconds after
        // that.
        mHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!isDismissWindow()) {
                    isCandReceive=true;
                    if (antRebotData != null)
                        updateAsGif(antRebotData.getType(), antRebotData.getMessage(), activity);
                    else
                        showNormalRebot("请调整好您的手机位置,保持好坐姿哦", activity);
                }
            }
        },5000);


    }
    private void initTouch(){

        popupView.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates at the last ACTION_DOWN.
            int lastX, lastY; // 记录移动的最后的位置
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int ea = event.getAction();
                // Touch events with exactly two pointers are ignored, so a two-finger gesture does
                // not move the popup.
                if(event.getPointerCount()!=2){
                    switch (ea) {
                        case MotionEvent.ACTION_DOWN: // 按下
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Finger travel is subtracted from the start point because offsets
                            // grow away from the bottom-right anchor. For example, from rawX 500
                            // to 450 with mScreenX 0, dx is 50 and the popup moves 50 px left with
                            // the finger.
                            dx = lastX - (int) event.getRawX() + mScreenX;
                            dy = lastY - (int) event.getRawY() + mScreenY;


                            // The -1 width and height keep the popup's current size while it
                            // moves.
                            rebotWindow.update(dx, dy, -1, -1);


                            break;

                        case MotionEvent.ACTION_UP:


                            // Saving the final offset lets the next drag continue from here
                            // instead of jumping back.
                            mScreenX=dx;
                            mScreenY=dy;

                            break;
                    }
                }
                // Every touch is consumed, so the popup's own views never receive these events.
                return true;
            }

        });
    }
    public void dismissPopupWindow(){
        if (rebotWindow!=null) {
            rebotWindow.dismiss();
            // Offsets are zeroed so the next drag after a re-show starts from the anchor.
            mScreenX=0;
            mScreenY=0;
            dx=0;
            dy=0;
        }

    }

    public void setOnPlayAudioSuccseeListener(OnPlayAudioSuccessListener onPlayAudioSuccseeListener) {
        this.onPlayAudioSuccessListener = onPlayAudioSuccseeListener;
    }
    public static interface OnPlayAudioSuccessListener{
        public  void onPlayAudioSuccess();
    }

    public AntRebotData getAntRebotData() {
        return antRebotData;
    }

    public void setAntRebotData(AntRebotData antRebotData) {
        this.antRebotData = antRebotData;
    }
}
