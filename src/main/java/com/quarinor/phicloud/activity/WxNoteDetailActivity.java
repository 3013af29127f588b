package com.quarinor.phicloud.activity;

public class WxNoteDetailActivity extends com.quarinor.phicloud.base.BaseActivity {
}
