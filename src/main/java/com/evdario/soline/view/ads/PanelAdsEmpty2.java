/*
 * Ad panel that picks its size by orientation: MEDIUM_RECTANGLE in portrait, otherwise a banner
 * whose width is chosen from the shorter screen side and cached in a static field. Because the
 * choice depends on orientation, it rebuilds its ad on every configuration change.
 */
package com.evdario.soline.view.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evdario.soline.common.utility.UtilityDisplay;
import com.evdario.soline.utility.UtilityLog;

public class PanelAdsEmpty2 extends PanelAds {

    ////////////////////////////////////////////////////////////
    // 変数
    ////////////////////////////////////////////////////////////

    private static final String UNITID = "YOUR_EMPTY2_AD_UNIT_ID";

    /**
     * Non-portrait size, computed on the first onCreate and shared by all instances.
     */
    private static AdSize SIZE;

    ////////////////////////////////////////////////////////////
    // コンストラクタ
    ////////////////////////////////////////////////////////////

    public PanelAdsEmpty2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ////////////////////////////////////////////////////////////
    // ビュー
    ////////////////////////////////////////////////////////////

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Rebuilds the ad so onCreate runs again under the new orientation; does nothing when
            // no ad exists.
            setActive();
        }
        catch(Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    protected void onCreate(AdView view) {
        super.onCreate(view);
        try {
            if (SIZE == null)
                SIZE = getSize(getContext());
            // The cached banner is the default; only portrait replaces it.
            AdSize size = SIZE;

            // Orientation is read when the AdView is created, so a rotation takes effect only
            // through the rebuild in onConfigurationChanged.
            if (UtilityDisplay.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
                size = AdSize.MEDIUM_RECTANGLE;
            view.setAdUnitId(UNITID);
            view.setAdSize(size);
        }
        catch(Exception e) {
            UtilityLog.error(e);
        }
    }


    ////////////////////////////////////////////////////////////
    // スタティック
    ////////////////////////////////////////////////////////////

    private static final AdSize getSize(Context context) {
        // Uses the same thresholds as PanelAdsEmpty1; for example, a shorter side of 360 is below
        // both 728 and 468, so BANNER is kept.
        int width = PanelAds.getDisplay(context);
        AdSize rtn = AdSize.BANNER;
        if (width > AdSize.LEADERBOARD.getWidth())
            rtn = AdSize.LEADERBOARD;
        else if (width > AdSize.FULL_BANNER.getWidth())
            rtn = AdSize.FULL_BANNER;
        return rtn;
    }
}
