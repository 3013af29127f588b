package com.quarinor.phicloud.base;

public abstract class BaseMyAty extends android.support.v4.app.FragmentActivity {
}
