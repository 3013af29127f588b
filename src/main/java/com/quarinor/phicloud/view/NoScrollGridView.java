package com.quarinor.phicloud.view;

public class NoScrollGridView extends android.widget.GridView {
}
