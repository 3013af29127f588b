package com.quarinor.phicloud.activity;

public class WXBackupSetting extends com.quarinor.phicloud.base.BaseActivity {
}
