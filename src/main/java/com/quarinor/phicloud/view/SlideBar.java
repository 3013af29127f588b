package com.quarinor.phicloud.view;

public class SlideBar extends android.view.View {
}
