// Stand-in for layoutmanagergroup (not served): the pager's callbacks.
package com.dingmouren.layoutmanagergroup.viewpager;

public interface OnViewPagerListener {

    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
