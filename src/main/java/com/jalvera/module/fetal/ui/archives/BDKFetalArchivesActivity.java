/*
 * Shows a paged list of archive records for the current user, fetched over HTTP with OkGo and
 * parsed with Gson. initViews wires the LRecyclerView's refresh and load-more callbacks, then
 * starts the first load. onRefresh resets the shared pageNum to 1 and onLoadMore increments it,
 * and each then calls loadArchives. The response callbacks compare the page they asked for with
 * pageNum and ignore any mismatch. onLoadFailed steps the page back so a failed page can be
 * requested again, and tapping a row opens the detail screen for that item.
 */
package com.jalvera.module.fetal.ui.archives;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.LRecyclerViewHeader;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.BDKFetalArchivesAdapter;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.jalvera.module.fetal.data.BDKFetalArchivesData;
import com.jalvera.module.fetal.data.BDKFetalArchivesResultData;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 胎心检测档案主页
 */
public class BDKFetalArchivesActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, OnLoadMoreListener, OnRefreshListener {

    // UI
    private LRecyclerView recyclerView;//上拉加载更多
    /**
     * Shown in place of the list when the first page is empty or cannot be loaded.
     */
    private LinearLayout emptyView;//无内容时提示
    // ADAPTER
    private BDKFetalArchivesAdapter adapter;
    /**
     * Wraps adapter to provide the list's header, footer and item clicks, so data changes are
     * announced through this wrapper.
     */
    private LRecyclerViewAdapter wrapperAdapter;

    /**
     * The 1-based page that the next request asks for. Refresh, load-more, failure rollback and
     * the stale-response checks all read or change it.
     */
    private int pageNum = 1;

    /**
     * Must run after setContentView because it looks views up by id. The refresh call at its end
     * starts the first load through the refresh listener set here.
     */
    private void initViews() {
        TitleView archivesTitle = (TitleView) findViewById(R.id.fetal_archives_title);//标题栏
        archivesTitle.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        archivesTitle.setTitle(activity.getString(R.string.tx_archives_title));

        emptyView = (LinearLayout) findViewById(R.id.nothing);//无内容提示
        recyclerView = (LRecyclerView) findViewById(R.id.tx_archives_lrv);//档案列表
        recyclerView.setRefreshHeader(new LRecyclerViewHeader(this));
        adapter = new BDKFetalArchivesAdapter(this);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(23);//加载更多风格
        recyclerView.setFooterViewColor(R.color.fetal_line, R.color.fetal_line, android.R.color.white);//Footer颜色
        recyclerView.setFooterViewHint(activity.getString(R.string.tip_loading), activity.getString(R.string.tip_loaded), activity.getString(R.string.tip_network_error));
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        wrapperAdapter.setOnItemClickListener(this);//档案item点击

        // 自动刷新获取数据
        recyclerView.refresh();
    }

    // 获取胎心检测档案
    private void loadArchives() {
        // 首页无网络提示
        if (!NetworkUtils.isNetworkAvailable(this) && pageNum == 1) {
            // Only page 1 is blocked when offline. An offline load-more still sends the request
            // and fails through onError, which shows the retry footer.
            recyclerView.refreshComplete(0);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
            return;
        }

        // 接口
        String url = "http://www.fetal-service.example:8133/webs/app_jk/sq/txb/yqda_cx.jsp";
        String userId = FetalRouterApi.getUserId(activity);

        // Keeps the page this request was made for, so its callbacks can detect that pageNum moved
        // on meanwhile.
        final int requestPage = pageNum;
        OkGo.post(url)
                .tag(this)
                .params("userid", userId, new boolean[0])
                .params("pagenum", String.valueOf(pageNum), new boolean[0])
                .params("myhs", String.valueOf(10), new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        // For example, if a refresh resets pageNum to 1 while page 3 is still in
                        // flight, page 3's late reply is dropped instead of being appended to the
                        // new list.
                        if (requestPage != pageNum) {
                            return;
                        }
                        String data = body.trim();
                        LogUtils.log("获取孕期档案: " + data);
                        // Page 1 replaces the list, so the old rows are cleared before parsing. If
                        // the reply then fails, the list stays empty and the empty view appears.
                        if (pageNum == 1) {
                            adapter.clearItems();
                            wrapperAdapter.notifyDataSetChanged();
                        }
                        // An empty body or the literal text false counts as no data.
                        if (TextUtils.isEmpty(data) || data.equals("false")) {
                            onLoadFailed();
                        } else {
                            try {
                                BDKFetalArchivesResultData result = new Gson().fromJson(data, BDKFetalArchivesResultData.class);
                                if (result == null) {
                                    onLoadFailed();
                                } else {
                                    List<BDKFetalArchivesData> archives = result.getData();
                                    // An empty later page goes through onLoadFailed, which steps
                                    // pageNum back, so the next load-more asks for the same page
                                    // again.
                                    if (archives == null || archives.size() <= 0) {
                                        onLoadFailed();
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        adapter.addItems(archives);
                                        // 10 matches the count sent as myhs in this request.
                                        recyclerView.refreshComplete(10);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onLoadFailed();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (requestPage != pageNum) {
                            return;
                        }
                        // 加载失败
                        recyclerView.refreshComplete(0);
                        // On later pages the rows already loaded stay visible. The retry callback
                        // reuses the current pageNum without incrementing it, so the same page is
                        // fetched again.
                        if (pageNum > 1) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // 非首页加载失败时点击重新加载
                            recyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                                @Override
                                public void reload() {
                                    loadArchives();
                                }
                            });
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                        }
                    }
                });
    }

    // 加载失败
    private void onLoadFailed() {
        // Unlike onError, this path also rolls pageNum back.
        recyclerView.refreshComplete(0);
        if (pageNum == 1) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Decrements and clamps at 1. For example, page 3 becomes 2, while page 1 goes to 0 and is
        // set back to 1.
        pageNum = --pageNum > 0 ? pageNum : 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {// 返回上一界面
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_archives_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity, so no callback updates views after the
        // screen is gone.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null && adapter.getItemCount() >= 1) {
            // position is used directly as the index into the adapter's item list.
            BDKFetalArchivesData data = adapter.getItems().get(position);
            if (data != null) {//打开档案详情界面
                Intent intent = new Intent(activity, BDKFetalArchivesDetailActivity.class);
                intent.putExtra("key_tx_data", data);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // 加载更多
        this.pageNum++;
        // The page is advanced before the request and rolled back by onLoadFailed if nothing
        // usable comes back.
        this.loadArchives();
    }

    @Override
    public void onRefresh() {
        // 刷新
        this.pageNum = 1;
        // Resetting to 1 makes the next reply clear the list and makes replies still pending for
        // other pages stale.
        this.loadArchives();
    }
}
