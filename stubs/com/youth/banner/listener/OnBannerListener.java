// Stand-in for the youth banner library (com.youth.banner 1.4.x): not served on Maven Central.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
