/*
 * Binds LiveInfo records to a RecyclerView through BaseRecyclerAdapter. getItemType picks one of
 * two layouts for each position, onCreateHolder inflates that layout, and convert fills in
 * whichever views the inflated layout actually contains, skipping any view that comes back null. A
 * footer view supplied by the caller is added after the items. When isTeacherSelf is set, each row
 * shows a checkbox whose state is written back into its LiveInfo, so selections are kept in the
 * data items rather than in the recycled views.
 */
package com.valdavio.littleant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.LiveInfo;
import com.utils.ExUploadImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SelfVideoAdapter extends BaseRecyclerAdapter<LiveInfo> {
    public Context context;
    private View footView;
    /**
     * Controls whether convert shows the selection checkbox; it is fixed at construction.
     */
    private boolean isTeacherSelf;
    /**
     * TYPE_LIST (3) and TYPE_GRID (4) are the only values getItemType returns, and onCreateHolder
     * switches on them.
     */
    public static final int TYPE_LIST=3;
    public static final int TYPE_GRID=4;

    /**
     * The context is used both for inflating rows and for getting the image loader instance;
     * footView is returned unchanged as the footer.
     */
    public SelfVideoAdapter( Context context,View footView,boolean isTeacherSelf) {
        this.context=context;
        this.footView=footView;
        this.isTeacherSelf=isTeacherSelf;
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
            // Any view type other than TYPE_LIST, including TYPE_GRID, gets the grid layout.
            View convertView =   LayoutInflater.from(context)
                    .inflate(R.layout.ex_video_self_layout, viewGroup, false);

            viewHolder = BaseViewHolder.get(context,viewGroup,convertView);
        }
        return viewHolder;

    }

    // Items without a user or with view type 1 use the list layout, those with a user and view type 2 the grid layout
    @Override
    protected int getItemType(int position) {
        // Position 0 and a null or empty list always give TYPE_LIST, whatever the data says. For
        // example, position 2 with a user and viewType 2 gives TYPE_GRID, but a user with viewType
        // 3 matches neither branch and falls through to TYPE_LIST.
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
     * Builds a new formatter on every call and formats in the default time zone, so a start time
     * becomes text in year/month/day form.
     */
    private String formatData(long todoTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(new Date(todoTime));
    }

    @Override
    public boolean hasFooterView() {
        // Always true, so the base adapter asks getFooterLayoutView for the footer.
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
        // The cover is loaded only when the item has a LiveCover; otherwise the ImageView is left
        // untouched.
        if (image != null&&liveInfo.getLiveCover()!=null)
            ExUploadImageUtils.getInstance(context).display(liveInfo.getLiveCover().getCover(),image);
        ImageView avatar_teacher = (ImageView) viewHolder.getView(R.id.avatar_teacher);
        if (avatar_teacher != null&&liveInfo.getUser()!=null)
            ExUploadImageUtils.getInstance(context).display(liveInfo.getUser().getAvatar(),avatar_teacher);
        TextView video_title= (TextView) viewHolder.getView(R.id.video_title);
        if (video_title != null)
            video_title.setText(liveInfo.getTitle());
        TextView date= (TextView) viewHolder.getView(R.id.date);
        if (date != null) {
            // Produces the same pattern as formatData, just inlined for the date view.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            long todoTime =liveInfo.getStartTime().getTime();
            String format = sdf.format(new Date(todoTime));
            date.setText(format);
        }
        ImageView keyImage = (ImageView) viewHolder.getView(R.id.keyImage);
        if (keyImage != null) {
            // A null or empty password hides the key icon. Any other value shows it, because the
            // inner check is simply the negation of this condition.
            if (("".equals(liveInfo.getPassword()))||null == liveInfo.getPassword()) {
                keyImage.setVisibility(View.GONE);
            } else {
                if ((liveInfo.getPassword() != null)&& (!"".equals(liveInfo.getPassword()))) {
                    keyImage.setVisibility(View.VISIBLE);
                }
            }
        }

        TextView avatar_name=(TextView) viewHolder.getView(R.id.avatar_name);
        TextView class_name= (TextView) viewHolder.getView(R.id.class_name);
        TextView subject_name= (TextView) viewHolder.getView(R.id.subject_name);

        if (avatar_name != null&&liveInfo.getUser()!=null){
            String name= liveInfo.getUser().getName();
            // getName() must be non-null here. Names longer than 4 characters keep their first 4
            // and get "..", so a 6-character name becomes 4 characters plus "..".
            if (name.length()>4){
                String name1=name.substring(0,4);
                String name2=name1+"..";
                avatar_name.setText(name2);
            }else {
                avatar_name.setText(name);
            }
        }
        if(class_name != null){
            class_name.setText(liveInfo.getSchoolName());
        }
        if(subject_name != null){
            String courseName = liveInfo.getCourseName();
            // getCourseName() must be non-null whenever the layout has a subject view. Names
            // longer than 3 characters are cut to 3 plus "..", so "History" becomes "His..".
            if (courseName.length()>3){
                String courseName1=courseName.substring(0,3);
                String courseName2=courseName1+"..";
                subject_name.setText(courseName2);
            }else{
                subject_name.setText(courseName);
            }


        }

        final CheckBox cb_check=(CheckBox)viewHolder.getView(R.id.cb_check);

        if (cb_check != null){
            // Only the teacher's own list shows the selection box
            if(isTeacherSelf){
                cb_check.setVisibility(View.VISIBLE);
                // The old listener is cleared before setChecked. Otherwise the programmatic check
                // on a recycled holder would fire the listener bound to the previous row's item
                // and overwrite that item's checked state.
                cb_check.setOnCheckedChangeListener(null);
                cb_check.setChecked(liveInfo.getChecked());
            }else{
                cb_check.setVisibility(View.GONE);
            }
        }

        if(cb_check != null){
            // The listener captures this row's liveInfo, so user toggles update the right item. It
            // is installed even when the checkbox is hidden.
            cb_check.setOnCheckedChangeListener(new   CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        liveInfo.setChecked(isChecked);
                           }
            });
        }


    }

    @SuppressLint("WrongConstant")
    @Override
    protected View getFooterLayoutView() {
        // Returns the view given to the constructor; hasFooterView makes sure this is requested.
        return footView;
    }

}
