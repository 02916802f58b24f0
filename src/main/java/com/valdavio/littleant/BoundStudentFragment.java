/*
 * Lets the logged-in user look up one account by the text typed into the search field, list it,
 * and then ask the server to bind that account to the logged-in user. A search clears the list and
 * calls WebService.getUserByAccount, and a non-null result becomes the only row. Confirming needs
 * at least one listed row and sends both users' colUid values to requestBindStudent. A true reply
 * finishes the screen. Both requests show the loading dialog when they start and dismiss it in
 * both the response and error callbacks.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class BoundStudentFragment extends BaseFragment implements View.OnClickListener {
    private EditText userId;
    private ImageView search;
    private Button sure;
    private ListView studentListView;
    /**
     * Holds the search results. The confirm button always binds item 0. It is created in
     * onActivityPrepared, after onCreateContentView has found the views.
     */
    private SearchAdapter mAdapter;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Layout and view ids come from the com.valdavio.littleant.parent R class, while strings
        // and the title use this package's own R.
        View contentView = inflater.inflate(com.valdavio.littleant.parent.R.layout.bound_student_layout, container, false);
        userId = (EditText) contentView.findViewById(com.valdavio.littleant.parent.R.id.userId);
        search = (ImageView) contentView.findViewById(com.valdavio.littleant.parent.R.id.search);
        sure = (Button) contentView.findViewById(com.valdavio.littleant.parent.R.id.sure);
        search.setOnClickListener(this);
        sure.setOnClickListener(this);
        studentListView = (ListView) contentView.findViewById(com.valdavio.littleant.parent.R.id.studentListView);
        return contentView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setTitle(getString(R.string.binding_student_interface));
        mAdapter = new SearchAdapter();
        studentListView.setAdapter(mAdapter);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }


    /**
     * One listener serves both the search icon and the confirm button, and it tells them apart by
     * object identity.
     */
    @Override
    public void onClick(View v) {
        if (v == search) {
            Utils.closeSoftKeyboard(getActivity());
            // Trimming means input made only of spaces counts as empty, and " 42 " is sent as
            // "42".
            String u = userId.getText().toString().trim();
            if ("".equals(u)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_the_student_you_need_to_bind_id));
            } else {
                // The list is emptied before the request, so a failed lookup or a lookup with no
                // match leaves it empty and the confirm button refuses to continue.
                mAdapter.clear();
                WebService.getInsance(getActivity()).getUserByAccount(new ObjectRequest<Users, QXResponse<Users>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<Users> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        // A null result (no matching account) adds nothing, so the list stays
                        // empty.
                        if (response.getResult() != null) {
                            mAdapter.add(response.getResult());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        // The toast shows the VolleyError's own toString text.
                        ToastUtils.getInstance(getActivity()).show(error.toString());
                    }
                }, u);
            }
        } else if (v == sure) {
            // Nothing can be bound until a search has put a user into the list.
            if (mAdapter.getDatas().size() == 0) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_the_student_id_to_find_the_students));
            } else {
                Utils.closeSoftKeyboard(getActivity());
                WebService.getInsance(getActivity()).requestBindStudent(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        // Boolean.TRUE.equals treats both false and null as not accepted. In that
                        // case the screen stays open with no message.
                        if (Boolean.TRUE.equals(response.getResult())) {
                            ToastUtils.getInstance(getActivity()).show(getString(R.string.waiting_for_the_student_to_confirm));
                            finish();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A failed bind request only dismisses the dialog and shows no toast.
                        dismissLoadingDialog();
                    }
                }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + mAdapter.getItem(0).getColUid());
            }
        }
    }

    /**
     * Renders each found user as an avatar plus a "name  ID: colUid" line.
     */
    private class SearchAdapter extends EXBaseAdapter<Users> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflation and view injection happen only for a new row. Recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.valdavio.littleant.parent.R.layout.search_list_item_layout, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            Users users = getItem(position);
            // For example, name "Ann" with colUid 7 shows "Ann  ID: 7", with two spaces before ID.
            holder.userName.setText(users.getName() + "  ID: " + users.getColUid());
            App.getInstance(getActivity()).getBitmapUtils().display(holder.userAvatarSearch, users.getAvatar());
            return convertView;
        }


        private class ViewHolder {
            @ViewInject(com.valdavio.littleant.parent.R.id.userAvatarSearch)
            private ImageView userAvatarSearch;
            @ViewInject(com.valdavio.littleant.parent.R.id.userName)
            private TextView userName;
        }
    }
}
