/*
 * Shows a user's time-record entries as a paged, pull-to-refresh list and lets each entry be
 * viewed large, shared, edited or deleted. initViews builds the adapter and ends with an initial
 * refresh. onRefresh, onLoadMore and refresh set the shared pageNum counter and then call
 * loadData, whose callbacks fill or clear the adapter and switch between the list and the empty
 * view. Requests are tagged with the fragment so onDestroy can cancel them. An edit reloads from
 * page one when the edit screen returns, while a delete removes the row locally without reloading.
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

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.utils.ActivityResultCallback;
import com.jalvera.lib.common.utils.BitmapUtils;
import com.jalvera.lib.common.utils.Logger;
import com.jalvera.lib.common.utils.NetworkUtils;
import com.jalvera.lib.common.wechat.WXApiManager;
import com.jalvera.lib.common.widgets.ActionSheetDialog;
import com.jalvera.lib.common.widgets.LRecyclerViewHeader;
import com.jalvera.lib.common.widgets.SharePopup;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.TXRecordTimeAdapter;
import com.jalvera.module.fetal.adapter.listener.TXRecordTimeItemListener;
import com.jalvera.module.fetal.data.TXRecordTimeData;
import com.jalvera.module.fetal.data.TXRecordTimeResultData;
import com.jalvera.module.fetal.utils.UserInfoHelper;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 胎心监测 - 时光记录
 */

