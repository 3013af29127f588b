package com.quarinor.phicloud.activity;

public class PhiBoxEntryActivity extends com.quarinor.phicloud.base.BaseActivity {
}
