/*
 * A custom LinearLayout that shows one question row of a paper and turns the user's edits back
 * into an ExmQuestion. The constructor builds either a choice-style row or a written-answer row,
 * depending on the question type, and can prefill it from an existing ExmQuestion. Image answers
 * live in the inner grid adapter, and analysis and knowledge points are gathered by fragments
 * opened over the host LittleAntActivity. getAnswer reads all of this back into a new ExmQuestion,
 * or returns null when the row is incomplete. The parent registers the delete and image-select
 * listeners; the row only forwards taps to them.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.ExamKnowledgeTeacherFragment;
import com.valdavio.littleant.KnowledgeResolveFragment;
import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.PhotoSlideActivity;
import com.valdavio.littleant.R;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ExmQuestion;
import com.valdavio.littleant.modle.ExmQuestionType;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.utils.TextWatcherUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 组卷每一个题目的类型
 * 
 */
public class ZuJuanItemLayout extends LinearLayout {
	/**
	 * Set only for TYPE_XUANZE and TYPE_PANDUAN rows; it holds the picked option and is read by
	 * getAnswer.
	 */
	private EXChooseView danXuanChooseView;
	/**
	 * Chosen once in initView; it decides which layout is inflated, which fields below are set,
	 * and how getAnswer builds the answer.
	 */
	private int type;
	private TextView subjectMark;
	private TextView delete;
	private EditText subjectFenshu;
	private View rootView;
	/**
	 * Set only for TYPE_JIANDA and TYPE_TIANKONG rows, as is shiJuanItemAdapter; getAnswer reads
	 * them only for those types.
	 */
	private EditText answer_edit;
	private ShiJuanItemAdapter shiJuanItemAdapter;
	private OnSelectImageListener selectedListener;
	private OnDeleteItemSubjectListener listener;
	/**
	 * Start empty and are replaced only by non-empty results from the analysis fragment or the
	 * prefilled question, so getAnswer always passes non-null strings.
	 */
	private String textAnalysis = "";
	private String imageAnalysis = "";
	/**
	 * Replaced as a whole, never merged, when the knowledge fragment returns a non-empty list or
	 * the prefilled question carries one.
	 */
	private List<KnowledgePoint> points = new ArrayList<KnowledgePoint>();
	/**
	 * Set only by the prefill constructor; getAnswer copies its id so an edited question keeps its
	 * identity.
	 */
	private ExmQuestion question;

	/**
	 * Builds a blank row for a new question, numbered firstNum and showing fenshu as the starting
	 * score text.
	 */
	public ZuJuanItemLayout(Context context, int type, int firstNum,
			String fenshu, boolean isShowLine) {
		super(context);
		initView(context, type, firstNum, fenshu, isShowLine);
	}

	/**
	 * Builds a row prefilled from an existing question; the score, answer, images, analysis and
	 * points are all loaded from it.
	 */
	public ZuJuanItemLayout(Context context, ExmQuestion exmQuestion,
			int firstNum, boolean isShowLine) {
		super(context);
		this.question = exmQuestion;
		initView(context, exmQuestion, firstNum, isShowLine);
	}

