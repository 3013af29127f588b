package com.quarinor.phicloud.activity.setting;

public class NotifyActivity extends com.quarinor.phicloud.base.BaseActivity {
}
