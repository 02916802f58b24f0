/*
 * Renders topic comments as ListView rows, reusing each row view through a ViewHolder stored in
 * its tag. A comment that is top-level or addressed to its own author shows as "name: content"
 * with the name coloured. A reply to someone else shows both names, joined by a fixed phrase,
 * through TextBrowUtils. addAll filters the incoming comments before passing them to
 * EXBaseAdapter, so only type 0 items are ever shown.
 */
package com.valdavio.littleant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.TopicComment;
import com.keyboard.utils.TextBrowUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicCommentAdapter extends EXBaseAdapter<TopicComment> {



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when there is no view to recycle; recycled rows get their
        // holder back from the tag set here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.topic_comment_item, parent, false);

            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.imageComment = (ImageView) convertView.findViewById(R.id.imageComment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
         final TopicComment item=getItem(position);
         String contentStr=item.getContent();
        // Null or whitespace-only content clears the text, so a recycled row does not keep the
        // previous comment.
        if (contentStr != null&&!contentStr.trim().equals("")) {
             if (item.getToUser() == null) {
                 TextBrowUtils.getInstance(parent.getContext()).setBrowText2color(holder.content,  item.getUser().getUserName() + ": " + item.getContent(), item.getUser().getUserName());
            } else if ((item.getUser().getColUid() + "").equals(item.getToUser().getColUid() + "")) {
                 TextBrowUtils.getInstance(parent.getContext()).setBrowText2color(holder.content,  item.getUser().getUserName() + ": " + item.getContent(), item.getUser().getUserName());
            } else {
                // Highlights both user names inside the combined reply text and passes an explicit
                // colour, #7a809b.
                TextBrowUtils.getInstance(parent.getContext()).setBrowText(holder.content, item.getUser()
                        .getUserName() + " \u56de\u590d " + item.getToUser().getUserName() + ": " + item.getContent(), item.getUser().getUserName(), item.getToUser().getUserName(), item.getUser().getUserName() + " \u56de\u590d " + item.getToUser().getUserName() + ": " + item.getContent(), "#7a809b");
            }
        } else {
            holder.content.setText("");
        }


        return convertView;
    }


    private class ViewHolder {
        public TextView content;
        public ImageView imageComment;
    }

    @Override
    public void addAll(List<TopicComment> datas) {
        List<TopicComment> datas2=new ArrayList<>();
        // Keep only comments of type 0
        if((datas!=null)&&(datas.size()>0)){
            for(TopicComment item:datas){
                if(item.getType()==0){
                    datas2.add(item);
                }
            }
        }
        super.addAll(datas2);
    }


    private void setTextContent(Context context, TextView tv, String datas) {
        tv.setText(datas);
    }
}
