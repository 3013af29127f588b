package com.quarinor.phicloud.activity;

public class TransferListActivity extends com.quarinor.phicloud.base.BaseActivity {
}
