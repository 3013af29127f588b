package com.quarinor.phicloud.view;

public class BlurBigImageView extends android.widget.FrameLayout {
}
