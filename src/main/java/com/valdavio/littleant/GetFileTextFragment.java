/*
 * Shows a user's cloud files in a list, lets the user tick items, and sends delete, copy, move,
 * share, rename and mkdir requests through WebService. initlist loads the root listing, and
 * tapping a row calls list with that item's id. Each listing that arrives is pushed onto
 * clickedtemp so back() can step up again. Ticked items live in checked, keyed by id, and parseId
 * (or the share click) joins those keys into the comma-separated id string the batch requests
 * take. Copy and move go into currenFile, the open folder, and only when its permission list holds
 * userid.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.CloudFilePermission;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GetFileTextFragment extends RequestFragment<CloudFile> {

	private Button btn_delete,btn_copy,btn_move;
	private ListView listView;
	private KnowledgeAdapter myAdapter;
	private ExSwipeRefreshLayout refreshLayout;
	private String uri;
	/**
	 * share appends the integer the server returns to this prefix, so a result of 42 opens
	 * ".../shareShow/42".
	 */
	private  static final String SHARE_URI="http://files.example:8080/PhoneService/cloudFile/shareShow/";

	/**
	 * Navigation history: one listing per level, the root at index 0 after initlist and one more
	 * per list() response; back() pops it and initlist clears it.
	 */
	private ArrayList<ArrayList<CloudFile>> clickedtemp=new ArrayList<ArrayList<CloudFile>>();

	/**
	 * Set on item click before the listing request is sent, and reset by back(); it is the target
	 * folder for copy, move and create.
	 */
	private CloudFile currenFile;
	private ImageView add_topic;
	private static final int type_normal=0,type_delete=1,type_copy=2;
	private int type=0;
	/**
	 * Read once when the fragment instance is created, so every request sends the id of the login
	 * current at that moment.
	 */
	private long userid = App.getInstance(getActivity()).getLoginUsers().getColUid();
	/**
	 * Keyed by file id, so ticking the same file from two listings keeps one entry. Insertion
	 * order is kept, so the joined ids follow the order of ticking. Nothing shown clears it after
	 * an action, so ticks persist across folder changes.
	 */
	private LinkedHashMap<Long,CloudFile> checked=new LinkedHashMap<Long,CloudFile>();

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = View.inflate(getActivity(), R.layout.cloud_file_text, null);
		listView = (ListView) rootView.findViewById(R.id.list_view);
		refreshLayout=(ExSwipeRefreshLayout)rootView.findViewById(R.id.pull_to_refresh);
		add_topic=(ImageView) rootView.findViewById(R.id.add_topic);
		btn_delete=(Button) rootView.findViewById(R.id.btn_delete);
		btn_copy=(Button) rootView.findViewById(R.id.btn_copy);
		btn_move=(Button) rootView.findViewById(R.id.btn_move);

		// delete runs only when parseId returns non-null, that is when at least one item is
		// ticked.
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s=parseId();
				if(s!=null){
					delete(s);
				}
			}
		});
		// Pull-to-refresh always reloads the root listing, whatever folder is open, and the
		// history restarts from there.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initlist();
			}
		});

		btn_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The copy target is currenFile, the opened folder now shown. At the root none is
				// open, and the click does nothing.
				if(currenFile!=null){
					// True only if some permission entry of the open folder names userid.
					boolean resault=hasPermission();
					if(resault){
						String s=parseId();
						// Concatenation turns the long id into its decimal text, the form the
						// request takes.
						String s1= ""+currenFile.getId();
						if(s!=null){
							copy(s, s1);
						}
					}else{
						EXToastUtils.getInstance(getActivity()).show("您没有权限");
					}
				}
			}
		});


		// Gated the same way as copy: an open folder, a permission entry for userid, and at least
		// one ticked item.
		btn_move.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currenFile!=null){
					boolean resault=hasPermission();
					if(resault){
						String s=parseId();
						String s1= ""+currenFile.getId();
						if(s!=null){
							move(s, s1);
						}
					}else{
						EXToastUtils.getInstance(getActivity()).show("您没有权限");
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CloudFile item=myAdapter.getItem(position);

				// Every row is opened as a folder. currenFile changes here even if the following
				// request fails or returns nothing.
				currenFile=item;
				list(""+item.getId());
			}
		});

		// A long press renames the pressed item to the fixed name passed inside rename, with no
		// dialog. Returning true consumes the press so the item click does not also fire.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				CloudFile item=myAdapter.getItem(position);
				long id1=item.getId();
				rename(id1+"");
				return true;
			}
		});
		add_topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("kk","onclck");
				// With nothing ticked a toast is shown and no share request is sent.
				if(checked.size()<=0){
					EXToastUtils.getInstance(getActivity()).show("请选择");
				}else{
					StringBuffer buffer=new StringBuffer();
					for (Map.Entry<Long, CloudFile> entries: checked.entrySet()) {
						Long key=entries.getKey();
						CloudFile value=entries.getValue();
						buffer.append(key+",");
					}
					// The buffer is never empty here because checked has at least one entry.
					// Ticked ids 5 then 9 build "5,9," and this trims it to "5,9".
					if(','==buffer.charAt(buffer.length()-1)){
						buffer=buffer.deleteCharAt(buffer.length()-1);
					}
					Log.d("kk","buffer:"+buffer.toString());
					share(buffer.toString());
				}
			}
		});
		return rootView;
	}
	/**
	 * Returns null after a toast when nothing is ticked; otherwise the ticked ids joined by commas
	 * in ticking order, e.g. "5,9".
	 */
	private String parseId(){
		String s=null;
		if(checked.size()<=0){
			EXToastUtils.getInstance(getActivity()).show("请选择");
		}else{
			StringBuffer buffer=new StringBuffer();
			for (Map.Entry<Long, CloudFile> entries: checked.entrySet()) {
				Long key=entries.getKey();
				CloudFile value=entries.getValue();
				buffer.append(key+",");
			}
			if(','==buffer.charAt(buffer.length()-1)){
				buffer=buffer.deleteCharAt(buffer.length()-1);
			}
			Log.d("kk","buffer:"+buffer.toString());
			s=buffer.toString();
		}
		return s;
	}

	//判断权限
	private boolean hasPermission(){
		// Any entry whose user id equals userid grants access, whatever its permission value; the
		// value read at the next lines plays no part. With no open folder or an empty list the
		// result is false.
		boolean is_permission=false;
		if(currenFile!=null){
			List<CloudFilePermission> permissions=currenFile.getPermissions();
			int size=permissions.size();
			for(int i=0;i<size;i++){
				CloudFilePermission cloudFilePermission=permissions.get(i);
				cloudFilePermission.getPermission();
				long id=permissions.get(i).getUserId();
				if(id==userid){
					is_permission=true;
					break;
				}
			}
		}
		return is_permission;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// The adapter is created before initlist so the root response has a list to fill.
		myAdapter = new KnowledgeAdapter();
		listView.setAdapter(myAdapter);
		initlist();
	}

	/**
	 * Loads the first page of the user's root files, using a fresh Pagination's page number.
	 */
	private void initlist(){
		WebService.getInsance(getActivity()).getUserChatGroupRootCloudFiles(new ObjectRequest<CloudFile, QXResponse<List<CloudFile>>>()
				{
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
						// History is cleared when the request starts, so a root reload drops any
						// deeper levels.
						clickedtemp.clear();
					}

					@Override
					public void onResponse(QXResponse<List<CloudFile>> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						// On a null result the shown rows stay as they were and the history stays
						// empty.
						if (response.getResult() != null) {
							List<CloudFile> result = response.getResult();
							myAdapter.clear();
							myAdapter.addAll(result);
							// The root listing becomes history entry 0; the cast needs the parsed
							// list to be an ArrayList.
							clickedtemp.add((ArrayList<CloudFile>)result);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
					}
				}, "" + userid, "" + new Pagination().getPageNo());
	}
	/**
	 * Renames file id for userid; the shown rows are not reloaded afterwards.
	 */
	private void rename(String id){
		WebService.getInsance(getActivity()).renameCloudFile(new ObjectRequest<Boolean, QXResponse<Boolean>>()
				{
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();

					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						Boolean result=response.getResult();
						// Boolean.TRUE.equals treats a null result the same as false, so both give
						// the failure toast.
						if(Boolean.TRUE.equals(result)){
							EXToastUtils.getInstance(getActivity()).show("修改成功");
						}else{
							EXToastUtils.getInstance(getActivity()).show("修改失败");
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						Log.d("kk",""+error.getMessage());
					}
				}, ""+userid,id, "测试名字");
	}

	/**
	 * id may hold several comma-joined ids, and toid is the open folder's id; the shown listing is
	 * not reloaded after the move.
	 */
	private void move(String id,String toid){
		WebService.getInsance(getActivity()).moveCloudFiles(new ObjectRequest<Boolean, QXResponse<Boolean>>()
				{
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						Boolean result=response.getResult();
						if(Boolean.TRUE.equals(result)){
							EXToastUtils.getInstance(getActivity()).show("移动成功");
						}else{
							EXToastUtils.getInstance(getActivity()).show("移动失败");
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						// The error message may be null, in which case the toast gets a null text.
						EXToastUtils.getInstance(getActivity()).show(error.getMessage());
					}
				}, ""+userid,id,toid);
	}

	@Override
	protected View onCreateAbsListView() {
		return listView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return refreshLayout;
	}

	@Override
	protected void requestData(ObjectRequest request, Pagination pagination) {
		WebService.getInsance(getActivity()).getUserChatGroupRootCloudFiles(request, "" + userid, "" + pagination.getPageNo());
	}

	/**
	 * Fetches the children of folder id with no loading dialog. The last two arguments are an
	 * empty string and a new Pagination's page count.
	 */
	private void list(String id) {
		WebService.getInsance(getActivity()).listFiles(new ObjectRequest<CloudFile, QXResponse<List<CloudFile>>>() {
			@Override
			public void onRequestStart() {
				super.onRequestStart();
			}

			@Override
			public void onResponse(QXResponse<List<CloudFile>> response) {
				super.onResponse(response);
				List<CloudFile> result = response.getResult();
				// A null result leaves the rows and history unchanged, although currenFile already
				// points at the tapped item.
				if(result!=null){
					EXToastUtils.getInstance(getActivity()).show("查询成功");
					myAdapter.clear();
					myAdapter.addAll(result);
					// Pushing the listing lets back() return to the level shown before it.
					clickedtemp.add((ArrayList<CloudFile>)result);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				EXToastUtils.getInstance(getActivity()).show(error.getMessage());
			}
		}, "" + userid, id, "", ""+(new Pagination().getPageCount()));
	}

	/**
	 * fromIds is the comma-joined selection and toId the open folder; like move, the listing is
	 * not refreshed on success.
	 */
	private void copy(String fromIds,String toId) {
		WebService.getInsance(getActivity()).copyCloudFiles(
				new ObjectRequest<Boolean, QXResponse<Boolean>>()
				{
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						Boolean result=response.getResult();
						if(Boolean.TRUE.equals(result)){
							EXToastUtils.getInstance(getActivity()).show("复制成功");
						}else{
							EXToastUtils.getInstance(getActivity()).show("复制失败");
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						EXToastUtils.getInstance(getActivity()).show("error:"+error.getMessage());
					}
				}, "" + userid,  fromIds,toId);
	}

	/**
	 * fildIds is the comma-joined selection from parseId; on success the deleted rows stay in the
	 * list until a reload.
	 */
	private void delete( String fildIds) {
		WebService.getInsance(getActivity()).deleteCloudFiles(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showLoadingDialog();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissLoadingDialog();
				EXToastUtils.getInstance(getActivity()).show("error:" + error.getMessage());
			}

			@Override
			public void onResponse(QXResponse<Boolean> response) {
				super.onResponse(response);
				dismissLoadingDialog();
				Boolean result = response.getResult();
				if(Boolean.TRUE.equals(result)){
					EXToastUtils.getInstance(getActivity()).show("删除成功");
				}else{
					EXToastUtils.getInstance(getActivity()).show("删除失败");
				}
			}
		}, "" + userid,  fildIds);
	}

	/**
	 * Creates folder name under parent id; the returned CloudFile only triggers a toast and is not
	 * added to the rows.
	 */
	private void create(String id,String name) {
		WebService.getInsance(getActivity()).mkdir(new ObjectRequest<CloudFile, QXResponse<CloudFile>>() {
			@Override
			public void onRequestStart() {
				super.onRequestStart();
			}

			@Override
			public void onResponse(QXResponse<CloudFile> response) {
				super.onResponse(response);
				if (response.getResult() != null) {
					CloudFile result = response.getResult();
					EXToastUtils.getInstance(getActivity()).show("创建成功");
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				EXToastUtils.getInstance(getActivity()).show(error.getMessage());
			}
		}, "" + userid, id, name );
	}


	/**
	 * id is the comma-joined selection. On any response the result is appended to SHARE_URI and
	 * the page opens in a WebViewFragment. A null result turns into the text "null" through
	 * String.valueOf.
	 */
	private void share(String id) {
		WebService.getInsance(getActivity()).share(
				new ObjectRequest<Integer, QXResponse<Integer>>() {
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<Integer> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						EXToastUtils.getInstance(getActivity()).show("分享成功");
						String s= SHARE_URI+String.valueOf(response.getResult());
						WebViewFragment webViewFragment=new WebViewFragment(s);
						startFragment(webViewFragment);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						Log.d("kk","error:"+error.getMessage());
					}
				}, "" + userid , id);
	}

	private class KnowledgeAdapter extends EXBaseAdapter<CloudFile> {
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// getData runs after every data change, and what it returns is dropped.
			getData();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the holder is built once per inflated view and fetched from its
			// tag afterwards.
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_music_choose, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_file_musicName);
				holder.image=(ImageView)convertView.findViewById(R.id.file_music_select);
				holder.im_type=(ImageView)convertView.findViewById(R.id.image_type);
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final CloudFile item = getItem(position);
			holder.title.setText("" + item.getName());
			// The tick icon is drawn from checked on every bind, so a recycled row shows the state
			// of its current item and not of the item it last held.
			if(checked.containsKey(item.getId())){
				holder.image.setImageResource(R.drawable.new_checkbox_checked);
			}else{
				holder.image.setImageResource(R.drawable.new_checkbox_dischecked);
			}
			// A fresh listener per bind captures this position's item. It toggles the map entry
			// and the icon directly, without asking the adapter to redraw.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(checked.containsKey(item.getId())){
						checked.remove(item.getId());
						holder.image.setImageResource(R.drawable.new_checkbox_dischecked);
					}else{
						checked.put(item.getId(),item);
						holder.image.setImageResource(R.drawable.new_checkbox_checked);
					}
				}
			});
			return convertView;
		}
		private class ViewHolder {
			private TextView  title;
			private ImageView image,im_type;
		}
	}

	@Override
	public boolean back() {
		boolean s;
		s=true;
		int size=clickedtemp.size();
		if(size>1){
			myAdapter.clear();
			ArrayList<CloudFile> caches=clickedtemp.get(size-2);
			clickedtemp.remove(size-1);
			myAdapter.addAll(caches);
			// The target folder goes back with the listing: the parent of the folder left, found
			// in the listing it was opened from, or none at the root.
			CloudFile parent=null;
			if(size>2){
				// The loop does not stop at a match, so with duplicate ids the last one found
				// wins.
				for(CloudFile file:clickedtemp.get(size-3)){
					if(file.getId()==currenFile.getParentId()){
						parent=file;
					}
				}
			}
			currenFile=parent;
		}else{
			s=false;
		}
		return s;
	}
	/**
	 * Asks for a folder name, and the left button's text form creates that folder inside
	 * currenFile, so an open folder must exist. The right button and the text-less left callback
	 * do nothing.
	 */
	private void showdialog(){
		ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
		exDialogUtils.setMessage("请输入文件夹名:");
		exDialogUtils.setEditDialogAndShow(true, 1, false);
		exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
			@Override
			public void onLeftButtonClick(AlertDialog dialog) {

			}
			@Override
			public void onLeftButtonClick(AlertDialog dialog, String s) {
				dialog.dismiss();
				// A null name closes the dialog without creating anything.
				if(s!=null){
					String s1=""+currenFile.getId();
					create(s1, s);
				}
			}
			@Override
			public void onRightButtonClick(AlertDialog dialog) {

			}
			@Override
			public void onRightButtonClick(AlertDialog dialog, String s) {

			}
		});

	}
}
