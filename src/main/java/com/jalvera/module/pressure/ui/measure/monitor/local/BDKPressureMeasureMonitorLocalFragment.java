/*
 * Lists the current user's stored monitor records and opens the chart screen for a record when its
 * chart control is tapped. onCreateView inflates the layout and builds the adapter, list and
 * empty-state view. refreshData then queries PressureDataStore by user id and shows either the
 * list or the empty layout. refreshData does nothing while the fragment is not added, and it needs
 * onCreateView to have run first.
 */
package com.jalvera.module.pressure.ui.measure.monitor.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.adapter.MonitorDataAdapter;
import com.jalvera.module.pressure.data.BDKPressureMonitorData;
import com.jalvera.module.pressure.database.PressureDataStore;
import com.jalvera.module.pressure.router.PressureNavigator;
import com.jalvera.module.pressure.ui.measure.monitor.chart.BDKPressureMeasureMonitorChartActivity;

import java.util.List;

public class BDKPressureMeasureMonitorLocalFragment extends BaseFragment {

    private ListView listView;
    private MonitorDataAdapter adapter;
    private LinearLayout emptyLayout;

    private void initViews(View view){
        adapter = new MonitorDataAdapter(activity);
        // The tapped row's group id is passed to the chart activity as the "group_id" extra, with
        // the item at that position cast to BDKPressureMonitorData.
        adapter.setChartClickListener(new MonitorDataAdapter.OnChartClickListener() {
            @Override
            public void onChartClick(BaseAdapter adapter, View view, int position) {
                Intent intent = new Intent(activity, BDKPressureMeasureMonitorChartActivity.class);
                intent.putExtra("group_id", ((BDKPressureMonitorData)adapter.getItem(position)).getGroupID());
                startActivity(intent);
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_none);
    }

    /**
     * 获取此fragment实例
     * @return 返回此fragment实例
     */
    public static BDKPressureMeasureMonitorLocalFragment newInstance(){
        return new BDKPressureMeasureMonitorLocalFragment();
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        if(isAdded()) {
            // Every call replaces the adapter's contents with a fresh query for the current user.
            List<BDKPressureMonitorData> list = new PressureDataStore(activity).queryByUser(PressureNavigator.getUserId(activity));

            adapter.setMonitorDataList(list);
            // Invalidating, rather than only notifying a change, makes the list rebuild from the
            // new data.
            adapter.notifyDataSetInvalidated();

            // An empty result hides the list and shows the empty layout; one or more records
            // reverses that.
            if (list.size() < 1) {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_pressure_measure_monitor_local_fragment,container,false);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
