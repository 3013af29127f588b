package com.quarinor.phicloud.activity;

public class PaymentActivity extends com.quarinor.phicloud.base.BaseActivity {
}
