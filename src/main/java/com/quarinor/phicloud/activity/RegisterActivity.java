package com.quarinor.phicloud.activity;

public class RegisterActivity extends com.quarinor.phicloud.base.BaseActivity {
}
