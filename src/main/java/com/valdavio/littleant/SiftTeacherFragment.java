/*
 * Lets the user filter a teacher list by school and by subject through two drop-down popups, and
 * shows the results in a child SiftTeacherItemFragment placed in teacher_fragment_layout.
 * onActivityPrepared first shows an unfiltered child, then fetches schools and subjects through
 * WebService. Each response puts an "all" entry at index 0 and builds a new adapter for its
 * in-code ListView. Tapping a header bar opens that ListView in a PopupWindow and shows fl_bg
 * until the popup is dismissed. Picking a row updates the header text, closes the popup and
 * replaces the child with one built from the current header texts. mSchoolInfo and mSubjectInfo
 * are shared by the adapters and onItemClick, and the header texts also serve as the selection
 * state.
 */
package com.valdavio.littleant;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LocationInfo;
import com.valdavio.littleant.modle.School;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SiftTeacherFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout mRl_school;
    private LinearLayout mRl_subject;
    private TextView mTv_school;
    private TextView mTv_subject;

    /**
     * Server list of schools with a name-only "全部学校" entry added at index 0, so popup row
     * positions index it directly. It stays null until the first schools response arrives.
     */
    private List<School> mSchoolInfo;
    private List<String> mSubjectInfo;
    private ListView mLv_school;
    private ListView mLv_subject;

    private MySchoolAdapter mSchoolAdapter;
    private MySubjectAdapter mySubjectAdapter;
    private PopupWindow mPop_school;
    private PopupWindow mPop_subject;
    private TextView popupLocationView;
    /**
     * School filter as text, where "" means no filter. initSubject sends it as the school argument
     * of the courses request, and initSubject is called only from onActivityPrepared.
     */
    private String schoolId = "";
    private School mSchool;
    private String mSubject;
    private School mAllschool;
    private LinearLayout teacher_fragment_layout;
    private FrameLayout fl_bg;
    private LocationInfo mAllArea;
    private LocationInfo mLocation;
    /**
     * Label for the all-subjects row. It is created on the first subjects response and reused
     * after that, so it is never null when it is prepended.
     */
    private String mAllSubject;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.hot_teacher_space_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    private void initView(View v) {
        mRl_school = (LinearLayout) v.findViewById(R.id.rl_school);
        mRl_subject = (LinearLayout) v.findViewById(R.id.rl_subject);
        popupLocationView = (TextView) v.findViewById(R.id.popupLocationView);
        mTv_school = (TextView) v.findViewById(R.id.tv_school);
        mTv_subject = (TextView) v.findViewById(R.id.tv_subject);
        teacher_fragment_layout = (LinearLayout) v.findViewById(R.id.teacher_fragment_layout);
        fl_bg = (FrameLayout) v.findViewById(R.id.fl_bg);
        // The lists are built in code because they become the content views of PopupWindows. Both
        // report clicks to this fragment's onItemClick, which tells them apart by the parent
        // argument.
        mLv_school = new ListView(getActivity());
        mLv_subject = new ListView(getActivity());
        mLv_school.setDivider(null);
        mLv_subject.setDivider(null);
        mLv_school.setOnItemClickListener(this);
        mLv_subject.setOnItemClickListener(this);
        mRl_school.setOnClickListener(this);
        mRl_subject.setOnClickListener(this);
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        setTitle(ResUtils.getString(R.string.teacher_space));
        // Empty city, school and subject strings give the unfiltered list that is shown before any
        // choice is made.
        SiftTeacherItemFragment siftTeacherItemFragment = new SiftTeacherItemFragment("", "", "");
        // commitAllowingStateLoss lets the transaction go through even if the host's state has
        // already been saved, instead of throwing.
        getFragmentManager().beginTransaction().replace(R.id.teacher_fragment_layout, siftTeacherItemFragment).commitAllowingStateLoss();
        getRightLogo().setVisibility(View.GONE);
        initSchool("");
        initSubject();
    }

    /**
     * 获取学校
     * @param areaCode
     */
    private void initSchool(String areaCode) {
        // If a list was already loaded, the old adapter is emptied before the refetch. On the
        // first call mSchoolInfo is null, so only the request runs.
        if (mSchoolInfo != null) {
            mSchoolAdapter.clear();
            netSchool(areaCode);
        } else {
            netSchool(areaCode);
        }
    }

    private void netSchool(String areaCode) {
        WebService.getInsance(getActivity())
                .getSchools(new ObjectRequest<School, QXResponse<List<School>>>() {
                    public void onResponse(QXResponse<List<School>> response) {
                        super.onResponse(response);
                        // The result list is changed in place and given to a new adapter on every
                        // response. The adapter's items and mSchoolInfo therefore hold the same
                        // entries in the same order.
                        mSchoolInfo = response.getResult();
                        mSchoolAdapter = new MySchoolAdapter();
                        // The "all schools" entry has only a name and no id. onItemClick and the
                        // adapter recognise it by that name.
                        School school = new School();
                        school.setName("全部学校");
                        mSchoolInfo.add(0, school);
                        mLv_school.setAdapter(mSchoolAdapter);
                        mSchoolAdapter.addAll(mSchoolInfo);
                    }

                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                    }

                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.get_school_list_error));
                    }
                }, areaCode);
    }

    /**
     * 获取科目
     */
    private void initSubject() {
        WebService.getInsance(getActivity()).getCourses( new ObjectRequest<String, QXResponse<List<String>>>() {
            public void onResponse(QXResponse<List<String>> response) {
                super.onResponse(response);
                mSubjectInfo = response.getResult();
                Log.d("kk", "response成功");
                // The null check keeps one label object across responses. Every new subject list
                // gets the same "全部科目" string at index 0.
                if (mAllSubject == null) {
                    mAllSubject = "全部科目";
                    mSubjectInfo.add(0, mAllSubject);
                } else {
                    mSubjectInfo.add(0, mAllSubject);
                }
                // A new adapter is created per response, so mySubjectAdapter is null until the
                // first successful courses request.
                mySubjectAdapter = new MySubjectAdapter();
                mLv_subject.setAdapter(mySubjectAdapter);
                mySubjectAdapter.addAll(mSubjectInfo);
            };

            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.connection_failed));
                Log.d("kk", "error" + error.toString());
            };

            public void onRequestStart() {
                super.onRequestStart();
            };

        }, schoolId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        showPopwindow(v, id);
    }

    private void showPopwindow(View v, int id) {
        // Both popups are anchored under popupLocationView, not under the bar that was tapped, so
        // they appear in the same place.
        if (id == R.id.rl_school) {
            showPopschool(popupLocationView);
        } else if (id == R.id.rl_subject) {
            showPopsubject(popupLocationView);
        }
        // fl_bg is shown while a popup is open. MyDismiss or dismissPopwindow hides it again.
        fl_bg.setVisibility(View.VISIBLE);
    }

    public void showPopschool(View v) {
        // The popup height is a fraction of the fragment root view's height: 10/18 on phones in
        // portrait, 10/16 on phones in landscape, and 10/18 on tablets. For example, a 1800 px
        // tall view gives 1000 px in portrait and 1125 px in landscape.
        if (!App.isTablet(getActivity())) {
            if (!isScreenChange()) {
                mPop_school = new PopupWindow(mLv_school, getView()
                        .getWidth(), getView().getHeight() * 10 / 18);
            } else {
                mPop_school = new PopupWindow(mLv_school, getView()
                        .getWidth(), getView().getHeight() * 10 / 16);
            }
        } else {
            mPop_school = new PopupWindow(mLv_school, getView()
                    .getWidth(), getView().getHeight() * 10 / 18);

        }
        // An empty but non-null background is set together with focusable. On older Android
        // versions this is what lets an outside touch or the back key close a PopupWindow.
        BitmapDrawable dw = new BitmapDrawable();
        mPop_school.setBackgroundDrawable(dw);
        mPop_school.setTouchable(true);
        mPop_school.setFocusable(true);
        mPop_school.showAsDropDown(v);
        // A new PopupWindow is created on every tap, so each one gets its own dismiss listener.
        mPop_school.setOnDismissListener(new MyDismiss());
    }

    /**
     * Works like showPopschool, but for the subject list and mPop_subject.
     */
    public void showPopsubject(View v) {
        if (!App.isTablet(getActivity())) {
            if (!isScreenChange()) {
                mPop_subject = new PopupWindow(mLv_subject, getView().getWidth(), getView().getHeight() * 10 / 18);
            } else {
                mPop_subject = new PopupWindow(mLv_subject, getView().getWidth(), getView().getHeight() * 10 / 16);
            }
        } else {
            mPop_subject = new PopupWindow(mLv_subject, getView().getWidth(), getView().getHeight() * 10 / 18);
        }
        BitmapDrawable dw = new BitmapDrawable();
        mPop_subject.setBackgroundDrawable(dw);
        mPop_subject.setTouchable(true);
        mPop_subject.setFocusable(true);
        mPop_subject.showAsDropDown(v);
        mPop_subject.setOnDismissListener(new MyDismiss());
    }

    /**
     * Closes whichever popup is open, then pushes NotableTeacherFragment for the given id.
     */
    private void enterTeacherSpace(long id) {
        dismissPopwindow(mPop_school);
        dismissPopwindow(mPop_subject);
        startFragment(new NotableTeacherFragment(id));
    }

    /**
     * Does nothing when the popup was never created or is already closed. Otherwise it closes the
     * popup and hides fl_bg.
     */
    private void dismissPopwindow(PopupWindow pop) {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            fl_bg.setVisibility(View.GONE);
        }
    }



    @Override
    public boolean isScreenChange() {
        Configuration mConfiguration = getActivity().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向

        // Only landscape returns true. Portrait, square and undefined orientations all return
        // false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return false;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popups take their size from the view's dimensions when they open, so on rotation
        // they are closed instead of being kept at the old size.
        dismissPopwindow(mPop_school);
        dismissPopwindow(mPop_subject);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String city_code = "";
        if (parent == mLv_school) {
            String s = mSchoolInfo.get(position).getName();
            mSchool = mSchoolInfo.get(position);
            mTv_school.setText(s);
            // For the name-only "all" entry the id is null, so this builds the text "null". The
            // name check below resets it to "".
            schoolId = "" + mSchoolInfo.get(position).getId();
            if (s.equals("全部学校")) {
                schoolId = "";
            }
            dismissPopwindow(mPop_school);
            // Choosing a school resets the subject header to "全部科目". The subject filter below
            // therefore becomes "" even though mSubject keeps its old value.
            mTv_subject.setText("全部科目");
        } else if (parent == mLv_subject) {
            mSubject = mSubjectInfo.get(position);
            mTv_subject.setText(mSubject);
            if (mSubject.equals("全部科目")) {
            }
            dismissPopwindow(mPop_subject);
        }

        // The filters are rebuilt from the header texts. The placeholder texts "学校" and "科目" and
        // both "all" labels all map to an empty filter.
        final String areaString = mTv_school.getText().toString();
        String school_id;
        if (areaString.equals("学校")
                || mSchool == null
                || areaString.equals("全部学校")) {
            school_id = "";
        } else {
            // A school whose id is null also gives "" rather than the text "null".
            if (mSchool.getId() == null) {
                school_id = "";
            } else {
                school_id = mSchool.getId() + "";
            }
        }
        String kemu;
        if (mTv_subject.getText().toString()
                .equals("科目")
                || mTv_subject.getText().toString().equals(
                "全部科目")) {
            kemu = "";
        } else {
            kemu = mSubject;
            try {
                // The subject is percent-encoded as UTF-8, so a two-character Chinese name becomes
                // six %XX escapes. If the charset is missing, kemu keeps the raw name.
                kemu = URLEncoder.encode(kemu, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // city_code is always "" here. The replace discards the previous result list, and the new
        // child loads its own first page.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.teacher_fragment_layout, new SiftTeacherItemFragment(city_code, school_id, kemu) {
            @Override
            public boolean onContextItemSelected(MenuItem item) {
                return false;
            }
        }).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The child was added through the activity's fragment manager, so it is removed
        // explicitly. Otherwise it would stay in the container after this screen is destroyed. The
        // remove is skipped if the child is detached or the activity is gone or dead.
        Fragment fragmentById = getActivity().getSupportFragmentManager().findFragmentById(R.id.teacher_fragment_layout);
        if (fragmentById != null) {
            if (!fragmentById.isDetached() && getActivity() != null && !((BaseActivity) getActivity()).isDead()) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentById).commitAllowingStateLoss();
            }
        }

    }

    class MyClickerListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            return false;
        }
    }

    class MyDismiss implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            fl_bg.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the view-holder pattern. The row whose name equals the current school header text is
     * drawn in rgb(245, 106, 85) and shows its checkbox. All other rows are drawn in rgb(66, 66,
     * 66) with the checkbox hidden.
     */
    class MySchoolAdapter extends EXBaseAdapter<School> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SchoolHolder h;
            if (convertView == null) {
                h = new SchoolHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_area_detail, parent, false);
                h.tv = (TextView) convertView.findViewById(R.id.tv_pulldown);
                h.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
                // The checkbox is always checked, so only its visibility marks the selected row.
                // Both color and visibility are set on every bind because row views are recycled.
                h.cb_check.setChecked(true);
                h.tv.setOnTouchListener(new MyClickerListener());
                convertView.setTag(h);
            } else {
                h = (SchoolHolder) convertView.getTag();
            }
            School school = mSchoolInfo.get(position);
            h.tv.setText(school.getName());
            if (mTv_school != null) {
                h.tv.setTextColor(getItem(position).getName().equals(
                        mTv_school.getText().toString()) ? Color
                        .rgb(245, 106, 85) : Color.rgb(66, 66, 66));
                h.cb_check.setVisibility(getItem(position).getName().equals(
                        mTv_school.getText().toString()) ? View.VISIBLE
                        : View.GONE);
            }

            h.tv.setText(mSchoolInfo.get(position).getName());
            return convertView;
        }

    }

    /**
     * Same layout and highlight rule as the school adapter, but rows are compared with the subject
     * header text.
     */
    class MySubjectAdapter extends EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubjectHolder h;
            if (convertView == null) {
                h = new SubjectHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_detail, parent, false);
                h.tv = (TextView) convertView.findViewById(R.id.tv_pulldown);
                h.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
                h.cb_check.setChecked(true);
                h.tv.setOnTouchListener(new MyClickerListener());
                convertView.setTag(h);
            } else {
                h = (SubjectHolder) convertView.getTag();
            }
            mSubject = mSubjectInfo.get(position);
            h.tv.setText(mSubject);
            //高亮当前选中的科目
            if (mTv_subject != null) {
                h.tv.setTextColor(getItem(position).equals(
                        mTv_subject.getText().toString()) ? Color.rgb(245, 106, 85) : Color.rgb(66, 66, 66));
                h.cb_check.setVisibility(getItem(position).equals(mTv_subject.getText().toString()) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }

    static class SchoolHolder {
        TextView tv;
        CheckBox cb_check;
    }

    static class SubjectHolder {
        TextView tv;
        CheckBox cb_check;
    }
}
