package com.quarinor.phicloud.view;

public class CircleImageView extends android.widget.ImageView {
}
