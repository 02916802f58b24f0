/*
 * Binds LiveInfo replay items to a RecyclerView through BaseRecyclerAdapter, choosing a list or
 * grid layout for each position and always adding the caller's footer view. getItemType decides
 * the type and onCreateHolder inflates the matching layout. convert then fills whichever views
 * exist, truncating long titles, names, school names and course names to fit. A key icon marks
 * items that have a password.
 */
package com.valdavio.littleant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.LiveInfo;
import com.utils.ExUploadImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoHuiGuAdapter extends BaseRecyclerAdapter<LiveInfo> {
    public Context context;
    /**
     * Returned as-is from getFooterLayoutView; hasFooterView makes sure it is used.
     */
    private View footView;
    public static final int TYPE_LIST=3;
    public static final int TYPE_GRID=4;

    public VideoHuiGuAdapter( Context context,View footView) {
        this.context=context;
        this.footView=footView;
    }


    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {

        BaseViewHolder viewHolder = null;
        // Inflate the layout matching the item type
        if (viewType == TYPE_LIST) {
            View convertView =   LayoutInflater.from(context)
                    .inflate(R.layout.live_huigu_layout, viewGroup, false);

            viewHolder = BaseViewHolder.get(context,viewGroup,convertView);
        }else {
            // Every type other than TYPE_LIST, so in practice TYPE_GRID, gets the grid replay
            // layout.
            View convertView =   LayoutInflater.from(context)
                    .inflate(R.layout.ex_video_huigu_layout, viewGroup, false);

            viewHolder = BaseViewHolder.get(context,viewGroup,convertView);
        }
        return viewHolder;

    }

    // Items without a user or with view type 1 use the list layout, those with a user and view type 2 the grid layout
    @Override
     protected int getItemType(int position) {
        Log.d("kk","position:"+position);
        // Position 0 and a null or empty list give TYPE_LIST. Later positions give TYPE_GRID only
        // when they have a user and viewType 2; for example, viewType 5 with a user falls back to
        // TYPE_LIST.
        if (position>0&&getDatas()!=null&&getDatas().size()!=0){

            if ((getDatas().get(position).getUser() == null) || (getDatas().get(position).getViewType() == 1)) {
                return TYPE_LIST;
            }else if ((getDatas().get(position).getUser() != null) && (getDatas().get(position).getViewType() == 2)){
                return TYPE_GRID;
            }
        }
        return TYPE_LIST;
    }


    /**
     * Creates its formatter on each call and uses the default time zone and the year/month/day
     * pattern.
     */
    private String formatData(long todoTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(new Date(todoTime));

    }

    @Override
    public boolean hasFooterView() {
        return true;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void convert(BaseViewHolder viewHolder, final LiveInfo liveInfo) {
        Log.d("xgw2","====convert");
        TextView time = (TextView) viewHolder.getView(R.id.time);
        if (time != null)
            time.setText( formatData(liveInfo.getStartTime().getTime()));
        ImageView image = (ImageView) viewHolder.getView(R.id.image);
        TextView video_title=(TextView) viewHolder.getView(R.id.video_title);
        TextView subject_name= (TextView) viewHolder.getView(R.id.subject_name);
        TextView class_name= (TextView) viewHolder.getView(R.id.class_name);
        TextView date= (TextView) viewHolder.getView(R.id.date);
        ImageView avatar_teacher = (ImageView) viewHolder.getView(R.id.avatar_teacher);
        ImageView keyImage = (ImageView) viewHolder.getView(R.id.keyImage);
        TextView avatar_name=(TextView) viewHolder.getView(R.id.avatar_name);

        // Images are loaded only when both the source object and the target view exist; otherwise
        // the view is left as it was.
        if (liveInfo.getUser() != null&&avatar_teacher!=null) {
            ExUploadImageUtils.getInstance(context).display(liveInfo.getUser().getAvatar(), avatar_teacher);
        }
        if (liveInfo.getLiveCover() != null&&image!=null) {
            ExUploadImageUtils.getInstance(context).display(liveInfo.getLiveCover().getCover(), image);
        }
        if (video_title != null){
            String name=    liveInfo.getTitle();
            // Titles longer than 10 characters keep 10 and get "...", so a 12-character title is
            // shown as 13 characters. A null title is set as-is.
            if(name != null&&name.length()>10) {
                name =name.substring(0, 10) +"...";
            }
            video_title.setText(name);
        }
        // This formatting runs even when the layout has no date view, so a null start time fails
        // here regardless.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        long todoTime =liveInfo.getStartTime().getTime();
        String format = sdf.format(new Date(todoTime));
        if (date != null)
            date.setText(format);
        // The key icon marks password-protected videos
        if (keyImage != null) {
            // A null or empty password hides the key icon and anything else shows it, since the
            // inner test just restates the negated condition.
            if (("".equals(liveInfo.getPassword()))||null == liveInfo.getPassword()) {
                keyImage.setVisibility(View.GONE);
            } else {
                if ((liveInfo.getPassword() != null)&& (!"".equals(liveInfo.getPassword()))) {
                    keyImage.setVisibility(View.VISIBLE);
                }
            }
        }
     if (liveInfo.getUser()!= null&&avatar_name!=null) {
        String name = liveInfo.getUser().getName();
        // Names longer than 4 characters keep the first 4 plus "...". A null name passes straight
        // to setText.
        if(name != null&&name.length()>4) {
            name =name.substring(0, 4)+"...";
        }
        avatar_name.setText(name);
    }
        // The school name is truncated even when no class view exists. Names over 10 characters
        // keep only 9 plus "...", so an 11-character name is shown as 12 characters.
        String name= liveInfo.getSchoolName();
        if(name != null&&name.length()>10) {
            name =name.substring(0, 9)+"...";
        }
        if(class_name != null){
            class_name.setText(name);
        }
        String courseName = liveInfo.getCourseName();
        if(courseName != null){
            // Course names longer than 3 characters are cut to 3 plus "..". A null course name
            // leaves the subject view unchanged.
            if (courseName.length()>3){
                courseName=courseName.substring(0, 3)+"..";
            }
            subject_name.setText(courseName);
        }


    }

    @SuppressLint("WrongConstant")
    @Override
    protected View getFooterLayoutView() {
        return footView;
    }

}
