package com.quarinor.phicloud.view;

public class TextProgressBar extends android.widget.ProgressBar {
}
