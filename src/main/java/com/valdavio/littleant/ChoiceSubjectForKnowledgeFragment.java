/*
 * Shows a checkable subject list for one knowledge point and returns the chosen subjects to a
 * listener. onActivityPrepared places a CheckedSubjectsListFragment in the content container, and
 * each check event from it toggles that subject in the subjects map by id. Tapping the right-hand
 * text passes the chosen subjects, in the order they were first checked, to the registered
 * onUseSubject listener.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.myspase.CheckedSubjectsListFragment;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.utils.EXToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ChoiceSubjectForKnowledgeFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Insertion-ordered, so the list handed to onUse keeps check order; keying by id makes a
     * second check of the same subject remove it.
     */
    private LinkedHashMap<Long,PushSubject> subjects=new LinkedHashMap<>() ;
    private String pointId;
    public ChoiceSubjectForKnowledgeFragment(String pointId){
        this.pointId=pointId;
    }
    public CheckedSubjectsListFragment fragment;
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container){
        return inflater.inflate(R.layout.choice_sbuject_knowledge_layout,null);
    }
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState){
        setRightText(getString(R.string.use));
        getRightText().setOnClickListener(this);
        List<PushSubject> list=new ArrayList<>();
        fragment =CheckedSubjectsListFragment.newInstance(pointId,list);
        fragment.setOnCheckedListener(new CheckedSubjectsListFragment.OnCheckedListener() {
            @Override
            public void OnChecked(PushSubject data) {
                long id=data.getId();
                if(subjects.containsKey(id)){
                    subjects.remove(id);
                }else{
                    subjects.put(id,data);
                }
            }
        });
        // The child goes into R.id.content through the activity's fragment manager, and committing
        // with state loss allowed avoids the exception a plain commit throws after state is saved.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content,fragment).commitAllowingStateLoss();
    }
    @Override
    public String getTitle(Context context){
        return context.getString(R.string.select_subject);
    }
    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v){
        if(v==getRightText()){
            // With nothing checked, a toast asks for a selection and the listener is not called;
            // with no listener set, the list is built but not delivered.
            if(subjects.size()==0){
                EXToastUtils.getInstance(App.getContext()).show(getString(R.string.please_select_topic));
            }else{
                uselist=new ArrayList<>();
                uselist.addAll(subjects.values());
                if(listener!=null){
                    listener.onUse(uselist);
                }

            }
        }
    }
    public void setOnUseSubjectListener(onUseSubject listener){
        this.listener=listener;
    }
    private onUseSubject listener;
    private List<PushSubject> uselist;
    public interface onUseSubject{
        public void onUse(List<PushSubject> list);
    }
}
