/*
 * Binds timeline rows: a date split from jlsj into month and day lines, the lr text, up to three
 * remote images loaded with Glide, and a more button. Clicks on the images report index 0, 1 or 2
 * with the item to the RecordTimeClickListener. The more button reports the parent ViewGroup, the
 * position and the item. createHolder stores the parent it inflates into so the more click can
 * pass it on, and onCreateViewHolder routes RecyclerView's call through createHolder.
 */
package com.jalvera.module.fetal.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.lib.common.base.BaseViewHolder;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.listener.RecordTimeClickListener;
import com.jalvera.module.fetal.data.BDKFetalRecordTimeData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BDKFetalRecordTimeAdapter extends BaseListAdapter {
	private RecordTimeClickListener listener;
	/**
	 * Holds the last ViewGroup passed to createHolder; it stays null until the first holder is
	 * created.
	 */
	private ViewGroup parent;

	public BDKFetalRecordTimeAdapter(BaseActivity context, RecordTimeClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public int getLayoutId() {
		return R.layout.bdk_fetal_record_time_item;
	}

	@Override
	public BaseViewHolder createHolder(ViewGroup parent, int position) {
		this.parent = parent;
		// With attachToRoot false, RecyclerView attaches the view itself, while parent still
		// supplies the layout params.
		View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
		BaseViewHolder holder = new BaseViewHolder(view);
		return holder;
	}

	@Override
	public void bindItem(BaseViewHolder holder, final int i) {
		TextView date = (TextView) holder.findView(R.id.item_time_date);
		TextView content = (TextView) holder.findView(R.id.item_time_content);
		final ImageView tp1 = (ImageView) holder.findView(R.id.item_time_tp1);
		final ImageView tp2 = (ImageView) holder.findView(R.id.item_time_tp2);
		final ImageView tp3 = (ImageView) holder.findView(R.id.item_time_tp3);
		ImageView more = (ImageView) holder.findView(R.id.item_time_more);
		
		final BDKFetalRecordTimeData data = (BDKFetalRecordTimeData) items.get(i);
		if (data != null) {
			String jlsj = data.getJlsj();
			// Expects jlsj in a yyyy-MM-dd style layout of at least ten characters. Characters 5–6
			// become the month, then a line break, then characters 8–9 as the day. A shorter
			// non-empty value throws StringIndexOutOfBoundsException.
			date.setText(TextUtils.isEmpty(jlsj) ? "" : (jlsj.substring(5, 7) + "月" + "\n" + jlsj.substring(8, 10)));
			String lr = data.getLr();
			content.setText(TextUtils.isEmpty(lr) ? "" : lr);
			
			// The three images share these options: centre crop, no memory cache, and one default
			// drawable used both while loading and on error.
			RequestOptions options = new RequestOptions()
					.centerCrop()
					.skipMemoryCache(true)
					.placeholder(R.mipmap.bdk_fetal_record_time_edit_default)
					.error(R.mipmap.bdk_fetal_record_time_edit_default);
			
			// A slot is shown only when its path is non-empty and does not contain "zzz".
			// Otherwise it is set to GONE so it takes no space. The path is appended to a fixed
			// base address, and a 0.3-scale thumbnail loads first.
			String r_tp1 = data.getTp1();
			if (!TextUtils.isEmpty(r_tp1) && !r_tp1.contains("zzz")) {
				tp1.setVisibility(View.VISIBLE);
				Glide.with(context)
				.load("http://media.example:8133/webs/app_jk" + r_tp1)
				.thumbnail(0.3f)
				.apply(options)
				.into(tp1);
			} else {
				tp1.setVisibility(View.GONE);
			}
			
			String r_tp2 = data.getTp2();
			if (!TextUtils.isEmpty(r_tp2) && !r_tp2.contains("zzz")) {
				tp2.setVisibility(View.VISIBLE);
				Glide.with(context)
				.load("http://media.example:8133/webs/app_jk" + r_tp2)
				.thumbnail(0.3f)
				.apply(options)
				.into(tp2);
			} else {
				tp2.setVisibility(View.GONE);
			}
			
			String r_tp3 = data.getTp3();
			if (!TextUtils.isEmpty(r_tp3) && !r_tp3.contains("zzz")) {
				tp3.setVisibility(View.VISIBLE);
				Glide.with(context)
				.load("http://media.example:8133/webs/app_jk" + r_tp3)
				.thumbnail(0.3f)
				.apply(options)
				.into(tp3);
			} else {
				tp3.setVisibility(View.GONE);
			}

			// Listeners are set again on every bind, so a recycled row reports its current item
			// and not an earlier one.
			tp1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null && data != null) {
						listener.onImageClick(0, data);
					}
				}
			});
			tp2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null && data != null) {
						listener.onImageClick(1, data);
					}
				}
			});
			tp3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null && data != null) {
						listener.onImageClick(2, data);
					}
				}
			});
			// Passes the position captured at bind time and the parent most recently stored by
			// createHolder.
			more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onMoreClick(parent, i, data);
					}
				}
			});
		}
	}
	
	/**
	 * Delegates to createHolder so inflation and parent capture happen in one place.
	 * RecyclerView's view-type argument arrives there as the position parameter.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createHolder(viewGroup, i);
	}
}
