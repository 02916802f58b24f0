/*
 * Plays one of three server-hosted GIFs full screen, chosen by the "type" intent extra, then
 * closes itself after the "duration" extra.
 */
package com.valdavio.littleant;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valdavio.littleant.base.BaseActivity;

public class PlayGifActivity extends BaseActivity
{
    private  ImageView play_image;
    private Thread thread;

    /**
     * Always reports no window focus, whatever the real focus state is.
     */
    @Override
    public boolean hasWindowFocus() {
        return false;
    }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.play_gif_layout);

            Intent intent=getIntent();
            // type must be present, since equals is called on it; a value outside the three names
            // loads nothing but still closes on schedule.
            String type=intent.getStringExtra("type");
            // A missing duration defaults to 0, which schedules finish with no delay.
            int duration=intent.getIntExtra("duration",0);

            play_image=(ImageView)findViewById(R.id.play_image);

            if (type.equals("万箭齐发")) {
                // DiskCacheStrategy.SOURCE caches the original GIF data, so a repeat play can skip
                // the download.
                Glide.with(this).load(App.SERVER_ROOT + "/userPhoto/wanjian.gif").asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(play_image);
            }
            else if (type.equals("决斗")) {

                Glide.with(this).load(App.SERVER_ROOT + "/userPhoto/juedou.gif").asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(play_image);
           }
            else if (type.equals("斗转星移")) {

                Glide.with(this).load(App.SERVER_ROOT + "/userPhoto/douzhuan.gif").asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(play_image);

           }


        postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, duration);
    }



}
