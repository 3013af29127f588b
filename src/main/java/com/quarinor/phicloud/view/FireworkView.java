package com.quarinor.phicloud.view;

public class FireworkView extends android.view.View {
}
