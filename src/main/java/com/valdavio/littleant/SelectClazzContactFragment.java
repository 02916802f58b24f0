/*
 * Lets a user browse their own classes and then the members of one class, using two stacked lists
 * of which normally only one is visible. The class list loads from the logged-in user's id when
 * the fragment is prepared. Tapping a class fetches its members and, if any come back, hides the
 * class list and shows the member list; back() reverses this. Tapping a member either opens a
 * screen chosen by the member's type, or, when selectAble() is true, toggles that member in the
 * caller-supplied mCheckMaps, which the row checkboxes mirror. checkAll, cancelCheck and each
 * member tap end by calling the notifyContacts hook.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.PBGrade;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ChatIconView;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectClazzContactFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView clazzListView;
    private ListView userListView;
    private LayerUserAdapter mAdapter;
    private TeachingSelectClassesAdapter teacherClazzAdapter;

    /**
     * Keeps the caller's map rather than a copy, so toggles, checkAll and cancelCheck change the
     * caller's own selection.
     */
    public SelectClazzContactFragment(Map<Long, ShareUser> mCheckMaps) {
        this.mCheckMaps = mCheckMaps;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.select_clazz_contacts_layout, container, false);
        clazzListView = (ListView) rootView.findViewById(R.id.clazzListView);
        userListView = (ListView) rootView.findViewById(R.id.userListView);
        // Only the member list uses this fragment's onItemClick; the class list gets its own
        // listener in onActivityPrepared.
        userListView.setOnItemClickListener(this);
        clazzListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.px_1));
        userListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.px_1));
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Adapters are built here, after the views exist, and before initClazz, because the class
        // response adds straight into teacherClazzAdapter.
        mAdapter = new LayerUserAdapter();
        userListView.setAdapter(mAdapter);
        teacherClazzAdapter = new TeachingSelectClassesAdapter();
        clazzListView.setAdapter(teacherClazzAdapter);
        clazzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PBClazz clazz = teacherClazzAdapter.getItem(position);
                if (clazz == null) {
                    return;
                }
                // The class id goes to initData as a string; the lists switch only if the member
                // request returns at least one member.
                initData("" + clazz.getId());

            }
        });
        initClazz();
    }

    // Returns from the member list to the class list; lets the host handle back when the class list is shown.
    @Override
    public boolean back() {
        if (userListView.getVisibility() == View.VISIBLE) {
            userListView.setVisibility(View.GONE);
            // Clearing is required because initData appends with addAll, so without it the next
            // class's members would pile onto this one's.
            mAdapter.clear();
            clazzListView.setVisibility(View.VISIBLE);
            return true;
        } else if (userListView.getVisibility() == View.GONE && clazzListView.getVisibility() == View.VISIBLE) {
            return false;
        }
        // Any other visibility state, such as both lists hidden, still consumes the back press.
        return true;
    }

    private void initClazz() {
        // Classes are requested for the logged-in user's uid, passed as a string.
        WebService.getInsance(getActivity()).getClazzesByUserId(new ObjectRequest<PBClazz, QXResponse<List<PBClazz>>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<List<PBClazz>> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // A null or empty result shows the empty view and leaves the adapter untouched.
                if (response.getResult() == null || response.getResult().size() == 0) {
                    showEmptyView();
                    return;
                }
                // addAll appends, so calling initClazz a second time would list each class twice.
                teacherClazzAdapter.addAll(response.getResult());
                teacherClazzAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                showEmptyView();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "");

    }


    protected String onCreateEmptyMessage() {
        return "暂没有班级";
    }

    /**
     * The parameter holds one class id, not a list.
     */
    private void initData(String list) {
        WebService.getInsance(getActivity()).getClazzMemberByClazzId(new ObjectRequest<Users, QXResponse<List<Users>>>() {

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoading();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoading();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
                // On failure the class list is shown again so the user can pick another class.
                clazzListView.setVisibility(View.VISIBLE);
                userListView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(QXResponse<List<Users>> response) {
                super.onResponse(response);
                dismissLoading();
                if (response.getResult() == null || response.getResult().size() <= 0) {
                    ToastUtils.getInstance(getActivity()).show("班级还没有学生哦");
                    clazzListView.setVisibility(View.VISIBLE);
                    userListView.setVisibility(View.GONE);
                    return;
                }

                // Each non-null member is wrapped as a type-0 ShareUser, the only type the adapter
                // and click handler act on.
                List<ShareUser> userses = new ArrayList<>();
                clazzListView.setVisibility(View.GONE);
                userListView.setVisibility(View.VISIBLE);
                for (int i = 0; i < response.getResult().size(); i++) {
                    Users users = response.getResult().get(i);
                    // In selectable mode, members whose type is SGZH, SGZH_WEB or SGZH_NATIVE are
                    // left out, so they never get a checkbox.
                    if (selectAble()) {
                        // public accounts are not selectable
                        if (users != null && !users.getColUtype().equals("SGZH") && !users.getColUtype().equals("SGZH_WEB") && !users.getColUtype().equals("SGZH_NATIVE")) {
                            ShareUser user = new ShareUser();
                            user.setType(0);
                            user.setUser(users);
                            userses.add(user);
                        }
                    } else {
                        if (users != null) {
                            ShareUser user = new ShareUser();
                            user.setType(0);
                            user.setUser(users);
                            userses.add(user);
                        }
                    }
                }
                mAdapter.addAll(userses);
                mAdapter.notifyDataSetChanged();
            }
        }, list);
    }


    /**
     * Returns false in this class, so member taps open screens and checkboxes stay hidden unless a
     * subclass overrides this.
     */
    public boolean selectAble() {
        return false;
    }

    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShareUser layerUser = mAdapter.getItem(position);
        if (layerUser != null) {
            if (selectAble()) {
                if (layerUser.getType() == 0) {
                    // Toggles by uid: tapping member 7 once adds key 7, tapping again removes it,
                    // leaving the map as it was.
                    if (mCheckMaps.containsKey(layerUser.getUser().getColUid())) {
                        mCheckMaps.remove(layerUser.getUser().getColUid());
                    } else {
                        mCheckMaps.put(layerUser.getUser().getColUid(), layerUser);
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else {
                if (layerUser.getType() == 0) {
                    Users users = layerUser.getUser();
                    if (users != null) {
                        // Only SGZH, TEAC, STUD and SGZH_WEB open a screen; any other type does
                        // nothing on tap.
                        if (users.getColUtype().equals("SGZH")) {
                            startFragment(new PublicUserChatFragment(users));
                        } else if (users.getColUtype().equals("TEAC")) {
                            startFragment(new MySelfSpaceFragment(users, true));
                        } else if (users.getColUtype().equals("STUD")) {
                            startFragment(new StudentSelfSpaceFragment(users, true));
                        } else if (users.getColUtype().equals("SGZH_WEB")) {
                            // For member uid 7 and login uid 3 the page is PHONE_SERVICE_ROOT +
                            // "/gongzhonghao/show/7/3".
                            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/gongzhonghao/show/" + users.getColUid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()));
                        }
                    }
                }
            }

        }
        // Runs after every member tap, even when nothing was toggled.
        notifyContacts();
    }

    protected void notifyContacts() {

    }

    /**
     * Field initializers run before the constructor body, so the map passed to the constructor
     * replaces this default.
     */
    private Map<Long, ShareUser> mCheckMaps = new LinkedHashMap<>();

    /**
     * Needs onActivityPrepared to have run first, since mAdapter is null until then.
     */
    public void setmCheckMaps(Map<Long, ShareUser> mCheckMaps) {
        this.mCheckMaps = mCheckMaps;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only members of the currently loaded class are added; entries already in the map are kept as
     * they are, and new ones are fresh type-0 ShareUser objects.
     */
    public void checkAll() {
        List<ShareUser> layerUsers = mAdapter.getDatas();
        for (int i = 0; i < layerUsers.size(); i++) {
            if (!mCheckMaps.containsKey(layerUsers.get(i).getUser().getColUid())) {
                ShareUser layerUser = new ShareUser();
                layerUser.setUser(layerUsers.get(i).getUser());
                layerUser.setType(0);
                mCheckMaps.put(layerUsers.get(i).getUser().getColUid(), layerUser);
            }
        }
        mAdapter.notifyDataSetChanged();
        notifyContacts();
    }

    /**
     * Removes only the loaded class's members, so picks made under other classes stay selected.
     */
    public void cancelCheck() {
        for (int i = 0; i < mAdapter.getDatas().size(); i++) {
            if (mCheckMaps.containsKey(mAdapter.getDatas().get(i).getUser().getColUid()))
                mCheckMaps.remove(mAdapter.getDatas().get(i).getUser().getColUid());
        }
        mAdapter.notifyDataSetChanged();
        notifyContacts();
    }

    /**
     * Binds ShareUser rows for the member list, reading mCheckMaps from the enclosing fragment for
     * the checked state.
     */
    public class LayerUserAdapter extends EXBaseAdapter<ShareUser> {

        public class ViewHolder {
            public TextView title;
            public CheckBox check_box;
            public ChatIconView chatview;
            public LinearLayout gridLayout;
            public ImageView avatar;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_contacts_list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.chatview = (ChatIconView) convertView.findViewById(R.id.chatview);
                holder.gridLayout = (LinearLayout) convertView.findViewById(R.id.gridLayout);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                // Checkbox visibility is set once per inflated row; recycled rows keep it, which
                // holds because selectAble() returns the same value each call.
                if (selectAble()) {
                    holder.check_box.setVisibility(View.VISIBLE);
                } else {
                    holder.check_box.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            ShareUser user = getItem(position);
            // Only type-0 rows are filled in.
            if (user.getType() == 0) {
                Users users = user.getUser();
                if (users != null) {
                    holder.gridLayout.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    ExUploadImageUtils.getInstance(getActivity()).display(users.getAvatar(), holder.avatar);
                    // Checked state comes from map membership, so a toggle followed by
                    // notifyDataSetChanged redraws it.
                    if (selectAble() && mCheckMaps != null) {
                        holder.check_box.setChecked(mCheckMaps.containsKey(users.getColUid()));
                    }
                    // The chat icon view takes a list of avatars; here it holds just this
                    // member's.
                    ArrayList<String> avatars = new ArrayList<>();
                    avatars.add(users.getAvatar());
                    holder.chatview.setAvatar(avatars);
                    holder.title.setText(users.getName());
                }
            }
            return convertView;
        }
    }

    /**
     * Binds class rows, reusing a row layout whose date field is hidden once at inflation.
     */
    public class TeachingSelectClassesAdapter extends EXBaseAdapter<PBClazz> {
        private class ViewHolder {
            private TextView title;
            private TextView date;
            private ImageView image;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.date.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            PBClazz clazz = getItem(position);
            PBGrade grade = clazz.getGrade();
            // With a grade, the title is the grade name, a space, then the class name, e.g. "Grade
            // 3" and "Class 2" give "Grade 3 Class 2"; without one, only the class name.
            if (grade == null) {
                viewHolder.title.setText(clazz.getName());
            } else {
                String factName = clazz.getGrade().getName();
                viewHolder.title.setText(factName + " " + clazz.getName());
            }
            viewHolder.image.setImageResource(R.drawable.icon_topic_white_num_class);
            return convertView;
        }


    }
}
