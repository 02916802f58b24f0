/*
 * Row holder for a material in a knowledge list. It loads the cover and the teacher avatar through
 * the app's bitmap loader and shows the material's name, creation time and author. Tapping the
 * cover opens the material's page in a WebViewFragment. Tapping the title area or the checkbox
 * passes the material to the adapter's notifyChecked.
 */
package com.valdavio.littleant.fragment.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.WebViewFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.adapter.KnowledgeJieXiMaterialAdapter;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KnowledgeJieXiMaterialHolder extends BaseHolder<Material> implements View.OnClickListener {
    private ImageView image, avatar_teacher;
    private TextView title, date, avatar_name;
    private LinearLayout ll_layout_title;
    private CheckBox check;
    /**
     * The material bound by the last refreshView; onClick reads it, so clicks act on whatever this
     * row currently shows.
     */
    private Material material;
    private BaseFragment fragment;
    private KnowledgeJieXiMaterialAdapter adapter;

    public KnowledgeJieXiMaterialHolder(BaseFragment fragment, KnowledgeJieXiMaterialAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.ex_knowledge_ppt_item);
        image = (ImageView) view.findViewById(R.id.image);
        ll_layout_title = (LinearLayout) view.findViewById(R.id.ll_layout_title);
        title = (TextView) view.findViewById(R.id.title);
        date = (TextView) view.findViewById(R.id.date);
        avatar_teacher = (ImageView) view.findViewById(R.id.avatar_teacher);
        avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        check = (CheckBox) view.findViewById(R.id.cb_check);
        // The checkbox starts hidden, though refreshView still sets its state and listener and
        // getCheck exposes it.
        check.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void refreshView() {
        material = getData();
        App.getInstance(UiUtils.getContext()).getBitmapUtils().display(image, material.getCover());
        App.getInstance(UiUtils.getContext()).getBitmapUtils().display(avatar_teacher, material.getUser().getAvatar());
        title.setText(material.getName());
        // createTime is converted through its millisecond value and formatted as year-month-day
        // hour:minute:second in the device's default time zone.
        date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date(material.getCreateTime().getTime())));
        avatar_name.setText(material.getUser().getName());
        check.setChecked(material.isCheck());
        // Listeners are attached again on each bind, and this holder handles all three views
        // itself.
        image.setOnClickListener(this);
        ll_layout_title.setOnClickListener(this);
        check.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.image) {
            // The page URL is the base, the owner's user id, the material id and the logged-in
            // user's col uid, followed by a type parameter and fid set to the material id. For
            // example, TYPE_JIAOFU gives type=3 and both other branches give type=2.
            if (material.getType() == Material.TYPE_ATTACHEMENT_WEIKE) {
                fragment.startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(fragment.getActivity()).getLoginUsers().getColUid() + "?type=2&fid=" + material.getId()));
            } else if (material.getType() == Material.TYPE_JIAOFU) {
                fragment.startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(fragment.getActivity()).getLoginUsers().getColUid() + "?type=3&fid=" + material.getId()));
            } else {
                fragment.startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(fragment.getActivity()).getLoginUsers().getColUid() + "?type=2&fid=" + material.getId()));
            }
        } else if (i == R.id.cb_check || i == R.id.ll_layout_title) {
            // Both the title row and the checkbox call the adapter's notifyChecked with this row's
            // material.
            adapter.notifyChecked(material);
        }
    }

    public CheckBox getCheck() {
        return check;
    }
}
