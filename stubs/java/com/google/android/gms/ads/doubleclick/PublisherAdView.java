// Stand-in for Google Mobile Ads' PublisherAdView (the real one shows served ads; not served here).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A grey placeholder reading "Ad" that counts the ads asked for. */
public class PublisherAdView extends TextView {
    private PublisherAdRequest lastRequest;
    private int loadCount;

    public PublisherAdView(Context context) {
        this(context, null);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAd(PublisherAdRequest request) {
        lastRequest = request;
        loadCount++;
    }

    public int getLoadCount() {
        return loadCount;
    }
}
