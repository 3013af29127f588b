package com.quarinor.phicloud.view;

public class BasePopupWindow extends android.widget.PopupWindow {
}
