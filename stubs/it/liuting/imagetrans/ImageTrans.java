// Stand-in for it.liuting.imagetrans (an image viewer library), not served by any registry:
// the full-screen image viewer.
package it.liuting.imagetrans;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.liuting.imagetrans.listener.ImageLoad;
import it.liuting.imagetrans.listener.ImageTransAdapter;
import it.liuting.imagetrans.listener.SourceImageViewParam;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen dialog paging through the images (zoomable), starting at the given index, with
 * "n/total" at the bottom. A tap closes it; a long press offers 保存图片, which goes to the
 * adapter's onSaveClick.
 */
public class ImageTrans {

    private final Context mContext;
    private List<String> mImageList = new ArrayList<String>();
    /** Where the images sit on the screen below; kept for an opening animation this viewer does not play. */
    private SourceImageViewParam mSourceImageViewParam;
    private ImageLoad mImageLoad;
    private int mNowIndex;
    private ImageTransAdapter mAdapter;

    private ImageTrans(Context context) {
        mContext = context;
    }

    public static ImageTrans with(Context context) {
        return new ImageTrans(context);
    }

    public ImageTrans setImageList(List<String> imageList) {
        mImageList = imageList;
        return this;
    }

    public ImageTrans setSourceImageViewParam(SourceImageViewParam param) {
        mSourceImageViewParam = param;
        return this;
    }

    public ImageTrans setImageLoad(ImageLoad imageLoad) {
        mImageLoad = imageLoad;
        return this;
    }

    public ImageTrans setNowIndex(int nowIndex) {
        mNowIndex = nowIndex;
        return this;
    }

    public ImageTrans setAdapter(ImageTransAdapter adapter) {
        mAdapter = adapter;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(mContext);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(mContext);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView indicator = new TextView(mContext);
        indicator.setTextColor(Color.WHITE);
        indicator.setPadding(0, 0, 0, 48);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final String url = mImageList.get(position);
                final PhotoView photoView = new PhotoView(container.getContext());
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        dialog.dismiss();
                    }
                });
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new AlertDialog.Builder(mContext).setItems(new String[]{"保存图片"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        if (mAdapter != null) {
                                            mAdapter.onSaveClick(url);
                                        }
                                    }
                                }).show();
                        return true;
                    }
                });
                container.addView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (mImageLoad != null) {
                    mImageLoad.loadImage(url, new ImageLoad.LoadCallback() {
                        @Override
                        public void loadFinish(Drawable drawable) {
                            photoView.setImageDrawable(drawable);
                        }
                    }, photoView);
                }
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                if (mImageLoad != null) {
                    mImageLoad.cancel(mImageList.get(position));
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + mImageList.size());
            }
        });
        int start = mNowIndex >= 0 && mNowIndex < mImageList.size() ? mNowIndex : 0;
        pager.setCurrentItem(start, false);
        indicator.setText(mImageList.isEmpty() ? "" : (start + 1) + "/" + mImageList.size());
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mImageLoad != null) {
                    mImageLoad.destroy();
                }
            }
        });
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
