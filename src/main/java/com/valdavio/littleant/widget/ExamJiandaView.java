/*
 * Renders one short-answer exam question: a text box for the written answer and a grid of attached
 * images, plus a tap target for adding photos. Answers are restored with setJianDaAnswer and read
 * back with getJianDaAnswer and getImageAnswer, with the images carried as one comma-joined path
 * string. The inner adapter owns the image list. Tapping the upload area hands that adapter to the
 * registered listener. When the four-argument constructor supplied an activity and a fragment, the
 * tap also launches the photo picker from that fragment.
 */
package com.valdavio.littleant.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.base.ExImageSlideActivity;
import com.valdavio.littleant.ItemData;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

public class ExamJiandaView extends LinearLayout implements View.OnClickListener {
		private EditText et_answer;
		private WrapContentGridView grid;
		private LinearLayout ll_upload;
		private SelectDataAdapter mAdapter;
		private onClickUploadListener mListener;
		private TextView tv_num;
		/**
		 * Question index from the four-argument constructor; -1 means unset, and the upload
		 * listener is only called once it is set.
		 */
		private int position=-1;
		private Activity activity;
		private BaseFragment fragment;

		public ExamJiandaView(Context context) {
			super(context);
			initView(context);
		}

		
		public ExamJiandaView(Context context,Activity activity,BaseFragment fragment,int position) {
			super(context);
			initView(context);
			this.activity=activity;
			this.fragment=fragment;
			this.position=position;
		}
		
		public ExamJiandaView(Context context,AttributeSet attrs) {
			super(context,attrs);
			initView(context);
		}
		
		public ExamJiandaView(Context context,AttributeSet attrs,int defStyle) {
			super(context,attrs,defStyle);
			initView(context);
		}
		
		/**
		 * Every constructor routes here, so the grid always starts with an empty adapter before
		 * any answer is restored.
		 */
		private void initView(Context context){
			View view=LayoutInflater.from(context).inflate(R.layout.exam_jianda_subject, null);
			et_answer=(EditText) view.findViewById(R.id.et_content);
			grid=(WrapContentGridView) view.findViewById(R.id.grid);
			ll_upload=(LinearLayout) view.findViewById(R.id.ll_upload);
			tv_num = (TextView) view.findViewById(R.id.tv_num);
			ll_upload.setOnClickListener(this);
			mAdapter=new SelectDataAdapter();
			grid.setAdapter(mAdapter);
			addView(view);
		}
		
		public String getJianDaAnswer(){
			String content="";
			if(et_answer!=null){
				content=et_answer.getText().toString().trim();
			}
			return content;
		}
		
		/**
		 * Joins each non-empty image path followed by a comma, e.g. paths a, empty, b give "a,b,";
		 * an empty list gives "".
		 */
		public String getImageAnswer(){
			if(mAdapter!=null){
				List<ItemData> datas = mAdapter.getDatas();
				if(datas.size()!=0){
					StringBuilder builder=new StringBuilder();
					for (int i = 0; i < datas.size(); i++) {
						String path=datas.get(i).getPath();
						if(path!=null&&!path.equals("")){
							
							builder.append(datas.get(i).getPath()+",");
						}
					}
					return builder.toString();
				}
			}
			return "";
		}
		
		/**
		 * A null content returns before the images are touched, so images are only restored
		 * together with text. The string is split on commas and Java drops trailing empty pieces,
		 * so "a,b," as produced by getImageAnswer restores two images, each ItemData built from
		 * the same value twice.
		 */
		public void setJianDaAnswer(String content,String image_url){
			if(content==null){
				return;
			}
			if(et_answer!=null){
				et_answer.setText(content);
			}
			
			if(image_url!=null&&!image_url.equals("")){
				String[] split = image_url.split(",");
				for(int i=0;i<split.length;i++){
					mAdapter.add(new ItemData(split[i],split[i]));
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		
		
		protected void setSubjectNum(String subjectNum) {
			if(tv_num!=null){
				tv_num.setText(subjectNum);
			}
		}


		@Override
		public void onClick(View v) {
			if(v==ll_upload){
				// The listener gets this question's adapter so picked photos can be added to it.
				// When activity and fragment are set, the picker opens whether or not the listener ran.
				if(position!=-1&&mListener!=null&&mAdapter!=null){
					mListener.onUploadclick(position,mAdapter);
				}
				if(activity==null||fragment==null){
					return;
				}
				// The picker is started through the fragment with request code 0 and key_max set
				// to 9, so the fragment, not this view, receives the result.
				Intent intent=new Intent(activity,PhotoSelectorActivity.class);
				intent.putExtra("key_max", 9);
				fragment.startActivityForResult(intent, 0);
			}
		}
		
		
		 public  interface onClickUploadListener{
			 public void onUploadclick(int position,SelectDataAdapter adapter);
		 }


		/**
		 * Only the first listener is kept; later calls are ignored once one is set.
		 */
		public void setOnClickUploadListener(onClickUploadListener listener) {
			if(mListener==null){
				mListener=listener;
			}
		}
		
		/**
		 * 传进图片路径  去加载图片
		 */
		 public class SelectDataAdapter extends EXBaseAdapter<ItemData> {

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					// Rows are recycled through a ViewHolder kept in the tag; only a new row is
					// inflated.
					if (convertView == null) {
						convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_select_image_item_layout, parent, false);
						ViewHolder holder = new ViewHolder();
						holder.image = (ImageView) convertView.findViewById(R.id.image);
						holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
						convertView.setTag(holder);
					}
					ViewHolder holder = (ViewHolder) convertView.getTag();
					
					// The cancel listener is replaced on every bind because a recycled row may now
					// show another position; tapping it removes that item from the adapter.
					holder.cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							remove(getItem(position));
						}
					});
					
					populateImage(holder, getItem(position));
					return convertView;
				}
				
				/**
				 * Loads the image through the app's bitmap helper. A tap opens the slide viewer
				 * with every path that App.isImageType accepts, starting at the tapped one, using
				 * the outer view's activity.
				 */
				private void populateImage(ViewHolder holder, final ItemData itemData) {
					App.getInstance(activity).getBitmapUtils().display(holder.image,itemData.getPath());
					holder.image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, ExImageSlideActivity.class);
							ArrayList<String> datas = new ArrayList<String>();
                          for(ItemData data : getDatas()){
                        	  if(App.isImageType(data.getPath()))
                        		  datas.add(data.getPath());
                          }
                          intent.putExtra("datas", datas);
                          intent.putExtra("currentData", itemData.getPath());
                          activity.startActivity(intent);
						}
					});
				}
				
				private class ViewHolder {
					public ImageView image;
					public ImageView cancel;
				}
			}
	}
