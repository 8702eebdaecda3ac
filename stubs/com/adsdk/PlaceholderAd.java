// Stand-in for the ad networks' SDKs (GDT and TT), which are not rebuilt here: it contacts no ad
// network and makes, for a placement, a labelled placeholder view where an ad would show.
package com.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class PlaceholderAd {

    private PlaceholderAd() {
    }

    public static View create(Context context, String network, String placement) {
        TextView view = new TextView(context);
        view.setText("广告 " + network + " · " + placement);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
