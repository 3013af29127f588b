package com.quarinor.phicloud.view;

public class PhotoViewPager extends android.support.v4.view.ViewPager {
}
