/*
 * Shows a full-screen guide image for the screen type passed in the "type" extra and closes once
 * the image is tapped. onCreate reads the type and calls setImageBitmap, which picks a drawable
 * from whether App reports a tablet and whether the screen is landscape; onConfigurationChanged
 * repeats that pick. A tap on the image stores a true flag under "yindaoye" keyed by the type,
 * then finishes the activity.
 */
package com.valdavio.littleant;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.SharePreferencesUtils;
import com.utils.ExUploadImageUtils;

import java.util.UUID;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private ImageView image;
    /**
     * Extra value used twice: to choose the image and as the preference key written on tap.
     */
    private String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framelayout_index);
        type=getIntent().getStringExtra("type");
        image= (ImageView) findViewById(R.id.image_yindao);
        setImageBitmap(type);
        image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.image_yindao){
            SharePreferencesUtils.getInstance(this).put("yindaoye",type,true);
            finish();
        }
    }
   /**
    * Only the "shuoshuo" type has images; any other type, or null, leaves the view without one.
    * Tablet landscape loads through Glide as a bitmap, caching the source data on disk; the other
    * three cases go through ExUploadImageUtils.
    */
   public void setImageBitmap(String type){
       if(App.isTablet(this)){
           if(isScreenChange()){
               if("shuoshuo".equals(type)){
                   Glide.with(this).load(R.drawable.icon_shuo_ban_heng).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
               }
           }else{
               if("shuoshuo".equals(type)){
                   ExUploadImageUtils.getInstance(this).display(R.drawable.icon_shuo_ban_shu,image);
               }
           }
       }else{
           if(isScreenChange()){
               if("shuoshuo".equals(type)){
                   ExUploadImageUtils.getInstance(this).display(R.drawable.icon_shuo_heng,image);
               }
           }else{
               if("shuoshuo".equals(type)){
                   ExUploadImageUtils.getInstance(this).display(R.drawable.icon_shuo_shu,image);
               }
           }
       }
    }
    @Override
    public void startFragment(BaseFragment f) {
        // Skips null fragments and activities that are finishing or dead. The random UUID also
        // names the back-stack entry. In a video class the fragment is added over the existing
        // content, so what lies beneath stays; otherwise it replaces it. commitAllowingStateLoss
        // lets the commit run after state is saved, at the cost of losing it on restore.
        if (f != null && !isFinishing() && !isDead()) {
            f.setStartType("WINDOW");
            f.setUUID(UUID.randomUUID().toString());
            if (App.getInstance(this).isInVideoClass()) {
                getSupportFragmentManager().beginTransaction().addToBackStack(f.getUUID())
                        .add(android.R.id.content, f).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().addToBackStack(f.getUUID())
                        .replace(android.R.id.content, f).commitAllowingStateLoss();
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-picks the drawable because orientation may have changed; Android calls this only when
        // the activity handles the change itself instead of being recreated.
        setImageBitmap(type);
    }

    /**
     * 检查屏幕状态
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return false;
        }
        // Any other orientation value, such as undefined, counts as portrait.
        return false;
    }
}
