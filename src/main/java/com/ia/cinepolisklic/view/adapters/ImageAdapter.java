/*
 * Supplies a ViewPager with one ImageView for each drawable in IMAGES. A view is created when the
 * pager needs a page and removed when the pager drops that page.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ia.cinepolisklic.R;

/**
 * The three pages of the app's intro, one image each.
 */
public class ImageAdapter extends PagerAdapter {

    /**
     * Array order is page order, and the page count is this array's length.
     */
    private static final int[] IMAGES = {R.drawable.intro_app_1, R.drawable.intro_app_2, R.drawable.intro_app_3};

    private Context mContext;

    public ImageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so object identity is the match test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // position runs from 0 to IMAGES.length - 1, as the pager asks.
        imageView.setImageResource(IMAGES[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView added in instantiateItem, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }
}
