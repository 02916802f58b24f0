/*
 * Full-screen viewer that zooms an image out from its thumbnail's screen location and then lets
 * the user page through the list. start packs the urls, the current url, the ImgLocation and the
 * position into the intent. onCreate loads the current url into smoothImageView and runs
 * transformIn, and when that transform completes the pager is shown and bound. Back either runs
 * transformOut toward the stored location or simply finishes. ImgLocation events received while
 * registered replace that location.
 */
package com.valdavio.littleant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.photoselector.image.ImageViewPager;
import com.photoselector.image.smoothimage.ImgLocation;
import com.photoselector.image.smoothimage.SmoothImageView;
import com.utils.ExUploadImageUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BigImageSlideActivity extends PhotoSlideActivity {
    private ImageViewPager viewPager;
    private int position;
    private ArrayList<String> datas;
    private String currentData;

    private ImgLocation imgLocation;

    /**
     * position must be a valid index into datas, because the current url is read from it here. The
     * zero transition keeps the image transform as the only visible animation.
     */
    public static void start(Activity activity, ArrayList<String> datas, int position, ImgLocation finishLocation) {
        Intent intent = new Intent(activity, BigImageSlideActivity.class);
        intent.putExtra("datas", datas);
        intent.putExtra("currentData", datas.get(position));
        intent.putExtra("imgLocation", finishLocation);
        intent.putExtra("position", position);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        datas = intent.getStringArrayListExtra("datas");
        currentData = intent.getStringExtra("currentData");
        imgLocation = intent.getParcelableExtra("imgLocation");
        // The activity listens on EventBus for new locations only when the exit may animate;
        // otherwise the location is never updated.
        if (imgLocation.isFinishNOAnim()) {
            EventBus.getDefault().unregister(this);
        } else {
            EventBus.getDefault().register(this);
        }
        viewPager = (ImageViewPager) findViewById(R.id.viewflow);
        findViewById(R.id.logo_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ExUploadImageUtils.getInstance(this).display(currentData, smoothImageView, new ExUploadImageUtils.OnImageLoadListener() {
            @Override
            public void failed() {
                // If the current image fails to load, the screen closes at once.
                finish();
            }

            @Override
            public void success() {
            }

            @Override
            public void successForResult(Bitmap bitmap) {
            }

        });

        smoothImageView.setOriginalInfo(imgLocation);
        smoothImageView.setOnTransformListener(new SmoothImageView.TransformListener() {
            @Override
            public void onTransformComplete(int mode) {
                switch (mode) {
                    // When a mode 1 transform ends, the pager becomes visible and is bound. For
                    // mode 2, the pager is hidden when the animation starts and the activity
                    // finishes when it ends.
                    case 1:
                        viewPager.setVisibility(View.VISIBLE);
                        bindImageViewPager();
                        break;
                    case 2:
                        finish();
                        break;
                }
            }

            @Override
            public void onAnimationStart(int mode) {
                switch (mode) {
                    case 2:
                        viewPager.setVisibility(View.GONE);
                        break;
                }
            }
        });
        smoothImageView.transformIn();
    }

    public void onEventMainThread(ImgLocation imgLocation) {
        smoothImageView.setOriginalInfo(imgLocation);
    }


    @Override
    public boolean isSmoothImg() {
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // The zero transition on finishing stops a system animation from running on top of
        // transformOut.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Animates out when still on the starting page, or whenever finishNOAnim is false, and
        // only if an image is loaded. For example, opened at 2 and now on 4 with finishNOAnim
        // true, the activity finishes without the animation.
        if ((position == viewPager.getCurrentItem() || !imgLocation.isFinishNOAnim()) && smoothImageView.getDrawable() != null) {
            smoothImageView.transformOut();
        } else {
            finish();
        }

    }


}
