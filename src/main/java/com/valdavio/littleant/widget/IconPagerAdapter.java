/*
 * Contract for pager adapters giving an icon resource per index and a page count.
 */
package com.valdavio.littleant.widget;

public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
