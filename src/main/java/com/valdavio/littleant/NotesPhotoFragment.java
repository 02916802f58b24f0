/*
 * Shows images in a swipeable full-screen pager with a current/total counter, built either from a
 * list of image URLs or from a list of handouts. The constructor used sets the mode through
 * isHandout. onActivityPrepared finds the starting index, and bindImageViewPager attaches the
 * matching adapter, moves to that index and writes the counter. Both adapters recycle page views
 * through a pool that destroyItem fills and instantiateItem drains, and a tap on any image closes
 * the fragment. In URL mode a long press offers a download menu whose item carries the URL to
 * onContextItemSelected, which saves the file and registers it with the media store.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.modle.HandOutNote;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.photoselector.image.ImageViewPager;
import com.utils.ExUploadImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class NotesPhotoFragment extends PagerItemFragment {
    protected ViewGroup rootView;
    /**
     * Starts as an empty list; only the handout constructor replaces it.
     */
    private List<HandOut> handouts = new ArrayList<>();
    private HandOut handOut;
    /**
     * Selects handout mode. It stays false for every URL constructor, since none of them assigns
     * it.
     */
    private boolean isHandout;
    private ImageViewPager viewPager_notes;
    private List<String> urlList;
    private TextView count_notes;
    /**
     * Index of the page to open on; it stays 0 when the start item is not found.
     */
    private int currentPosition;
    private String currentUrl;
    private boolean isPiGai;
    protected  ImageSlideAdapter slideadapter;
    private Map<String,Users> maps;

    public NotesPhotoFragment(List<HandOut> handouts, HandOut handOut, boolean isHandout) {
        this.handOut = handOut;
        this.handouts = handouts;
        this.isHandout = isHandout;
    }

    /**
     * URL mode: urlList is paged, and currentUrl picks the starting page by equality.
     */
    public NotesPhotoFragment(List<String> urlList, String currentUrl) {
        this.urlList = urlList;
        this.currentUrl = currentUrl;
    }
    /**
     * Same as the URL constructor, but also sets isPiGai so the pager's parent stops intercepting
     * touches.
     */
    public NotesPhotoFragment(List<String> urlList, String currentUrl,boolean isPiGai) {
        this.urlList = urlList;
        this.currentUrl = currentUrl;
        this.currentUrl = currentUrl;
        this.isPiGai = isPiGai;
    }
    public NotesPhotoFragment(List<String> urlList, Map<String,Users> maps, String currentUrl) {
        this.currentUrl = currentUrl;
        this.urlList = urlList;
        this.maps = maps;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = (ViewGroup) inflater.inflate(R.layout.notes_photo_layout, container, false);
        viewPager_notes = (ImageViewPager) rootView.findViewById(R.id.viewPager_notes);
        count_notes = (TextView) rootView.findViewById(R.id.count_notes);
        if(isPiGai){
            // Asks the pager's parent not to intercept touch events, so an enclosing scrolling
            // view does not take over gestures made inside the pager.
            viewPager_notes.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return rootView;
    }
    @TargetApi(Build.VERSION_CODES.DONUT)
    public String getPagerCurrentUrl() {
        return slideadapter.getData().get(viewPager_notes.getCurrentItem());
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (!isHandout) {
            if (urlList != null) {
                // Scans the whole list without stopping, so with duplicates the last match wins:
                // for [a, b, a] and currentUrl a, the start index is 2.
                for (int i = 0; i < urlList.size(); i++) {
                    if (urlList.get(i).equals(currentUrl)) {
                        currentPosition = i;
                    }

                }
            }
        } else {
            if (handouts != null) {
                for (int i = 0; i < handouts.size(); i++) {
                    // Handouts are compared with equals, so what counts as the same handout
                    // depends on HandOut.
                    if (handouts.get(i).equals(handOut)) {
                        currentPosition = i;
                    }
                }
            }
        }
        bindImageViewPager();
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    private void bindImageViewPager() {
        // Updates the counter with a one-based index: selecting index 2 of 5 pages shows 3/5.
        viewPager_notes.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!isHandout) {
                    count_notes.setText(position + 1 + "/" + urlList.size());
                } else {
                    count_notes.setText(position + 1 + "/" + handouts.size());
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The URL adapter is also kept in slideadapter for getPagerCurrentUrl; the handout adapter
        // lives only in this method.
        if (!isHandout) {
            if (urlList != null) {
                slideadapter = new ImageSlideAdapter(urlList, getActivity());
                viewPager_notes.setAdapter(slideadapter);
            }
        } else {
            ImageHandoutAdapter imageHandoutAdapter = new ImageHandoutAdapter(handouts, getActivity());
            viewPager_notes.setAdapter(imageHandoutAdapter);
        }
        // Jumps without animation. The counter is then set directly rather than through the
        // listener, which is not called when the starting index is already the current item, such
        // as index 0.
        viewPager_notes.setCurrentItem(currentPosition, false);
        if (!isHandout) {
            count_notes.setText(currentPosition + 1 + "/" + urlList.size());
        } else {
            count_notes.setText(currentPosition + 1 + "/" + handouts.size());
        }
    }

    /**
     * Pager adapter for handouts: each page shows the handout image at full size, plus red and
     * blue markers that open the handout's notes filtered by type.
     */
    public class ImageHandoutAdapter extends PagerAdapter {
        Context context;
        /**
         * Pool of views removed from the pager, reused by instantiateItem so swiping does not
         * inflate a new layout each time.
         */
        private LinkedList<View> useViews;
        private List<HandOut> resources;
        /**
         * Query suffix stripped from handout paths so the full-size image loads:
         * x.jpg?size=300x300 becomes x.jpg.
         */
        private static final String THUMBNAIL_PATH = "?size=300x300";

        ImageHandoutAdapter(List<HandOut> resources, Context context) {
            useViews = new LinkedList<View>();
            this.resources = resources;
            this.context = context;
        }

        @Override
        public int getCount() {
            return resources.size();
        }

        public List<HandOut> getData() {
            return resources;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            synchronized (useViews) {
                useViews.add((View) object);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            synchronized (useViews) {
                // Reuses a pooled view when one exists and otherwise inflates a new one; the pool
                // is accessed under the same lock as in destroyItem.
                if (useViews.size() <= 0) {
                    view = initView();
                } else {
                    view = useViews.pop();
                }
            }
            final HandOut handOut = resources.get(position);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.touchimage);
            final LinearLayout redImage = (LinearLayout) view.findViewById(R.id.redImage);
            final LinearLayout blueImage = (LinearLayout) view.findViewById(R.id.blueImage);
            // Both markers are hidden for a handout without notes; otherwise each one follows its
            // own check. Every branch sets visibility, so a recycled view never keeps the previous
            // handout's markers.
            if (handOut.getNotes() == null || handOut.getNotes().size() == 0) {
                redImage.setVisibility(View.GONE);
                blueImage.setVisibility(View.GONE);
            } else {
               if(handOut.hasKongBai()){
                   blueImage.setVisibility(View.VISIBLE);
               }else {
                   blueImage.setVisibility(View.GONE);
               }
                if(handOut.hasDangqian()){
                    redImage.setVisibility(View.VISIBLE);
                }else {
                    redImage.setVisibility(View.GONE);
                }
            }
            redImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the paths of type 1 notes and opens them in a new instance that has
                    // an action bar and a fixed title, starting at the first collected path.
                    List<String> dangqianUrls = new ArrayList<String>();
                    for (int i = 0; i < handOut.getNotes().size(); i++) {
                        if (handOut.getNotes().get(i).getType() == 1) {
                            dangqianUrls.add(handOut.getNotes().get(i).getPath());
                        }
                    }
                    startFragment(new NotesPhotoFragment(dangqianUrls, dangqianUrls.get(0)) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "当前疑问";
                        }
                    });
                }
            });
            blueImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the red marker, but for type 0 notes.
                    List<String> kongbaiUrls = new ArrayList<String>();
                    for (int i = 0; i < handOut.getNotes().size(); i++) {
                        if (handOut.getNotes().get(i).getType() == 0) {
                            kongbaiUrls.add(handOut.getNotes().get(i).getPath());
                        }
                    }
                    startFragment(new NotesPhotoFragment(kongbaiUrls, kongbaiUrls.get(0)) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "当前笔记";
                        }
                    });
                }
            });
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // Tapping the image closes the whole fragment, not just this page.
                    NotesPhotoFragment.this.finish();
                }
            });

            String path;
            // replace removes every occurrence of the suffix; paths without it are used unchanged.
            if (handOut.getPath().contains(THUMBNAIL_PATH)) {
                path = handOut.getPath().replace(THUMBNAIL_PATH, "");
            } else {
                path = handOut.getPath();
            }
            // Hides the photo when loading fails and shows it on success, so a recycled view does
            // not keep showing the previous image after a failed load.
            ExUploadImageUtils.getInstance(getActivity())
                    .display(path, photoView, new ExUploadImageUtils.OnImageLoadListener() {
                        @Override
                        public void successForResult(Bitmap bitmap) {
                        }

                        @Override
                        public void failed() {
                            photoView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void success() {
                            photoView.setVisibility(View.VISIBLE);
                        }
                    });
            container.addView(view);
            return view;
        }

        @SuppressLint("NewApi")
        private View initView() {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.notes_image, viewPager_notes, false);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and rebuild every page whenever
            // notifyDataSetChanged is called, instead of keeping the existing pages.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view, which is what instantiateItem returns.
            return view == object;
        }

    }

    /**
     * Pager adapter for plain image URLs; each page loads one URL and supports tap to close and
     * long press to download.
     */
    public class ImageSlideAdapter extends PagerAdapter {
        private LinkedList<View> useViews;
        private List<String> resources;
        private Context context;

        ImageSlideAdapter(List<String> resources, Context context) {
            useViews = new LinkedList<View>();
            this.resources = resources;
            this.context = context;
        }

        @Override
        public int getCount() {
            return resources.size();
        }

        public List<String> getData() {
            return resources;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            synchronized (useViews) {
                useViews.add((View) object);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            synchronized (useViews) {
                if (useViews.size() <= 0) {
                    view = initView();
                } else {
                    view = useViews.pop();
                }
            }
            // Final so that the tap, load and menu callbacks of this page all use its URL.
            // Listeners are set again on each bind, so a recycled view does not keep the previous
            // page's URL.
            final String base = resources.get(position);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.touchimage);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    NotesPhotoFragment.this.finish();
                }
            });

            ExUploadImageUtils.getInstance(getActivity()).display(base, photoView, new ExUploadImageUtils.OnImageLoadListener() {
                @Override
                public void successForResult(Bitmap bitmap) {
                }

                @Override
                public void failed() {
                    photoView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void success() {
                    photoView.setVisibility(View.VISIBLE);
                }
            });
            // The context-menu listener is installed at the moment of the long press, and the menu
            // is shown at once, but only outside class. The event is consumed either way.
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!App.getInstance(getActivity()).isInclass()){
                        photoView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                                new MenuInflater(getActivity()).inflate(R.menu.menu_image, menu);
                                MenuItem menuItem = menu.findItem(R.id.menu_download);
                                // The download item carries the URL in an intent extra, which
                                // onContextItemSelected reads back.
                                Intent intent = new Intent();
                                intent.putExtra("url", base);
                                menuItem.setIntent(intent);
                            }
                        });
                        photoView.showContextMenu();
                    }
                    return true;
                }
            });
            container.addView(view);
            return view;
        }

        @SuppressLint("NewApi")
        private View initView() {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.notes_image, viewPager_notes, false);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_download) {
            String url = item.getIntent().getStringExtra("url");
            final HttpUtils http = new HttpUtils();
            // Saves under a random UUID name with a .webp extension in the app's image folder.
            File file = new File(App.getSaveImagesFolder(), UUID.randomUUID().toString() + ".webp");
            http.download(url, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // Callbacks use the application context, which stays valid if this fragment
                    // has closed before the download ends. On success the file path is inserted
                    // into the media store so galleries can list it.
                    ToastUtils.getInstance(App.getContext()).show(App.getContext().getString(R.string.save_success));
                    ContentResolver cr = App.getContext().getContentResolver();
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.DATA, responseInfo.result.getAbsolutePath());
                    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtils.getInstance(App.getContext()).show(App.getContext().getString(R.string.save_failed));
                }
            });
        }
        // Returns true for any item, so no other handler sees context menu selections made in this
        // fragment.
        return true;
    }
}
