/*
 * Ad panel with a fixed size chosen from the shorter screen side and cached in a static field:
 * LEADERBOARD when wider than it, FULL_BANNER when wider than that, otherwise BANNER. It does not
 * rebuild on configuration change.
 */
package com.evdario.soline.view.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evdario.soline.utility.UtilityLog;

public class PanelAdsEmpty1 extends PanelAds {

    private static final String UNITID = "YOUR_EMPTY1_AD_UNIT_ID";
    /**
     * Shared by all instances and computed on the first onCreate; since getDisplay uses the
     * shorter side, the choice does not depend on orientation.
     */
    private static AdSize SIZE;

    ////////////////////////////////////////////////////////////
    // コンストラクタ
    ////////////////////////////////////////////////////////////

    public PanelAdsEmpty1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ////////////////////////////////////////////////////////////
    // ビュー
    ////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(AdView view) {
        super.onCreate(view);
        try {
            if (SIZE == null)
                SIZE = getSize(getContext());
            view.setAdUnitId(UNITID);
            view.setAdSize(SIZE);
        }
        catch(Exception e) {
            UtilityLog.error(e);
        }
    }


    ////////////////////////////////////////////////////////////
    // スタティック
    ////////////////////////////////////////////////////////////

    private static final AdSize getSize(Context context) {
        int width = PanelAds.getDisplay(context);
        AdSize rtn = AdSize.BANNER;
        // With a shorter side of 600 the LEADERBOARD check (728) fails and the FULL_BANNER check
        // (468) passes, giving FULL_BANNER.
        if (width > AdSize.LEADERBOARD.getWidth())
            rtn = AdSize.LEADERBOARD;
        else if (width > AdSize.FULL_BANNER.getWidth())
            rtn = AdSize.FULL_BANNER;
        return rtn;
    }
}
