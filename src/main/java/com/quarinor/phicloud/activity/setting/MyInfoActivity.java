package com.quarinor.phicloud.activity.setting;

public class MyInfoActivity extends com.quarinor.phicloud.base.BaseActivity {
}
