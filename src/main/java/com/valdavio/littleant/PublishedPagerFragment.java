/*
 * Swipeable handout viewer built from a LiveInfo: its title becomes the screen title and its vid
 * selects the handouts. The LiveInfo and vid are stored in the fragment arguments and read back in
 * onCreate. netImage requests the current page, and each reply replaces pagetion and totalCount.
 * The first reply builds one PlayVideoContentFragment per handout path, or shows emptyView when
 * empty, and later replies append pages. Swiping to the last built page requests the next one
 * until pageCount is reached.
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

public class PublishedPagerFragment extends PagerFragment {
    /**
     * Replaced by the server's Pagination on every reply that carries one. Its page number is what
     * netImage requests.
     */
    private Pagination pagetion = new Pagination(20);
    private EmptyView emptyView;
    private TextView downTitle;
    /**
     * Null until the first reply, which separates a first load from an appended page. It holds
     * only the first page's items.
     */
    private List<HandOut> mlist;
    private LiveInfo mInfo;
    private int totalCount; // 下拉数据总数
    private String vId;
    public PublishedPagerFragment() {
    }

    /**
     * mInfo must be set through this constructor. onActivityPrepared reads its title, and vId is
     * its vid as a string. Both are kept in the arguments, which a re-created fragment reads back.
     */
    public PublishedPagerFragment(LiveInfo info ) {
        mInfo = info;
        vId=mInfo.getVid()+"";
        Bundle args = new Bundle();
        args.putSerializable("mInfo", mInfo);
        args.putString("vId", vId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for new and re-created instances alike. Without arguments, the fields keep whatever
        // a constructor set.
        if (getArguments() != null) {
            mInfo = (LiveInfo) getArguments().getSerializable("mInfo");
            vId = getArguments().getString("vId");
        }
    }




    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.text_vedio_root, null);

        mPager= (ExViewPager) view.findViewById(R.id.vp_value);
        mIndicator= (PagerSlidingTabStrip) view.findViewById(R.id.mindicator);
        downTitle = (TextView) view.findViewById(R.id.down_title);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);


        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        setTitle(mInfo.getTitle());
    }

    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {
        netImage();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean hasIndicator() {
        // 是否启用底部索引
        return false;
    }

    private void netImage() {

        WebService.getInsance(App.getContext()).getHandOutsByVid(new ObjectRequest<HandOut,QXResponse<List<HandOut>>>(){
            @Override
            public void onResponse(QXResponse<List<HandOut>> response) {
                dismissLoadingDialog();
                if (response.getPager() != null) {
                    pagetion = response.getPager();
                    totalCount=pagetion.getRsCount();
                }
                // A non-null mlist means a later page, so its items are added after the pages
                // already built.
                if(mlist!=null){
                    List<HandOut> result = response.getResult();
                    refreshPager(result);
                }else{
                    mlist=response.getResult();
                    if(mlist.size()!=0){
                        initData();
                    }else{
                        mPager.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                // Logs the page count and current page number under tag kk after every reply.
                Log.d("kk","PagerCount:"+pagetion.getPageCount()+"PagerNum:"+pagetion.getPageNo());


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
                // Rolls back the page increment from onPageSelected, so a retry asks for the same
                // page again. A first-load failure leaves it as is.
                if (mlist != null) {
                    pagetion.setPageNo(pagetion.getPageNo() - 1);
                }
                ToastUtils.getInstance(App.getContext()).show(getString(R.string.connection_failed));
            }
        },vId,pagetion.getPageNo()+"");
    }

    private void initData() {

        for (int i=0;i<mlist.size();i++){

            addFragment(new PlayVideoContentFragment(mlist.get(i).getPath()));

        }
    }

    private void refreshPager(List<HandOut> result) {
        for (int i=0;i<result.size();i++){
            addFragment(new PlayVideoContentFragment(result.get(i).getPath()));
        }
    }
    @Override
    protected void onPageSelected(int position) {

        // At the last built page, the next page is requested only while pageNo is below pageCount,
        // so pageNo 3 of 3 shows the no-more toast.
        if(position+1==getTotleItem()){  // 下拉分页逻辑
            if(pagetion.getPageNo()<pagetion.getPageCount()){ // 设置分页逻辑 ，后台获取数据
                pagetion.setPageNo(pagetion.getPageNo()+1);
                netImage();
            }else {
                EXToastUtils.getInstance(App.getContext()).show("没有下一页咯~");
            }
        }
        // Shows the 1-based position over totalCount, so index 0 with 20 records reads 1/20.
        downTitle.setText((getCurrentItem() + 1)+"/"+totalCount);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
