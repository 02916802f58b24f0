/*
 * Sample BrowseFragment whose grid items are drawable resource ids. Each cell shows its drawable,
 * and the long-press popup loads the same drawable with Glide.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valdavio.littleant.adapter.EXBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrowseFragmentText extends BrowseFragment<Integer> {

    /**
     * Drawable resource ids. Duplicates are kept, so several cells can show the same image.
     */
    private List<Integer> data=new ArrayList<>();
    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "Text";
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The superclass call must come first, because it creates the adapter that getAdapter
        // returns below.
        super.onActivityPrepared(savedInstanceState);
        data.add(R.drawable.header_default);

        data.add(R.drawable.header_default);
        data.add(R.drawable.icon_class_huigu_tab);
        data.add(R.drawable.icon_class_huigu_tab);
        data.add(R.drawable.icon_class_huigu_tab);
        data.add(R.drawable.icon_class_huigu_tab);

        data.add(R.drawable.icon_video_class_huigu);
        data.add(R.drawable.icon_video_class_huigu);
        data.add(R.drawable.icon_video_class_huigu);
        data.add(R.drawable.icon_video_class_huigu);
        data.add(R.drawable.icon_video_class_huigu);
        data.add(R.drawable.icon_video_class_huigu);

        data.add(R.drawable.ic_zuoye_tongji);
        data.add(R.drawable.ic_zuoye_tongji);
        data.add(R.drawable.ic_zuoye_tongji);
        data.add(R.drawable.ic_zuoye_tongji);
        data.add(R.drawable.ic_zuoye_tongji);

        data.add(R.drawable.icon_knowledge_point);
        data.add(R.drawable.icon_knowledge_point);
        data.add(R.drawable.icon_knowledge_point);
        // Sorts by the numeric resource id, so grid order follows id values, not insertion order,
        // and equal ids end up next to each other.
        Collections.sort(data);
        getAdapter().addAll(data);
    }

    @Override
    protected EXBaseAdapter onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected View onCreateWindow() {
        // The popup layout must contain the im_gif view that onShowWindow looks up.
        return View.inflate(getActivity(), com.keyboard.view.R.layout.gif_popup_window_layout, null);
    }

    @Override
    protected void onShowWindow(View windowView, int position) {
        ImageView iv = (ImageView) windowView.findViewById(R.id.im_gif);
        EXBaseAdapter adapter = getAdapter();
        // The position is an index into the adapter's data list. The cast is needed because
        // getAdapter returns a raw EXBaseAdapter.
        Integer res = (Integer) adapter.getDatas().get(position);
        // DiskCacheStrategy.SOURCE makes Glide cache the source data rather than the resized
        // result.
        Glide.with(getActivity()).load(res).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
    }

    private class MyAdapter extends EXBaseAdapter<Integer> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new holder is made only for a fresh row; a recycled row gets its holder back from
            // the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getActivity(), R.layout.broser_text_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Integer datum = getItem(position);
            // The Integer is unboxed to the resource id that setImageResource needs.
            holder.image.setImageResource(datum);
            return convertView;
        }

        private class Holder {
            ImageView image;
        }
    }
}
