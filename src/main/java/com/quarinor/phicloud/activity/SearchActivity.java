package com.quarinor.phicloud.activity;

public class SearchActivity extends com.quarinor.phicloud.base.BaseActivity {
}
