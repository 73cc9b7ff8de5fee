/*
 * ViewPager page transformer that dims neighbouring pages and then delegates to an optional
 * wrapped transformer.
 */
package com.belredex.qiandao.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades the pages beside the current one (down to 50%), then applies the wrapped transformer.
 */
public class AlphaPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_ALPHA = 0.5f;
    private final ViewPager.PageTransformer inner;

    public AlphaPageTransformer(ViewPager.PageTransformer inner) {
        this.inner = inner;
    }

    @Override
    public void transformPage(View page, float position) {
        // Alpha falls linearly from 1 at position 0 to 0.5 at ±1; position 0.5 gives 0.5 + 0.5 ×
        // 0.5 = 0.75, and pages beyond ±1 stay at 0.5.
        page.setAlpha(position < -1 || position > 1 ? MIN_ALPHA : MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position)));
        if (inner != null) {
            inner.transformPage(page, position);
        }
    }
}
