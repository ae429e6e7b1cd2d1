// Placeholder for issue 12 (devices and measuring), which brings in ui/measure/**: until then the first commit's
// ui/measure/monitor/BDKPressureMeasureMonitorActivity.java stays out of the build, and this class stands in for it so that
// the home's measure tile and the router's judgePressureMeasurePage compile and run. It sits outside its package's
// folder so that it leaves that file alone; this folder is deleted when ui/measure comes in.
package com.jalvera.module.pressure.ui.measure.monitor;

import com.jalvera.lib.common.base.BaseActivity;

public class BDKPressureMeasureMonitorActivity extends BaseActivity {

    // the measure page is all this screen shows
    public boolean isMeasurePageShowing() {
        return true;
    }
}
