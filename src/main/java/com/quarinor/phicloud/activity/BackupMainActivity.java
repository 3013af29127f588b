package com.quarinor.phicloud.activity;

public class BackupMainActivity extends com.quarinor.phicloud.base.BaseActivity {
}
