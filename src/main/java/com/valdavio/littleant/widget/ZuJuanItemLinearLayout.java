/*
 * A LinearLayout section of a paper-composing screen that shows a title row with a delete icon
 * above a list of ZuJuanItemLayout question rows. It is built either from a row count and start
 * number or from an ExmQuestionType, whose numbering continues after the rows of the sections
 * already in the given parent. When a row is deleted it is removed, and then every row in all
 * sibling sections is renumbered from 1; if this section is left empty, the section-level delete
 * listener fires instead. Image-selection events from rows are forwarded to selectedListener, and
 * getExmQuestionType gathers the rows' answers back into a new ExmQuestionType. Both listeners are
 * called directly, so they should be set before rows can fire events.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ExmQuestion;
import com.valdavio.littleant.modle.ExmQuestionType;

import java.util.ArrayList;

public class ZuJuanItemLinearLayout extends LinearLayout {
	/**
	 * Section type codes; getExmQuestionType compares type against ExmQuestionType's own
	 * constants, not these.
	 */
	public final static int TYPE_XUANZE = 1;
	public final static int TYPE_JIANDA = 3;
	public final static int TYPE_TIANKONG = 4;
	public final static int TYPE_PANDUAN = 2;
	private TextView titleView;
	private ImageView delete;
	private LinearLayout subjectLayout;
	private OnDeleteItemListener listener;
	private OnSelectImageListener selectedListener;
	private int type;
	private String name;
	private ExmQuestionType questionType;

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/**
	 * Builds num rows numbered from firstNum, all with the same score text fenshu; name is taken
	 * from title.
	 */
	public ZuJuanItemLinearLayout(Context context, int type, String title, int num, String fenshu, int firstNum,
			String name) {
		super(context);
		this.type = type;
		this.name = title;
		initView(context, type, title, num, fenshu, firstNum);
	}

	// 初始化Exmquestiontype
	public ZuJuanItemLinearLayout(Context context, ExmQuestionType exmQuestionType, LinearLayout subjectLayout) {
		super(context);
		this.questionType = exmQuestionType;
		this.type = exmQuestionType.getType();
		name = exmQuestionType.getTitle();
		initView(context, exmQuestionType, subjectLayout);
	}

	private void initView(final Context context, int type, String title, int num, String fenshu, int firstNum) {
		// Inflated with attachToRoot false and then added explicitly, so rootView is the inflated
		// layout itself and findViewById works on it.
		View rootView = LayoutInflater.from(context).inflate(R.layout.shijuan_danxuan_layout, this, false);
		titleView = (TextView) rootView.findViewById(R.id.title);
		delete = (ImageView) rootView.findViewById(R.id.delete);
		subjectLayout = (LinearLayout) rootView.findViewById(R.id.subjectLayout);
		titleView.setText(title);
		addView(rootView);
		// Rows get numbers firstNum + i, e.g. firstNum 6 and num 3 gives 6, 7, 8; only the last
		// row gets false as the final constructor argument.
		for (int i = 0; i < num; i++) {
			final ZuJuanItemLayout shiJuanItemLayout;
			if (i + 1 == num) {
				shiJuanItemLayout = new ZuJuanItemLayout(context, type, firstNum + i, fenshu, false);
			} else {
				shiJuanItemLayout = new ZuJuanItemLayout(context, type, firstNum + i, fenshu, true);
			}
			shiJuanItemLayout.setOnSelectImageListener(new ZuJuanItemLayout.OnSelectImageListener() {

				@Override
				public void onSelectImage(EXBaseAdapter<String> mAdapter) {
					selectedListener.onSelectImage(mAdapter);

				}
			});
			shiJuanItemLayout.setOnDeleteItemSubjectListener(new ZuJuanItemLayout.OnDeleteItemSubjectListener() {

				@Override
				public void onDeleteSubjectItem() {
					// After removal, the loop below numbers rows across the whole parent: sections
					// holding 2 and 3 rows, after one row in the first is deleted, hold 1 and 3
					// and are relabelled 1. to 4. Every child of the parent must be a
					// ZuJuanItemLinearLayout for the cast to hold.
					subjectLayout.removeView(shiJuanItemLayout);
					LinearLayout lineparent = (LinearLayout) getParent();
					if (lineparent != null) {
						// renumber every remaining subject across all sections
						int num = 0;
						// Renumbering only runs while this section still has rows; otherwise the
						// whole section is reported for deletion. If the section is not attached,
						// neither happens.
						if (subjectLayout.getChildCount() != 0) {
							for (int j = 0; j < lineparent.getChildCount(); j++) {
								ZuJuanItemLinearLayout zuJuanItemLinearLayout = (ZuJuanItemLinearLayout) lineparent
										.getChildAt(j);
								int count = zuJuanItemLinearLayout.getSubjectCount();
								for (int f = 0; f < count; f++) {

									num++;
									ZuJuanItemLayout shijuanItem = (ZuJuanItemLayout) zuJuanItemLinearLayout
											.getSubjectLayout().getChildAt(f);
									shijuanItem.setSubjectMarkText(num + ".");
								}
							}
						} else {
							listener.onDeleteItem();
						}
					}
				}
			});
			subjectLayout.addView(shiJuanItemLayout);
		}
		// The header delete icon removes the whole section through the same listener used when the
		// last row goes.
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDeleteItem();
			}
		});
	}

	// 利用list初始化
	private void initView(final Context context, ExmQuestionType exmQuestionType, LinearLayout lineparent) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.shijuan_danxuan_layout, this, false);
		titleView = (TextView) rootView.findViewById(R.id.title);
		delete = (ImageView) rootView.findViewById(R.id.delete);
		subjectLayout = (LinearLayout) rootView.findViewById(R.id.subjectLayout);
		titleView.setText(exmQuestionType.getTitle());
		addView(rootView);

		// firstNum is the total number of rows in lineparent's sections, and new rows are numbered
		// firstNum + i + 1; with 5 existing rows, this section starts at 6. lineparent must hold
		// only ZuJuanItemLinearLayout children.
		int firstNum = 0;
		int sum = lineparent.getChildCount();
		for (int i = 0; i < sum; i++) {
			ZuJuanItemLinearLayout zuJuanItemLinearLayout = (ZuJuanItemLinearLayout) lineparent.getChildAt(i);
			int count = zuJuanItemLinearLayout.getSubjectCount();
			firstNum += count;
		}
		for (int i = 0; i < exmQuestionType.getQuestions().size(); i++) {
			final ZuJuanItemLayout shiJuanItemLayout;
			if (i + 1 == exmQuestionType.getQuestions().size()) {
				shiJuanItemLayout = new ZuJuanItemLayout(context, exmQuestionType.getQuestions().get(i),
						firstNum + i + 1, false);
			} else {
				shiJuanItemLayout = new ZuJuanItemLayout(context, exmQuestionType.getQuestions().get(i),
						firstNum + i + 1, true);
			}
			shiJuanItemLayout.setOnSelectImageListener(new ZuJuanItemLayout.OnSelectImageListener() {

				@Override
				public void onSelectImage(EXBaseAdapter<String> mAdapter) {
					selectedListener.onSelectImage(mAdapter);

				}
			});
			shiJuanItemLayout.setOnDeleteItemSubjectListener(new ZuJuanItemLayout.OnDeleteItemSubjectListener() {

				@Override
				public void onDeleteSubjectItem() {
					// Same removal and cross-section renumbering as in the other initView, using
					// the parent this section is attached to rather than the constructor argument.
					subjectLayout.removeView(shiJuanItemLayout);
					LinearLayout lineparent = (LinearLayout) getParent();
					if (lineparent != null) {
						// renumber every remaining subject across all sections
						int num = 0;
						if (subjectLayout.getChildCount() != 0) {
							for (int j = 0; j < lineparent.getChildCount(); j++) {
								ZuJuanItemLinearLayout zuJuanItemLinearLayout = (ZuJuanItemLinearLayout) lineparent
										.getChildAt(j);
								int count = zuJuanItemLinearLayout.getSubjectCount();
								for (int f = 0; f < count; f++) {

									num++;
									ZuJuanItemLayout shijuanItem = (ZuJuanItemLayout) zuJuanItemLinearLayout
											.getSubjectLayout().getChildAt(f);
									shijuanItem.setSubjectMarkText(num + ".");
								}
							}
						} else {
							listener.onDeleteItem();
						}
					}
				}
			});
			subjectLayout.addView(shiJuanItemLayout);
		}
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDeleteItem();
			}
		});

	}

	/**
	 * Updates name as well as the label, so a later getExmQuestionType uses the new title.
	 */
	public void notifyNum(String title) {
		name = title;
		titleView.setText(title);
	}

	public LinearLayout getSubjectLayout() {
		return subjectLayout;
	}

	/**
	 * getSubjectCount, the renumbering and getExmQuestionType all cast subjectLayout's children to
	 * ZuJuanItemLayout, so views added here need to be of that type.
	 */
	public void addLayoutView(View v) {
		subjectLayout.addView(v);
	}

	public int getSubjectCount() {
		return getSubjectLayout().getChildCount();
	}

	public void setOnDeleteItemListener(OnDeleteItemListener listener) {
		this.listener = listener;
	}

	public void setOnSelectImageListener(OnSelectImageListener listener) {
		selectedListener = listener;
	}

	public interface OnDeleteItemListener {
		public void onDeleteItem();
	}

	public interface OnSelectImageListener {
		public void onSelectImage(EXBaseAdapter<String> mAdapter);
	}

	public ExmQuestionType getExmQuestionType() {
		// A fresh object is built on each call; the id is copied only when this section was
		// created from an ExmQuestionType.
		ExmQuestionType exmQuestionType = new ExmQuestionType();
		exmQuestionType.setTitle(name);
		if (questionType != null) {
			exmQuestionType.setId(questionType.getId());
		}
		ArrayList<ExmQuestion> list = new ArrayList<ExmQuestion>();
		for (int i = 0; i < getSubjectLayout().getChildCount(); i++) {
			ZuJuanItemLayout zujuanItemLayout = (ZuJuanItemLayout) getSubjectLayout().getChildAt(i);

			ExmQuestion question = zujuanItemLayout.getAnswer();
			// A single row with no answer discards the partial list and makes the whole result
			// null.
			if (question == null) {
				exmQuestionType = null;
				return exmQuestionType;
			}
			list.add(question);
		}
		exmQuestionType.setQuestions(list);
		Log.d("xgw2", "da" + type);
		// If type matches none of the four codes, setType is never called and the result keeps
		// whatever type ExmQuestionType starts with.
		if (type == ExmQuestionType.TYPE_XUANZE) {
			exmQuestionType.setType(ExmQuestionType.TYPE_XUANZE);
		} else if (type == ExmQuestionType.TYPE_JIANDA) {
			exmQuestionType.setType(ExmQuestionType.TYPE_JIANDA);
		} else if (type == ExmQuestionType.TYPE_TIANKONG) {
			exmQuestionType.setType(ExmQuestionType.TYPE_TIANKONG);
		} else if (type == ExmQuestionType.TYPE_PANDUAN) {
			exmQuestionType.setType(ExmQuestionType.TYPE_PANDUAN);
		}
		return exmQuestionType;
	}
}
