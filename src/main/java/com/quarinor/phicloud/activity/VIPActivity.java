package com.quarinor.phicloud.activity;

public class VIPActivity extends com.quarinor.phicloud.base.BaseActivity {
}
