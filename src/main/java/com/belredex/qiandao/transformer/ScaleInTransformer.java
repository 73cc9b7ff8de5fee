/*
 * Scales each ViewPager page by its offset from the centre page.
 */
package com.belredex.qiandao.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks the pages beside the current one (down to 85%).
 */
public class ScaleInTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        page.setPivotY(page.getHeight() / 2f);
        // Pivots on the edge nearer the centre page: the right edge for pages on the left, the
        // left edge otherwise.
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        // Position 0.5 gives 0.85 + 0.15 × 0.5 = 0.925; beyond ±1 the scale stays 0.85.
        float scale = position < -1 || position > 1 ? MIN_SCALE : MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
