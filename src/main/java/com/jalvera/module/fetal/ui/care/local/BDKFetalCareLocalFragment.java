/*
 * Lists the current user's locally stored care records and shows either the list or an empty
 * placeholder. Tapping a row opens the detail screen with that record. loadLocalData is public and
 * can be called again to reload from the database.
 */
package com.jalvera.module.fetal.ui.care.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.adapter.FetalCareLocalAdapter;
import com.jalvera.module.fetal.database.FetalDataDao;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.jalvera.module.fetal.ui.care.BDKFetalCareDetailActivity;

/**
 * 胎心监护--本地记录：本机保存的监护记录，点击查看详情
 */
public class BDKFetalCareLocalFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private View emptyView;
    private FetalCareLocalAdapter adapter;

    public static BDKFetalCareLocalFragment newInstance() {
        return new BDKFetalCareLocalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_fetal_care_local_fragment, container, false);
        emptyView = view.findViewById(R.id.nothing);
        listView = (ListView) view.findViewById(R.id.list_local);
        adapter = new FetalCareLocalAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadLocalData();
        return view;
    }

    /**
     * 重新读取当前用户的本地记录
     */
    public void loadLocalData() {
        // Before onCreateView the adapter is null, so an early call returns without touching any
        // views.
        if (adapter == null) return;
        // Each call runs a fresh DAO query that replaces the adapter's whole data set.
        adapter.setDetails(new FetalDataDao(getActivity()).queryByUserId(FetalRouterApi.getUserId(getActivity())));
        adapter.notifyDataSetChanged();
        // Exactly one of the placeholder and the list is visible, chosen by whether the query
        // returned any rows.
        emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        listView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), BDKFetalCareDetailActivity.class);
        // The record is passed under key_tx_data, and the detail screen reads it back from that
        // key.
        intent.putExtra("key_tx_data", adapter.getDetail(position));
        startActivity(intent);
    }
}
