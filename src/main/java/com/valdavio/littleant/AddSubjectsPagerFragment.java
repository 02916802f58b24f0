/*
 * Lets a user compose one or more questions of a single kind and upload them together as one
 * multipart POST. The constructors set the question kind and a target id. onPagerPrepared adds the
 * first editing page, and tapping the right-hand "保存" text runs canSubmit before onClick builds
 * the request. A non-empty server reply goes to onCreateSubjectsSuccess, which gets or creates a
 * teaching schedule by name, and copyToSchedule then copies the returned questions into it. Every
 * ending path closes the screen, and the success paths add an "isRefresh" flag to the result
 * bundle.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.TeachSchedule;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.keyboard.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class AddSubjectsPagerFragment extends PagerFragment implements
		View.OnClickListener {
	/**
	 * 单选题
	 */
	public final static int TYPE_DANXUAN = 1;
	/**
	 * 多选题
	 */
	public final static int TYPE_DUOXUAN = 2;
	/**
	 * 判断题
	 */
	public final static int TYPE_PANDUAN = 3;
	/**
	 * 简答题
	 */
	public final static int TYPE_JIANDA = 4;
	/**
	 * Holds one of the TYPE_ constants and selects both the first child page and the title text. A
	 * value outside 1 to 4 adds no page, and getTitle then falls through to "添加简答题".
	 */
	private int type;
	/**
	 * When branchtype equals this value, each question's id is sent under uuid + "_knowledgePoint"
	 * instead of uuid + "_teachschedule".
	 */
	public static final String KNOWLEDGEPOINT ="_knowledgePoint";
	/**
	 * Every uploaded question sends this value as a string under the key chosen by branchtype.
	 */
	private long mTeachscheduleId;//如果是KnowledgePoint ，这个就是KnowledgePoint
	/**
	 * If this is set, its description names the schedule looked up after upload; otherwise
	 * knowledgeTitle is used.
	 */
	private KnowledgePoint point;
	private String branchtype;
	private String knowledgeTitle;
	/**
	 * Sent as uuid + "_isPrivate" for each question, but only when it is non-null.
	 */
	private String isPractive;
	/**
	 * Sent as uuid + "_cloudFileDirId" only when it is non-null; a null value omits the field.
	 */
	private String cloudFileId;

	/**
	 * Leaves branchtype null, so ids go under "_teachschedule", and leaves point and
	 * knowledgeTitle null for the schedule lookup.
	 */
	public AddSubjectsPagerFragment(int type, long teachscheduleId) {
		this.type = type;
		mTeachscheduleId = teachscheduleId;
	}

	public AddSubjectsPagerFragment(String branchtype, int subjectstype, long subjectId) {
		this.branchtype= branchtype;
		this.type =subjectstype;
		this.mTeachscheduleId =subjectId;
	}

	public AddSubjectsPagerFragment(String branchtype, int subjectstype, long subjectId,KnowledgePoint point) {
		this.point = point;
		this.branchtype= branchtype;
		this.type =subjectstype;
		this.mTeachscheduleId =subjectId;
	}
	public AddSubjectsPagerFragment(String branchtype, int subjectstype, long subjectId,String knowledgeTitle) {
		this.knowledgeTitle = knowledgeTitle;
		this.branchtype= branchtype;
		this.type =subjectstype;
		this.mTeachscheduleId =subjectId;
	}
	public AddSubjectsPagerFragment(String branchtype, int subjectstype, long subjectId,String knowledgeTitle,String isPractive) {
		this.knowledgeTitle = knowledgeTitle;
		this.branchtype= branchtype;
		this.type =subjectstype;
		this.mTeachscheduleId =subjectId;
		this.isPractive = isPractive;
	}

	public AddSubjectsPagerFragment(String branchtype, int subjectstype, long subjectId,String knowledgeTitle,String isPractive,String cloudFileId) {
		this.knowledgeTitle = knowledgeTitle;
		this.branchtype= branchtype;
		this.type =subjectstype;
		this.mTeachscheduleId =subjectId;
		this.isPractive = isPractive;
		this.cloudFileId = cloudFileId;
	}

	/**
	 * Wires the save action to onClick and adds exactly one child page matching type.
	 */
	@Override
	public void onPagerPrepared(Bundle savedInstanceState) {
		setRightText("保存");
		getRightText().setOnClickListener(this);
		if (type == TYPE_DANXUAN) {
			addFragment(new AddDanxuanSubjectFragment());
		} else if (type == TYPE_DUOXUAN) {
			addFragment(new AddDuoxuanSubjectFragment());
		} else if(type == TYPE_PANDUAN){
			addFragment(new AddPuanduanSubjectFragment());
		}else if(type == TYPE_JIANDA){
			addFragment(new AddJiandaSubjectFragment());
		}
	}

	@Override
	protected boolean hasIndicator() {
		return false;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return type == TYPE_DANXUAN ? "添加单选题" : type == TYPE_DUOXUAN ? "添加多选题"
				: type == TYPE_PANDUAN ?"添加判断题":"添加简答题";
	}

	/**
	 * Rebuilds the title with a 1-based position on the UI thread. For example, the third of five
	 * single-choice pages reads "添加单选题(3/5)".
	 */
	@Override
	protected void onPageSelected(int position) {
		super.onPageSelected(position);
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (type == TYPE_DANXUAN) {
					setTitle("添加单选题(" + (getCurrentItem() + 1) + "/"
							+ getTotleItem() + ")");
				} else if (type == TYPE_DUOXUAN) {
					setTitle("添加多选题(" + (getCurrentItem() + 1) + "/"
							+ getTotleItem() + ")");
				}else if(type == TYPE_JIANDA){
					setTitle("添加简答题(" + (getCurrentItem() + 1) + "/"
							+ getTotleItem() + ")");
				}else if(type == TYPE_PANDUAN){
					setTitle("添加判断题(" + (getCurrentItem() + 1) + "/"
							+ getTotleItem() + ")");
				}
			}
		});
	}

	/**
	 * Rejects an empty page list first. It then walks the pages in order and stops at the first
	 * one that has no stem (blank text and no images), no answer, or a negative score. It selects
	 * that page, shows a toast, and returns false.
	 */
	private boolean canSubmit() {
		if (mAdapter.getDatas().size() > 0) {

		} else {
			com.valdavio.littleant.utils.ToastUtils.getInstance(getActivity()).show(
					"请先添加题目!");
			return false;
		}
		for (int i = 0; i < mAdapter.getDatas().size(); i++) {
			AddSubjectFragment sFragment = (AddSubjectFragment) mAdapter
					.getDatas().get(i);
			if ((sFragment.getTextTigan() == null || sFragment.getTextTigan().trim().equals(""))
					&& (sFragment.getImageTigan() == null || sFragment
							.getImageTigan().size() == 0)) {
				setCurrentItem(i);
				ToastUtils.getInstance(getActivity()).show("请先添加本道题题干!");
				return false;
			}
			if ((sFragment.getTextAnswer() == null || sFragment.getTextAnswer().trim().equals(""))
					&& (sFragment.getImageAnswer() == null || sFragment
							.getImageAnswer().size() == 0)) {
				setCurrentItem(i);
				ToastUtils.getInstance(getActivity()).show("请添加本道题答案!");
				return false;
			}
			// A score of zero passes this check, but onClick then sends no "_score" field for that
			// question.
			if (sFragment.getSelectedScore() < 0.0) {
				setCurrentItem(i);
				ToastUtils.getInstance(getActivity()).show("请选择本道题分数!");
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the right-hand text triggers an upload, and only after canSubmit passes.
		if (v == getRightText()) {
			if (canSubmit()) {
				final RequestParams params = new RequestParams();
				// Collects each page's UUID followed by a comma, including pages skipped below.
				// Two pages a and b give "a,b,".
				String uuids = "";
				for (PagerItemFragment fragment : mAdapter.getDatas()) {
					AddSubjectFragment sFragment = (AddSubjectFragment) fragment;
					List<String> imageTigan = sFragment.getImageTigan();
					List<String> imageAnser = sFragment.getImageAnswer();
					String textTigai = sFragment.getTextTigan();
					String textAnswer = sFragment.getTextAnswer();
					String uuid = sFragment.getSubjectUUID();
					uuids += uuid + ",";
					// Like canSubmit, this check treats text that is blank after trimming
					// as missing, so such a question adds no fields to the body.
					if ((imageTigan == null || imageTigan.size() == 0)
							&& (textTigai == null || textTigai.trim().equals(""))) {
						continue;
					}
					if ((imageAnser == null || imageAnser.size() == 0)
							&& (textAnswer == null || textAnswer.trim().equals(""))) {
						continue;
					}
					// All question fields are keyed by that question's UUID prefix, so several
					// questions can share one request body.
					if(branchtype!= null &&!"".equals(branchtype) &&KNOWLEDGEPOINT.equals(branchtype)){
						params.addBodyParameter(uuid+KNOWLEDGEPOINT, "" + mTeachscheduleId);
					}else {
						params.addBodyParameter(uuid+ "_teachschedule",
                                "" + mTeachscheduleId);
					}
					if (cloudFileId!=null){
						params.addBodyParameter(uuid+"_cloudFileDirId",cloudFileId);
					}
					params.addBodyParameter(uuid+ "_user",""+ App.getInstance(getActivity()).getLoginUsers().getColUid());
					// Only a positive score is sent; zero is left out.
					if(sFragment.getSelectedScore()>0.0){
						params.addBodyParameter(uuid+ "_score", ""+sFragment.getSelectedScore());
					}
					if (sFragment.getSubjectType() != null){
						params.addBodyParameter(uuid+ "_type", sFragment.getSubjectType());
					}
					if (textTigai != null && !textTigai.trim().equals("")) {
						params.addBodyParameter(uuid+ "_textTigan",
								textTigai);
					}
					if (imageTigan != null && imageTigan.size() > 0) {
						// Each image is attached with its index. For example, the second stem
						// image becomes field uuid_imageTigan_1 with file name
						// uuid_imageTigan_1.jpg.
						for (int i = 0; i < imageTigan.size(); i++) {
							String image = imageTigan.get(i);
							params.addBodyParameter(uuid+ "_imageTigan_"
									+ i, new File(image),uuid+ "_imageTigan_"
									+ i + ".jpg");
						}
					}
					if (textAnswer != null && !textAnswer.trim().equals("")) {
						params.addBodyParameter(uuid+ "_textAnswer",
								textAnswer);
					}
					if (imageAnser != null && imageAnser.size() > 0) {
						for (int i = 0; i < imageAnser.size(); i++) {
							String image = imageAnser.get(i);
							params.addBodyParameter(uuid+ "_imageAnswer_"
									+ i, new File(image),uuid+ "_imageAnswer_"
									+ i + ".jpg");
						}
					}
					if (isPractive !=null){
						params.addBodyParameter(uuid +"_isPrivate",isPractive);
					}

				}
				params.addBodyParameter("uuids", uuids);
				// Attaches the bundled asset test.jpg under "test" with a random file name. If
				// opening it throws IOException, the trace is printed and the upload goes ahead
				// without it.
				try {
					InputStream in = getResources().getAssets().open("test.jpg");
					params.addBodyParameter("test", in, in.available(), UUID.randomUUID().toString() + ".jpg");
				} catch (IOException e) {
					e.printStackTrace();
				}
				HttpUtils http = new HttpUtils();
				String url = App.PHONE_SERVICE_ROOT
						+ "/subjects/batchAddSubjects";
				// onStart opens the loading dialog. On failure, the dialog is closed and the
				// exception code is shown joined to the message.
				http.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								showLoadingDialog(false);
							}

							@Override
							public void onFailure(HttpException e,
									String message) {
								dismissLoadingDialog();
								showMessageDialog(e.getExceptionCode() + message);
							}

							@Override
							public void onSuccess(ResponseInfo<String> result) {
								String subjectId =result.result;//这是返回来的题的ID 集合
								dismissLoadingDialog();
								// With a non-empty reply, the loading dialog stays open through
								// the schedule step. With an empty reply, the screen closes right
								// away with the refresh flag.
								if(subjectId!=null && !subjectId.equals("")) {
									onCreateSubjectsSuccess(subjectId);
								}else {
									ToastUtils.getInstance(getActivity()).show("题目上传成功!");
									Bundle bundle = new Bundle();
									bundle.putBoolean("isRefresh", true);
									finishForResult(bundle);
								}
							}
						});
			}
		}
	}
	/**
	 * Asks the web service for a schedule belonging to the logged-in user under the chosen name,
	 * then hands the reply's id to copyToSchedule along with the server's id string.
	 */
	public void onCreateSubjectsSuccess(final String subjectsId){
		String userId = ""+ App.getInstance(getActivity()).getLoginUsers().getColUid();
		String name= point!=null?point.getDescription():knowledgeTitle;
		WebService.getInsance(App.getContext()).getOrCreateTeachSchedule(
				new ObjectRequest<TeachSchedule, QXResponse<TeachSchedule>>() {
					
					@Override
					public void onRequestStart() {
						super.onRequestStart();
					}
					@Override
					public void onResponse(
							com.valdavio.littleant.request.QXResponse<TeachSchedule> response) {
						super.onResponse(response);
						TeachSchedule result = response.getResult();
						// A null result skips the copy step and still closes the screen with the
						// refresh flag.
						if(result!=null){
							long colTsId = result.getColTsId();
							copyToSchedule(colTsId, subjectsId);
						}else{
							dismissLoadingDialog();
							Bundle bundle = new Bundle();
							bundle.putBoolean("isRefresh", true);
							finishForResult(bundle);
						}
					}

					// On error, the screen closes with no result bundle, so the caller gets no
					// refresh flag.
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						Log.d("kk", "error:"+error.toString());
						finish();
					}
					
				}, userId, name);
	}
	/**
	 * Passes the schedule id as a string and the server's id string unchanged. Both the response
	 * and the error path close the loading dialog opened by the upload's onStart. The response
	 * path does not inspect the Boolean result before reporting success.
	 */
	private void copyToSchedule(long id, String subjectsId) {
        WebService.getInsance(getActivity()).copySubjects(new ObjectRequest<Boolean, QXResponse<Boolean>>() {

            @Override
            public void onRequestStart() {
                super.onRequestStart();
            }

            @Override
            public void onResponse(com.valdavio.littleant.request.QXResponse<Boolean> response) {
                super.onResponse(response);
                EXToastUtils.getInstance(getActivity()).show("题目上传成功,已创建对应的教学进度");
                dismissLoadingDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRefresh", true);
                finishForResult(bundle);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                finish();
            }
        }, id + "", subjectsId);
    }
}
