package com.quarinor.phicloud.activity;

public class BackUpSettingActivity extends com.quarinor.phicloud.base.BaseActivity {
}
