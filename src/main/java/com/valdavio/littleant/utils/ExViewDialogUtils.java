/*
 * Shows a caller-built view in an AlertDialog sized from a reference view. Phones get 10/13 of the
 * reference width, tablets a fixed 800 px, and the height wraps the content.
 */
package com.valdavio.littleant.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;

public class ExViewDialogUtils {
    private Context context;
    private View getView;
    private View dialogView;
    private AlertDialog dialog;

    public ExViewDialogUtils(Context context, View dialogView, View getView) {
        this.context = context;
        this.dialogView=dialogView;
        this.getView=getView;
    }
   public void show(){
       if(dialogView!=null) {
           // The dialog is created on the first show and reused afterwards, so repeated calls show
           // the same window again.
           if (null == dialog) {
               dialog = new AlertDialog.Builder(context).create();
           }
           dialog.show();
           Window window = dialog.getWindow();
           window.setBackgroundDrawableResource(R.drawable.white_corner);
           WindowManager.LayoutParams l = window.getAttributes();
           // Same window setup as ExDialogUtils: bit 0x100 of softInputMode is set, on a copy of
           // the attributes when it is missing, before the size is applied.
           if ((l.softInputMode & 0x100)
                   == 0) {
               WindowManager.LayoutParams nl = new WindowManager.LayoutParams();

               nl.copyFrom(l);
               nl.softInputMode |= 0x100;
               l = nl;
           }

           if (!App.isTablet(context)) {
               l.width = getView.getWidth() * 10 / 13;
           } else {
               l.width = 800;
           }

           l.height = WindowManager.LayoutParams.WRAP_CONTENT;

           l.softInputMode |= 0x100;

           window.setAttributes(l);
           dialog.setContentView(dialogView);
       }
   }

}
