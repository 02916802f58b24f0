/*
 * Screen for a recorded micro-lesson material that shows its first attachment as a cover and opens
 * playback when the cover is tapped. Tapping the upload text posts the recording directly, with no
 * knowledge-point step. The returned string is written into the material, which is then sent as
 * JSON with subjectId through addSubjectWeikeMaterial. The Boolean in the response decides the
 * outcome: only true closes this fragment, and any other value leaves it open with a failure
 * toast.
 */
package com.valdavio.littleant.fragment.myspase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.RecordPlayFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.NetWorkUtil;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlayRecordVideoJiangPingFragment extends BaseFragment implements
		View.OnClickListener{

	private ImageView material_image;
	private LinearLayout material_layout;

	private EditText et_name;
	private EditText et_des;
	private TextView tv_name;
	private TextView tv_des;
	private RecordPlayFragment recordPlayFragment;
	private Material material;
	private String subjectId;

	/**
	 * subjectId is passed unchanged as the subject argument of addSubjectWeikeMaterial.
	 */
	public PlayRecordVideoJiangPingFragment(Material material,String subjectId) {
		this.material = material;
		this.subjectId = subjectId;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

		View view = inflater.inflate(R.layout.fragment_play_record, null);

		material_image = ((ImageView) view.findViewById(R.id.material_image));
		material_layout = (LinearLayout) view
				.findViewById(R.id.material_layout);
		material_layout.setOnClickListener(this);

		tv_name = (TextView) view.findViewById(R.id.tv_name);
		et_name = (EditText) view.findViewById(R.id.et_name);
		tv_des = (TextView) view.findViewById(R.id.tv_des);
		et_des = (EditText) view.findViewById(R.id.et_des);
		return view;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {

		recordPlayFragment = new RecordPlayFragment(material);

		if (material.getAttachements().size() != 0) {
			App.getInstance(getActivity())
					.getBitmapUtils()
					.display(
							material_image,
							material.getAttachements().get(0).getPath());
		}

		setRightText("上传");
		getRightText().setOnClickListener(this);
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.right_text) {
			// Loading starts before the upload begins, so each exit path below has to dismiss it.
			showLoading();
			NetWorkUtil.upload(App.UPLOAD_URL_NEW,
					new NetWorkUtil.SimpleUploadListener() {

						// Set when the local file cannot be opened. onSuccess then only dismisses
						// loading, because the catch block leaves it showing.
						private boolean fileMissing;

						@Override
						public void onRequestParams(
								RequestParams params) {

							try {
								InputStream in = new FileInputStream(
										material.getPath());

								// available() serves as the part length, and the part is always
								// named 1.amr.
								params.addBodyParameter(
										"file",
										in,
										in.available(),
										"1.amr");

								params.addBodyParameter(
										"fileFileName", "1.amr");


							} catch (IOException e) {
								fileMissing = true;
								ToastUtils
										.getInstance(getActivity())
										.show("上传失败了,请重试");
								Log.d("kk","onFail上传失败！！！！！！");
							}
						}

						@Override
						public void onSuccess(
								final ResponseInfo<String> responseInfo) {
							if (fileMissing) {
								dismissLoading();
								return;
							}
							// The service call and the toasts below use the application context,
							// not the activity.
							WebService.getInsance(App.getContext())
									.addSubjectWeikeMaterial(
													new ObjectRequest<Boolean, QXResponse<Boolean>>() {

														@Override
														public void onErrorResponse(
																VolleyError error) {
															// super runs first, so the base request's own error
															// handling still takes place before the toast.
															super.onErrorResponse(error);
															dismissLoading();
															ToastUtils.getInstance(App.getContext()).show("连接失败!");

														}

														@Override
														public void onResponse(
																QXResponse<Boolean> response) {
															super.onResponse(response);
															dismissLoading();
															Boolean result = response.getResult();
															// Boolean.TRUE.equals treats a null result like
															// false, so a missing result shows the failure toast
															// and keeps the screen open.
															if(Boolean.TRUE.equals(result)){
																ToastUtils.getInstance(App.getContext()).show("上传成功!");
																PlayRecordVideoJiangPingFragment.this.finish();
															}else{
																ToastUtils.getInstance(App.getContext()).show("上传失败!");
															}
														}

													},
											UiUtils.getContext().getIdent(),
											subjectId,
											buildMaterial(responseInfo.result));
						}

						@Override
						public void onFailure() {
							dismissLoading();
							ToastUtils.getInstance(
									getActivity()).show(
									"上传失败了,请重试");
							Log.d("kk","onFail上传失败！！！！！！");
						}

					});

		} else {

			if (v == material_layout) {
				startFragment(new RecordPlayFragment(material) {
					@Override
					protected boolean hasActionBar() {
						return true;
					}

					@Override
					public String getTitle(Context context) {
						return "播放微课";
					}
				});
			}
		}
	}

	/**
	 * Changes the shared material in the same way as the point-based upload, but without point
	 * fields, since the subject travels as a separate argument. After it runs, getPath() holds the
	 * upload result instead of the local file.
	 */
	private String buildMaterial(String result) {
		material.setName(et_name.getText().toString());
		material.setType(Material.TYPE_ATTACHEMENT_WEIKE);
		material.setPath(result);
		if (material.getAttachements().size() != 0) {
			material.setCover(material.getAttachements().get(0).getPath());
		}
		material.setUserId(UiUtils.getContext().getLoginUsers()
				.getColUid());
		material.setUser(UiUtils.getContext().getLoginUsers());
		String json = JSON.toJSONString(material);
		UiUtils.log("0 json " + json + "...");
		return json;
	}

	@Override
	public String getTitle(Context context) {
		return "微课堂";
	}

}
