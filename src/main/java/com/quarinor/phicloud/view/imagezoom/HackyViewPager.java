package com.quarinor.phicloud.view.imagezoom;

public class HackyViewPager extends android.support.v4.view.ViewPager {
}
