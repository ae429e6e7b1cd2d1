/*
 * Lists the current user's stored blood-pressure readings from BloodPressureRepository in a
 * ListView, and swaps in an empty layout when there are none. onCreateView builds the adapter and
 * looks up the views; refreshList then queries the repository and fills them, so it has to run
 * after the view exists. Tapping a row's chart opens BDKPressureMeasureSingleDetailActivity with
 * that reading.
 */
package com.jalvera.module.pressure.ui.measure.single.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.adapter.SingleDataAdapter;
import com.jalvera.module.pressure.database.BloodPressureRepository;
import com.jalvera.module.pressure.router.PressureNavigator;
import com.jalvera.module.pressure.data.BDKPressureSingleData;
import com.jalvera.module.pressure.ui.measure.single.BDKPressureMeasureSingleDetailActivity;

import java.util.List;

public class BDKPressureMeasureSingleLocalFragment extends BaseFragment {
	
	private SingleDataAdapter adapter;
	private ListView listView;
	private LinearLayout emptyLayout;
	
	public static BDKPressureMeasureSingleLocalFragment newInstance() {
		BDKPressureMeasureSingleLocalFragment fragment = new BDKPressureMeasureSingleLocalFragment();
		return fragment;
	}
	
	/**
	 * Reloads from the database on every call, using a fresh repository and the user id from
	 * PressureNavigator. The isAdded guard returns early when the fragment is not attached.
	 * adapter, listView and emptyLayout must already have been set by onCreateView. An empty
	 * result hides the list and shows the empty layout; otherwise the reverse.
	 */
	public void refreshList() {
		if(!isAdded())return;
		BloodPressureRepository repository = new BloodPressureRepository(activity);
		String userId = PressureNavigator.getUserId(activity);
	    
		List<BDKPressureSingleData> bloodDataList = repository.queryByUser(userId);

		adapter.setSingleDataList(bloodDataList);
		// notifyDataSetInvalidated makes the list rebuild its rows from the new data.
		adapter.notifyDataSetInvalidated();
		if (bloodDataList.size() < 1) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bdk_pressure_measure_single_local_fragment, null);

		adapter = new SingleDataAdapter(activity);
		// The tapped reading goes to the detail activity as the "data" extra.
		adapter.setChartClickListener(new SingleDataAdapter.OnSingleChartClickListener() {
			@Override
			public void onChartClick(BaseAdapter adapter, View view, int positon, BDKPressureSingleData singleData) {
				Intent intent = new Intent();
				intent.setClass(activity, BDKPressureMeasureSingleDetailActivity.class);
				intent.putExtra("data", singleData);
				startActivity(intent);
			}
		});
		
		listView = (ListView)view.findViewById(R.id.lv);
		listView.setAdapter(adapter);
		
		emptyLayout = (LinearLayout)view.findViewById(R.id.layout_none);
		
		return view;
	}
}
