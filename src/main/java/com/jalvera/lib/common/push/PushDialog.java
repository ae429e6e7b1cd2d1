package com.jalvera.lib.common.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalvera.lib.common.R;
import com.jalvera.lib.common.app.ActivityChecker;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.IosDialogBuilder;

/**
 * Activity that exists to show one push dialog. It reuses a single dialog across new intents and
 * finishes once that dialog is dismissed.
 */
public class PushDialog extends AppCompatActivity
{

   private IosDialogBuilder dialog = null;

   private IosDialogBuilder getDialog(Context context) {
      if (dialog == null) {
         dialog = new IosDialogBuilder(context).build();
      }
      return dialog;
   }

   /**
    * These must match msg_type in the push payload. Any other value, including the -1 default,
    * shows the default text, and the button that calls performAction does nothing.
    */
   private final int typeEcg = 1;
   private final int typeFetal = 5;
   private final int typePressure = 6;
   
   private void showPushDialog() {
      Intent intent = getIntent();
      // Without an intent there is nothing to show, so the activity closes with the same fade used
      // on dismiss.
      if (intent == null) {
         finish();
         overridePendingTransition(R.anim.bdk_activity_alpha_out, R.anim.bdk_activity_alpha_in);
         return;
      }
      final int msgType = intent.getIntExtra("extra_msg_type", -1);
      String msgContent = getString(R.string.push_dialog_content_default);
      switch (msgType) {
         case typeEcg:
            msgContent = getString(R.string.push_dialog_content_ecg);
            break;
         case typeFetal:
            msgContent = getString(R.string.push_dialog_content_fetal);
            break;
         case typePressure:
            msgContent = getString(R.string.push_dialog_content_pressure);
            break;

         default:
            break;
      }

      // One button only finishes. The dismiss callback finishes with a fade, so either path ends
      // the activity.
      getDialog(this)
         .setTitle(getString(R.string.push_dialog_title))
         .setMessage(msgContent)
         .setNegativeButton(getString(R.string.push_dialog_negative_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
               finish();

            }
         })
         .setPositiveButton(getString(R.string.push_dialog_positive_btn), new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
               performAction(msgType);
            }
         }).setDismissCallback(new IosDialogBuilder.DismissCallback() {
            @Override
            public void onDismiss()
            {
               finish();
               overridePendingTransition(R.anim.bdk_activity_alpha_out, R.anim.bdk_activity_alpha_in);
            }
         }).show();
   }

   private void performAction(final int msgType)
   {
      switch (msgType) {
         case typeEcg:
            ActivityChecker.startEcg(this);
            break;
         case typeFetal:
            ActivityChecker.startFetal(this);
            break;
         case typePressure:
            ActivityChecker.startPressure(this);
            break;

         default:
            break;
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.bdk_push_dialog);
      StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary),0);
      showPushDialog();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Dismissed here so the dialog window does not outlive the activity.
      if (dialog != null && dialog.isShowing()) {
         dialog.dismiss(); 
      }
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // showPushDialog reads getIntent(), so the new intent must be stored first. The existing
      // dialog is then refilled with the new type.
      setIntent(intent);
      showPushDialog();
   }



}