	/**
	 * The context must be a LittleAntActivity, because the analysis and knowledge taps cast it to
	 * open fragments over it. The type must be one of the four handled types; rootView stays null
	 * for any other type.
	 */
	private void initView(final Context context, int type, int firstNum,
			String fenshu, boolean isShowLine) {
		this.type = type;
		if (type == ExmQuestionType.TYPE_XUANZE
				|| type == ExmQuestionType.TYPE_PANDUAN) {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.danxuan_item_layout, this, false);
			subjectMark = (TextView) rootView.findViewById(R.id.subjectMark);
			danXuanChooseView = (EXChooseView) rootView
					.findViewById(R.id.chooseView);
			subjectFenshu = (EditText) rootView.findViewById(R.id.subjectFenshu);
			delete = (TextView) rootView.findViewById(R.id.delete);
			View line = rootView.findViewById(R.id.line);
			// isShowLine lets the parent hide the separator, for example on the last row.
			if(isShowLine){
				line.setVisibility(View.VISIBLE);
			}else{
				line.setVisibility(View.GONE);
			}
			// The delete tap only forwards to the parent's listener, so
			// setOnDeleteItemSubjectListener must be called before the row can be tapped.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDeleteSubjectItem();

				}
			});
			ArrayList<String> strings = new ArrayList<String>();
			// Choice questions get six lettered options and allow several picks, while judgement
			// questions get two options and allow a single pick.
			if (type == ExmQuestionType.TYPE_XUANZE) {
				strings.add("A");
				strings.add("B");
				strings.add("C");
				strings.add("D");
				strings.add("E");
				strings.add("F");
			} else {
				strings.add("对");
				strings.add("错");
			}
			if (type == ExmQuestionType.TYPE_XUANZE) {
				danXuanChooseView.addMultiChoosen(strings);
			} else {
				danXuanChooseView.addSingleChoosen(strings);
			}
			subjectMark.setText(firstNum + ".");
			subjectFenshu.setText(fenshu);
		} else if (type == ExmQuestionType.TYPE_JIANDA
				|| type == ExmQuestionType.TYPE_TIANKONG) {
			// Written-answer rows swap the option picker for a text box plus a grid of attached
			// images.
			rootView = LayoutInflater.from(context).inflate(
					R.layout.jiandan_item_layout, this, false);
			subjectMark = (TextView) rootView.findViewById(R.id.subjectMark);
			subjectFenshu = (EditText) rootView.findViewById(R.id.subjectFenshu);
			delete = (TextView) rootView.findViewById(R.id.delete);
			answer_edit = (EditText) rootView.findViewById(R.id.answer_edit);
			View line = rootView.findViewById(R.id.line);
			if(isShowLine){
				line.setVisibility(View.VISIBLE);
			}else{
				line.setVisibility(View.GONE);
			}
			GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
			shiJuanItemAdapter = new ShiJuanItemAdapter();
			gridView.setAdapter(shiJuanItemAdapter);
			// Opens the slide viewer with the whole image list plus the tapped URL, so the viewer
			// can start at that image; the cast assumes getDatas returns an ArrayList.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String url = shiJuanItemAdapter.getItem(position);
					Intent intent = new Intent(context, PhotoSlideActivity.class);
					intent.putStringArrayListExtra("datas",(ArrayList<String>) shiJuanItemAdapter.getDatas());
					intent.putExtra("currentData", url);
					context.startActivity(intent);
				}
			});
			LinearLayout shangchuan = (LinearLayout) rootView
					.findViewById(R.id.shangchuan);
			// The parent receives the adapter itself and adds the picked image paths to it, so the
			// grid and getAnswer see them without this row doing anything else.
			shangchuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedListener.onSelectImage(shiJuanItemAdapter);
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDeleteSubjectItem();
				}
			});
			subjectMark.setText(firstNum + ".");
			subjectFenshu.setText(fenshu);
		}
		final LinearLayout jiexi = (LinearLayout) rootView
				.findViewById(R.id.jiexi);
		final ImageView jiexiImage = (ImageView) rootView
				.findViewById(R.id.jiexiImage);
		final ImageView knowledgeImage = (ImageView) rootView
				.findViewById(R.id.knowledgeImage);
		LinearLayout knowledgeLayout = (LinearLayout) rootView
				.findViewById(R.id.knowledge);
		final LittleAntActivity activity = (LittleAntActivity) context;
		// The fragment gets the current textAnalysis and imageAnalysis at tap time, so reopening
		// it shows the latest values. In the result, an empty or missing text or path leaves the
		// old value unchanged rather than clearing it.
		jiexi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.coverFragment(new KnowledgeResolveFragment(
						textAnalysis, imageAnalysis) {
					@Override
					protected void finishForResult(Bundle bundle) {
						super.finishForResult(bundle);
						String text = bundle.getString("text");
						String path = bundle.getString("path");
						if (text != null && !"".equals(text)) {
							ZuJuanItemLayout.this.textAnalysis = text;
							jiexiImage.setImageResource(R.drawable.icon_jiexi);
							ToastUtils.getInstance(ZuJuanItemLayout.this.getContext()).show("添加解析成功!");
						}
						if (path != null && !"".equals(path)) {
							ZuJuanItemLayout.this.imageAnalysis = path;
							jiexiImage.setImageResource(R.drawable.icon_jiexi);
							ToastUtils.getInstance(ZuJuanItemLayout.this.getContext()).show("添加解析成功!");
						}
					}
				});
			}
		});
		// The knowledge fragment starts from the current points; a null or empty result keeps the
		// previous list, so points cannot be cleared through this path.
		knowledgeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.coverFragment(new ExamKnowledgeTeacherFragment(points) {
					@Override
					protected void finishForResult(Bundle bundle) {
						super.finishForResult(bundle);
						List<KnowledgePoint> point = (List<KnowledgePoint>) bundle
								.getSerializable("point");
						if (point != null && point.size() != 0) {
							ZuJuanItemLayout.this.points = point;
							knowledgeImage
									.setImageResource(R.drawable.icon_chakan_jiexi);
						}
					}
				});
			}
		});
		addView(rootView);
		// The watcher is attached after the initial setText, so the starting score text is not
		// passed through it.
		subjectFenshu.addTextChangedListener(TextWatcherUtils.newInstance(2,subjectFenshu));
	}

	/**
	 * Same row building as the blank variant, but the answer, images, analysis and points are
	 * prefilled from exmQuestion, which must be non-null.
	 */
	private void initView(final Context context, ExmQuestion exmQuestion,
			int firstNum, boolean isShowLine) {
		this.type = exmQuestion.getType();
		if (type == ExmQuestionType.TYPE_XUANZE
				|| type == ExmQuestionType.TYPE_PANDUAN) {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.danxuan_item_layout, this, false);
			subjectMark = (TextView) rootView.findViewById(R.id.subjectMark);
			danXuanChooseView = (EXChooseView) rootView
					.findViewById(R.id.chooseView);
			subjectFenshu = (EditText) rootView.findViewById(R.id.subjectFenshu);
			delete = (TextView) rootView.findViewById(R.id.delete);
			View line = rootView.findViewById(R.id.line);
			if(isShowLine){
				line.setVisibility(View.VISIBLE);
			}else{
				line.setVisibility(View.GONE);
			}
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDeleteSubjectItem();

				}
			});
			ArrayList<String> strings = new ArrayList<String>();
			if (type == ExmQuestionType.TYPE_XUANZE) {
				strings.add("A");
				strings.add("B");
				strings.add("C");
				strings.add("D");
				strings.add("E");
				strings.add("F");
			} else {
				strings.add("对");
				strings.add("错");
			}
			Log.d("xgw2", "____");
			if (type == ExmQuestionType.TYPE_XUANZE) {
				danXuanChooseView.addMultiChoosen(strings);
			} else {
				danXuanChooseView.addSingleChoosen(strings);
			}
			Log.d("xgw2", "type::" + type);
			// Stored answers are decoded the opposite way from getAnswer. A choice answer is
			// passed straight through. For judgement, "0" becomes "错" and any other integer
			// becomes "对", so a stored "1" turns back into "对".
			if (type == ExmQuestionType.TYPE_XUANZE) {
				danXuanChooseView.setAnswer(exmQuestion.getTextAnswer(), 1);
			} else if (type == ExmQuestionType.TYPE_PANDUAN) {
				String answer = "";
				if (Integer.parseInt(exmQuestion.getTextAnswer()) == 0) {
					answer = "错";
				} else {
					answer = "对";
				}
				danXuanChooseView.setAnswer(answer, 0);
			}
			subjectMark.setText(firstNum + ".");
			subjectFenshu.setText(exmQuestion.getScore() + "");
		} else if (type == ExmQuestionType.TYPE_JIANDA
				|| type == ExmQuestionType.TYPE_TIANKONG) {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.jiandan_item_layout, this, false);
			subjectMark = (TextView) rootView.findViewById(R.id.subjectMark);
			subjectFenshu = (EditText) rootView.findViewById(R.id.subjectFenshu);
			delete = (TextView) rootView.findViewById(R.id.delete);
			answer_edit = (EditText) rootView.findViewById(R.id.answer_edit);
			View line = rootView.findViewById(R.id.line);
			if(isShowLine){
				line.setVisibility(View.VISIBLE);
			}else{
				line.setVisibility(View.GONE);
			}
			GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
			shiJuanItemAdapter = new ShiJuanItemAdapter();
			gridView.setAdapter(shiJuanItemAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String url = shiJuanItemAdapter.getItem(position);
					Intent intent = new Intent(context, PhotoSlideActivity.class);
					intent.putStringArrayListExtra("datas",(ArrayList<String>) shiJuanItemAdapter.getDatas());
					intent.putExtra("currentData", url);
					context.startActivity(intent);
				}
			});
			LinearLayout shangchuan = (LinearLayout) rootView
					.findViewById(R.id.shangchuan);
			shangchuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedListener.onSelectImage(shiJuanItemAdapter);
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDeleteSubjectItem();
				}
			});
			// A null or empty stored text answer leaves the box empty instead of showing "null".
			if (exmQuestion.getTextAnswer() != null
					&& !exmQuestion.getTextAnswer().equals("")) {
				answer_edit.setText(exmQuestion.getTextAnswer());
			}
			// Image answers are stored as one comma-joined string; for example "a.jpg,b.jpg" fills
			// the grid with two items, the reverse of the join done in getAnswer.
			if (exmQuestion.getImageAnswer() != null
					&& !exmQuestion.getImageAnswer().equals("")) {
				ArrayList<String> strings = new ArrayList<String>();
				String value[] = exmQuestion.getImageAnswer().split(",");
				for (int i = 0; i < value.length; i++) {
					strings.add(value[i]);
				}
				shiJuanItemAdapter.addAll(strings);
				shiJuanItemAdapter.notifyDataSetChanged();
			}
			subjectMark.setText(firstNum + ".");
			subjectFenshu.setText(exmQuestion.getScore() + "");
		}
		LinearLayout jiexi = (LinearLayout) rootView
				.findViewById(R.id.jiexi);
		final ImageView jiexiImage = (ImageView) rootView
				.findViewById(R.id.jiexiImage);
		final ImageView knowledgeImage = (ImageView) rootView
				.findViewById(R.id.knowledgeImage);
		LinearLayout knowledgeLayout = (LinearLayout) rootView
				.findViewById(R.id.knowledge);
		final LittleAntActivity activity = (LittleAntActivity) context;
		// The prefilled points and analysis also switch the icons to their filled state, just as a
		// fragment result does, so the row shows which extras already exist.
		if (exmQuestion.getPoints() != null
				&& exmQuestion.getPoints().size() != 0) {
			points = exmQuestion.getPoints();
			knowledgeImage.setImageResource(R.drawable.icon_chakan_jiexi);
		}
		if (exmQuestion.getTextAnalysis() != null
				&& !exmQuestion.getTextAnalysis().equals("")) {
			textAnalysis = exmQuestion.getTextAnalysis();
			jiexiImage.setImageResource(R.drawable.icon_jiexi);
		}
		if (exmQuestion.getImageAnalysis() != null
				&& !exmQuestion.getImageAnalysis().equals("")) {
			imageAnalysis = exmQuestion.getImageAnalysis();
			jiexiImage.setImageResource(R.drawable.icon_jiexi);
		}
		jiexi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.coverFragment(new KnowledgeResolveFragment(
						textAnalysis, imageAnalysis) {
					@Override
					protected void finishForResult(Bundle bundle) {
						super.finishForResult(bundle);
						String text = bundle.getString("text");
						String path = bundle.getString("path");
						if (text != null && !"".equals(text)) {
							ZuJuanItemLayout.this.textAnalysis = text;
							jiexiImage.setImageResource(R.drawable.icon_jiexi);
							ToastUtils.getInstance(ZuJuanItemLayout.this.getContext()).show("添加解析成功!");
						}
						if (path != null && !"".equals(path)) {
							ZuJuanItemLayout.this.imageAnalysis = path;
							jiexiImage.setImageResource(R.drawable.icon_jiexi);
							ToastUtils.getInstance(ZuJuanItemLayout.this.getContext()).show("添加解析成功!");
						}
					}
				});
			}
		});
		knowledgeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.coverFragment(new ExamKnowledgeTeacherFragment(points) {
					@Override
					protected void finishForResult(Bundle bundle) {
						super.finishForResult(bundle);
						List<KnowledgePoint> point = (List<KnowledgePoint>) bundle
								.getSerializable("point");
						if (point != null && point.size() != 0) {
							ZuJuanItemLayout.this.points = point;
							knowledgeImage
									.setImageResource(R.drawable.icon_chakan_jiexi);
						}
					}
				});
			}
		});
		addView(rootView);
		subjectFenshu.addTextChangedListener(TextWatcherUtils.newInstance(2,subjectFenshu));
	}

	/**
	 * Lets the parent renumber a row, for example after another row has been deleted.
	 */
	public void setSubjectMarkText(String text) {
		subjectMark.setText(text);
	}
	
	public void setOnDeleteItemSubjectListener(OnDeleteItemSubjectListener listener) {
		this.listener = listener;
	}
	
	public void setOnSelectImageListener(OnSelectImageListener listener){
		this.selectedListener = listener;
	}
	
	/**
	 * 获取当前答案
	 * @return null :题目不完整
	 * ExmQuestion 题目完整
	 */
	public ExmQuestion getAnswer(){
		ExmQuestion exmQuestion = null;
		String subjectFenshuText = subjectFenshu.getText().toString();
		String answer = "";
		String imageAnswer = "";
		if(!"".equals(subjectFenshuText)){
			if (type == ExmQuestionType.TYPE_JIANDA || type == ExmQuestionType.TYPE_TIANKONG) {
				answer = answer_edit.getText().toString();
				// A written answer counts as complete with text alone, images alone, or both.
				if ("".equals(answer) && shiJuanItemAdapter.getDatas().size() == 0) {
					return exmQuestion;
				}
				// Each image path is followed by a comma; for example ["a.jpg","b.jpg"] gives
				// "a.jpg,b.jpg,", and the step after the branch trims the trailing comma.
				if(shiJuanItemAdapter.getDatas().size() != 0){
					for (int i = 0; i < shiJuanItemAdapter.getDatas().size(); i++) {
						imageAnswer += shiJuanItemAdapter.getDatas().get(i) + ",";
					}
				}
			} else {
				if (danXuanChooseView.getAnswer() == null || "".equals(danXuanChooseView.getAnswer())) {
					return exmQuestion;
				} else {
					// Judgement picks are stored as digits: "对" becomes "1" and anything else
					// becomes "0", which matches the prefill decoding.
					if (type == ExmQuestionType.TYPE_PANDUAN) {
						if ("对".equals(danXuanChooseView.getAnswer())) {
							answer = "1";
						} else {
							answer = "0";
						}
					} else {
						answer = danXuanChooseView.getAnswer();
					}
				}
			}
			// Removes only the last comma, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg"; choice rows
			// leave imageAnswer as "".
			if (!"".equals(imageAnswer) && imageAnswer.endsWith(",")) {
				imageAnswer = imageAnswer.substring(0, imageAnswer
						.lastIndexOf(","));
			}
			exmQuestion = new ExmQuestion();
			if(question != null){
				exmQuestion.setId(question.getId());
			}
			// The score is parsed from the edit text at call time, so the stored value is whatever
			// the user typed after the watcher ran.
			exmQuestion.setScore(Double.parseDouble(subjectFenshuText));
			exmQuestion.setTextAnswer(answer);
			exmQuestion.setImageAnswer(imageAnswer);
			exmQuestion.setTextAnalysis(textAnalysis);
			exmQuestion.setImageAnalysis(imageAnalysis);
			exmQuestion.setPoints(points);
			// Only the four handled types are copied onto the result; no other value can reach
			// this point, because initView builds rows only for these four.
			if (type == ExmQuestionType.TYPE_XUANZE) {
				exmQuestion.setType(ExmQuestionType.TYPE_XUANZE);
			} else if (type == ExmQuestionType.TYPE_JIANDA) {
				exmQuestion.setType(ExmQuestionType.TYPE_JIANDA);
			} else if (type == ExmQuestionType.TYPE_TIANKONG) {
				exmQuestion.setType(ExmQuestionType.TYPE_TIANKONG);
			} else if (type == ExmQuestionType.TYPE_PANDUAN) {
				exmQuestion.setType(ExmQuestionType.TYPE_PANDUAN);
			}
		}
		return exmQuestion;
	}
	
	/**
	 * Grid adapter for a written-answer row's image paths; it is handed to the parent through
	 * OnSelectImageListener so images can be added from outside.
	 */
	private class ShiJuanItemAdapter extends EXBaseAdapter<String> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused, so the holder is created only when convertView is new, and the
			// per-item delete listener is rebound on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.shijuan_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.delete);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Captured by value for the click listener, so the tap removes the item shown at bind
			// time even if positions shift later.
			final String item = getItem(position);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove(item);
				}
			});
			// Loads the image from its path or URL through the app-wide bitmap utility into the
			// reused ImageView.
			App.getInstance(App.getContext()).getBitmapUtils().display(holder.image, item);
			return convertView;
		}

		private class ViewHolder {
			private ImageView image;
			private ImageView delete;
		}
	}

	/**
	 * Implemented by the parent so that it can remove this row from the paper and renumber the
	 * rest.
	 */
	public interface OnDeleteItemSubjectListener{
		void onDeleteSubjectItem();
	}
	
	/**
	 * Implemented by the parent to pick images and add their paths to the given adapter, which is
	 * this row's grid adapter.
	 */
	public interface OnSelectImageListener{
		void onSelectImage(EXBaseAdapter<String> adapter);
	}
}