public class TXRecordTimeFragment extends BaseFragment
		implements OnLoadMoreListener, OnRefreshListener {
	private LinearLayout emptyView;
	private LRecyclerView recyclerView;
	private TXRecordTimeAdapter adapter;
	private LRecyclerViewAdapter recyclerViewAdapter;
	/**
	 * One-based index of the page to request next. It is advanced before a load-more, reset to 1
	 * on refresh, and stepped back by showEmptyOrLoadFailed when a page comes back empty or
	 * unreadable.
	 */
	private int pageNum = 1;

	/**
	 * Deletes the record on the server, then drops the row at index from the adapter without
	 * reloading the list; index is the adapter position handed over by the item menu callback.
	 */
	private void deleteRecord(final int sgid, final int index) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtils.show(context.getResources().getString(R.string.tip_network_none));
		} else {
			OkGo.post("http://www.community-app.example:8133/webs/app_jk/sq/txb/sgjl_zj_sc_xg.jsp")
					.tag(this)
					.params("sgid", sgid, new boolean[0])
					.params("action", "delete", new boolean[0])
					.execute(new StringCallback() {
						@Override
						public void onSuccess(String s, Call call, Response response) {
							// Only a trimmed body of exactly "true" counts as success; any other
							// body leaves the list untouched and shows nothing.
							if (s.trim().equals("true")) {
								ToastUtils.show("删除成功");
								if (adapter != null) {
									adapter.removeItem(index);
									adapter.notifyDataSetChanged();
								}
							}
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							ToastUtils.show(context.getString(R.string.tip_network_error));
						}
					});
		}
	}

	private void initViews(View v) {
		// find views
		emptyView = (LinearLayout) v.findViewById(R.id.nothing);
		recyclerView = (LRecyclerView) v.findViewById(R.id.tx_time_lrv);

		// set recyclerView
		recyclerView.setRefreshHeader(new LRecyclerViewHeader(context));

		// Tapping an image opens the large-image screen at the tapped page, and the item menu
		// offers share, edit and delete for that record.
		adapter = new TXRecordTimeAdapter(context, new TXRecordTimeItemListener() {
			@Override
			public void onImageClick(int currentPage, TXRecordTimeData recordTimeData) {
				Intent intent = new Intent(context, TXRecordBigImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("TXRecordTimeData", recordTimeData);
				bundle.putInt("currentPage", currentPage);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

			@Override
			public void onItemMenuClick(final ViewGroup parentView, final int index, final TXRecordTimeData recordTimeData) {
				ActionSheetDialog.Builder builder = new ActionSheetDialog.Builder(context);
				builder.addSheetItem("分享", context.getResources().getColor(R.color.ios_blue),
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick() {
								shareRecord(parentView, recordTimeData.getSgid());
							}
						});
				builder.addSheetItem("编辑", context.getResources().getColor(R.color.ios_blue),
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick() {
								Intent intent = new Intent(context, TXRecordTimeEditActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("TXRecordTimeData", recordTimeData);
								intent.putExtras(bundle);
								intent.putExtra("flag", "edit");
								// The result callback reloads from page one whatever resultCode
								// comes back, so a cancelled edit also triggers a refresh.
								startForResult(new ActivityResultCallback() {
									@Override
									public void onActivityResult(int requestCode, int resultCode, Intent data) {
										refresh();
									}
								}, intent, 103);
							}
						})
						.addSheetItem("删除", context.getResources().getColor(R.color.ios_red),
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick() {
										deleteRecord(recordTimeData.getSgid(), index);
									}
								})
						.create().show();
			}
		});

		recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
		recyclerView.setAdapter(recyclerViewAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setLoadMoreEnabled(true);
		recyclerView.setLoadingMoreProgressStyle(23);
		recyclerView.setFooterViewColor(R.color.gray, R.color.gray, R.color.white);
		recyclerView.setFooterViewHint(context.getString(R.string.tip_loading), context.getString(R.string.tip_loaded), context.getString(R.string.tip_network_error));
		// Both listeners are attached before refresh() below, so the first page load runs through
		// onRefresh.
		recyclerView.setOnRefreshListener(this);
		recyclerView.setOnLoadMoreListener(this);
		recyclerView.refresh();
	}

	/**
	 * Builds a web-page share request for the record and shows a popup whose two buttons send that
	 * same request to either the chat scene or the timeline scene.
	 */
	private void shareRecord(final ViewGroup parentView, int sgid) {
		final String url = "http://www.community-app.example:8133/webs/app_webview/txb/sgjl_fx.jsp?sgid=" + sgid;
		// The logo is decoded, scaled to a 150 by 150 thumbnail, and the full-size bitmap is
		// recycled straight away; only the thumbnail is used after this.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bdk_tx_share_logo);
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
		bmp.recycle();

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "示例社区";
		msg.description = "时光记录";
		msg.thumbData = BitmapUtils.toByteArray(thumb, true);
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		final SharePopup sharePopup = new SharePopup(context, parentView,
				new SharePopup.OnShareClickListener() {
					@Override
					public void onShareToFriend() {
						// The scene is written into the shared request at click time, so the last
						// button pressed decides where it goes.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						// Sends only when the app is installed and reports API support; otherwise
						// a failure toast is shown.
						if (WXApiManager.getApi().isWXAppInstalled() && WXApiManager.getApi().isWXAppSupportAPI())
							WXApiManager.getApi().sendReq(req);
						else
							ToastUtils.show("微信分享失败啦！");
					}

					@Override
					public void onShareToMoments() {
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						if (WXApiManager.getApi().isWXAppInstalled() && WXApiManager.getApi().isWXAppSupportAPI())
							WXApiManager.getApi().sendReq(req);
						else
							ToastUtils.show("微信分享失败啦！");
					}
				});
		sharePopup.show();
	}

	public static TXRecordTimeFragment newInstance() {
		TXRecordTimeFragment fragment = new TXRecordTimeFragment();
		return fragment;
	}

	/**
	 * Posts a request for page pageNum with a page size of 10 and applies the reply to the adapter
	 * and views; returns at once if the fragment is not attached.
	 */
	private void loadData() {
		if (!isAdded()) {
			return;
		}

		// With no network only the first page short-circuits to the empty view; later pages still
		// send the request and end in onError.
		if (!NetworkUtils.isNetworkAvailable(context) && pageNum == 1) {
			recyclerView.refreshComplete(0);
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			ToastUtils.show(context.getResources().getString(R.string.tip_network_none));
		} else {
			// Captures the page this request is for, and both callbacks drop the reply if pageNum
			// has changed since. For example, load-more sends page 3, a pull-to-refresh then sets
			// pageNum to 1, and the page 3 reply is ignored.
			final int requestPage = pageNum;
			OkGo.post("http://www.community-app.example:8133/webs/app_jk/sq/txb/sgjl_lb.jsp")
					.tag(this)
					.params("userid", UserInfoHelper.getUserId(context), new boolean[0])
					.params("pagenum", String.valueOf(pageNum), new boolean[0])
					.params("myhs", String.valueOf(10), new boolean[0])
					.execute(new StringCallback() {
						@Override
						public void onSuccess(String s, Call call, Response response) {
							if (requestPage != pageNum) {
								return;
							}
							s = s.trim();
							Logger.log("获取时光记录：" + s);

							// Page one replaces the list, so old rows are cleared before the body
							// is checked; an empty first page therefore ends with an empty list
							// and the empty view.
							if (pageNum == 1) {
								adapter.clearData();
								recyclerViewAdapter.notifyDataSetChanged();
								recyclerView.scrollToPosition(0);
							}

							// An empty body or the literal "false" is treated as no data.
							if (TextUtils.isEmpty(s) || s.equals("false")) {
								showEmptyOrLoadFailed();
								return;
							}

							try {
								TXRecordTimeResultData resultData = new Gson().fromJson(s, TXRecordTimeResultData.class);
								if (resultData == null) {
									showEmptyOrLoadFailed();
								} else {
									List<TXRecordTimeData> itemList = resultData.getData();
									if (itemList == null || itemList.size() <= 0) {
										showEmptyOrLoadFailed();
									} else {
										emptyView.setVisibility(View.GONE);
										recyclerView.setVisibility(View.VISIBLE);
										adapter.addData(itemList);
										recyclerView.refreshComplete(itemList.size());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								showEmptyOrLoadFailed();
							}
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							if (requestPage != pageNum) {
								return;
							}
							recyclerView.refreshComplete(0);

							// A failed later page keeps the loaded rows visible and installs a
							// footer retry that calls loadData again; pageNum is not stepped back
							// here, so the retry asks for the same page.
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
								ToastUtils.show(context.getString(R.string.tip_network_error));
							}
						}
					});
		}
	}

	/**
	 * Ends the refresh or load-more animation, shows the empty view only on page one, and steps
	 * pageNum back so the next load-more asks for the same page again.
	 */
	private void showEmptyOrLoadFailed() {
		recyclerView.refreshComplete(0);
		if (pageNum == 1) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}

		// Decrements but never below 1: page 3 becomes 2, while page 1 becomes 0 and is reset to
		// 1.
		pageNum = --pageNum > 0 ? pageNum : 1;
	}

	public void refresh() {
		this.pageNum = 1;
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		View v = inflater.inflate(R.layout.bdk_fragment_tx_record_time, viewGroup, false);
		initViews(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this fragment so no callback runs against destroyed
		// views.
		OkGo.getInstance().cancelTag(this);
	}

	@Override
	public void onLoadMore() {
		// The counter is advanced before loading; an empty or unreadable reply undoes this in
		// showEmptyOrLoadFailed.
		this.pageNum++;
		loadData();
	}

	@Override
	public void onRefresh() {
		this.pageNum = 1;
		loadData();
	}
}
