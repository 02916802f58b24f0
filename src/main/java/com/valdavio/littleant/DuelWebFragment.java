/*
 * Runs a duel web page and lets its JavaScript, exposed as "phone", open a bottom popup for
 * spending one of two items: "不做题盾牌" or "斗转星移". At startup the fragment loads every equipment
 * definition into a list. When the page asks for an item, the popup takes that item's icon, text
 * and id from the list, then fetches the user's inventory to offer either a confirm or a buy
 * button. Confirming the shield calls the refuseDuel service with target "-1". Confirming "斗转星移"
 * opens a contact picker that sends the chosen user a link message and calls the same service with
 * their id. showPopWindow stores duelId and equipmentId in fields, so it must run before
 * okForService reads them.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Equipment;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.UserEquipment;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DuelWebFragment extends NoActionWebViewFragment implements View.OnClickListener{


	/**
	 * Set by showPopWindow; later read by okForService and by the picker when it builds the duel
	 * link URLs.
	 */
	private String duelId;
	/**
	 * Filled asynchronously by getAllEquipment; if the popup opens before that reply arrives, no
	 * equipment matches and the icon, function and equipmentId are not updated.
	 */
	private List<Equipment> equipments = new ArrayList<Equipment>();
	private PopupWindow window;
	/**
	 * Id of the equipment whose name last matched in showPopWindow; if no name matches, it keeps
	 * the value from an earlier popup.
	 */
	private String equipmentId;
	/**
	 * User ids parsed from the page's comma-separated attachId; the picker hides these users.
	 */
	private List<String> attachIds = new ArrayList<String>();
	
	public DuelWebFragment(String url) {super(url);}
	
	/**
	 * When non-empty at preparation time, a GIF of this type is played for 7000 ms before the page
	 * is used.
	 */
	private String playType;
	

	public String getPlayType() {
		return playType;
	}
	public void setPlayType(String playType) {
		this.playType = playType;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		if(playType!=null&&!playType.equals("")){
			Intent intent = new Intent(getActivity(), PlayGifActivity.class);
			intent.putExtra("type", getPlayType());
			intent.putExtra("duration", 7000);
			startActivity(intent);
		}
		
		// The bridge is named "phone", so page scripts reach douzhuanxingyiDuel and refuseDuel
		// through that name.
		addJavascriptInterface(new DuelJSInterface(this), "phone");
		WebService.getInsance(getActivity()).getAllEquipment(new ObjectRequest<Equipment, QXResponse<List<Equipment>>>() {
			public void onResponse(QXResponse<List<Equipment>> response) {
				super.onResponse(response);
				// Results are appended, not replacing old ones, so a second preparation would add
				// duplicate entries; lookups by name would then match the later copy.
				equipments.addAll(response.getResult());
			};
			
		});
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dims the host window while the fragment is paused; onResume posts the matching restore
		// to full opacity.
		post(new Runnable() {
			public void run() {
				setWindowAlpha(0.5f);
			}
		});
		
	}
	@Override
	public void onResume() {
		super.onResume();
		post(new Runnable() {
			public void run() {
				setWindowAlpha(1.0f);
			}
		});
		
	}

	/**
	 * Single-choice contact picker used only on the "斗转星移" path; its confirm button transfers the
	 * duel to the picked user.
	 */
	private class ChoosePeopleEquipmentFragment extends  UserContactsFragment{

		@Override
		protected boolean hasActionBar() {
			return true;
		}
		@Override
		protected boolean selectAble() {
			return true;
		}
		@Override
		protected void onActivityPrepared(Bundle savedInstanceState) {
			super.onActivityPrepared(savedInstanceState);
			setRightText("确定");
			mRefreshLayout.setCanRefresh(false);
			getRightText().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a selection the confirm button does nothing and the picker stays
					// open.
					if(contacts.isEmpty()){
						return;
					}
					// onItemClick clears the list before adding, so index 0 is the only picked
					// contact; the cast assumes picker entries are Users.
					Users toUser = (Users) contacts.get(0);
					DuelWebFragment.this.okForService(""+toUser.getColUid());
					Message message = new Message();
					message.setCommand("message");
					message.setCreateTime(new Date(System.currentTimeMillis()));
					message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
					message.setState(Message.STATE_SENDING);
					message.setToType(Message.TO_TYPE_USER);
					message.setToId(toUser.getColUid());
					message.setToUser(toUser);
					message.setUuid(UUID.randomUUID().toString());
					MessageAttachMent attachMent  = new MessageAttachMent();
					attachMent.setCreateTime(new Date(System.currentTimeMillis()));
					attachMent.setCover("http://png.findicons.com/files/icons/2083/go_green_web/64/link.png");
					attachMent.setType(4);
					attachMent.setUser(App.getInstance(getActivity()).getLoginUsers());
					message.setAttachment(attachMent);
					// The recipient's link ends in their own uid, and the sender's stored copy
					// ends in the sender's uid: duelId "12", recipient 34, sender 7 gives
					// ".../play/duel/12/34" sent and ".../play/duel/12/7" kept.
					DuelWebFragment.this.sendLinkMessage(message, App.PHONE_SERVICE_ROOT+"/play/duel/"+DuelWebFragment.this.duelId+"/"+toUser.getColUid(),App.PHONE_SERVICE_ROOT+"/play/duel/"+DuelWebFragment.this.duelId+"/"+App.getInstance(getActivity()).getLoginUsers().getColUid());
					// finish is overridden by the instance made in showPopWindow to play the GIF
					// and refresh the duel page.
					finish();
				}
			});
		}
		
		@Override
		protected void leachUsers(List<Users> data) {
			super.leachUsers(data);
			for(Users user : data){
				if(!user.getColUtype().equals("STUD")){
					mAdapter.getDatas().remove(user);
				}else{
					for(String attachId : attachIds){
						String userId = ""+user.getColUid();
						if(userId.equals(attachId)){
							mAdapter.getDatas().remove(user);
						}
					}
				} 
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public String getTitle(Context context) {
			return "选择你要斗转星移的对象";
		}
		private List<Contact> contacts = new ArrayList<Contact>();
		@Override
		protected void onItemClick(int position, Contact contact) {
			contacts.removeAll(contacts);
			Set<Integer> selectedPositions = mAdapter.getSelectedPositions();
			selectedPositions.removeAll(selectedPositions);
			mAdapter.getSelectedPositions().add(position);
			contacts.add(contact);
		}
		
		
		
	}
	@Override
	public void onClick(View v) {
		// Only the popup's cancel button is routed here; the ensure button has its own listener.
		switch(v.getId())
		{
		case R.id.cancel:
			dismissPopwindow();
			break;
		default:
			break;
		}
		
	}
	public void showPopWindow(final String name,final String duelId,final boolean isDouzhuanxingyi,final String attachId){
		// Ids from a previous popup are dropped first; "3,8" becomes ["3","8"], and an empty
		// string leaves the list empty.
		attachIds.clear();
		if(!"".equals(attachId)){
			String [] split = attachId.split(",");
			for(int i=0;i<split.length;i++){
				attachIds.add(split[i]);
			}
		}
		this.duelId = duelId;
		final String ident = App.getInstance(getActivity()).getIdent();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View popupView = inflater.inflate(R.layout.zuoti_equipment_popup, null);
		CircleImageView avatar_image =  (CircleImageView) popupView.findViewById(R.id.avatar_image);
		TextView avatar_name = (TextView) popupView.findViewById(R.id.avatar_name);
		App.getInstance(getActivity()).getBitmapUtils().display(avatar_image, App.getInstance(getActivity()).getLoginUsers().getAvatar());
		avatar_name.setText(App.getInstance(getActivity()).getLoginUsers().getName());
		final TextView avatar_equip_num = (TextView) popupView.findViewById(R.id.avatar_equip_num);
		CircleImageView equipment_image = (CircleImageView) popupView.findViewById(R.id.equipment_image);
		TextView equipment_name = (TextView) popupView.findViewById(R.id.equipment_name);
		TextView equipment_function = (TextView) popupView.findViewById(R.id.equipment_function);
		final TextView equipment_type_text =(TextView) popupView.findViewById(R.id.equipment_type_text);
		final TextView ensure = (TextView) popupView.findViewById(R.id.ensure);
		TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button's text, set by the inventory reply, chooses the action: "确定" spends
				// the item and "购买" opens the shop page.
				if("确定".equals(ensure.getText())){
					dismissPopwindow();
					if(isDouzhuanxingyi){
						startFragment(new ChoosePeopleEquipmentFragment(){
							@Override
							public void finish() {
								super.finish();
								Intent intent = new Intent(getActivity(), PlayGifActivity.class);
								intent.putExtra("type", "斗转星移");
								intent.putExtra("duration", 7000);
								startActivity(intent);
								DuelWebFragment.this.autoRefresh();
							}
						});
					}else{
						 // "-1" tells okForService that this is the shield path rather than a
						 // transfer to another user.
						 okForService("-1");
					}
				}else if("购买".equals(ensure.getText())){
					dismissPopwindow();
					startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT+"/user/getEquipments/"+App.getInstance(getActivity()).getLoginUsers().getColUid()));
				}
				
			}
		});
		equipment_name.setText(name);
		// Every definition is checked, so if several share the name, the last one sets the icon,
		// function and equipmentId.
		for(Equipment equipment : equipments){
			if(equipment.getName().equals(name)){
				App.getInstance(getActivity()).getBitmapUtils().display(equipment_image, equipment.getIcon());
				equipment_function.setText(equipment.getFunction());
				equipmentId = equipment.getId()+"";
			}
			
		}
		// The popup is only built inside onResponse, so on a failed inventory request the loading
		// indicator closes and nothing is shown.
		WebService.getInsance(getActivity()).getUserEquipments(new ObjectRequest<UserEquipment, QXResponse<List<UserEquipment>>>() {
			public void onRequestStart() {
				super.onRequestStart();
				showLoading();
			};
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error); 
				dismissLoading();
			}
			public void onResponse(QXResponse<List<UserEquipment>> response) {
				super.onResponse(response);
				dismissLoading();
				List<UserEquipment> result = response.getResult();
				UserEquipment eq = findUserEquipentByName(result,name);
				// A missing entry and a zero count are treated the same, switching the popup into
				// buy mode.
				if(eq == null || eq.getCount()==0){
					avatar_equip_num.setText("您拥有0张"+name);
					ensure.setText("购买");
					equipment_type_text.setText("您没有"+name+",是否需要购买?");
				}else{
					avatar_equip_num.setText("您拥有"+eq.getCount()+"张"+name);
					ensure.setText("确定");
					equipment_type_text.setText("将扣除您锦囊中的一张"+name+",您确定要使用吗?");
				}
				// Popup height is a fraction of this fragment's view: on phones 10/18 in portrait
				// and 10/16 in landscape, on tablets always 10/18; a 1800 px view gives 1000 px or
				// 1125 px.
				if(!App.isTablet(getActivity())){
					if(!isScreenChange()){
						window = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, getView().getHeight()*10/18);
					}else{
						window = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, getView().getHeight()*10/16);
					}
				}else{
					window = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, getView().getHeight()*10/18);
				}
				//设置可以获取焦点  
				window.setFocusable(true);
				//设置弹窗外可点击  
				ColorDrawable dw = new ColorDrawable(0x0000000);
				window.setBackgroundDrawable(dw);
				window.setAnimationStyle(R.style.pop_anim_style);
				window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				// Dimming is undone by the dismiss listener below, whether the popup closes by a
				// button, an outside touch or rotation.
				setWindowAlpha(0.5f);
				window.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						setWindowAlpha(1.0f);
					}
				});
			}
		},ident);
		
	}
	
	/**
	 * Does nothing if no popup has been built yet or it is already hidden.
	 */
	private void dismissPopwindow() {
		if(window!=null && window.isShowing()){
			window.dismiss();
		}
	}
	
	@Override
	public boolean isScreenChange() {
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup's height was computed for the old orientation, so it is closed rather than
		// resized.
		dismissPopwindow();
	}
	
	/**
	 * Returns the first inventory entry whose equipment name matches, or null for a null list or
	 * no match.
	 */
	private UserEquipment findUserEquipentByName(List<UserEquipment> list,String name){
		if(list!=null){
			for(UserEquipment equipment : list){
				if(equipment.getEquipment().getName().equals(name)){
					return equipment;
				}
			}
		}
		return null;
	}
	
	public void okForService(final String toUserId) {
		WebService.getInsance(getActivity()).refuseDuel(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
			public void onResponse(QXResponse<Boolean> response) {
				super.onResponse(response);
				// A false result produces no toast and no refresh; for a transfer, the page
				// refresh is done by the picker's finish instead of here.
				if(response.getResult()){
					if("-1".equals(toUserId)){
						ToastUtils.getInstance(getActivity()).show("使用盾牌成功");
						autoRefresh();
					}else{
						ToastUtils.getInstance(getActivity()).show("斗转星移成功，已转移给他人");
					}
					
				}
			}
		}, App.getInstance(getActivity()).getLoginUsers().getColUid()+"", toUserId,duelId,equipmentId);
	}
	
	
	/**
	 * WebView calls these bridge methods off the main thread, so each one posts its popup work
	 * through the fragment before touching views.
	 */
	private class DuelJSInterface extends JSInterface{

		public DuelJSInterface(BaseFragment fragment) {
			super(fragment);
		}
		@JavascriptInterface
		public void douzhuanxingyiDuel(final String duelId,final String attachId){
			DuelWebFragment.this.post(new Runnable() {
				@Override
				public void run() {
					showPopWindow("斗转星移",duelId,true,attachId);
				}
			});
		}
		@JavascriptInterface
		public void refuseDuel(final String duelId) {
			DuelWebFragment.this.post(new Runnable() {
				@Override
				public void run() {
					showPopWindow("不做题盾牌", duelId,false,"");
				}
			});
		}
		
	}
	
	
	
	protected void sendLinkMessage(Message message,String otherUrl,String selfUrl) {

		// The same Message built by the picker is completed here: text and the recipient's address
		// are filled in before it is sent over the socket connection.
		message.getAttachment().setContent("一起来决斗题目吧！");
		message.getAttachment().setAddress(otherUrl);
		message.setContent("斗转星移");
		MessageProtocol protocol = new MessageProtocol("message");
		protocol.put("message", message);
		MsgConnection.getInstance(getActivity()).send(protocol);
		// The address is switched to the sender's URL after sending, so the locally stored message
		// opens the sender's own side of the duel.
		message.getAttachment().setAddress(selfUrl);
		BusinessService.getInstance(getActivity()).updateMessage(message);
	}
	
}
