/*
 * Shows a paged, pull-to-refresh list of the current user's disease records from the server, and
 * opens a detail screen when a row is tapped. initView sets up the list, adapter and listeners,
 * then starts a refresh. A refresh resets pageNum to 1 and a load-more raises it, and both then
 * call loadData. loadData posts the page number, and its callback replaces the rows on page 1 or
 * appends them on later pages. It falls back to showEmpty when the reply is blank, "false",
 * unparsable or has no rows, and the shared pageNum also serves to drop stale replies.
 */
package com.jalvera.module.fetal.ui.record.disease;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.widget.LRecyclerViewHeader;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.BDKFetalRecordDiseaseAdapter;
import com.jalvera.module.fetal.data.BDKFetalRecordDiseaseData;
import com.jalvera.module.fetal.data.BDKFetalRecordDiseaseResultData;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The fragment itself is registered in initView as the refresh, load-more and item-click handler.
 */
public class BDKFetalRecordDiseaseFragment extends BaseFragment implements OnItemClickListener,
        OnLoadMoreListener, OnRefreshListener {

    private LRecyclerView recyclerView;
    /**
     * Wraps adapter so the list can add its refresh header and load-more footer around the rows.
     */
    private LRecyclerViewAdapter recyclerViewAdapter;
    private BDKFetalRecordDiseaseAdapter adapter;
    /**
     * Shown in place of the list when the first page is empty or cannot be loaded.
     */
    private LinearLayout emptyLayout;

    /**
     * One-based index of the page last requested: onLoadMore raises it, onRefresh and refresh
     * reset it, and showEmpty lowers it again after an empty page.
     */
    private int pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_fetal_record_disease_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests that loadData tagged with this fragment, so their callbacks do
        // not touch a destroyed view.
        com.lzy.okgo.OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onItemClick(View view, int postion) {
        // Ignores clicks while the list is empty; the position is then used directly as an index
        // into the adapter's items.
        if (adapter != null && adapter.getItemCount() >= 1) {
            BDKFetalRecordDiseaseData diseaseData = adapter.getItems().get(postion);
            if (diseaseData != null) {
                Intent intent = new Intent(activity, BDKFetalRecordDiseaseActivity.class);
                // The extra keys "date", "content" and "sbid" must match the keys the detail
                // activity reads.
                intent.putExtra("date", diseaseData.getJlsj());
                intent.putExtra("content", diseaseData.getLr());
                intent.putExtra("sbid", diseaseData.getSbid());
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        pageNum += 1;
        loadData();
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        loadData();
    }

    private void showEmpty() {
        recyclerView.refreshComplete(0);
        // The list is hidden only when the first page is empty; on later pages the rows already
        // loaded stay visible.
        if (pageNum == 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Steps the page back so the next load-more asks for the same page again. For example, if
        // page 3 comes back empty, pageNum becomes 2 and the next onLoadMore requests 3 again; on
        // page 1 the decrement gives 0, which is clamped back to 1.
        pageNum = --pageNum > 0 ? pageNum : 1;
    }

    /**
     * @description 重新加载数据
     */
    public void refresh() {
        pageNum = 1;
        loadData();
    }

    /**
     * @description 初始化UI
     * @param view
     */
    private void initView(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.nothing);
        recyclerView = (LRecyclerView) view.findViewById(R.id.tx_disease_lrv);

        LRecyclerViewHeader header = new LRecyclerViewHeader(activity);
        recyclerView.setRefreshHeader(header);

        adapter = new BDKFetalRecordDiseaseAdapter(activity);
        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(recyclerViewAdapter);

        DividerDecoration divider = new DividerDecoration.Builder(activity)
                .setHeight(R.dimen.divider_height)
                .setPadding(R.dimen.divider_padding)
                .setColorResource(R.color.fetal_line_thick)
                .build();
        recyclerView.addItemDecoration(divider);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        recyclerView.setLoadMoreEnabled(true);

        recyclerView.setLoadingMoreProgressStyle(23);
        recyclerView.setFooterViewColor(R.color.fetal_line, R.color.fetal_line, android.R.color.white);
        recyclerView.setFooterViewHint(activity.getString(R.string.tip_loading), activity.getString(R.string.tip_loaded),
                activity.getString(R.string.tip_network_error));

        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        recyclerViewAdapter.setOnItemClickListener(this);

        // Makes the header call onRefresh, which performs the first load.
        recyclerView.refresh();
    }

    public static BDKFetalRecordDiseaseFragment newInstance() {
        return new BDKFetalRecordDiseaseFragment();
    }

    /**
     * @description 加载数据
     */
    private void loadData() {
        if (!isAdded()) return;//判断当前fragment是不是添加到activity
        // Only the first page is checked for a connection; a load-more while offline goes on and
        // ends in onError.
        if (!NetworkUtils.isNetworkAvailable(activity) && pageNum == 1) {//没有网络
            recyclerView.refreshComplete(0);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            ToastUtil.showToast(activity.getResources().getString(R.string.tip_network_none));
            return;
        }
        // Captures the page this request is for. The callbacks compare it with the current pageNum
        // and drop replies that a later refresh or load-more has superseded; for example, a page-2
        // reply that arrives after a refresh has reset pageNum to 1 is ignored.
        final int requestPage = pageNum;
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo
                .post("http://www.fetal-record.example:8133/webs/app_jk/sq/txb/sbjl_lb.jsp")
                .tag(this)
                .params("userid", FetalRouterApi.getUserId(activity), new boolean[0])
                .params("pagenum", String.valueOf(pageNum), new boolean[0])
                .params("myhs", String.valueOf(10), new boolean[0]);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (requestPage != pageNum) {
                    return;
                }
                String content = s.trim();
                // On page 1 the old rows are cleared before the reply is checked, so a refresh
                // that returns nothing leaves an empty list and the empty layout.
                if (pageNum == 1) {
                    adapter.clearItems();
                    recyclerViewAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }
                // A blank reply or the literal text "false" is treated as no data.
                if (TextUtils.isEmpty(content) || content.equals("false")) {
                    showEmpty();
                    return;
                }
                try {
                    BDKFetalRecordDiseaseResultData resultData = new Gson().fromJson(content, BDKFetalRecordDiseaseResultData.class);
                    if (resultData == null) {
                        showEmpty();
                        return;
                    }
                    List<BDKFetalRecordDiseaseData> diseaseList = resultData.getData();
                    if (diseaseList != null && diseaseList.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.addItems(diseaseList);
                        // Passes the number of rows added so the list ends its refresh or
                        // load-more indicator.
                        recyclerView.refreshComplete(diseaseList.size());
                    } else {
                        showEmpty();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is handled the same way as an empty page.
                    e.printStackTrace();
                    showEmpty();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (requestPage != pageNum) {
                    return;
                }
                recyclerView.refreshComplete(0);
                // A failed later page keeps the loaded rows visible. It registers a retry so the
                // footer's network-error reload calls loadData again with the same pageNum.
                if (pageNum > 1) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                        @Override
                        public void reload() {
                            loadData();
                        }
                    });
                } else {
                    // A failed first page shows the empty layout and a network-error toast.
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                }
            }
        });
    }
}
