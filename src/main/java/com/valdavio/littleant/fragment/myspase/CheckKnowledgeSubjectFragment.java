/*
 * Hosts a drawer screen for choosing topics under a knowledge point. The layout provides left,
 * content and right frames. A CheckKnowledgeSubjectController created in initData decides which
 * fragments fill those frames through the replaceLeft, replaceContent and replaceRight callbacks.
 * Chosen topics come back through setCheckDatas, which forwards them to the registered
 * OnCheckedDataListener. Back presses are handed to the controller.
 */
package com.valdavio.littleant.fragment.myspase;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.base.MBaseFragment;
import com.valdavio.littleant.fragment.contrl.CheckKnowledgeSubjectController;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ResUtils;

import java.util.List;

/**
 * 选择知识点下的话题，并回传选中结果的fragment
 */

public class CheckKnowledgeSubjectFragment extends MBaseFragment implements CheckKnowledgeSubjectController.OnReplaceFragment {

    private CheckKnowledgeSubjectController controller;
    private DrawerLayout drawerLayout;
    private ImageView slidingImage_left;
    private ImageView slidingImage_right;
    private OnCheckedDataListener listener;

    public CheckKnowledgeSubjectFragment() {
    }


    public static CheckKnowledgeSubjectFragment newInstance() {
        return new CheckKnowledgeSubjectFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller cleans up through the fragment manager only while the activity is still
        // alive; controller is dereferenced unchecked, so initData must have run.
        if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity()))
            controller.destroy(getFragmentManager());
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_check_knowledge_subject, null);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawerLayout);
        slidingImage_left = (ImageView) view.findViewById(R.id.slidingImage_left);
        slidingImage_right = (ImageView) view.findViewById(R.id.slidingImage_right);

        // The empty-state layout is shown from the start, so the content area shows the prompt
        // until the controller places a fragment there.
        view.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
        TextView empty_text = (TextView) view.findViewById(R.id.empty_text);
        empty_text.setText(ResUtils.getString(R.string.please_select_the_topic_on_the_left));
        return view;
    }

    @Override
    protected void initData() {
        // This fragment is passed twice, as the host and as the OnReplaceFragment callback; the
        // drawer and the sliding images must already be set by onCreateContentView.
        controller = new CheckKnowledgeSubjectController(this, drawerLayout,
                slidingImage_right, slidingImage_left, this);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.select_subject);
    }

    @Override
    public void replaceLeft(BaseFragment fragment) {
        replaceFragment(R.id.fl_sliding_left, fragment);
    }

    @Override
    public void replaceContent(BaseFragment fragment) {
        replaceFragment(R.id.fl_content, fragment);
    }

    @Override
    public void replaceRight(BaseFragment fragment) {
        replaceFragment(R.id.fl_sliding_right, fragment);
    }

    @Override
    public boolean back() {
        // Always returns true, so the press counts as handled here and the controller decides what
        // going back does.
        controller.back();
        return true;
    }

    public void setCheckDatas(List<PushSubject> lists) {
        // Without a registered listener the chosen topics are dropped.
        if (listener != null)
            listener.OnCheckedData(lists);
    }


    public void setOnCheckedDataListener(OnCheckedDataListener l) {
        this.listener = l;
    }

    public interface OnCheckedDataListener {
        public void OnCheckedData(List<PushSubject> lists);
    }

}
