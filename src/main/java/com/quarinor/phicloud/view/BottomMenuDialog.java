package com.quarinor.phicloud.view;

public class BottomMenuDialog extends android.app.Dialog {
}
