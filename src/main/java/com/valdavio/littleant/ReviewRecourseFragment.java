/*
 * Loads page 1 of the files used by the class mVid as soon as the activity is prepared and, if any
 * exist, opens the first one in the writeLayout container. The first response is kept in
 * exResponse; tapping popupImage either shows a toast when it holds no files or opens a bottom
 * popup listing them. The popup is built once on first open and then reused; scrolling its list to
 * the bottom loads further pages into the same adapter, tracked by mPagination. Picking a row
 * calls startPath, which swaps the viewer in writeLayout for the chosen file and closes the popup.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Resouce;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.List;

public class ReviewRecourseFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Class id; it is stored in the arguments so it survives re-creation through the no-argument
     * constructor.
     */
    private long mVid;
    private LinearLayout popupImage;
    private ListView listview_resource;
    private TextView mFooter;
    private PopupWindow window;
    private LinearLayout backView;
    private LinearLayout delete_layout;
    /**
     * First-page response from onActivityPrepared; it stays null until that request succeeds, and
     * onClick uses it to decide between the popup and the toast.
     */
    private QXResponse<List<Resouce>> exResponse;
    private ResourceAdapter resourceAdapter;
    /**
     * Paging state for the popup list; it is replaced by the server's pager object after each
     * response that carries one.
     */
    protected Pagination mPagination = new Pagination(20);

    public ReviewRecourseFragment() {
    }

    /**
     * The id is set both on the field and in the arguments Bundle under "mVid", which onCreate
     * reads back.
     */
    public ReviewRecourseFragment(long mVid) {

        this.mVid = mVid;
        Bundle args = new Bundle();
        args.putLong("mVid", mVid);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getLong returns 0 when the key is absent, but the key is only missing when no
            // arguments were set at all, a case the null check skips.
            mVid = getArguments().getLong("mVid");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // Only popupImage is wired here; backView and the list belong to the popup, which
        // showPopWindow creates later.
        View rootView = inflater.inflate(R.layout.review_recourse_layout, container, false);
        popupImage = (LinearLayout) rootView.findViewById(R.id.popupImage);
        popupImage.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Always requests page "1"; later pages are only fetched from the popup's scroll listener.
        WebService.getInsance(getActivity()).getVclassUsedAllFile(
                new ObjectRequest<Resouce, QXResponse<List<Resouce>>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                    }

                    @Override
                    public void onResponse(QXResponse<List<Resouce>> response) {
                        super.onResponse(response);
                        exResponse = response;
                        // A null or empty result leaves writeLayout untouched. The popup button
                        // then shows a toast instead. Nothing is opened once the fragment has left
                        // its activity.
                        if (getActivity() != null && response.getResult() != null && 0 != response.getResult().size()) {
                            startPath(response.getResult().get(0));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure exResponse stays null, so a later tap on popupImage shows the
                        // toast.
                        super.onErrorResponse(error);

                    }
                }, mVid + "", 1 + "");

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == popupImage) {
            if (exResponse != null && exResponse.getResult() != null && exResponse.getResult().size() != 0) {
                showPopWindow(exResponse);
            } else {
                ToastUtils.getInstance(getActivity()).show("本节课没有课件");
            }
        } else if (v == backView) {
            // A click on the back bar closes the popup if it is open and otherwise leaves the
            // screen through back(); clicks on delete_layout match neither branch and do nothing.
            if (window.isShowing()) {
                dismissPopWindow();
            } else {

                back();
            }
        }
    }

    public void dismissPopWindow() {
        if (window != null) {
            window.dismiss();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPopWindow(QXResponse<List<Resouce>> resource) {
        if (window == null) {
            WindowManager wm = getActivity().getWindowManager();
            // The popup height is a fraction of the display height: 10/14 on a phone when
            // isScreenChange() is false, and 10/12 otherwise and on tablets. For a 1680 px display
            // that gives 1200 px or 1400 px. The multiplication comes first, so integer division
            // truncates only once.
            int height = wm.getDefaultDisplay().getHeight();
            View popupView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.recourse_review_popup_layout, null);
            if (!App.isTablet(getActivity())) {
                if (!isScreenChange()) {
                    window = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, height * 10 / 14);

                } else {
                    window = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, height * 10 / 12);
                }
            } else {
                window = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, height * 10 / 12);
            }
            backView = (LinearLayout) popupView.findViewById(R.id.back_pop);

            delete_layout = (LinearLayout) popupView.findViewById(R.id.delete_layout);
            delete_layout.setOnClickListener(this);
            // The delete bar is hidden, so it cannot be clicked in this popup.
            delete_layout.setVisibility(View.GONE);
            backView.setOnClickListener(this);
            listview_resource = (ListView) popupView.findViewById(R.id.listview_resource);

            listview_resource.setVisibility(View.VISIBLE);
            resourceAdapter = new ResourceAdapter();
            listview_resource.setAdapter(resourceAdapter);
            // The first page shown in the popup is the response passed in, so opening the popup
            // sends no request.
            resourceAdapter.addAll(resource.getResult());
            mFooter = (TextView) LayoutInflater
                    .from(getActivity()).inflate(R.layout.footer, listview_resource, false);
            mFooter.setVisibility(View.GONE);
            int padding = getResources().getDimensionPixelSize(
                    R.dimen.dp_16);
            mFooter.setPadding(0, padding, 0, padding);
            mFooter.setText(R.string.click_load_more);
            // The footer is added as a non-selectable row, so item clicks only reach data rows and
            // their positions match the adapter. It is hidden until the pager says more pages
            // exist.
            listview_resource.addFooterView(mFooter, null, false);
            if (resource.getPager() != null) {
                mPagination = resource.getPager();
            } else {
                // Without a pager the page count becomes -1, so pageNo < pageCount is false and a
                // later scroll to the bottom only shows the no-more-content text.
                mPagination.setPageCount(-1);
            }

            // The footer is shown only when the server reports more pages than the current one,
            // e.g. pageNo 1 with pageCount 3.
            if (resource.getPager() != null
                    && resource.getPager().getPageCount() > resource.getPager().getPageNo()) {
                mFooter.setVisibility(View.VISIBLE);
            }
            listview_resource.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Fires only when scrolling has stopped, the list is non-empty and its last
                    // row is visible; the list's adapter here wraps the footer, so the count
                    // includes the footer row.
                    if (scrollState == SCROLL_STATE_IDLE && view.getAdapter().getCount() != 0
                            && view.getLastVisiblePosition() == view.getAdapter()
                            .getCount() - 1) {

                        if (mPagination != null) {
                            // A pager reporting page 1 of 0 pages is pinned to page 1 and sends no
                            // request.
                            if (mPagination.getPageNo() == 1
                                    && mPagination.getPageCount() == 0) {

                                mFooter.setText(R.string.click_load_more);
                                mPagination.setPageNo(1);

                            } else if (mPagination.getPageNo() < mPagination.getPageCount()) {
                                mFooter.setText(R.string.click_load_more);
                                // The page number is advanced before the request, e.g. from 1 to 2
                                // with pageCount 3, and that new value is what the request sends.
                                mPagination.setPageNo(mPagination.getPageNo() + 1);
                                WebService.getInsance(getActivity()).getVclassUsedAllFile(new ObjectRequest<Resouce, QXResponse<List<Resouce>>>() {
                                    @Override
                                    public void onRequestStart() {
                                        super.onRequestStart();
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                        // On failure the page number is stepped back, so the next
                                        // scroll to the bottom asks for the same page again.
                                        mPagination.setPageNo(mPagination.getPageNo() - 1);
                                    }

                                    @Override
                                    public void onResponse(QXResponse<List<Resouce>> response) {
                                        super.onResponse(response);
                                        if (response.getResult() != null) {
                                            // New rows are appended after the ones already listed,
                                            // so pages build up in order.
                                            resourceAdapter.addAll(response.getResult());
                                        }

                                        if (response.getPager() != null) {
                                            // The server's pager replaces the local object, so its
                                            // pageNo and pageCount drive the next scroll.
                                            mPagination = response.getPager();
                                        } else {
                                            mPagination.setPageCount(-1);
                                        }

                                        if (response.getPager() != null
                                                && response.getPager().getPageCount() > response.getPager().getPageNo()) {
                                            mFooter.setVisibility(View.VISIBLE);
                                        } else {
                                            mFooter.setVisibility(View.GONE);

                                        }
                                    }
                                }, mVid + "", mPagination.getPageNo() + "");


                            } else {
                                mFooter.setText(R.string.no_more_content);
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                }
            });
            listview_resource.setOnItemClickListener(this);

            // The popup is shown only while the activity is alive and this fragment still has a
            // view; otherwise the window is built but not shown.
            if (getActivity() != null && !((BaseActivity) getActivity()).isDead() && getView() != null) {
                window.setFocusable(true);
                // The window gets a transparent background drawable together with focusability.
                ColorDrawable dw = new ColorDrawable(0);
                window.setBackgroundDrawable(dw);
                window.setAnimationStyle(R.style.pop_anim_style);
                // The window alpha is set to 0.5 on show, and the dismiss listener sets it back to
                // 1 whenever the popup closes, including through dismissPopWindow.
                setWindowAlpha(0.5f);

                window.showAtLocation(getActivity().getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        setWindowAlpha(1f);
                    }
                });
            }

        } else {
            window.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0);
            window.setBackgroundDrawable(dw);
            window.setAnimationStyle(R.style.pop_anim_style);
            setWindowAlpha(0.5f);

            window.showAtLocation(getActivity().getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
            window.showAtLocation(getActivity().getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opening the chosen file also dismisses the popup inside startPath; the extra
        // dismissPopWindow call does nothing further when the window is already closed.
        startPath(resourceAdapter.getItem(position));
        dismissPopWindow();

    }

    /**
     * Popup rows show the file title with a fixed icon; the date view is hidden when the row is
     * created.
     */
    private class ResourceAdapter extends EXBaseAdapter<Resouce> {


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.homowork_tongji_list_item_layout, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.date.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Resouce duel = getItem(position);
            holder.title.setText(duel.getTitle());
            holder.image.setImageResource(R.drawable.icon_homework);
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private TextView date;
            private ImageView image;
        }


    }

    /**
     * Requires an attached activity, because getActivity() is dereferenced without a check; the
     * response callback checks this before calling, and item clicks come from a visible popup.
     */
    private void startPath(Resouce path) {


        Fragment pptPlayerFragment = getActivity().getSupportFragmentManager().findFragmentById(
                R.id.writeLayout);
        Long fileId = path.getId();
        // Uses the same fallback as the class list: a null id is replaced by the source id, e.g.
        // sourceId 42 and sourceType 3 give "?fileId=42&fileType=3".
        fileId = fileId == null ? path.getSourceId() : fileId;
        int fileType = path.getSourceType();

        String url = App.REVIEW_OPEN_MATERIAL + "" + "?fileId=" + fileId+"&fileType="+fileType;


        if (pptPlayerFragment != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(pptPlayerFragment).commitAllowingStateLoss();
        dismissPopWindow();
        // Each call creates a new FullWebViewFragment for the URL and puts it into writeLayout in
        // place of whatever was there.
        FullWebViewFragment pptPlayerFragment1 = new FullWebViewFragment(url);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.writeLayout, pptPlayerFragment1).commitAllowingStateLoss();
    }

    @SuppressLint("DefaultLocale")
    private boolean isPPtType(String pdfPath) {
        String d = pdfPath.toLowerCase();
        if (d.endsWith("ppt") || d.endsWith("pptx")) {
            return true;
        } else {
            return false;
        }

    }
}
