/*
 * Stacks one inflated card per PushSubject, each showing the subject's type name and its HTML
 * content in a web view, with buttons to delete the card or open the subject. Delete removes both
 * the card and the subject from subjectsAll; open forwards the subject to the
 * OnSubjectClickListener if one is set.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.PushSubject;

import java.util.ArrayList;
import java.util.List;

public class SubjectLinearView extends LinearLayout {

    private OnSubjectClickListener listener;
    /**
     * The list overload of addSubjects replaces this with the caller's own list, not a copy, so
     * deleting a card also removes the subject from the caller's list.
     */
    private ArrayList<PushSubject> subjectsAll = new ArrayList<>();

    public SubjectLinearView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Adding a single subject does not put it in subjectsAll; only the list overload fills that
     * list, so for such a card the delete button removes the view and the list removal finds
     * nothing.
     */
    public void addSubjects(final PushSubject subjects) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.ex_item_webview_zuoti, this, false);
        WrapcontentWebView web = (WrapcontentWebView) view.findViewById(R.id.web);
        TextView subject_type_tv = (TextView) view.findViewById(R.id.subject_type_tv);
        subject_type_tv.setText(subjects.getTypeName());
        final View see_subject = view.findViewById(R.id.see_subject);
        view.findViewById(R.id.delete_subject).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(view);
                // ArrayList.remove(Object) matches by equals and drops only the first equal entry.
                subjectsAll.remove(subjects);
            }
        });

        see_subject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubjectClick(subjects);
                }
            }
        });

        web.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
        // loadDataWithBaseURL takes the content as-is (loadData would read it as percent-encoded),
        // so percent and hash characters are kept.
        web.loadDataWithBaseURL(null, subjects.getContent(), "text/html", "UTF-8", null);

        addView(view);
    }

    /**
     * Cards already shown stay; only the list reference changes.
     */
    public void addSubjects(ArrayList<PushSubject> subjects) {
        subjectsAll = subjects;
        for (PushSubject sub : subjects) {
            addSubjects(sub);
        }
    }

    public ArrayList<PushSubject> getSubjects() {
        return subjectsAll;
    }

    /**
     * Returns the same list object as getSubjects.
     */
    public List<PushSubject> getSelectedSubjects() {
        return subjectsAll;
    }

    public void setOnSubjectClickListener(OnSubjectClickListener listener) {
        this.listener = listener;
    }


    public interface OnSubjectClickListener {
        void onSubjectClick(PushSubject subject);
    }


}
