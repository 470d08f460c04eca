// Stand-in for youth banner 1.x listener.OnBannerListener: told the position of the clicked banner image.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
