/*
 * Shows a full-screen, swipeable gallery of the image URIs passed in the launching intent,
 * starting at the entry that equals the "currentData" extra and showing a "n/total" counter.
 * onCreate reads the extras and picks the start index, then either hides the pager or builds it
 * through bindImageViewPager, depending on isSmoothImg. The inner ImageSlideAdapter builds each
 * page from a recycled or newly inflated view and loads its image with one of two loaders, also
 * chosen by isSmoothImg. It forwards long clicks to the listener set by
 * setOnImageLongClickListener, and a tap on a page closes the activity. isSmoothImg returns false
 * in this class, so the pager path runs unless a subclass overrides it.
 */
package com.photoselector.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photoselector.R;
import com.photoselector.image.smoothimage.SmoothImageView;
import com.photoselector.util.ExImageLoader;
import com.utils.ExUploadImageUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("DefaultLocale")
public class ImageSlideActivity extends FragmentActivity {

	/**
	 * Image URIs read from the "datas" extra; the page listener, the counter and the adapter all
	 * index this same list by page position.
	 */
	private List<String> datas;
	private String currentData;
	private ViewPager viewPager;
	private ImageSlideAdapter slideadapter;
	private TextView count;
	/**
	 * Zero-based index of the first page to show.
	 */
	private int currentPosition;

	/**
	 * Used only on the isSmoothImg path, where it mirrors the image of the selected page.
	 */
	public SmoothImageView smoothImageView;
	/**
	 * May stay null; long clicks are then consumed but do nothing.
	 */
	private OnImageLongClickListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageslid);
		count = (TextView) findViewById(R.id.count);
		viewPager = (ViewPager) findViewById(R.id.viewflow);
		smoothImageView = (SmoothImageView) findViewById(R.id.smoothImageView);
		 // The launching intent must carry extras, because the bundle is used without a null
		 // check.
		 Bundle b = getIntent().getExtras();  
         datas= b.getStringArrayList("datas");
         currentData=b.getString("currentData");  
         // currentPosition stays 0 when the list is null or empty, and falls back to 0 when
         // currentData is not in the list.
         if(datas!=null&&datas.size()>0){
             // indexOf returns -1 for a missing entry, which Math.max raises to 0; with datas [a,
             // b, c] and currentData c, the start index is 2.
             currentPosition=Math.max(0, datas.indexOf(currentData));
         }
	
			// On this path the pager is never bound in onCreate, so no pages or counter text are
			// set up here.
			if (isSmoothImg()) {
			viewPager.setVisibility(View.INVISIBLE);
		} 
			else{
			bindImageViewPager();
			}
	}
	/**
	 * The adapter reads mListener when a click happens, not when a page is built, so a listener
	 * set after pages exist still applies to them.
	 */
	public void setOnImageLongClickListener(OnImageLongClickListener listener){
        mListener = listener;
    }
    /**
     * Receives the pressed PhotoView and the URI of the page it shows.
     */
    public interface OnImageLongClickListener{
        void onImageLongClick( View imageview, String url);
        
    }

	/**
	 * datas must be non-null here, since both the counter and the adapter call size() on it.
	 */
	public void bindImageViewPager(){
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The counter is one-based, so position 0 of 5 images shows "1/5".
				count.setText((position + 1) + "/" + datas.size());
				if(isSmoothImg()){
				// The selected image is shown in smoothImageView, and the new position is posted
				// to the default EventBus as an Integer event.
				ExUploadImageUtils.getInstance(ImageSlideActivity.this).display(datas.get(position), smoothImageView);
				EventBus.getDefault().post(position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		slideadapter = new ImageSlideAdapter(datas, this);
		viewPager.setAdapter(slideadapter);
		// Passing false jumps straight to the start page without a scroll animation.
		viewPager.setCurrentItem(currentPosition,false);
		// The counter is set here directly so it shows the start page without relying on a
		// page-change callback.
		count.setText((currentPosition + 1) + "/" + datas.size());
	}
	/**
	 * Switches between two paths: false uses ExImageLoader with the visible pager, and true uses
	 * ExUploadImageUtils with smoothImageView. It is checked in onCreate, on page change, when a
	 * page is built and on tap.
	 */
	public boolean isSmoothImg(){
		return false;
	}
	public class ImageSlideAdapter extends PagerAdapter {
		/**
		 * Pool of page views handed back by destroyItem and taken again by instantiateItem; access
		 * is synchronized on the list itself.
		 */
		private LinkedList<View> useViews = new LinkedList<View>();
		private List<String> resources ;
		Context context;
		ImageSlideAdapter(List<String> resources, Context context){
			this.resources =  resources;
			this.context = context;
		}
		@Override
		public int getCount() {
			return resources.size();
		}
		/**
		 * Returns the list the adapter reads from, not a copy.
		 */
		public List<String> getData(){
			return resources;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the test.
			return view == object;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			synchronized (useViews) {
				// The removed page is kept for reuse instead of being inflated again for a later
				// position.
				useViews.add((View) object);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// reuse a recycled page view when available
			synchronized (useViews) {
				// A new view is inflated only when the pool is empty; otherwise the pool's first
				// entry is reused.
				if (useViews.size() <= 0)
					view = initView();
				else
					view = useViews.pop();
			}

			final String base = resources.get(position);
			final PhotoView photoView = (PhotoView) view
					.findViewById(R.id.touchimage);
			if(isSmoothImg()){
				// Glide path: the view is hidden on failure and shown when the image is ready, and
				// returning false leaves Glide to handle the target as usual.
				ExUploadImageUtils.getInstance(ImageSlideActivity.this).loadImg(base, photoView, new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model,
							Target<GlideDrawable> target,
							boolean isFirstResource) {
						photoView.setVisibility(View.INVISIBLE);
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource,
							String model, Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						photoView.setVisibility(View.VISIBLE);
						return false;
					}
				});
			}
			else{
				// The view is hidden as loading starts, which also hides a recycled page's old
				// image, and is shown only on completion; after failure or cancellation it stays
				// hidden.
				ExImageLoader.getInstance().displayImage(base, photoView, new ImageLoadingListener() {

                    @Override
					public void onLoadingStarted(String imageUri, View view) {
						photoView.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						photoView.setVisibility(View.VISIBLE);
						
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
			// Setting the listener on every bind replaces the one from a recycled view's earlier
			// use, so the callback always gets this page's URI.
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(mListener != null){
                        mListener.onImageLongClick(photoView, base);
                    }
                    return true;
                }
            });
			// ViewPager expects the page to be added to the container before it is returned.
			container.addView(view);
			return view;
		}

		@SuppressLint("NewApi")
		private View initView() {
			View view = LayoutInflater.from(context).inflate(
					R.layout.image_item, viewPager, false);

			PhotoView photoview = (PhotoView) view
					.findViewById(R.id.touchimage);
			photoview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			photoview.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					// The smooth path goes through onBackPressed so any override can run; the
					// other path simply finishes.
					if(isSmoothImg()){
					ImageSlideActivity.this.onBackPressed();
					}else{
						finish();
					}
				}
			});
			return view;
		}
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page,
			// so list changes appear at once.
			return POSITION_NONE;
		}
	}
	
}
