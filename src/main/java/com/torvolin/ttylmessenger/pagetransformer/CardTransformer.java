/*
 * Animates pages on the right as stacked cards that shrink and fade behind the current page.
 */
package com.torvolin.ttylmessenger.pagetransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transform that provides a card-like animation when changing page
 */
public class CardTransformer implements ViewPager.PageTransformer{

    private final float scalingStart;
    public CardTransformer(float scalingStart) {
        this.scalingStart = 1f - scalingStart;
    }

    @Override
    public void transformPage(View view, float position) {
        if (position < 0)
            return;

        final int pageWidth = view.getWidth();
        // With constructor argument 0.8 the stored value is 0.2; at position 0.5 the scale is 0.9,
        // alpha 0.5 and translation -0.5 × width, which holds the page in place.
        final float scaleFactor = 1f - scalingStart * position;
        view.setAlpha(1f - position);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        view.setTranslationX(pageWidth * (1f - position) - pageWidth);
    }

}
