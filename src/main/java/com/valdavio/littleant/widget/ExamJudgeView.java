/*
 * Shows a true/false question as two radio buttons and maps them to the answer strings "1" for
 * right and "0" for wrong, in both directions.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valdavio.littleant.R;

public class ExamJudgeView extends LinearLayout {
		private RadioButton rb_right;
		private RadioButton rb_wrong;
		private RadioGroup rg_choice;
		private TextView tv_name;
		private View lineView;
	
		public ExamJudgeView(Context context) {
			super(context);
			initView(context);
		}
		
		
		public ExamJudgeView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}


		public ExamJudgeView(Context context, AttributeSet attrs) {
			super(context,attrs);
			initView(context);
		}


		private void initView(Context context){
			View view=LayoutInflater.from(context).inflate(R.layout.exam_choice_panduan_subject, null);
			rg_choice=(RadioGroup) view.findViewById(R.id.rg_choice);
			rb_right=(RadioButton) view.findViewById(R.id.rb_right);
			rb_wrong=(RadioButton) view.findViewById(R.id.rb_wrong);
			tv_name=(TextView) view.findViewById(R.id.tv_num);
			lineView=view.findViewById(R.id.lineView);
			addView(view);
		}
		
		/**
		 * Hides the separator view; nothing in this class shows it again.
		 */
		public void setLineHide(){
			lineView.setVisibility(View.GONE);
		}
		
		protected void setSubjectNum(String subjectNum) {
			if(tv_name!=null){
				tv_name.setText(subjectNum);
			}
		}


		/**
		 * Null, empty or any value other than "1" or "0" leaves the buttons unchanged; checking
		 * one button clears the other through the RadioGroup.
		 */
		public void setChoiceAnswer(String originalAnswer){
			if(originalAnswer==null||originalAnswer.equals("")){
				return;
			}
			if(originalAnswer.equals("1")){
				rb_right.setChecked(true);
			}else if(originalAnswer.equals("0")){
				rb_wrong.setChecked(true);
			}
		}
		
		/**
		 * Reads the group's checked id, so an unanswered question returns "".
		 */
		public String getChoiceAnswer(){
			String choice="";
			if(rg_choice!=null){
				int checkedRadioButtonId = rg_choice.getCheckedRadioButtonId();
				if(checkedRadioButtonId==R.id.rb_right){
					choice="1";
				}else if(checkedRadioButtonId==R.id.rb_wrong){
					choice="0";
				}
			}
			return choice;
		}
	}
