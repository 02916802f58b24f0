/*
 * Pages through a subject's micro-course materials in a grid and lets the user pass the checked
 * ones on to a folder-saving screen. The base request fragment supplies the grid, refresh layout
 * and adapter through the overridden hooks, and calls requestData with a pagination object to
 * fetch each page for subjectId. The "使用" action joins the checked material ids into a
 * comma-separated string and opens SaveSubjectsTeacherFragment with it as "material_id". When that
 * screen finishes, it clears the checks in this adapter. onActivityPrepared reads the adapter's
 * holder, so setListViewAdapter must have run before it.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.valdavio.littleant.fragment.adapter.KnowledgeJieXiMaterialAdapter;
import com.valdavio.littleant.fragment.base.BaseRequestFragment;
import com.valdavio.littleant.fragment.holder.KnowledgeJieXiMaterialHolder;
import com.valdavio.littleant.fragment.myspase.SaveSubjectsTeacherFragment;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshGridView;

import java.util.List;

/**
 * Knowledge Check Material Fragment
 *
 */
public class KnowledgeCheckMaterialFragment extends BaseRequestFragment<Material> {


    private RefreshGridView gridView;
    private KnowledgeJieXiMaterialAdapter adapter;
    private ExSwipeRefreshLayout refreshLayout;
    private String subjectId;

    /**
     * Subject id sent with every page request.
     */
    public KnowledgeCheckMaterialFragment(String id) {
        subjectId = id;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout params come from the grid layout itself.
        View view = inflater.inflate(R.layout.layout_refresh_gridview, null);
        refreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        gridView = (RefreshGridView) view.findViewById(R.id.refresh_grid_view);
        return view;
    }

    @Override
    public void onActivityPrepared(Bundle bundle) {
        super.onActivityPrepared(bundle);
        // Sets the title, hides the right-hand text and logo in the action bar, and hides the
        // check control on the adapter's holder.
        setTitle("知识点解析");
        getRightText().setVisibility(View.GONE);
        getRightLogo().setVisibility(View.GONE);
        KnowledgeJieXiMaterialHolder holder = (KnowledgeJieXiMaterialHolder) adapter.getHolder();
        holder.getCheck().setVisibility(View.GONE);

    }


    @Override
    protected void setListViewAdapter() {
        adapter = new KnowledgeJieXiMaterialAdapter(this);
        gridView.setAdapter(adapter);
    }

    @Override
    protected View onCreateAbsListView() {
        return gridView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    @Override
    protected void requestData(ObjectRequest<Material, QXResponse<List<Material>>> request, Pagination pagination) {
        // The page number is sent as a string along with subjectId.
        WebService.getInsance(App.getContext()).getSubjectWeikeMaterials(request, subjectId, pagination.getPageNo() + "");
    }


    @Override
    public String getTitle(Context context) {
        return " 知识点的材料";
    }

    @Override
    protected void initActionBar() {
        // Puts a "使用" action in the right text slot that collects the checked material ids.
        setRightText("使用");
        getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 选中的是材料id
                List<String> checkedId = adapter.getChecked();
                // Joins ids with a trailing comma, e.g. ["12","7"] gives "12,7,"; an empty list
                // gives "".
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < checkedId.size(); i++) {
                    buffer.append(checkedId.get(i) + ",");
                }
                //选择保存的目录
                SaveSubjectsTeacherFragment fragment = new SaveSubjectsTeacherFragment(UiUtils.getContext().getLoginUsers().getColUid()) {
                    @Override
                    public void finish() {
                        super.finish();
                        if (KnowledgeCheckMaterialFragment.this.adapter!=null){
                            KnowledgeCheckMaterialFragment.this.adapter.noChecked();
                        }
                    }
                };
                // An empty buffer means nothing was checked; a toast is shown and the saving
                // screen is not opened.
                if (TextUtils.isEmpty(buffer.toString())) {
                    ToastUtils.getInstance(mactivity).show("请选择材料");
                } else {
                    // The joined id string is the only argument the saving screen receives, under
                    // "material_id".
                    Bundle bundle=new Bundle();
                            bundle.putString("material_id", buffer.toString());
                            fragment.setArguments(bundle);
                    startFragment(fragment);
                }

            }
        });
    }
}
