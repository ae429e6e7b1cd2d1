/*
 * Shows a paged list of records loaded by POST, ten per page, with pull-to-refresh and load-more.
 * Refresh resets pageNum to 1, load-more raises it, and loadData sends that page. Its callback
 * drops any response whose captured page no longer matches pageNum, and revertPage undoes the
 * raise when a page comes back empty or unreadable. Each row's menu can share the record through
 * the wxApi popup, open the edit activity and refresh when it returns, or post a delete and remove
 * the row. Tapping an image opens BDKFetalRecordTimeImageActivity. Every request is tagged with
 * the fragment and cancelled in onDestroy.
 */
package com.jalvera.module.fetal.ui.record.time;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvera.lib.common.util.ActivityResultCallback;
import com.jalvera.lib.common.util.BitmapUtils;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.WeChatApi;
import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.widget.BottomDialog;
import com.jalvera.lib.common.widget.BottomPopup;
import com.jalvera.lib.common.widget.LRecyclerViewHeader;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.BDKFetalRecordTimeAdapter;
import com.jalvera.module.fetal.adapter.listener.RecordTimeClickListener;
import com.jalvera.module.fetal.data.BDKFetalRecordTimeData;
import com.jalvera.module.fetal.data.BDKFetalRecordTimeResultData;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BDKFetalRecordTimeFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Wrapped by lRecyclerViewAdapter, which is the adapter actually set on this view, so page 1
     * clears notify the wrapper.
     */
    private LRecyclerView recyclerView;
    private LinearLayout emptyView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private BDKFetalRecordTimeAdapter adapter;
    /**
     * Set once in onCreate; both share handlers still check it for null before sending.
     */
    private IWXAPI wxApi;

    /**
     * One-based page of the latest list request. onLoadMore adds one, refresh and onRefresh reset
     * it to 1, and revertPage lowers it but never below 1.
     */
    private int pageNum = 1;

    // 删除时光记录
    private void deleteRecord(int sgid, final int position) {
        // When offline only a toast is shown, no request is sent and the list is left as it is.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity.getResources().getString(R.string.tip_network_none));
        } else {
            PostRequest req = OkGo.post("http://www.service.example:8133/webs/app_jk/sq/txb/sgjl_zj_sc_xg.jsp").tag(this)
                    .params("sgid", sgid, new boolean[0]).params("action", "delete", new boolean[0]);
            req.execute(new StringCallback() {
                @Override public void onSuccess(String s, Call call, Response response) {
                    // Only a trimmed body of exactly "true" removes the row; any other body,
                    // "false" included, leaves the list unchanged without a message.
                    if (s.trim().equals("true")) {
                        ToastUtil.showToast("删除成功");
                        if (adapter != null) {
                            // position is the one the adapter passed to onMoreClick when the menu
                            // was opened.
                            adapter.removeItem(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                }
            });
        }
    }

    private void initViews(View root) {
        emptyView = (LinearLayout)root.findViewById(R.id.nothing);
        recyclerView = (LRecyclerView)root.findViewById(R.id.tx_time_lrv);

        recyclerView.setRefreshHeader(new LRecyclerViewHeader(activity));

        adapter = new BDKFetalRecordTimeAdapter(activity, new RecordTimeClickListener() {
            @Override public void onImageClick(int pos, BDKFetalRecordTimeData data) {
                Intent intent = new Intent(activity, BDKFetalRecordTimeImageActivity.class);
                Bundle bundle = new Bundle();
                // These extra keys must match the ones read in
                // BDKFetalRecordTimeImageActivity.initPager.
                bundle.putSerializable("BDKFetalRecordTimeData", data);
                bundle.putInt("currentPage", pos);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            @Override public void onMoreClick(final ViewGroup anchor, final int position, final BDKFetalRecordTimeData record) {
                BottomDialog.Builder builder = new BottomDialog.Builder(activity);

                builder.addOption("分享", activity.getResources().getColor(R.color.fetal_word_blue), new BottomDialog.OptionClickListener() {
                    @Override public void onClick() {
                        shareRecord(anchor, record.getSgid());
                    }
                });
                builder.addOption("编辑", activity.getResources().getColor(R.color.fetal_word_blue), new BottomDialog.OptionClickListener() {
                    @Override public void onClick() {
                        Intent intent = new Intent(activity, BDKFetalRecordTimeEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("BDKFetalRecordTimeData", record);
                        intent.putExtras(bundle);
                        intent.putExtra("flag", "edit");
                        // The callback refreshes from page 1 whatever resultCode comes back, so
                        // leaving the edit screen without saving also reloads the list.
                        startActivityForCallback(new ActivityResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                refresh();
                            }
                        }, intent, 103);
                    }
                }).addOption("删除", activity.getResources().getColor(R.color.fetal_red), new BottomDialog.OptionClickListener() {
                    @Override public void onClick() {
                        deleteRecord(record.getSgid(), position);
                    }
                }).create().show();
            }
        });
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        recyclerView.setAdapter(lRecyclerViewAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(23);
        //设置底部加载颜色
        recyclerView.setFooterViewColor(R.color.fetal_line, R.color.fetal_line, R.color.fetal_bg_white);
        //设置底部加载文字提示
        recyclerView.setFooterViewHint(activity.getString(R.string.tip_loading), activity.getString(R.string.tip_loaded), activity.getString(R.string.tip_network_error));
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);

        // Starts the pull-to-refresh, whose listener set above loads the first page, so the
        // fragment fills itself as soon as its view is built.
        recyclerView.refresh();
    }

    private void shareRecord(ViewGroup anchor, int sgid) {
        String url = "http://www.service.example:8133/webs/app_webview/txb/sgjl_fx.jsp?sgid=" + sgid;
        // The resource is decoded and scaled to a 150 by 150 thumbnail, then the full-size decode
        // is recycled, because only the scaled copy is sent.
        final Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.bdk_fetal_share_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);

        thumb.recycle();

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "孕期之家";
        msg.description = "时光记录";
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

        // One request object is shared by both popup handlers, and each handler sets scene just
        // before sending, so the option tapped last decides where it goes.
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes each share's transaction id distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;

        BottomPopup popup = new BottomPopup(activity, anchor, new BottomPopup.ShareListener() {
            @Override public void onWeixinClick() {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // If there is no API object or the app is not installed, only a failure toast is
                // shown.
                if (wxApi != null && wxApi.isWXAppInstalled()) {
                    wxApi.sendReq(req);
                } else {
                    ToastUtil.showToast("微信分享失败啦！");
                }
            }

            @Override public void onWeixinFriendsClick() {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                if (wxApi != null && wxApi.isWXAppInstalled()) {
                    wxApi.sendReq(req);
                } else {
                    ToastUtil.showToast("微信分享失败啦！");
                }
            }
        });
        popup.showAtBottom();
    }

    public static BDKFetalRecordTimeFragment newInstance() {
        BDKFetalRecordTimeFragment fragment = new BDKFetalRecordTimeFragment();
        return fragment;
    }

    private void loadData() {
        // Returns early when the fragment is no longer attached, since the reload listener can
        // call this later and activity would then be unusable.
        if (!isAdded()) {
            return;
        }
        // The offline check applies to page 1 only; a later page is still requested, and its
        // failure is handled in onError.
        if (!NetworkUtils.isNetworkAvailable(activity) && pageNum == 1) {
            recyclerView.refreshComplete(0);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            ToastUtil.showToast(activity.getResources().getString(R.string.tip_network_none));
        } else {
            // Captured for the stale check. For example, load-more sends page 3, the user then
            // pulls to refresh so pageNum becomes 1, and the late page 3 reply fails 3 != 1 and is
            // dropped.
            final int requestPage = pageNum;
            PostRequest req = OkGo.post("http://www.service.example:8133/webs/app_jk/sq/txb/sgjl_lb.jsp").tag(this)
                    .params("userid", FetalRouterApi.getUserId(activity), new boolean[0])
                    .params("pagenum", String.valueOf(pageNum), new boolean[0])
                    .params("myhs", String.valueOf(10), new boolean[0]);
            req.execute(new StringCallback() {
                @Override public void onSuccess(String s, Call call, Response response) {
                    if (requestPage != pageNum) {
                        return;
                    }
                    s = s.trim();
                    LogUtils.log("获取时光记录：" + s);
                    // Page 1 clears the old rows before adding, so a refresh replaces the list
                    // instead of appending to it.
                    if (pageNum == 1) {
                        adapter.clearItems();
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                    }
                    // An empty body, "false", a null parse, an empty data list and a parse
                    // exception all end in revertPage.
                    if (TextUtils.isEmpty(s) || s.equals("false")) {
                        revertPage();
                    } else {
                        try {
                            BDKFetalRecordTimeResultData result = (new Gson()).fromJson(s, BDKFetalRecordTimeResultData.class);
                            if (result == null) {
                                revertPage();
                            } else {
                                List<BDKFetalRecordTimeData> data = result.getData();
                                if (data == null || data.size() <= 0) {
                                    revertPage();
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    adapter.addItems(data);
                                    // Passing the row count ends the refresh or load-more state in
                                    // the list view.
                                    recyclerView.refreshComplete(data.size());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            revertPage();
                        }
                    }
                }

                @Override public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    if (requestPage != pageNum) {
                        return;
                    }
                    recyclerView.refreshComplete(0);
                    // On a later page the rows already loaded stay visible. The reload listener
                    // retries the same pageNum, which is not reverted on error.
                    if (pageNum > 1) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                            @Override public void reload() {
                                loadData();
                            }
                        });
                    } else {
                        // A failed first page shows the empty view in place of the list.
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                    }
                }
            });
        }
    }

    // 无数据时结束刷新并回退页码，最小为1
    private void revertPage() {
        // Example: load-more raises pageNum from 2 to 3 and page 3 comes back empty, so it returns
        // to 2 and the next load-more asks for 3 again. When page 1 is empty, the 0 is clamped
        // back to 1 and the empty view is shown.
        recyclerView.refreshComplete(0);
        if (pageNum == 1) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        --pageNum;
        if (pageNum <= 0) {
            pageNum = 1;
        }
    }

    /**
     * Public entry point, also used by the edit callback, that reloads from page 1.
     */
    public void refresh() {
        pageNum = 1;
        loadData();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bdk_fetal_record_time_fragment, container, false);
        // initViews ends by starting the first load, so the layout must be inflated before it
        // runs.
        initViews(root);
        return root;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancels the pending list and delete requests tagged with this fragment.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * The page is raised before loading. If nothing comes back, revertPage lowers it again.
     */
    @Override public void onLoadMore() {
        pageNum += 1;
        loadData();
    }

    @Override public void onRefresh() {
        pageNum = 1;
        loadData();
    }
}
