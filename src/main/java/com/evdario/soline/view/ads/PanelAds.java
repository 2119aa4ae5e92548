/*
 * Hosts at most one AdView inside a LinearLayout: it creates the ad lazily, requests an ad, and
 * stays hidden until one loads, then appears with an entry animation. The panel is hidden on
 * attach. Each time its window becomes visible it sends a fresh request and resumes the ad; when
 * the window goes GONE it pauses the ad, and on detach it destroys it. Subclasses set the unit id
 * and size, and extend the request, through the two onCreate overloads, calling super so the load
 * listener and test devices stay registered. setActive(boolean) switches the ad on or off, and
 * setActive() rebuilds an ad that already exists.
 */
package com.evdario.soline.view.ads;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evdario.soline.R;
import com.evdario.soline.common.utility.UtilityDisplay;
import com.evdario.soline.utility.UtilityLog;

import java.util.ArrayList;

public abstract class PanelAds extends LinearLayout {

    /**
     * Test device ids added to every request built through onCreate(AdRequest.Builder); filled
     * once in the static block below.
     */
    private static final ArrayList<String> TESTDEVS;

    private final Animation _anim_enter;
    /**
     * The single hosted ad, or null when none exists; isView, setView and destroyView all branch
     * on this null check.
     */
    private AdView _view_ad;

    /**
     * Shared listener attached in onCreate(AdView); the load result alone decides whether the
     * panel is shown.
     */
    private final AdListener onListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            try {
                // Animates only on the hidden-to-visible change, so reloading an already visible
                // panel does not replay the entry animation.
                if (getVisibility() != View.VISIBLE) {
                    startAnimation(_anim_enter);
                }
                setVisibility(View.VISIBLE);
            } catch (Exception e) {
                UtilityLog.error(e);
            }
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            try {
                // A failed load collapses the panel so it takes no layout space.
                setVisibility(View.GONE);
            } catch (Exception e) {
                UtilityLog.error(e);
            }
        }
    };

    static {
        //テスト用端末のデバイスID
        TESTDEVS = new ArrayList<>();
        //Emulatorでテストの場合
        TESTDEVS.add(AdRequest.DEVICE_ID_EMULATOR);
        //その他端末でテストの場合
        TESTDEVS.add("A05A3C1FFB9369C5CA71EFA61C9936CF");
        TESTDEVS.add("6F7278E9CC1C2DA23060A31D3E620AB0");
        TESTDEVS.add("64917B8FFB0455885D02EB837179BDB9");
    }

    public PanelAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        _anim_enter = AnimationUtils.loadAnimation(context, R.anim.panel_ads_enter);
    }

// ビュー

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Starts collapsed until onAdLoaded shows it, so no empty gap is laid out before an ad
            // arrives.
            setVisibility(View.GONE);
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Releases the ad and removes its child view before the base detach runs.
            destroyView();
        } catch (Exception e) {
            UtilityLog.error(e);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        try {
            if (visibility == View.VISIBLE) {

                // Every return to visibility sends a new request; with no ad created, setView only
                // hides the panel.
                setView();

                if (_view_ad != null)
                    _view_ad.resume();
            }
            else if (visibility == View.GONE) {
                // Only GONE pauses the ad; INVISIBLE leaves it running.
                if (_view_ad != null)
                    _view_ad.pause();
            }
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    /**
     * Overrides must call super, or the listener that shows and hides the panel is never attached.
     */
    protected void onCreate(AdView view) {
        view.setAdListener(onListener);
    }
    /**
     * Overrides must call super to keep the test devices on the request.
     */
    protected void onCreate(AdRequest.Builder request) {
        for (String s : TESTDEVS)
            request.addTestDevice(s);
    }

    protected boolean isView() {
        return _view_ad != null;
    }


    /**
     * Creates the ad at most once, and only when isActive allows it; otherwise _view_ad stays null
     * and setView hides the panel.
     */
    protected void createView() {
        if (_view_ad == null) {
            Context context = getContext();
            boolean active = isActive(context);
            if (active) {
                AdView view = new AdView(context);
                onCreate(view);
                addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                _view_ad = view;
            }
        }
    }

    /**
     * Undoes createView and also hides the panel, so it stays collapsed until a later load
     * succeeds.
     */
    protected void destroyView() {
        if (_view_ad != null) {
            _view_ad.destroy();
            _view_ad = null;
            removeAllViews();
            setVisibility(View.GONE);
        }
    }

    /**
     * Needs createView to have run first; with no ad present it only hides the panel.
     */
    protected void setView() {
        if (_view_ad != null) {
            AdRequest.Builder request = new AdRequest.Builder();
            onCreate(request);
            _view_ad.loadAd(request.build());
        }
        else setVisibility(View.GONE);
    }

    /**
     * Passing true creates and loads only when no ad exists, so repeated true calls do not send
     * new requests; false tears the ad down.
     */
    public void setActive(boolean flag) {
        if (flag) {
            if (!isView()) {
                createView();
                setView();
            }
        }
        else {
            destroyView();
        }
    }

    /**
     * Rebuilds only an existing ad, so inactive panels stay empty; the new AdView goes through
     * onCreate again and picks up the current size choice.
     */
    public void setActive() {
        if (isView()) {
            destroyView();
            createView();
            setView();
        }
    }

    /**
     * Shorter side of the real display size, passed through UtilityDisplay.dp, so the result is
     * the same in either orientation.
     */
    protected final static int getDisplay(Context context) {
        Point disp = UtilityDisplay.getRealSize(context);
        return UtilityDisplay.dp(disp.x < disp.y ? disp.x : disp.y);
    }


// スタティック

    private static final boolean isActive(Context context) {
        // An ad is allowed only from API level GINGERBREAD up and when Package.getInstalled() is
        // positive; if either check fails, createView makes no ad.
        boolean rtn = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            rtn = false;
        if (com.evdario.soline.Package.getInstalled() <= 0)
            rtn = false;
        return rtn;
    }
}
