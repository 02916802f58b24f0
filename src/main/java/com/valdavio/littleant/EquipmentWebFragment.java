/*
 * Provides a web page fragment whose page can start a duel-style challenge on a question and send
 * it to chosen students. On preparation it registers a JavaScript bridge named "phone" and loads
 * the full equipment catalogue into `equipments`. A page call to `duelSimpleSubject` opens a
 * dialog with two equipment icons. Picking one opens a bottom popup that asks the server how many
 * of that item the user owns, and offers either use or purchase. Use opens `ChoosePeopleFragment`.
 * That fragment posts the duel with the `subjectId` and `equipmentId` recorded by the earlier
 * steps, then messages a link to each chosen contact.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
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

public class EquipmentWebFragment extends NoActionWebViewFragment implements View.OnClickListener {
    /**
     * Question id from the last `showEquipmentDialog` call. `ChoosePeopleFragment` sends it with
     * the duel request.
     */
    private String subjectId;
    /**
     * Id of the last equipment matched by name in `showPopWindow`. It stays null if no catalogue
     * entry matched.
     */
    private String equipmentId;
    /**
     * The bottom popup. It is created anew on each user-equipment response and dismissed through
     * `dismissPopwindow`.
     */
    private PopupWindow window;
    private String wanjianIcon;
    private String pkIcon;
    /**
     * Catalogue filled asynchronously in `onActivityPrepared`. Until that response arrives, icon,
     * function and id lookups by name find nothing.
     */
    private List<Equipment> equipments = new ArrayList<>();

    public EquipmentWebFragment(String url) {
        super(url);
    }

    public EquipmentWebFragment(byte[] data) {
        super(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The cancel button in the popup routes here because `showPopWindow` registers this
            // fragment as its listener.
            case R.id.cancel:
                dismissPopwindow();
                break;
        }
    }

    @Override
    protected void onActivityPrepared(Bundle data) {
        super.onActivityPrepared(data);
        // Exposes the bridge to page scripts as `window.phone`, so the page can call
        // `phone.duelSimpleSubject(id)`.
        addJavascriptInterface(new DuelJSInterface(this), "phone");
        WebService.getInsance(getActivity()).getAllEquipment(new ObjectRequest<Equipment, QXResponse<List<Equipment>>>() {
            @Override
            public void onResponse(QXResponse<List<Equipment>> response) {
                super.onResponse(response);
                // Results are appended rather than replacing the list. A second preparation would
                // therefore add the catalogue again.
                equipments.addAll(response.getResult());
                Log.d("xgw2", ")" + equipments.size());
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup height was computed from the view height in the old orientation, so it is
        // closed rather than left at a stale size.
        dismissPopwindow();

    }

    /**
     * Called on the UI thread from the bridge. It records the question id, then looks up the icons
     * of the two fixed equipment names before showing the chooser.
     */
    public void showEquipmentDialog(String subjectId) {
        this.subjectId = subjectId;
        for (int i = 0; i < equipments.size(); i++) {
            // Names are matched exactly. If a name appears twice, the later entry's icon wins.
            if (equipments.get(i).getName().equals("万箭齐发")) {
                wanjianIcon = equipments.get(i).getIcon();
            } else if (equipments.get(i).getName().equals("决斗")) {
                pkIcon = equipments.get(i).getIcon();
            }
        }
        final android.app.AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.equipment_dialog, null);
        dialog.setView(dialogView);
        // The dialog is shown before its image views are filled, and both images are then loaded
        // into the inflated view.
        dialog.show();
        ImageView wanjian_image = (ImageView) dialogView.findViewById(R.id.wanjian_image);
        ImageView pk_image = (ImageView) dialogView.findViewById(R.id.pk_image);
        App.getInstance(getActivity()).getBitmapUtils().display(wanjian_image, wanjianIcon);
        App.getInstance(getActivity()).getBitmapUtils().display(pk_image, pkIcon);
        wanjian_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each icon dismisses the chooser first, so only the popup remains on screen.
                showPopWindow("万箭齐发");
            }
        });
        pk_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showPopWindow("决斗");
            }
        });


    }


    /**
     * Builds the popup view at once, but shows it only after `getUserEquipments` answers for the
     * current `ident`. A failed request just hides the loading dialog and never shows the popup.
     */
    public void showPopWindow(String name) {
        final String ident = App.getInstance(getActivity()).getIdent();
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.zuoti_equipment_popup, null);
        CircleImageView avatar_image = (CircleImageView) popupView.findViewById(R.id.avatar_image);
        TextView avatar_name = (TextView) popupView.findViewById(R.id.avatar_name);
        App.getInstance(getActivity()).getBitmapUtils().display(avatar_image, App.getInstance(getActivity()).getLoginUsers().getAvatar());
        avatar_name.setText(App.getInstance(getActivity()).getLoginUsers().getName());
        final TextView avatar_equip_num = (TextView) popupView.findViewById(R.id.avatar_equip_num);
        final CircleImageView equipment_image = (CircleImageView) popupView.findViewById(R.id.equipment_image);
        final TextView equipment_name = (TextView) popupView.findViewById(R.id.equipment_name);
        final TextView equipment_function = (TextView) popupView.findViewById(R.id.equipment_function);
        final TextView equipment_type_text = (TextView) popupView.findViewById(R.id.equipment_type_text);
        final TextView ensure = (TextView) popupView.findViewById(R.id.ensure);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        // The button's text, set in the response below, is the only state that decides the action.
        // Before a response it matches neither label and a tap does nothing.
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("确定".equals(ensure.getText())) {
                    dismissPopwindow();
                    // Only the duel name opens a single-choice picker (`isPk` true). The other
                    // name allows several targets.
                    if (name.equals("决斗")) {
                        startFragment(new ChoosePeopleFragment(name, true));
                    } else if (name.equals("万箭齐发")) {
                        startFragment(new ChoosePeopleFragment(name, false));
                    }
                } else if ("购买".equals(ensure.getText())) {
                    dismissPopwindow();
                    // Opens the purchase page for the logged-in user, built as root +
                    // "/user/getEquipments/" + uid.
                    startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT+"/user/getEquipments/" + App.getInstance(getActivity()).getLoginUsers().getColUid()));

                }
            }
        });
        equipment_name.setText(name);
        // The loop does not stop at the first match, so for duplicate names the last matching
        // entry sets the icon, function and `equipmentId`.
        for (Equipment equipment : equipments) {
            if (equipment.getName().equals(name)) {
                App.getInstance(getActivity()).getBitmapUtils().display(equipment_image, equipment.getIcon());
                equipment_function.setText(equipment.getFunction());
                equipmentId = "" + equipment.getId();

            }
        }

        WebService.getInsance(getActivity()).getUserEquipments(new ObjectRequest<UserEquipment, QXResponse<List<UserEquipment>>>() {

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<List<UserEquipment>> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                List<UserEquipment> result = response.getResult();
                UserEquipment eq = findUserEquipentByName(result, name);
                // A missing record and a count of zero are treated alike: both show 0 and switch
                // the button to purchase.
                if (eq != null && eq.getCount() != 0) {
                    avatar_equip_num.setText("您拥有" + eq.getCount() + "张" + name);
                    ensure.setText("确定");
                    equipment_type_text.setText("将扣除您锦囊中的一张" + name + ",您确定要使用吗?");
                } else {
                    avatar_equip_num.setText("您拥有0张" + name);
                    ensure.setText("购买");
                    equipment_type_text.setText("您没有" + name + ",是否需要购买?");

                }

                // Height is a fraction of this fragment's view height, using integer arithmetic
                // with multiplication first. For example, 1800 px × 10 / 18 = 1000 px. Only a
                // phone in landscape uses the larger 10/16 share; for example, 900 px gives 562
                // px.
                if (!App.isTablet(getActivity())) {
                    if (!isScreenChange()) {
                        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 18);
                    } else {

                        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 16);
                    }
                } else {
                    window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 18);
                }
                // Making the popup focusable lets it receive touches and back presses. The
                // transparent background lets it be dismissed by touching outside.
                window.setFocusable(true);
                ColorDrawable dw = new ColorDrawable(0x00000000);
                window.setBackgroundDrawable(dw);
                window.setAnimationStyle(R.style.pop_anim_style);
                window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // Dims the window while the popup is up. The dismiss listener restores full alpha
                // however the popup closes.
                setWindowAlpha(0.5f);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                        setWindowAlpha(1.0f);
                    }
                });
            }
        }, ident);

    }


    /**
     * Safe to call at any time. It does nothing when no popup was ever created or it is already
     * closed.
     */
    private void dismissPopwindow() {
        if (window != null && window.isShowing())
            window.dismiss();
    }

    @Override
    public boolean isScreenChange() {
        Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return false;
        }
        return false;
    }

    private class DuelJSInterface extends JSInterface {

        public DuelJSInterface(BaseFragment fragment) {
            super(fragment);
        }

        @JavascriptInterface
        public void duelSimpleSubject(final String subjectId) {

            post(new Runnable() {

                @Override
                public void run() {
                    showEquipmentDialog(subjectId);

                }
            });
        }
    }

    /**
     * Returns the first entry whose equipment name equals `name`, or null when the list is null or
     * has no match.
     */
    private UserEquipment findUserEquipentByName(List<UserEquipment> list, String name) {
        if (list != null) {
            for (UserEquipment equipment : list) {
                if (equipment.getEquipment().getName().equals(name)) {
                    return equipment;
                }
            }
            return null;
        } else {
            return null;
        }

    }

    /**
     * 向对方发送带 otherUrl 的链接消息，本地保存的消息使用 selfUrl
     */
    protected void sendLinkMessage(Message message, final String otherUrl, String selfUrl) {
        // The same message object is sent first and then stored. The address must be `otherUrl`
        // when sending and is switched to `selfUrl` only afterwards. Swapping these steps would
        // send the sender's own link.
        message.getAttachment().setContent("一起来决斗题目吧！");
        message.getAttachment().setAddress(otherUrl);
        Log.d("xgw2", "other" + otherUrl);
        MessageProtocol protocol = new MessageProtocol("message");
        protocol.put("message", message);
        MsgConnection.getInstance(getActivity()).send(protocol);
        message.getAttachment().setAddress(selfUrl);
        BusinessService.getInstance(getActivity()).updateMessage(message);

    }


    /**
     * Contact picker for the chosen equipment. `isPk` makes selection single-choice. The confirm
     * button posts the duel and messages every selected contact.
     */
    public class ChoosePeopleFragment extends UserContactsFragment {
        /**
         * Selected contacts, kept in step with the adapter's selected positions by `onItemClick`.
         */
        private List<Contact> contacts = new ArrayList<>();
        private String equipmentName;
        private boolean isPk;

        public ChoosePeopleFragment(String equipmentName, boolean isPk) {
            this.equipmentName = equipmentName;
            this.isPk = isPk;
        }

        @Override
        protected boolean hasActionBar() {
            return true;
        }

        @Override
        public String getTitle(Context context) {
            return "请选择您要" + equipmentName + "的对象";
        }

        @Override
        protected boolean selectAble() {
            return true;
        }

        @Override
        protected void leachUsers(List<Users> data) {
            super.leachUsers(data);
            // Drops every user whose type is not "STUD" from the adapter's list after the base
            // filtering.
            for (Users user : data) {
                if (!user.getColUtype().equals("STUD")) {
                    mAdapter.getDatas().remove(user);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onActivityPrepared(Bundle savedInstanceState) {
            super.onActivityPrepared(savedInstanceState);
            setRightText(getString(R.string.sure));
            getRightText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a comma-separated id list with a trailing comma. For example, uids 7
                    // and 9 give "7,9,". An empty string means nothing was selected.
                    String usersId = "";
                    for (int i = 0; i < contacts.size(); i++) {
                        Users users = (Users) contacts.get(i);
                        usersId += users.getColUid() + ",";
                    }
                    if (usersId.equals("")) {
                        ToastUtils.getInstance(getActivity()).show("至少选择一人进行 " + equipmentName + "..");
                    } else {
                        final String ident = App.getInstance(getActivity()).getIdent();
                        // Uses `subjectId` and `equipmentId` from the enclosing fragment. These
                        // are set by `showEquipmentDialog` and `showPopWindow` before this picker
                        // opens.
                        WebService.getInsance(getActivity()).addDuel(new ObjectRequest<Long, QXResponse<Long>>() {

                            @Override
                            public void onRequestStart() {
                                super.onRequestStart();
                                showLoading();
                            }

                            @Override
                            public void onResponse(QXResponse<Long> response) {
                                super.onResponse(response);
                                dismissLoading();

                                // `response.getResult()` is the new duel id. Each contact gets a
                                // separate message whose link ends with their own uid, while the
                                // locally saved copy ends with the sender's uid.
                                for (int i = 0; i < contacts.size(); i++) {
                                    Users users = (Users) contacts.get(i);
                                    Message message = new Message();
                                    message.setCommand("message");
                                    message.setContent(equipmentName);
                                    message.setCreateTime(new Date(System.currentTimeMillis()));
                                    message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
                                    message.setState(Message.STATE_SENDING);
                                    message.setToType(Message.TO_TYPE_USER);
                                    message.setToId(users.getColUid());
                                    message.setToUser(users);
                                    message.setUuid(UUID.randomUUID().toString());

                                    MessageAttachMent attachMent = new MessageAttachMent();
                                    attachMent.setAddress(App.PHONE_SERVICE_ROOT+"/play/duel/" + response.getResult() + "/" + users.getColUid());
                                    attachMent.setCreateTime(new Date(System.currentTimeMillis()));
                                    attachMent.setCover("http://png.findicons.com/files/icons/2083/go_green_web/64/link.png");
                                    attachMent.setType(4);
                                    attachMent.setUser(App.getInstance(getActivity()).getLoginUsers());
                                    attachMent.setContent("这是一个" + equipmentName + "的连接");
                                    message.setAttachment(attachMent);
                                    sendLinkMessage(message, App.PHONE_SERVICE_ROOT+"/play/duel/" + response.getResult() + "/" + users.getColUid(),
                                            App.PHONE_SERVICE_ROOT+"/play/duel/" + response.getResult() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid());

                                    // After the last contact's message is sent, the picker closes
                                    // and the sender's own duel page opens. If contacts were empty
                                    // nothing would happen, but the empty check above prevents
                                    // that case.
                                    if (i == contacts.size() - 1) {
                                        ToastUtils.getInstance(getActivity()).show(equipmentName + "成功");
                                        finish();
                                        DuelWebFragment duelWebFragment = new DuelWebFragment(App.PHONE_SERVICE_ROOT+"/play/duel/" + response.getResult() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid());
                                        duelWebFragment.setPlayType(equipmentName);
                                        startFragment(duelWebFragment);
                                    }

                                }

                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                dismissLoading();
                                ToastUtils.getInstance(getActivity()).show(equipmentName + "失败");
                            }
                        }, ident, usersId, subjectId, equipmentId);
                    }

                }
            });

        }

        @Override
        protected void onItemClick(int position, Contact contact) {
            // Single-choice mode: clears both the contact list and the adapter's selected
            // positions, then selects only the tapped item.
            if (isPk) {
                contacts.removeAll(contacts);
                Set<Integer> selectedPositions = mAdapter.getSelectedPositions();
                selectedPositions.removeAll(selectedPositions);
                mAdapter.getSelectedPositions().add(position);
                contacts.add(contact);
            } else {
                // Multi-choice mode toggles the tapped item in both `contacts` and the selected
                // positions, keeping the two collections in step.
                if (contacts.contains(mAdapter.getItem(position))) {
                    contacts.remove(mAdapter.getItem(position));
                    mAdapter.getSelectedPositions().remove(position);
                } else {
                    contacts.add(mAdapter.getItem(position));
                    mAdapter.getSelectedPositions().add(position);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

    }
}
