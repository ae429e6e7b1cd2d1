/*
 * Shows the signed-in user's account card. onCreate inflates the layout and tints the status bar.
 * It then runs initViews, which binds the title bar and three content views, before loadCardData
 * fills those views. The order matters because loadCardData writes into fields that would still be
 * null if initViews had not run. The card shows the stored username, a QR code that encodes the
 * stored user id, and a caption built around the app name. The title bar's left button closes the
 * screen through onClick.
 */
package com.jalvera.module.main.ui.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.main.R;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.widget.qr.encoder.QrCodeEncoder;

public class BDKAccountCardActivity extends BaseActivity implements View.OnClickListener{

    private TitleView titleView;
    private TextView usernameText;
    private ImageView codeImage;
    private TextView cardText;

    private void initViews(){
        titleView = (TitleView)findViewById(R.id.account_card_title);
        titleView.setTitle(activity.getString(R.string.account_card_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        usernameText = (TextView)findViewById(R.id.account_card_username_tv);
        codeImage = (ImageView)findViewById(R.id.account_card_code_iv);
        cardText = (TextView)findViewById(R.id.account_card_tv);
    }

    private void loadCardData(){
        usernameText.setText(UserPrefs.getUsername(activity));
        BitmapFactory.decodeResource(getResources(), R.mipmap.bdk_default_avatar);
        // The QR image is square, with both sides set to 260 dp converted to pixels for the
        // current screen density, so it keeps the same physical size on different devices.
        Bitmap qrCodeBitmap = QrCodeEncoder.createQrCode(UserPrefs.getUserId(activity), DisplayUtils.dp2px(activity, 260.0F), DisplayUtils.dp2px(activity, 260.0F), null);
        codeImage.setImageBitmap(qrCodeBitmap);
        cardText.setText("在" + activity.getString(R.string.app_name) + "上扫一扫加我");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_account_card);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
        loadCardData();
    }

    @Override
    public void onClick(View view) {
        // The left title button is the only view this activity registers with the listener, so its
        // id is the only one checked.
        if(view.getId() == R.id.left_imgBtn){
            activity.finish();
        }
    }
}
