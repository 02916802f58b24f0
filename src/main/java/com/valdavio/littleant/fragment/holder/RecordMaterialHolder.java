/*
 * Renders a Material as a list row that shows its name, on the homowork_tongji_list_item_layout
 * row with the date view hidden once at inflate time.
 */
package com.valdavio.littleant.fragment.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.utils.UiUtils;

public class RecordMaterialHolder extends BaseHolder<Material> {
    private TextView title;
    private ImageView image;

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.homowork_tongji_list_item_layout);
        image =(ImageView) view.findViewById(R.id.image);
        title=(TextView)view.findViewById(R.id.title);
        // The date view is looked up only to hide it, so no field keeps it.
        View date = view.findViewById(R.id.date);
        date.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void refreshView() {
        Material material=getData();
        String name = material.getName();
        // The title is always set to the material's name. The name must not be null.
        title.setText(name);
    }

}
