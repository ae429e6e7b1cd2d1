/*
 * Displays the app's version: a title bar with a back button and a text line built from the title
 * string, a full-width colon, a fixed prefix and the version name from AppUtils. onClick finishes
 * the activity only for the left button.
 */
package com.jalvera.module.main.ui.home.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvera.lib.common.utils.AppUtils;
import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.module.main.R;

/**
 * 我的——版本
 */

public class UserVersionActivity extends BaseActivity implements View.OnClickListener {

    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(context.getString(R.string.user_version_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        // The title view also reports clicks here, but its id differs from the left button's, so
        // onClick ignores them.
        titleView.setOnClickListener(this);

        TextView versionTxt = (TextView) findViewById(R.id.txt_version);
        // For example, a version name of 2.1 is shown after the title label, the full-width colon
        // and the fixed prefix.
        versionTxt.setText(context.getString(R.string.user_version_title) + "\uff1aAcme V" + AppUtils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_user_version);

        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);

        initViews();
    }
}
