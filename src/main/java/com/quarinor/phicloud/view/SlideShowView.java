package com.quarinor.phicloud.view;

public class SlideShowView extends android.widget.FrameLayout {
}
