/*
 * Shows a paged list of analysis entries fetched by HTTP POST, with pull-to-refresh, load-more, an
 * empty view and a tap that opens a detail screen. onCreateView wires the list and asks it to
 * refresh. onRefresh, the public refresh() and onLoadMore only set pageNum and call loadData. The
 * reply callback clears the adapter on page 1, then either appends the parsed items or falls back
 * to showEmpty. pageNum is the shared state: each request captures it so stale replies are
 * dropped, and showEmpty steps it back after an empty or failed page.
 */
package com.jalvera.module.fetal.ui.care.suggest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.widget.LRecyclerViewHeader;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.BDKFetalCareSuggestAdapter;
import com.jalvera.module.fetal.data.BDKFetalSuggestData;
import com.jalvera.module.fetal.data.BDKFetalSuggestResultData;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 胎心监护--分析建议：医生对已上传记录的分析，分页加载，点击查看详情
 */
public class BDKFetalCareSuggestFragment extends BaseFragment implements OnItemClickListener, OnLoadMoreListener, OnRefreshListener {

    private LRecyclerView recyclerView;
    private View emptyView;
    private BDKFetalCareSuggestAdapter adapter;
    private LRecyclerViewAdapter wrapperAdapter;

    /**
     * Next page to request, starting at 1; onLoadMore raises it before loading and showEmpty
     * lowers it again, never below 1.
     */
    private int pageNum = 1;

    public static BDKFetalCareSuggestFragment newInstance() {
        return new BDKFetalCareSuggestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_fetal_care_suggest_fragment, container, false);
        emptyView = view.findViewById(R.id.nothing);
        recyclerView = (LRecyclerView) view.findViewById(R.id.tx_suggest_lrv);
        recyclerView.setRefreshHeader(new LRecyclerViewHeader(activity));
        adapter = new BDKFetalCareSuggestAdapter(activity);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setFooterViewHint(activity.getString(R.string.tip_loading), activity.getString(R.string.tip_loaded), activity.getString(R.string.tip_network_error));
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        wrapperAdapter.setOnItemClickListener(this);
        // Started only after the listeners are attached, so the refresh listener set above is what
        // reaches loadData.
        recyclerView.refresh();
        return view;
    }

    /**
     * 从第一页重新加载
     */
    public void refresh() {
        // Returns early if called before onCreateView has built the list, because loadData and its
        // callbacks use the views.
        if (recyclerView == null) return;
        pageNum = 1;
        loadData();
    }

    private void loadData() {
        // Skips the request once the fragment is detached, since the code below reads strings and
        // views through the activity.
        if (!isAdded()) return;
        // Being offline only blocks page 1; later pages still send the request and let a failure
        // reach onError.
        if (!NetworkUtils.isNetworkAvailable(activity) && pageNum == 1) {
            showEmpty();
            ToastUtil.showToast(activity.getString(R.string.tip_network_none));
            return;
        }
        // Records the page this request is for, so both callbacks can drop a reply that no longer
        // matches pageNum. Example: load-more moves to 3, then pull-to-refresh resets to 1, and
        // the late reply for page 3 is ignored.
        final int requestPage = pageNum;
        // The tag lets onDestroy cancel whatever is still pending; pagenum carries the page and
        // myhs is always sent as 10.
        OkGo.post("http://www.fetal-care.example:8133/webs/app_jk/sq/txb/fxjy_cx.jsp")
                .tag(this)
                .params("userid", FetalRouterApi.getUserId(activity), new boolean[0])
                .params("pagenum", String.valueOf(pageNum), new boolean[0])
                .params("myhs", String.valueOf(10), new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (requestPage != pageNum) return;
                        String content = s.trim();
                        // Page 1 replaces the list, so old rows are cleared before parsing, even
                        // when the new page turns out to be empty.
                        if (pageNum == 1) {
                            adapter.clearItems();
                            wrapperAdapter.notifyDataSetChanged();
                        }
                        List<BDKFetalSuggestData> list = null;
                        // A blank body or the literal text false counts as no data, and malformed
                        // JSON is caught and also leaves list null.
                        if (!TextUtils.isEmpty(content) && !content.equals("false")) {
                            try {
                                BDKFetalSuggestResultData result = new Gson().fromJson(content, BDKFetalSuggestResultData.class);
                                list = result == null ? null : result.getData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty page ends paging: showEmpty reports zero rows and steps pageNum
                        // back, so the next load-more asks for the same page again.
                        if (list == null || list.isEmpty()) {
                            showEmpty();
                        } else {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.addItems(list);
                            recyclerView.refreshComplete(list.size());
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failure for an outdated page is ignored, the same way as a late
                        // success.
                        if (requestPage != pageNum) return;
                        showEmpty();
                        ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                    }
                });
    }

    // 无数据：首页显示空视图，页码回退
    private void showEmpty() {
        recyclerView.refreshComplete(0);
        // The empty view replaces the list only on page 1; on later pages the rows already loaded
        // stay visible.
        if (pageNum == 1) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Decrements first, then clamps: page 3 becomes 2, and page 1 becomes 0, which is clamped
        // back to 1.
        pageNum = --pageNum > 0 ? pageNum : 1;
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(activity, BDKFetalCareSuggestDetailActivity.class);
        // position indexes the inner adapter's items, and the item itself is passed as the extra.
        intent.putExtra("key_tx_analysis", adapter.getItems().get(position));
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // Advances before loading; if the page comes back empty or the request fails, showEmpty
        // undoes this step.
        pageNum++;
        loadData();
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged in loadData so their replies do not reach the views of a
        // destroyed fragment.
        OkGo.getInstance().cancelTag(this);
    }
}
