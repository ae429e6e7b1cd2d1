/*
 * Search widget with two images switched by setState. State 0 shows a tappable image that reports
 * clicks to OnSearchClickListener, and state 1 hides it and shows a second image loaded with the
 * searching drawable. viewType holds the last state set and gates the click, so taps are reported
 * only in state 0.
 */
package com.jalvera.module.fetal.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvera.lib.common.utils.Logger;
import com.jalvera.module.fetal.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 搜索框 View - 胎心监测
 */

public class SearchViewForTX extends RelativeLayout {
	private int viewType;
	private ImageView centerImage1;
	private ImageView centerImage2;
	private OnSearchClickListener searchClickListener;

	public SearchViewForTX(Context context) {
		this(context, null);
	}

	public SearchViewForTX(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the layout, loads the searching drawable into the second image through Glide with
	 * center crop and high priority, and wires the click on the first image.
	 */
	public SearchViewForTX(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.bdk_layout_tx_search_view, this, true);

		centerImage1 = (ImageView) findViewById(R.id.img_center_1);
		centerImage2 = (ImageView) findViewById(R.id.img_center_2);

		RequestOptions options = new RequestOptions()
				.centerCrop()
				.priority(Priority.HIGH)
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
		Glide.with(context)
				.load(Integer.valueOf(R.drawable.bdk_tx_searching))
				.apply(options)
				.into(centerImage2);

		centerImage1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (viewType == 0 && searchClickListener != null) {
					searchClickListener.onSearchClick();
				}
			}
		});
	}

	public int getViewType() {
		return viewType;
	}

	public void setOnSearchClickListener(OnSearchClickListener listener) {
		searchClickListener = listener;
	}

	/**
	 * A null context leaves everything unchanged; any state other than 0 or 1 is still stored in
	 * viewType but keeps the current visibility.
	 */
	public void setState(Context context, int state) {
		if (context == null) {
			return;
		}

		viewType = state;
		Logger.logWithTag("SearchViewForTX", "setState: " + state);
		switch (state) {
			case 0:
				centerImage1.setVisibility(View.VISIBLE);
				centerImage2.setVisibility(View.GONE);
				break;
			case 1:
				centerImage1.setVisibility(View.GONE);
				centerImage2.setVisibility(View.VISIBLE);
				break;
		}
	}

	/*************************************************************************
	 * public interface & class
	 ************************************************************************/

	public interface OnSearchClickListener {
		void onSearchClick();
	}
}
