package com.quarinor.phicloud.view;

public class ContentPopupWindow extends android.widget.PopupWindow {
}
