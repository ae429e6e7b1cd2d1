/*
 * Shows one stored blood pressure reading. onCreate reads the record from the intent extra, and
 * evaluate turns it into a detail with the two pressures as text and a normal or high message. The
 * values are then written into labelled text views. Back closes the screen.
 */
package com.jalvera.module.pressure.ui.measure.single;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.data.BDKPressureSingleData;
import com.jalvera.module.pressure.data.BDKPressureSingleDetailData;

/**
 * 单次测量详情：本地记录中点"详情"打开，extra "data"为该条记录；收缩压135、舒张压85以内为正常（与月曲线的统计相同）
 */
public class BDKPressureMeasureSingleDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Builds the detail only from the record passed in; nothing is fetched.
     */
    private BDKPressureSingleDetailData evaluate(BDKPressureSingleData data) {
        BDKPressureSingleDetailData detail = new BDKPressureSingleDetailData();
        // Both limits are inclusive and both must hold: 135/85 counts as normal, while 136/80 or
        // 120/86 counts as high.
        boolean normal = data.getSystole() <= 135 && data.getDiastole() <= 85;
        detail.setSyskzlv(String.valueOf(data.getSystole()));
        detail.setDiakzlv(String.valueOf(data.getDiastole()));
        detail.setMsg(getString(normal ? R.string.bp_measure_detail_normal : R.string.bp_measure_detail_high));
        return detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_pressure_measure_single_detail_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        TitleView titleView = (TitleView) findViewById(R.id.pressure_measure_single_detail_title);
        titleView.setTitle(getString(R.string.bp_measure_detail_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        // Callers must put the record under "data", because evaluate and the setters below read it
        // directly.
        BDKPressureSingleData data = (BDKPressureSingleData) getIntent().getSerializableExtra("data");
        BDKPressureSingleDetailData detail = evaluate(data);
        ((TextView) findViewById(R.id.txt_time)).setText(getString(R.string.bp_measure_time) + "：" + data.getTime());
        ((TextView) findViewById(R.id.systole)).setText(getString(R.string.bp_measure_month_systole) + "：" + detail.getSyskzlv());
        ((TextView) findViewById(R.id.diastole)).setText(getString(R.string.bp_measure_month_diastole) + "：" + detail.getDiakzlv());
        ((TextView) findViewById(R.id.txt_pulse_value)).setText(getString(R.string.bp_measure_pulse) + "：" + data.getPulse());
        ((TextView) findViewById(R.id.txt_status)).setText(detail.getMsg());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }
}
