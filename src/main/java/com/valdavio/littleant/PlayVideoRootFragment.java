/*
 * Shows a pager of handout pages for one live session, loaded page by page from the server by the
 * session's video id, alongside a player fragment placed into fl_root. The first response either
 * builds one content fragment per handout path or, when empty, swaps the pager for an empty view.
 * Later responses append more fragments. Selecting the last loaded page asks for the next page,
 * and the pagination state moves forward before each such request and back when one fails. The
 * player fragment is added in onPagerPrepared and removed in onDestroy.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.EmptyView;
import com.valdavio.littleant.widget.ExViewPager;

import java.util.List;

public class PlayVideoRootFragment extends PagerFragment
{
    /**
     * Replaced by the server's pager on each response that carries one; its page number is the one
     * sent with the next request.
     */
    private Pagination pagetion = new Pagination(20);
    private String vId;
    /**
     * Stays null until the first successful response; both callbacks use that null to tell the
     * first load apart from a next-page load.
     */
    private List<HandOut> mlist;
    private LiveInfoPlayerFragment playVideoFragment;
    private EmptyView emptyView;
    /**
     * Record count from the server pager, used as the denominator of the position label.
     */
    private int totalCount;
    private TextView downTitle;
    private LiveInfo mInfo;

    /**
     * The video id is kept as a string because the request takes it as text.
     */
    public PlayVideoRootFragment(LiveInfo info)
    {
        mInfo = info;
        vId = mInfo.getVid() + "";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container)
    {
        View view = inflater.inflate(R.layout.text_vedio_root, null);
        mPager = (ExViewPager) view.findViewById(R.id.vp_value);
        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.mindicator);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        downTitle = (TextView) view.findViewById(R.id.down_title);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState)
    {
        super.onActivityPrepared(savedInstanceState);
        setTitle(mInfo.getTitle());
    }

    @Override
    public void onPagerPrepared(Bundle savedInstanceState)
    {
        // Besides the title, this hides the right logo, requests the first page and places the
        // player fragment into fl_root.
        setTitle("直播回顾");
        getRightLogo().setVisibility(View.GONE);
        netImage();
        playVideoFragment = new LiveInfoPlayerFragment(mInfo);
        getFragmentManager().beginTransaction().replace(R.id.fl_root,playVideoFragment).commit();
    }

    @Override
    protected boolean hasActionBar()
    {
        return true;
    }

    @Override
    protected boolean hasIndicator()
    {
        return false;
    }

    private void netImage() {
        // The page number is read when the request is built, so onPageSelected must advance it
        // before calling this.
        WebService.getInsance(App.getContext()).getHandOutsByVid(new ObjectRequest<HandOut, QXResponse<List<HandOut>>>() {

            @Override
            public void onResponse(final QXResponse<List<HandOut>> response)
            {
                dismissLoadingDialog();
                if (response.getPager() != null) {
                    pagetion = response.getPager();
                    totalCount=pagetion.getRsCount();
                }
                // On a later page the new handouts are appended as fragments, and mlist keeps only
                // the first page.
                if (mlist != null) {
                    final List<HandOut> result = response.getResult();
                    refreshPager(result);
                } else {
                    mlist = response.getResult();
                    // An empty first page hides the pager and shows the empty view instead of
                    // building fragments.
                    if (mlist.size() != 0){
                        initData();
                    } else {
                        mPager.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                Log.d("kk","PagerCount:" + pagetion.getPageCount() + "PagerNum:" + pagetion.getPageNo());
            }

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                // A failed next-page request returns to the previous page number so it is fetched again.
                if (mlist != null) {
                    pagetion.setPageNo(pagetion.getPageNo() - 1);
                }
                ToastUtils.getInstance(App.getContext()).show("网络连接错误-.-!||");
            }
        }, vId, pagetion.getPageNo() + "");
    }

    private void initData()
    {
        // Adds one content fragment per handout path, in list order, so pager position i shows
        // handout i.
        for (int i = 0; i < mlist.size(); i++)
        {
            addFragment(new PlayVideoContentFragment(mlist.get(i).getPath()));
        }
    }

    private void refreshPager(List<HandOut> result)
    {
        for (int i = 0; i < result.size(); i++)
        {
            addFragment(new PlayVideoContentFragment(result.get(i).getPath()));
        }
    }

    @Override
    protected void onPageSelected(int position)
    {
        // On the last loaded page, fetch the next page if there is one
        if (position + 1 == getTotleItem()) {
            if (pagetion.getPageNo() < pagetion.getPageCount()) {
                pagetion.setPageNo(pagetion.getPageNo() + 1);
                netImage();
            } else {
                EXToastUtils.getInstance(App.getContext()).show("没有下一页咯~");
            }
        }
        // For example, current item 4 with 57 records shows "5/57".
        downTitle.setText((getCurrentItem()+1)+"/"+totalCount);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes the player fragment added in onPagerPrepared, allowing state loss because this
        // runs while the fragment is being destroyed.
        getFragmentManager().beginTransaction().remove(playVideoFragment).commitAllowingStateLoss();
    }
}
