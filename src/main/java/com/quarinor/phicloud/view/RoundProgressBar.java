package com.quarinor.phicloud.view;

public class RoundProgressBar extends android.view.View {
}
