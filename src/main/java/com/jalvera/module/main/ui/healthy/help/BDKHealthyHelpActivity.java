/*
 * Shows the health help menu: a title bar with a back arrow and two tappable rows, and all of
 * their clicks go to the one onClick. One row opens the text help screen. The other hands a remote
 * MP4 help video to whatever installed app can view it, and falls back to any app that handles the
 * bare link.
 */
package com.jalvera.module.main.ui.healthy.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.main.R;
import com.jalvera.module.main.ui.healthy.help.text.BDKHealthyHelpTextActivity;

public class BDKHealthyHelpActivity extends BaseActivity implements View.OnClickListener {


    private TitleView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_healthy_help);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(getResources().getString(R.string.healthy_help_title));
        // Passing this activity as the listener sends the arrow's clicks to onClick, which tells
        // them apart by R.id.left_imgBtn.
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        findViewById(R.id.tv_layout).setOnClickListener(this);
        findViewById(R.id.txt_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
            return;
        } else if (v.getId() == R.id.txt_layout) {
            Intent it = new Intent(activity, BDKHealthyHelpTextActivity.class);
            activity.startActivity(it);
            return;
        } else if (v.getId() == R.id.tv_layout) {
            Uri uri = Uri.parse("http://203.0.113.10:8133/apps/android/help.mp4");
            Intent it = new Intent(Intent.ACTION_VIEW);
            // startActivity throws when no app accepts the video/mp4 type; the catch then retries
            // after setData, which clears the type so any app that handles the link itself can
            // open it.
            try {
                it.setDataAndType(uri, "video/mp4");
                BDKHealthyHelpActivity.this.startActivity(it);
            } catch (Exception e) {
                // no video player available: let the system pick a handler for the URL
                try {
                    it.setData(uri);
                    BDKHealthyHelpActivity.this.startActivity(it);
                } catch (Exception e2) {
                    // If neither attempt finds a handler, the failure is only logged and the
                    // screen stays as it was.
                    e2.printStackTrace();
                }
            }
        }
    }
}
