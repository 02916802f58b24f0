/*
 * Binds one Material to a list row showing its cover, the uploader's avatar and name, its title,
 * its creation time, a selection checkbox and a collect count, and routes taps either to a web
 * detail page or back to the adapter. initView must run before refreshView. refreshView reads
 * getData() and makes this holder the click listener for the cover, the title strip and the
 * checkbox. onClick then works on the material cached by the latest refreshView. The isshowCheck
 * and isShowCollect hooks let subclasses hide the checkbox and the collect widgets.
 */
package com.valdavio.littleant.fragment.holder;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.WebViewFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.adapter.KnowledgeMaterialAdapter;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 知识点资料显示Holder
 */
public class KnowledgeMaterialHolder extends BaseHolder<Material> implements View.OnClickListener{

    /**
     * Host fragment that pushes the WebViewFragment detail page and supplies the activity for the
     * login lookup in onClick.
     */
    private BaseFragment fragment;
    private ImageView avatar_teacher;
    private TextView avatar_name;
    /**
     * Receives the material when the checkbox or the title strip is clicked; this holder does not
     * change the checked flag itself.
     */
    private KnowledgeMaterialAdapter adapter;
    private CheckBox check;
    private TextView tvCollect;
    private TextView title;
    private TextView date;
    private ImageView image;

    private ImageView imCollect;
    /**
     * Material bound by the latest refreshView; onClick relies on it having been set there.
     */
    private Material material;
    private LinearLayout ll_layout_title;

    public KnowledgeMaterialHolder(BaseFragment fragment, KnowledgeMaterialAdapter adapter) {
        this.fragment =fragment;
        this.adapter =adapter;
    }

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.ex_knowledge_ppt_item);
        image =(ImageView) view.findViewById(R.id.image);
        ll_layout_title =(LinearLayout) view.findViewById(R.id.ll_layout_title);
        title =(TextView) view.findViewById(R.id.title);
        date =(TextView) view.findViewById(R.id.date);
        avatar_teacher =(ImageView)view.findViewById(R.id.avatar_teacher);
        avatar_name =(TextView) view.findViewById(R.id.avatar_name);
        check =(CheckBox) view.findViewById(R.id.cb_check);
        tvCollect =(TextView) view.findViewById(R.id.tv_collect);
        imCollect =(ImageView) view.findViewById(R.id.imCollect);
        // isshowCheck is read in initView, so an override decides the checkbox visibility once per
        // inflated view, not once per bound item.
        if(isshowCheck()){
            check.setVisibility(View.VISIBLE);
        }else{
            check.setVisibility(View.GONE);

        }
        return view;
    }

    @Override
    public void refreshView() {
        material = getData();
        // Both images go through the app-wide bitmap helper; getUser() is dereferenced here and
        // again for the name, so every bound material needs a user.
        App.getInstance(UiUtils.getContext()).getBitmapUtils().display(image, material.getCover());
        App.getInstance(UiUtils.getContext()).getBitmapUtils().display(avatar_teacher, material.getUser().getAvatar());
        Log.d("kk","Collect"+material.getCollectCount());
        // When collect display is on, only the count text is set and the icon is made visible;
        // when it is off, both the count and the icon are hidden.
        if(isShowCollect()) {
            tvCollect.setText("" + material.getCollectCount());
            imCollect.setVisibility(View.VISIBLE);
        }else {
            tvCollect.setVisibility(View.GONE);
            imCollect.setVisibility(View.GONE);

        }
        title.setText(material.getName());
        // The creation time is copied into a new Date and formatted as year-month-day plus 24-hour
        // time, with a trailing space from the pattern; a new formatter is built on every refresh.
        date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date(material.getCreateTime().getTime())));
        avatar_name.setText(material.getUser().getName());
        // The checkbox mirrors the material's own flag, so a reused row shows the state of the
        // item just bound.
        check.setChecked(material.isCheck());
        // Listeners are set again on every refresh; each call replaces the previous listener with
        // this same holder.
        image.setOnClickListener(this);
        ll_layout_title.setOnClickListener(this);
        check.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The URL has the form VALDAVIO_PC/material/show/{userId}/{id}/{colUid}?type=N&fid={id}.
        // type=3 is used only for TYPE_JIAOFU. Every other type, including TYPE_ATTACHEMENT_WEIKE,
        // uses type=2.
        if (i == R.id.image) { //打开资料详情页
            // For example, userId 5, id 42 and colUid 7 give /material/show/5/42/7?type=2&fid=42
            // after the base address; the id appears twice, as a path segment and as fid.
            if (material.getType() == Material.TYPE_ATTACHEMENT_WEIKE) {
                fragment.startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/"
                        + App.getInstance(fragment.getActivity()).getLoginUsers().getColUid() + "?type=2&fid=" + material.getId()));
            } else if (material.getType() == Material.TYPE_JIAOFU) {
                fragment.startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/"
                        + App.getInstance(fragment.getActivity()).getLoginUsers().getColUid() + "?type=3&fid=" + material.getId()));

            } else {
                fragment.startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/"
                        + App.getInstance(fragment.getActivity()).getLoginUsers().getColUid() + "?type=2&fid=" + material.getId()));

            }
        }else if( i ==R.id.cb_check ||i == R.id.ll_layout_title){
            // A click on the box or the title goes only to the adapter, and the next refresh sets
            // the box again from material.isCheck().
            adapter.notifyChecked(material);
        }
    }

    /**
     * Returns the checkbox created in initView; it is null before initView runs.
     */
    public CheckBox getCheck(){
        return check;
    }
    /**
     * 子类可复写此方法，指示是否显示check
     * @return
     */
    public boolean isshowCheck(){
        return true;
    }

    /**
     * 是否显示"收藏"
     * @return
     */
    public boolean isShowCollect(){
        // Unlike isshowCheck, this is read on every refreshView.
        return true;
    }

}
