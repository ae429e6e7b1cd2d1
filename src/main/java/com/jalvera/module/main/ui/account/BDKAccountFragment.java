/*
 * Builds the account tab: a header with avatar and username, entries that open various screens and
 * web pages, and a logout row. onCreateView inflates the layout, binds every view and registers
 * with EventBus, and onDestroyView unregisters. onResume and refresh redraw the header and the
 * logout row from UserPrefs. onClick routes each tap, sending most login-only entries to the login
 * screen when no user is signed in. An EventBus value of 2 sets a flag in preferences and triggers
 * refresh.
 */
package com.jalvera.module.main.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.data.BaseWebViewData;
import com.jalvera.lib.common.util.AppUtils;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.event.AnalysisEvent;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.ui.account.kinship.BDKAccountKinshipActivity;
import com.jalvera.module.main.ui.account.question.BDKAccountQuestionActivity;
import com.jalvera.module.main.ui.account.user.BDKAccountUserInfoShowActivity;
import com.jalvera.module.main.ui.account.user.login.BDKAccountUserLoginActivity;
import com.jalvera.module.main.ui.account.user.modify.BDKAccountUserModifyPasswordActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BDKAccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Scrolled back to the top by refresh and after logout.
     */
    private ScrollView scrollView;

    private ImageView avatarImage;
    private LinearLayout topLayout;
    private TextView usernameText;

    private LinearLayout userInfoLayout;

    private LinearLayout codeLayout;
    private TextView yxbkText;
    private TextView jkwjText;

    private TextView zxText;
    private TextView bdqyText;
    private TextView txText;
    private TextView xgmmText;

    private TextView yjfkText;
    private TextView gybdkText;
    private TextView xzText;
    private TextView versionText;

    private LinearLayout logoutLayout;
    private TextView logoutText;

    /**
     * Each tappable row registers this fragment as its listener. versionText and logoutLayout are
     * only displayed or shown and hidden, and logout taps arrive through logoutText.
     */
    private void initViews(View view){
        scrollView = (ScrollView)view.findViewById(R.id.account_sv);

        avatarImage = (ImageView)view.findViewById(R.id.account_avatar_iv);
        topLayout = (LinearLayout)view.findViewById(R.id.account_top_ly);
        topLayout.setOnClickListener(this);
        usernameText = (TextView)view.findViewById(R.id.account_username_tv);

        userInfoLayout = (LinearLayout)view.findViewById(R.id.account_userinfo_ly);
        userInfoLayout.setOnClickListener(this);
        codeLayout = (LinearLayout)view.findViewById(R.id.account_code_ly);
        codeLayout.setOnClickListener(this);

        yxbkText = (TextView)view.findViewById(R.id.account_yxbk_tv);
        yxbkText.setOnClickListener(this);
        jkwjText = (TextView)view.findViewById(R.id.account_jkwj_tv);
        jkwjText.setOnClickListener(this);
        zxText = (TextView)view.findViewById(R.id.account_zx_tv);
        zxText.setOnClickListener(this);
        bdqyText = (TextView)view.findViewById(R.id.account_bdqy_tv);
        bdqyText.setOnClickListener(this);
        txText = (TextView)view.findViewById(R.id.account_tx_tv);
        txText.setOnClickListener(this);
        xgmmText = (TextView)view.findViewById(R.id.account_xgmm_tv);
        xgmmText.setOnClickListener(this);

        yjfkText = (TextView)view.findViewById(R.id.account_yjfk_tv);
        yjfkText.setOnClickListener(this);
        gybdkText = (TextView)view.findViewById(R.id.account_gybdk_tv);
        gybdkText.setOnClickListener(this);
        xzText = (TextView)view.findViewById(R.id.account_xz_tv);
        xzText.setOnClickListener(this);
        versionText = (TextView)view.findViewById(R.id.account_bbh_tv);

        logoutLayout = (LinearLayout)view.findViewById(R.id.account_tcdl_ly);
        logoutText = (TextView)view.findViewById(R.id.account_tcdl_tv);
        logoutText.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView has bound versionText, so the field is set. The version
        // name gets a V prefix, so a version name of 2.1 is shown as V2.1.
        versionText.setText(String.valueOf("V" + AppUtils.getVersionName(activity)));
    }

    /**
     * Chooses between two header states based on UserPrefs.isLogin. When signed in, it shows the
     * normal avatar, the stored username (empty text when none is stored) and the logout row. When
     * signed out, it shows the grey avatar and the prompt string, and hides the logout row with
     * GONE so the row takes no space.
     */
    private void refreshUserState(){
        if(UserPrefs.isLogin(activity)){
            //用户已经登录
            String username = UserPrefs.getUsername(activity);
            avatarImage.setImageResource(R.mipmap.bdk_default_avatar);
            usernameText.setText(TextUtils.isEmpty(username) ? "" : username);
            logoutLayout.setVisibility(View.VISIBLE);
        }else{
            avatarImage.setImageResource(R.mipmap.bdk_default_avatar_grey);
            usernameText.setText(activity.getString(R.string.account_qxdl));
            logoutLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch matches one view id. Branches that check isLogin open the requested screen
        // only for a signed-in user and open the login screen otherwise. The encyclopedia,
        // self-test, about and download entries open without any login check.
        int i = view.getId();
        if(i == R.id.account_top_ly){
            if(UserPrefs.isLogin(activity)){
                Intent intent = new Intent(activity, BDKAccountUserInfoShowActivity.class);
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(activity, BDKAccountUserLoginActivity.class);
                activity.startActivity(intent);
            }
        }else if(i == R.id.account_userinfo_ly){
            if(UserPrefs.isLogin(activity)){
                Intent intent = new Intent(activity, BDKAccountUserInfoShowActivity.class);
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(activity, BDKAccountUserLoginActivity.class);
                activity.startActivity(intent);
            }
        }else if(i == R.id.account_code_ly){
            if(UserPrefs.isLogin(activity)){
                Intent intent = new Intent(activity, BDKAccountCardActivity.class);
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(activity, BDKAccountUserLoginActivity.class);
                activity.startActivity(intent);
            }
        }else if(i == R.id.account_yxbk_tv){
            Intent intent = new Intent(activity, BaseWebViewActivity.class);
            intent.putExtra("key_web_view_data", new BaseWebViewData(false, activity.getString(R.string.user_encyclopedia_title), "http://www.health-portal.example:8133/webs/app_webview/appWebview_CN/appWebview_yxbk_main.jsp"));
            activity.startActivity(intent);
        }else if(i == R.id.account_jkwj_tv){
            if(UserPrefs.isLogin(activity)){
                Intent intent = new Intent(activity, BDKAccountQuestionActivity.class);
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(activity, BDKAccountUserLoginActivity.class);
                activity.startActivity(intent);
            }
        }else if(i == R.id.account_zx_tv){
            Intent intent = new Intent(activity, BaseWebViewActivity.class);
            intent.putExtra("key_web_view_data", new BaseWebViewData(false, activity.getString(R.string.user_self_title), "http://brain.selftest.example/?from=singlemessage&isappinstalled=0"));
            activity.startActivity(intent);
        }else if(i == R.id.account_bdqy_tv){
            if(UserPrefs.isLogin(activity)){
                Intent intent = new Intent(activity, BDKAccountKinshipActivity.class);
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(activity, BDKAccountUserLoginActivity.class);
                activity.startActivity(intent);
            }
        }else if(i == R.id.account_tx_tv){
            if(UserPrefs.isLogin(activity)){
                Intent intent = new Intent(activity, BaseWebViewActivity.class);
                // The notice page URL carries the stored user id as a query parameter. Unlike the
                // plain pages, this entry passes four more arguments to BaseWebViewData, ending
                // with true and the notice dialog string.
                intent.putExtra("key_web_view_data", new BaseWebViewData(false, activity.getString(R.string.user_notice_title), "http://www.health-portal.example:8133/webs/app_webview/health_report?action=queryNoticeMessage&userid=" + UserPrefs.getUserId(activity), true, "", true, activity.getString(R.string.user_notice_dialog)));
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(activity, BDKAccountUserLoginActivity.class);
                activity.startActivity(intent);
            }
        }else if(i == R.id.account_xgmm_tv){
            if(UserPrefs.isLogin(activity)){
                Intent intent = new Intent(activity, BDKAccountUserModifyPasswordActivity.class);
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(activity, BDKAccountUserLoginActivity.class);
                activity.startActivity(intent);
            }
        }else if(i == R.id.account_yjfk_tv){
            if(UserPrefs.isLogin(activity)){
                Intent intent = new Intent(activity, BaseWebViewActivity.class);
                // Feedback also appends the user id to its URL and uses the longer constructor.
                // Here it passes false and an empty string in the last two positions, where the
                // notice entry passes true and its dialog text.
                intent.putExtra("key_web_view_data", new BaseWebViewData(false, activity.getString(R.string.account_feedback_title), "http://www.health-portal.example:8133/webs/app_webview/appWebview_CN/appWebview_khfk.jsp?userid=" + UserPrefs.getUserId(activity), true, "", false, ""));
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(activity, BDKAccountUserLoginActivity.class);
                activity.startActivity(intent);
            }
        }else if(i == R.id.account_gybdk_tv){
            Intent intent = new Intent(activity, BaseWebViewActivity.class);
            intent.putExtra("key_web_view_data", new BaseWebViewData(false, activity.getResources().getString(R.string.user_about_title), "http://www.health-portal.example:8133/webs/app_webview/appWebview_CN/appWebview_bdkIntroduction.jsp"));
            activity.startActivity(intent);
        }else if(i == R.id.account_xz_tv){
            Intent intent = new Intent(activity, BDKAccountDownloadActivity.class);
            activity.startActivity(intent);
        }else if(i == R.id.account_tcdl_tv){
            // Logout acts only when a user is signed in. It clears the session through UserPrefs,
            // scrolls to the top, and then opens the login screen. The header itself is redrawn by
            // onResume when this fragment resumes.
            if(UserPrefs.isLogin(activity)){
                UserPrefs.logout(activity);
                scrollView.scrollTo(0, 0);
                Intent intent = new Intent(activity, BDKAccountUserLoginActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * isAdded skips the work while the fragment is not attached to its activity. When it is
     * attached, scrolling to the top and redrawing the header bring the visible state in line with
     * UserPrefs.
     */
    public void refresh(){
        if(isAdded()){
            scrollView.scrollTo(0, 0);
            refreshUserState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_account_fragment, container, false);
        initViews(view);
        // Registration here is paired with unregistering in onDestroyView, so events arrive only
        // while the view and its bound fields exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 2：用户信息已修改，信息已完善
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAnalysisEvent(AnalysisEvent event) {
        // Any other event value is ignored. For value 2, the myinfor flag is stored as true before
        // the header is refreshed.
        if (event.getValue() == 2) {
            PrefsUtil.putBoolean(activity, "myinfor", true);
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the login, logout or profile screens shows the
        // current sign-in state. Unlike refresh, it leaves the scroll position unchanged.
        refreshUserState();
    }
}
