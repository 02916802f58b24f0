/*
 * Hosts an exam's statistics and grading views as two tabs. onActivityPrepared creates both
 * children and puts the statistics one into the frame through the activity's fragment manager.
 * Tapping a tab bar updates the title and the tab icons and calls switchContent, which hides the
 * visible child and then adds or shows the other, while mContent records which one is visible.
 * onDestroy removes whichever children were added, unless the activity itself is going away.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;

/**
 * The ids are also written to the arguments bundle and read back in onCreate, so an instance built
 * with the no-argument constructor can still recover them.
 */
@SuppressLint("ValidFragment")
public class TeacherPiGaiAndTongJiFragment extends BaseFragment implements View.OnClickListener {

    private TeacherNewTongJiFragment newTongJiFragment;
    private TeacherPiGaiUserFragment teacherPiGaiUserFragment;
    private LinearLayout tongji;
    private LinearLayout pigai;
    private FrameLayout frameLayout;
    private BaseFragment mContent;
    private String exmId;
    private String paperId;
    private FragmentManager fm;

    private ImageView pigaiImage, tongjiImage;

    /**
     * When no arguments were ever set, onCreate leaves exmId and paperId null.
     */
    public TeacherPiGaiAndTongJiFragment() {
    }

    public TeacherPiGaiAndTongJiFragment(String exmId, String paperId) {
        this.exmId = exmId;
        this.paperId = paperId;
        Bundle args = new Bundle();
        args.putString("exmId", exmId);
        args.putString("paperId", paperId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            exmId = getArguments().getString("exmId");
            paperId = getArguments().getString("paperId");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view;

        view = inflater.inflate(R.layout.teacher_tongji_pigai_layout, container, false);
        tongji = (LinearLayout) view.findViewById(R.id.tongji);
        pigai = (LinearLayout) view.findViewById(R.id.pigai);
        frameLayout = (FrameLayout) view.findViewById(R.id.fragment_layout);
        pigaiImage = (ImageView) view.findViewById(R.id.pigaiImage);
        tongjiImage = (ImageView) view.findViewById(R.id.tongjiImage);
        tongji.setOnClickListener(this);
        pigai.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // New child fragments are built on each call; the statistics one is placed in the frame at
        // once, and the grading one is added only on its first tab tap.
        newTongJiFragment = new TeacherNewTongJiFragment(exmId, paperId);
        teacherPiGaiUserFragment = new TeacherPiGaiUserFragment(exmId);
        // Starts as the statistics child to match the transaction below, so the first statistics
        // tap is a no-op in switchContent.
        mContent = newTongJiFragment;

        // The children go into the activity's manager rather than a child manager, which is why
        // onDestroy removes them by hand.
        fm = getActivity().getSupportFragmentManager();
        // Unlike commit, this does not throw if the activity has already saved its state; the
        // change may then be lost on restore.
        fm.beginTransaction().replace(R.id.fragment_layout, newTongJiFragment).commitAllowingStateLoss();

    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.paper_statistics);
    }

    @Override
    public void onClick(View v) {
        if (v == pigai) {
            setTitle(getString(R.string.correcting));
            if (teacherPiGaiUserFragment != null) {
                switchContent(newTongJiFragment, teacherPiGaiUserFragment);
            }
            // switchContent has already set mContent unless the switch was skipped; repeated taps
            // on the same tab change nothing but the title and icons.
            mContent = teacherPiGaiUserFragment;

            pigaiImage.setImageResource(R.drawable.icon_shijuan_pigai_af);
            tongjiImage.setImageResource(R.drawable.icon_shijuan_tongji_bf);
        } else if (v == tongji) {
            setTitle(getString(R.string.paper_statistics));
            if (newTongJiFragment != null) {
                switchContent(teacherPiGaiUserFragment, newTongJiFragment);
            }
            mContent = newTongJiFragment;

            tongjiImage.setImageResource(R.drawable.icon_shijuan_tongji_af);
            pigaiImage.setImageResource(R.drawable.icon_shijuan_pigai_bf);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The children were added to the activity's manager, so they are removed here instead of
        // being destroyed along with this fragment: both, once the grading tab has been opened.
        // When the activity itself is being destroyed its manager takes no more transactions and
        // destroys them with it.
        if (!((BaseActivity) getActivity()).isDead()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            for (Fragment serviceFragment : new Fragment[]{newTongJiFragment, teacherPiGaiUserFragment}) {
                if (serviceFragment != null && serviceFragment.isAdded()) {
                    transaction.remove(serviceFragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Returns early when to is already visible. A child that was never added is added on top after
     * hiding from; an added one is just shown again. This commit, unlike the others here, throws
     * if the activity has already saved its state.
     */
    public void switchContent(BaseFragment from, BaseFragment to) {
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = fm.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.fragment_layout, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

}
