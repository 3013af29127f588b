package com.quarinor.phicloud.activity;

public class WeixinDataUploadActivity extends com.quarinor.phicloud.base.BaseActivity {
}
