/*
 * Screen for a recorded micro-lesson material that shows its first attachment as a cover and opens
 * a playback screen when the cover is tapped. Tapping the upload text first opens a
 * knowledge-point picker. Once a point is picked, the file at the material's path is posted as
 * multipart, and the returned string is written into the material. The material is then serialized
 * with the point and the logged-in user and sent through addWeikeMaterial. A successful upload
 * finishes the picker, and the picker's onDestroy override finishes this fragment too.
 */
package com.valdavio.littleant.fragment.myspase;

import android.content.Context;
import android.os.Bundle;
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
import com.valdavio.littleant.KnowledgeFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.RecordPlayFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.KnowledgePoint;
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

public class PlayRecordVideoFragment extends BaseFragment implements
		View.OnClickListener {

	private ImageView material_image;
	private LinearLayout material_layout;

	private EditText et_name;
	private EditText et_des;
	private TextView tv_name;
	private TextView tv_des;
	private RecordPlayFragment recordPlayFragment;
	private Material material;

	/**
	 * The caller's Material is kept by reference, so any holder of it sees the changes that
	 * buildMaterial makes.
	 */
	public PlayRecordVideoFragment(Material material) {
		this.material = material;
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

		// Guards get(0). With no attachments the image view keeps its layout default, and
		// getAttachements() must not return null.
		if (material.getAttachements().size() != 0) {
			App.getInstance(getActivity())
					.getBitmapUtils()
					.display(
							material_image,
							material.getAttachements().get(0).getPath());
		}

		// This fragment handles both the upload text and the cover area; onClick tells them apart
		// by view id and by reference.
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
			// Overriding onDestroy links the two screens: whenever the picker is destroyed, after
			// a successful upload or when the user backs out, this fragment finishes as well.
			final KnowledgeFragment knowledgeFragment = new KnowledgeFragment(
					false) {

				@Override
				public void onDestroy() {
					super.onDestroy();
					PlayRecordVideoFragment.this.finish();
				}

			};
			knowledgeFragment
					.setOnKnowledgeSelectListener(new KnowledgeFragment.OnKnowledgeSelectListener() {

						@Override
						public void onKnowledgeSelect(final KnowledgePoint point) {
							// Nothing is uploaded until a point is picked. The final point is
							// captured for buildMaterial in the second request.
							NetWorkUtil.upload(App.UPLOAD_URL_NEW,
									new NetWorkUtil.SimpleUploadListener() {

										// Set when the local file cannot be opened, so that
										// onSuccess does not register a material for an upload
										// that carried no file.
										private boolean fileMissing;

										@Override
										public void onRequestParams(
												RequestParams params) {
											showLoading();

											try {
												InputStream in = new FileInputStream(
														material.getPath());
												// available() is used as the part length, and the
												// part is always named 1.amr whatever the source
												// file is.
												params.addBodyParameter(
														"file",
														in,
														in.available(),
														"1.amr");
												params.addBodyParameter(
														"fileFileName", "1.amr");

											} catch (IOException e) {
												fileMissing = true;
												dismissLoading();
												ToastUtils
														.getInstance(
																getActivity())
														.show("上传失败了,请重试");
											}
										}

										@Override
										public void onSuccess(
												final ResponseInfo<String> responseInfo) {
											// Loading was already dismissed and the error toast
											// shown in the catch block, so nothing more is done
											// here.
											if (fileMissing) {
												return;
											}

											// Second step: the string the upload returned becomes
											// the material path, and the material is registered
											// under the current user's ident.
											WebService
													.getInsance(getActivity())
													.addWeikeMaterial(
															new ObjectRequest<Long, QXResponse<Long>>() {

																@Override
																public void onErrorResponse(
																		VolleyError error) {
																	dismissLoading();
																	ToastUtils
																			.getInstance(
																					getActivity())
																			.show("上传失败了,请重试 ");
																}

																@Override
																public void onResponse(
																		QXResponse<Long> response) {
																	dismissLoading();
																	ToastUtils
																			.getInstance(
																					getActivity())
																			.show("上传成功,请在知识点资源中查看 ");
																	// Finishing the picker triggers its onDestroy
																	// override, which in turn finishes this fragment.
																	knowledgeFragment
																			.finish();
																}

															},
															UiUtils.getContext()
																	.getIdent(),
															buildMaterial(
																	responseInfo.result,
																	point));
										}

										@Override
										public void onFailure() {
											dismissLoading();
											ToastUtils.getInstance(
													getActivity()).show(
													"上传失败了,请重试");
										}

									});

						}
					});
			startFragment(knowledgeFragment);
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
	 * Changes the shared material before serializing it. The name comes from et_name, the type is
	 * set to weike, the path is replaced by the upload result, the cover comes from the first
	 * attachment, and the chosen point and the logged-in user are added. After it runs, getPath()
	 * returns the server result instead of the local file.
	 */
	private String buildMaterial(String result, KnowledgePoint point) {
		material.setName(et_name.getText().toString());
		material.setType(Material.TYPE_ATTACHEMENT_WEIKE);
		material.setPath(result);
		if (material.getAttachements().size() != 0) {
			material.setCover(material.getAttachements().get(0).getPath());
		}
		material.setPointId(point.getId());
		material.setPoint(point);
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
