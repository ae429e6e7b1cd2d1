package com.jalvera.module.main.ui.account.user.edit;

import com.jalvera.module.main.ui.account.edit.UserInfoEditPregnantActivity;

/**
 * 主页-个人中心：完善个人信息（路由navigateUserInfo），即孕期信息的编辑
 * Activity
 */
public class BDKAccountUserInfoEditActivity extends UserInfoEditPregnantActivity {
}
