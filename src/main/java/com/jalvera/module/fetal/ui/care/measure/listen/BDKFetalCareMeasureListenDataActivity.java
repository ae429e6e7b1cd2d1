/*
 * Shows the user's uploaded fetal-sound recordings as a paged list with pull-to-refresh and
 * load-more. onRefresh resets pageNum to 1 and onLoadMore increments it; both then call loadData,
 * which posts the user id, page number and a page size of 10, parses the reply with Gson and
 * appends the items. pageNum is shared between requests and callbacks: onLoadFailed rolls it back
 * after an empty or failed page, and replies sent for a page other than the current pageNum are
 * dropped. Tapping an item opens the detail screen with that item as an extra.
 */
package com.jalvera.module.fetal.ui.care.measure.listen;

import android.app.Activity;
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
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.BDKFetalCareMeasureListenDataAdapter;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.jalvera.module.fetal.data.BDKFetalMeasureListenData;
import com.jalvera.module.fetal.data.BDKFetalMeasureListenResultData;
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
 * 胎音列表
 */
public class BDKFetalCareMeasureListenDataActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, OnLoadMoreListener, OnRefreshListener {

    private LinearLayout emptyView;
    private LRecyclerView recyclerView;
    private BDKFetalCareMeasureListenDataAdapter adapter;
    private LRecyclerViewAdapter wrapperAdapter;
    private int pageNum = 1;
    /**
     * Set to this in onCreate before initViews runs, because initViews reads strings through it.
     */
    private Activity activity2;

    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setTitle(activity2.getString(R.string.tx_care_measure_listen_data_title));

        emptyView = (LinearLayout) findViewById(R.id.nothing);

        recyclerView = (LRecyclerView) findViewById(R.id.tx_archives_lrv);
        recyclerView.setRefreshHeader(new LRecyclerViewHeader(this));

        adapter = new BDKFetalCareMeasureListenDataAdapter(this);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(23);
        recyclerView.setFooterViewColor(R.color.fetal_line, R.color.fetal_line, android.R.color.white);
        recyclerView.setFooterViewHint(activity2.getString(R.string.tip_loading), activity2.getString(R.string.tip_loaded), activity2.getString(R.string.tip_network_error));
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        wrapperAdapter.setOnItemClickListener(this);
        // The listeners are attached first so the refresh requested here can be handled; nothing
        // else in this class calls loadData at startup.
        recyclerView.refresh();
    }

    private void loadData() {
        // The offline check applies only to the first page. For later pages the request is sent
        // anyway, and a failure shows through onError's footer.
        if(!NetworkUtils.isNetworkAvailable(this) && (pageNum == 1)){
            recyclerView.refreshComplete(0);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
        } else {
            // Captures the page this request was sent for. For example, if the user pulls to
            // refresh while page 3 is loading, pageNum becomes 1 and the page-3 reply is ignored
            // at the check below.
            final int requestPage = pageNum;
            // "myhs" is 10, the same number later given to refreshComplete.
            OkGo.post("http://www.fetalcare.example:8133/webs/app_jk/sq/txb/txb_ty_cx.jsp")
                    .tag(this)
                    .params("userid", FetalRouterApi.getUserId(activity2))
                    .params("pagenum",String.valueOf(pageNum))
                    .params("myhs",String.valueOf(10))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String body, Call call, Response response) {
                            if (requestPage != pageNum) {
                                return;
                            }
                            String result = body.trim();
                            LogUtils.log("获取用户单独上传的胎音列表: " + result);

                            // Page 1 clears the list before parsing, so a refresh that returns no
                            // data leaves an empty list and shows the empty view.
                            if(pageNum == 1){
                                adapter.clearItems();
                                wrapperAdapter.notifyDataSetChanged();
                            }

                            // An empty body or the literal "false" counts as no data, the same as
                            // a null object, an empty list or a parse exception.
                            if(TextUtils.isEmpty(result) || result.equals("false")){
                                onLoadFailed();
                            } else {
                                try {
                                    Gson gson = new Gson();
                                    BDKFetalMeasureListenResultData object = gson.fromJson(result, BDKFetalMeasureListenResultData.class);
                                    if(object == null){
                                        onLoadFailed();
                                    } else {
                                        List<BDKFetalMeasureListenData> data = object.getData();
                                        if (data == null || data.size() <= 0) {
                                            onLoadFailed();
                                        } else {
                                            emptyView.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            adapter.addItems(data);
                                            // Reports a completed page of 10 to the list view.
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
                        public void onError(Call call, Response response, Exception exception) {
                            super.onError(call, response, exception);
                            if (requestPage != pageNum) {
                                return;
                            }
                            recyclerView.refreshComplete(0);

                            // On later pages the existing items stay visible, and a reload hook
                            // retries loadData. onError does not roll back pageNum, so the retry
                            // asks for the same page.
                            if (pageNum > 1) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                                    @Override
                                    public void reload() {
                                        loadData();
                                    }
                                });
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                ToastUtil.showToast(activity2.getString(R.string.tip_network_error));
                            }
                        }
                    });
        }
    }

    private void onLoadFailed(){
        recyclerView.refreshComplete(0);
        if (pageNum == 1) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Steps pageNum back so the next load-more asks for the failed page again, never going
        // below 1. For example, 3 becomes 2, and 1 becomes 0 and is reset to 1.
        pageNum = --pageNum > 0 ? pageNum : 1;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.left_imgBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_care_measure_listen_data_activity);
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary),0);
        activity2 = this;
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending list request tagged with this activity.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        if(adapter != null && adapter.getItemCount() >= 1){
            // The item goes into the intent as "key_tx_data", which requires
            // BDKFetalMeasureListenData to be Parcelable or Serializable.
            BDKFetalMeasureListenData item = adapter.getItems().get(position);
            if (item != null) {
                Intent intent = new Intent(activity2, BDKFetalCareMeasureListenDetailActivity.class);
                intent.putExtra("key_tx_data", item);
                activity2.startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; onLoadFailed undoes the advance if that page
        // turns out empty or fails to parse.
        pageNum++;
        loadData();
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, which also makes any in-flight later-page reply
        // stale.
        pageNum = 1;
        loadData();
    }
}
