// Stand-in for the Audience Network SDK's banner AdView: empty until its load succeeds later on the main looper, then a coloured "Ad" box.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            setText("Ad");
            setBackgroundColor(0xFF3B5998);
        });
    }
}
