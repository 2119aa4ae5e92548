/*
 * Ad panel whose AdView gets its own unit id and SMART_BANNER size. On every configuration change
 * it rebuilds an existing ad, so the banner is requested again for the new screen shape.
 */
package com.evdario.soline.view.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evdario.soline.utility.UtilityLog;

public class PanelAdsTop extends PanelAds {

    private static final String UNITID = "YOUR_TOP_AD_UNIT_ID";

    ////////////////////////////////////////////////////////////
    // コンストラクタ
    ////////////////////////////////////////////////////////////

    public PanelAdsTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ////////////////////////////////////////////////////////////
    // ビュー
    ////////////////////////////////////////////////////////////

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // setActive() rebuilds only an ad that already exists, so an inactive panel stays
            // empty.
            setActive();
        }
        catch(Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    protected void onCreate(AdView view) {
        // Calls super first so the load listener is attached even if setting the unit id or size
        // throws.
        super.onCreate(view);
        try {
            view.setAdUnitId(UNITID);
            view.setAdSize(AdSize.SMART_BANNER);
        }
        catch(Exception e) {
            UtilityLog.error(e);
        }
    }
}
