/*
 * Shows a pull-to-refresh list of the current user's monthly blood-oxygen history. Tapping a row
 * opens the chart screen for that month. onCreate inflates the layout and calls initViews, which
 * wraps BDKOxygenDataAdapter in an LRecyclerViewAdapter and starts a refresh; the refresh callback
 * runs loadHistory, which posts the user id and fills the adapter from the JSON array reply. Every
 * failure or no-data path ends in showEmptyState, which closes the refresh header and reveals the
 * empty placeholder, and onDestroy cancels any request still tagged with this activity.
 */
package com.jalvera.module.oxygen.ui.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.LRecyclerViewHeader;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.oxygen.R;
import com.jalvera.module.oxygen.adapter.BDKOxygenDataAdapter;
import com.jalvera.module.oxygen.router.UserIdProvider;
import com.jalvera.module.oxygen.data.BDKOxygenMonthData;
import com.jalvera.module.oxygen.ui.data.chart.BDKOxygenDataChartActivity;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The activity is its own listener for the title back button, row clicks and pull-to-refresh, so
 * initViews registers it with `this` in each place.
 */
public class BDKOxygenDataActivity extends BaseActivity implements View.OnClickListener,OnItemClickListener ,OnRefreshListener {

    private TitleView titleView;
    private LinearLayout emptyView;
    private LRecyclerView recyclerView;
    private BDKOxygenDataAdapter adapter;
    /**
     * The wrapper is what the LRecyclerView holds. Rows live in the inner adapter, but change
     * notifications go to the wrapper so the refresh header and the rows redraw together.
     */
    private LRecyclerViewAdapter lRecyclerAdapter;


    private void initViews() {

        titleView = (TitleView) findViewById(R.id.oxygen_data_title);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setTitle(activity.getString(R.string.bo_data_title));

        emptyView = (LinearLayout) findViewById(R.id.oxygen_data_nothing);

        recyclerView = (LRecyclerView) this.findViewById(R.id.oxygen_data_lrv);

        // 添加头部
        recyclerView.setRefreshHeader(new LRecyclerViewHeader(activity));

        // 适配器
        adapter = new BDKOxygenDataAdapter(activity);
        lRecyclerAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerAdapter);

        // 监听器
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // 关闭加载更多
        recyclerView.setLoadMoreEnabled(false);

        lRecyclerAdapter.setOnItemClickListener(this);

        // Starts the refresh sequence whose listener is onRefresh, which is where loadHistory
        // runs, so onCreate needs no separate load call.
        recyclerView.refresh();

    }

    private void loadHistory() {

        // Without a network the request is skipped, but showEmptyState must still run so the
        // refresh header opened by refresh() is closed.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showEmptyState();
            ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
            return;
        }

        // The activity tag lets onDestroy's cancelTag drop this request if the screen closes
        // first.
        OkGo.post("http://oxygen-api.example:8133/webs/app_jk/oximeter/yxysjyf_cx.jsp")
                .tag(this)
                .params("userid", UserIdProvider.getUserId(activity))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {

                        // Trimming keeps surrounding whitespace from defeating the blank check and
                        // the "false" comparison below.
                        String json = response.trim();

                        LogUtils.debug(simpleName, "血氧历史记录：" + json);

                        // Old rows are removed before any parsing, so a failed or empty reply
                        // leaves an empty list rather than stale months.
                        adapter.clearItems();
                        lRecyclerAdapter.notifyDataSetChanged();

                        // A blank reply and the literal "false" both count as no data.
                        if (TextUtils.isEmpty(json) || json.equals("false")) {
                            showEmptyState();
                            return;
                        }

                        // 操作成功
                        List<BDKOxygenMonthData> datas = new ArrayList<>();

                        try {
                            // getAsJsonArray throws if the reply is an object or a primitive; that
                            // lands in the catch, which shows the request-fail toast.
                            JsonArray array = new JsonParser().parse(json).getAsJsonArray();

                            for (JsonElement element : array) {
                                BDKOxygenMonthData data = new Gson().fromJson(element, BDKOxygenMonthData.class);

                                // A single null element aborts the whole load and discards rows
                                // already parsed from the array.
                                if (data == null) {
                                    showEmptyState();
                                    return;
                                } else {
                                    datas.add(data);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            ToastUtil.showToast(activity.getString(R.string.tip_bo_data_request_fail));

                            showEmptyState();
                            return;
                        }

                        // A reply of "[]" parses without error and reaches this branch with zero
                        // items.
                        if (datas.size() == 0) {
                            showEmptyState();
                        } else {
                            // 显示数据
                            emptyView.setVisibility(View.GONE);

                            // refreshComplete gets the item count to close the header, then the
                            // wrapper is notified so the new rows appear.
                            adapter.addItems(datas);

                            // 完成刷新
                            recyclerView.refreshComplete(datas.size());
                            lRecyclerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        LogUtils.debug(simpleName, "血氧历史记录error：" + e);

                        ToastUtil.showToast(activity.getString(R.string.tip_network_error));

                        // Clearing here is only made visible by the notifyDataSetChanged inside
                        // showEmptyState.
                        adapter.clearItems();
                        showEmptyState();
                    }
                });


    }

    /**
     * Shared end state of every no-data path. refreshComplete(0) stops the refresh animation, the
     * wrapper redraws whatever the adapter holds, and the placeholder is shown.
     */
    private void showEmptyState(){

        recyclerView.refreshComplete(0);
        lRecyclerAdapter.notifyDataSetChanged();

        emptyView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {

        // Only the title's left button reaches here; initViews registered it through
        // setLeftImageButton.
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_oxygen_data_activity);
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary),0);

        initViews();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Keeps a late history reply from running its callback against the views of a destroyed
        // activity.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onItemClick(View view, int position) {

        // Ignores clicks that arrive while the list is empty.
        if (adapter == null || adapter.getItemCount() < 1) {
            return;
        }

        // The click position indexes the adapter's items directly, so position 2 opens the third
        // month listed.
        BDKOxygenMonthData data = adapter.getItems().get(position);

        if (data != null) {
            String month = data.getMonth();
            // A row without a month is ignored, because the chart screen builds both its request
            // and its subtitle from that string.
            if (TextUtils.isEmpty(month)) {
                return;
            }

            Intent intent = new Intent(activity, BDKOxygenDataChartActivity.class);
            // BDKOxygenDataChartActivity.readArguments reads this same "oxygen_data_month" key.
            intent.putExtra("oxygen_data_month", month);
            activity.startActivity(intent);
        }

    }

    @Override
    public void onRefresh() {

        // Each pull re-fetches the whole history in one request; load-more is disabled, so nothing
        // is paged.
        loadHistory();
    }
}
