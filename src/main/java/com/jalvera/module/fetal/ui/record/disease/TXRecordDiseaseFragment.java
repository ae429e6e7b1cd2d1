/*
 * Shows the user's disease records as a paged list with pull-to-refresh and load-more. A refresh,
 * whether onRefresh or refreshFromStart, resets pageNum to 1, and load-more increments it; each
 * then calls fetchList to request that page. The callbacks append results, switch between the list
 * and the empty view, and report the loaded count back to the list widget. pageNum is shared by
 * all these paths: replies for a page that is no longer current are dropped, and handleLoadEmpty
 * steps it back so an empty or unreadable page is asked for again. Tapping an item opens a detail
 * activity with that record's fields.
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

import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.widgets.LRecyclerViewHeader;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.TXRecordDiseaseAdapter;
import com.jalvera.module.fetal.util.UserInfoHelper;
import com.jalvera.module.fetal.data.TXRecordDiseaseData;
import com.jalvera.module.fetal.data.TXRecordDiseaseResultData;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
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
 * <p>
 * 生病记录
 * </p>
 */

public class TXRecordDiseaseFragment extends BaseFragment implements OnItemClickListener,
        OnLoadMoreListener, OnRefreshListener {
    /**
     * 1-based number of the page most recently requested; handleLoadEmpty never lets it fall below
     * 1.
     */
    private int pageNum = 1;
    private LinearLayout emptyView;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    private TXRecordDiseaseAdapter diseaseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_fragment_tx_record_disease, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        emptyView = (LinearLayout) view.findViewById(R.id.nothing);
        recyclerView = (LRecyclerView) view.findViewById(R.id.tx_disease_lrv);
        recyclerView.setRefreshHeader(new LRecyclerViewHeader(context));
        diseaseAdapter = new TXRecordDiseaseAdapter(context);
        adapter = new LRecyclerViewAdapter(diseaseAdapter);
        recyclerView.setAdapter(adapter);
        DividerDecoration divider = new DividerDecoration.Builder(context)
                .setHeight(R.dimen.lrecycler_divider_height)
                .setPadding(R.dimen.lrecycler_divider_padding)
                .setColorResource(R.color.lrecycler_split_color)
                .build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(23);
        recyclerView.setFooterViewColor(R.color.gray, R.color.gray, android.R.color.white);
        recyclerView.setFooterViewHint(context.getString(R.string.tip_loading),
                context.getString(R.string.tip_loaded), context.getString(R.string.tip_network_error));
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        // Triggers the initial load through the list's refresh mechanism once all listeners are
        // attached.
        recyclerView.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any list request still tagged with this fragment.
        OkGo.getInstance().cancelTag(this);
    }

    public static TXRecordDiseaseFragment newInstance() {
        TXRecordDiseaseFragment detailFragment = new TXRecordDiseaseFragment();
        return detailFragment;
    }

    /**
     * 获取列表
     */
    private void fetchList() {
        // A reload can be triggered after the fragment is detached, so the method does nothing
        // then.
        if (!isAdded())
            return;
        // Only the first page is cut short when offline, hiding the list behind the empty view.
        // Later pages are still sent and end in onError, which offers the footer retry instead.
        if (!NetworkUtils.isConnected(context) && pageNum == 1) {
            recyclerView.refreshComplete(0);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            ToastUtils.show(context.getResources().getString(R.string.tip_network_none));
            return;
        }
        // The page this request is for, compared with pageNum in both callbacks. Example:
        // load-more raises pageNum to 3, then a pull-to-refresh resets it to 1; when the page-3
        // reply arrives, 3 != 1 and the reply is ignored.
        final int requestPage = pageNum;
        OkGo.get("http://app.example:8133/webs/app_jk/sq/txb/sbjl_lb.jsp")
                .tag(this)
                .params("userid", UserInfoHelper.getUserId(context))
                .params("pagenum", String.valueOf(pageNum))
                .params("myhs", String.valueOf(10))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (requestPage != pageNum) {
                            return;
                        }
                        String dataStr = s.trim();
                        // A first-page reply replaces the list, so old rows are cleared and the
                        // view scrolled to the top before anything is added.
                        if (pageNum == 1) {
                            diseaseAdapter.clear();
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(0);
                        }

                        // An empty body or the literal false counts as no data.
                        if (TextUtils.isEmpty(dataStr) || dataStr.equals("false")) {
                            handleLoadEmpty();
                            return;
                        }

                        try {
                            Gson gson = new Gson();
                            TXRecordDiseaseResultData resultData = gson.fromJson(dataStr, TXRecordDiseaseResultData.class);
                            if (resultData == null) {
                                handleLoadEmpty();
                            } else {
                                List<TXRecordDiseaseData> dataList = resultData.getData();
                                if (dataList != null && dataList.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    diseaseAdapter.addAll(dataList);
                                    // Reports how many rows arrived, closing the widget's refresh
                                    // or load-more state.
                                    recyclerView.refreshComplete(dataList.size());
                                } else {
                                    handleLoadEmpty();
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON is treated like an empty page instead of escaping the
                            // callback.
                            e.printStackTrace();
                            handleLoadEmpty();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (requestPage != pageNum) {
                            return;
                        }
                        // pageNum is not stepped back here, so the retry listener below asks for
                        // the same page again.
                        recyclerView.refreshComplete(0);
                        if (pageNum > 1) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // For a later page, the rows already shown stay visible and the
                            // footer's retry calls fetchList again with the same pageNum.
                            recyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                                @Override
                                public void reload() {
                                    fetchList();
                                }
                            });
                        } else {
                            // A failed first page shows the empty view and a toast instead.
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            ToastUtils.show(context.getString(R.string.tip_network_error));
                        }
                    }
                });
    }

    private void handleLoadEmpty() {
        recyclerView.refreshComplete(0);
        // The empty view replaces the list only for page 1; an empty later page keeps the rows
        // already loaded.
        if (pageNum == 1) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Steps back one page but not below 1: an empty page 3 leaves pageNum at 2, so the next
        // load-more asks for page 3 again, while page 1 stays 1.
        pageNum = pageNum - 1 > 0 ? pageNum - 1 : 1;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores taps while the adapter holds no rows.
        if (diseaseAdapter == null || diseaseAdapter.getItemCount() < 1)
            return;
        // position is used directly as an index into the adapter's data list.
        TXRecordDiseaseData data = (TXRecordDiseaseData) diseaseAdapter.getDataList().get(position);
        if (data != null) {
            // The record's date, content and id travel as the date, content and sbid extras.
            Intent intent = new Intent(context, TXRecordDiseaseRecordActivity.class);
            intent.putExtra("date", data.getJlsj());
            intent.putExtra("content", data.getLr());
            intent.putExtra("sbid", data.getSbid());
            context.startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // Advances before fetching; handleLoadEmpty undoes the step if the page comes back empty.
        pageNum++;
        fetchList();
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        fetchList();
    }

    /**
     * Public way to reload from the first page, doing the same as onRefresh but callable from
     * outside the list widget.
     */
    public void refreshFromStart() {
        pageNum = 1;
        fetchList();
    }
}
