package com.quarinor.phicloud.view;

public class MyListView extends android.widget.ListView {
}
