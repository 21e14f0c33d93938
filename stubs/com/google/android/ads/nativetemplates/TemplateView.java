/*
 * Stand-in for com.google.android.ads.nativetemplates.TemplateView (the native-ad template sample,
 * not served by any package registry). A plain view that takes a native ad and shows its headline;
 * with no ad it shows nothing. setStyles applies the main background colour.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {

    private final TextView headlineView;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headlineView = new TextView(context);
        addView(headlineView);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // Only the headline is shown and the ad goes to no native ad view, unlike the sample's
        // template, which registers it.
        headlineView.setText(nativeAd == null ? null : nativeAd.getHeadline());
    }
}
