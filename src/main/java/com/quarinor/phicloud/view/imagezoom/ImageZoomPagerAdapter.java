package com.quarinor.phicloud.view.imagezoom;

public class ImageZoomPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
}
