/*
 * Shows a multiple-choice question with six check boxes tagged A to F and converts between their
 * checked state and an answer string of letters. initView inflates the layout, tags each box with
 * its letter, then builds the ordered box list. setChoiceAnswer and getChoiceAnswer both walk that
 * list, so it must exist before either is called.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 复选题
 */
public class ExamMultiChoiceView extends LinearLayout {
			private CheckBox ck_a;
			private CheckBox ck_b;
			private CheckBox ck_c;
			private CheckBox ck_d;
			private CheckBox ck_e;
			private CheckBox ck_f;
			private View lineView;
			/**
			 * Boxes in A to F order; this order fixes the letter order of getChoiceAnswer's
			 * result.
			 */
			private List<CheckBox> allAnswer; 
			private TextView tv_name;
		
			public ExamMultiChoiceView(Context context) {
				super(context);
				initView(context);
			}
			
			public ExamMultiChoiceView(Context context, AttributeSet attrs, int defStyle) {
				super(context, attrs,defStyle);
				initView(context);
			}
			public ExamMultiChoiceView(Context context, AttributeSet attrs) {
				super(context,attrs);
				initView(context);
			}
			
			private void initView(Context context){
				View view=LayoutInflater.from(context).inflate(R.layout.exam_multi_choice_subject, null);
			    ck_a=(CheckBox) view.findViewById(R.id.ck_a);
			    ck_b=(CheckBox) view.findViewById(R.id.ck_b);
			    ck_c=(CheckBox) view.findViewById(R.id.ck_c);
			    ck_d=(CheckBox) view.findViewById(R.id.ck_d);
			    ck_e=(CheckBox) view.findViewById(R.id.ck_e);
			    ck_f=(CheckBox) view.findViewById(R.id.ck_f);
			    lineView=view.findViewById(R.id.lineView);
			    
			    ck_a.setTag("A");
			    ck_b.setTag("B");
			    ck_c.setTag("C");
			    ck_d.setTag("D");
			    ck_e.setTag("E");
			    ck_f.setTag("F");
			    
			    tv_name=(TextView) view.findViewById(R.id.tv_num);
			    addView(view);
			    // Must run after the boxes are found above, since the list holds those references.
			    initData();
			}
			
			public 	void setLineHide(){
				lineView.setVisibility(View.GONE);
			}
			
			private void initData() {
				allAnswer=new ArrayList<CheckBox>();
				allAnswer.add(ck_a);
				allAnswer.add(ck_b);
				allAnswer.add(ck_c);
				allAnswer.add(ck_d);
				allAnswer.add(ck_e);
				allAnswer.add(ck_f);
			}

			public void setSubjectNum(String subjectNum) {
				if(tv_name!=null){
					tv_name.setText(subjectNum);
				}
			}
			
			/**
			 * Null or empty clears every box. A one-letter answer checks the matching box and
			 * leaves the others as they were. A longer one sets every box by containment, e.g.
			 * "ACE" checks A, C and E and unchecks B, D and F.
			 */
			public void setChoiceAnswer(String originalAnswer){
				Log.d("kk", "choice+"+originalAnswer);
				if(originalAnswer==null||originalAnswer.equals("")){
					for (CheckBox checkBox : allAnswer) {
						checkBox.setChecked(false);
					}
				}else {
					if(originalAnswer.length()==1){
						for (CheckBox checkBox : allAnswer) {
							String tag=(String)checkBox.getTag();
							if(originalAnswer.equals(tag)){
								checkBox.setChecked(true);
							}
						}
					}else{
						for (CheckBox checkBox : allAnswer) {
							String tag=(String) checkBox.getTag();
							// Matching is by substring, so separators in the string do not matter:
							// "A,C" checks A and C.
							if(originalAnswer.contains(tag)){
								checkBox.setChecked(true);
							}else{
								checkBox.setChecked(false);
							}
						}
					}
				}
			}
			
			/**
			 * Walks the list in order and appends the letter of each checked box, so checking C
			 * then A still gives "AC"; nothing checked gives "".
			 */
			public String getChoiceAnswer(){
				String answer="";
				if(allAnswer!=null){
					int size = allAnswer.size();
					StringBuffer buffer=new StringBuffer();
					for(int i=0;i<size;i++){
						CheckBox checkBox = allAnswer.get(i);
						boolean checked = checkBox.isChecked();
						if(checked){
							if(checkBox==ck_a){
								buffer.append("A");
							}else if(checkBox==ck_b){
								buffer.append("B");
							}else if(checkBox==ck_c){
								buffer.append("C");
							}else if(checkBox==ck_d){
								buffer.append("D");
							}else if(checkBox==ck_e){
								buffer.append("E");
							}else if(checkBox==ck_f){
								buffer.append("F");
							}
						}
					}
					answer=buffer.toString();
				}
				return answer;
			}
			
			
		}
