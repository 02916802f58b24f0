/*
 * Row view for a subject in the checked-subjects menu. It reuses the subject item layout with the
 * checkbox hidden and a delete icon shown, and it renders the subject's HTML in a
 * WrapcontentWebView. It also colours a type label that opens the subject's detail page in a
 * WebViewFragment when tapped.
 */
package com.valdavio.littleant.fragment.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.WebViewFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.WrapcontentWebView;

public class CheckedSubjectsHolder extends BaseHolder<PushSubject> {

    private TextView subjectType;
    private WrapcontentWebView web;
    private ImageView img_delete;
    public View web_top;
    private BaseFragment fragment;

    public CheckedSubjectsHolder(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View initView() {
        // CheckedSubjectsListHolder uses the same layout, so this row turns the checkbox off and
        // the delete icon on.
        View view = UiUtils.inflate(R.layout.ex_subject_item_layout);
        view.findViewById(R.id.check).setVisibility(View.GONE);
        img_delete = (ImageView) view.findViewById(R.id.img_check_delete);
        img_delete.setVisibility(View.VISIBLE);
        web = (WrapcontentWebView) view.findViewById(R.id.web);
        subjectType = (TextView) view.findViewById(R.id.subject_type_tv);
        web_top = view.findViewById(R.id.web_top);
        return view;
    }

    @Override
    public void refreshView() {
        final PushSubject sub = getData();
        // The listener is set again on each refresh, and sub is final, so a tap uses the subject
        // this row is currently bound to.
        subjectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail URL carries the subject id as sid and the app's ident.
                fragment.startFragment(new WebViewFragment(App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectDetailShow?sid=" + sub.getId() + "&ident=" + App.getInstance(App.getContext()).getIdent()));

            }

        });
        // With a null base URL, relative links in the content resolve against about:blank.
        web.loadDataWithBaseURL(null, sub.getContent(), "text/html", "UTF-8", null);
        setSubjectTypeBackground(subjectType, sub.getTypeName());
        // The label shows the type name with a second line appended below it.
        subjectType.setText(sub.getTypeName() + "\n-->查看");
    }

    /**
     * Compares the type name exactly with four fixed names; any other name leaves the background
     * unchanged, and a null name throws.
     */
    private void setSubjectTypeBackground(View view, String subjectType) {

        if (subjectType.equals("单选题")) {
            view.setBackgroundResource(R.drawable.subject_type_xuanze);
        }
        if (subjectType.equals("多选题")) {
            view.setBackgroundResource(R.drawable.subject_type_duoxuan);
        }
        if (subjectType.equals("简答题")) {
            view.setBackgroundResource(R.drawable.subject_type_jianda);
        }
        if (subjectType.equals("判断题")) {
            view.setBackgroundResource(R.drawable.subject_type_panduan);
        }
    }
}
