/*
 * Shows HTML-derived text in a TextView and supplies the hooks the base view calls while
 * rendering: images become DrawableCache drawables loaded through CacheImage1, timestamps are
 * formatted by UtilityTime, and link clicks open as ACTION_VIEW intents. setText first stops the
 * image loads of the previous text, then replaces the content, then makes this view the listener
 * of each URLSpan in the new text. Window visibility is passed on to those drawables, and
 * detaching clears the text so their loads stop. The last touch-down point is kept so a long press
 * can share either the image source under the finger or the selected or whole text.
 */
package com.evdario.soline.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdario.soline.R;
import com.evdario.soline.cache.CacheImage1;
import com.evdario.soline.common.html.style.URLSpan;
import com.evdario.soline.common.text.TextStyle;
import com.evdario.soline.common.utility.UtilityDisplay;
import com.evdario.soline.common.utility.UtilityTime;
import com.evdario.soline.setting.SettingContentLink;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.view.drawable.DrawableCache;
import com.evdario.soline.win.dialog.DialogShare1;
import com.evdario.soline.win.dialog.DialogShare2;

import java.util.ArrayList;

/**
 * Subclass of the shared TextHtml view with the same simple name, so the parent is written with
 * its full package to keep the two apart.
 */
public class TextHtml
extends
com.evdario.soline.common.view.TextHtml
implements
View.OnLongClickListener,
URLSpan.OnListener
{
    /**
     * Maps the integer of the cacheImage attribute to a cache kind by index; with a single entry
     * only 0 resolves, and getKind keeps TEMP for any other value.
     */
    private static final CacheImage1.KIND[] _kinds =
    {
        CacheImage1.KIND.TEMP,
    };
    //
    private final PointF _touch = new PointF();
    //
    private final CacheImage1.KIND _kind;
    //
    public TextHtml(Context context, AttributeSet attrs)
    {
        // The cache kind is read from the XML attributes once here and reused by every getDrawable
        // call. The view is also its own long-click listener, which depends on the point saved in
        // onTouchEvent.
        super(context, attrs);
        // Get
        _kind = getKind(context, attrs);
        // Set
        setOnLongClickListener(this);
    }
    //
    @Override
    protected void onDetachedFromWindow()
    {
        // Clearing the text runs clear first, which stops every DrawableCache still held by the
        // old spans, so no load goes on for a view that has left the window.
        try
        {
            // Set
            setText(null);
        }
        catch (Exception e)
        {
            // Catch
            UtilityLog.error(e);
        }
        // Detached
        super.onDetachedFromWindow();
    }
    /**
     * Only VISIBLE and GONE are passed on to the image drawables; INVISIBLE leaves them in their
     * current state.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        // Visibility
        super.onWindowVisibilityChanged(visibility);
        try
        {
            // Case
            switch (visibility)
            {
                case View.VISIBLE:
                {
                    // Set
                    setVisible(this, true);
                    //
                    break;
                }
                case View.GONE:
                {
                    // Set
                    setVisible(this, false);
                    //
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Catch
            UtilityLog.error(e);
        }
    }
    /**
     * Remembers where the finger went down, in view-local pixels, because onLongClick receives
     * only the view and needs this point to find an image span. The event still goes to the
     * superclass so selection, link and long-press handling keep working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            // Case
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    // Set
                    _touch.x = event.getX();
                    _touch.y = event.getY();
                    //
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Catch
            UtilityLog.error(e);
        }
        //
        return super.onTouchEvent(event);
    }
    //
    @Override
    public boolean onLongClick(View view)
    {
        // Result
        boolean rtn = false;
        // An image under the saved point takes priority. Its source is shared through DialogShare2
        // only when that dialog accepts the url; otherwise no dialog is shown and false is
        // returned, so the press is not consumed. With no image there, the selected text, or else
        // all of the text, is shared through DialogShare1 when it is not empty.
        try
        {
            // Get
            Context context = getContext();
            // The float coordinates are cut to whole pixels for the span lookup.
            int x = ((int) _touch.x);
            int y = ((int) _touch.y);
            String url = getSource(this, x, y);
            String text = getText(this);
            // Check
            if (!TextUtils.isEmpty(url))
            {
                // Check
                if (DialogShare2.isActive(url))
                {
                    // Show
                    DialogShare2.show(context, url);
                    // Set
                    rtn = true;
                }
            }
            else
            {
                // Check
                if (!TextUtils.isEmpty(text))
                {
                    // Show
                    DialogShare1.show(context, text);
                    // Set
                    rtn = true;
                }
            }
        }
        catch (Exception e)
        {
            // Catch
            UtilityLog.error(e);
        }
        //
        return rtn;
    }
    /**
     * Opens the clicked link with ACTION_VIEW and tags it with this package name as the browser
     * application id, so a browser can reuse its window for this app. When the link setting is
     * CHOOSER, the intent is wrapped in a system chooser with no title. The method reports true
     * even when parsing or starting fails.
     */
    @Override
    public boolean onClick(View view, String url)
    {
        // Result
        boolean rtn = false;
        try
        {
            // Get
            Context context = getContext();
            // New
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Add
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            // Check
            if (SettingContentLink.getValue() == SettingContentLink.VALUE.CHOOSER)
            {
                // Create
                intent = Intent.createChooser(intent, null);
            }
            // Start
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            // Catch
        }
        // Set
        rtn = true;
        //
        return rtn;
    }
    //
    @Override
    public Drawable getDrawable(String url, Integer width, Integer height)
    {
        // Get
        Context context = getContext();
        // Get
        Drawable rtn = getImage(this, _kind, url);
        // Check
        if (rtn == null)
        {
            // Get
            rtn = getIcon(context, R.drawable.icon_unknown_1);
        }
        // Check
        if (rtn != null)
        {
            // Set
            setSize(rtn, width, height);
        }
        //
        return rtn;
    }
    /**
     * Maps the format name from the markup to a UtilityTime format. A null or unknown name, say
     * "week" with value 1500, gives the plain number "1500". Calling equals on the literal keeps a
     * null format from throwing.
     */
    @Override
    public CharSequence getTime(long value, String format)
    {
        // Result
        CharSequence rtn;
        // Check
        if ("span".equals(format))
        {
            // Get
            rtn = UtilityTime.format(value, UtilityTime.FORMAT.SPAN_2);
        }
        else if ("time".equals(format))
        {
            // Get
            rtn = UtilityTime.format(value, UtilityTime.FORMAT.TIME);
        }
        else if ("date".equals(format))
        {
            // Get
            rtn = UtilityTime.format(value, UtilityTime.FORMAT.DATE);
        }
        else if ("datetime".equals(format))
        {
            // Get
            rtn = UtilityTime.format(value, UtilityTime.FORMAT.DATETIME_1);
        }
        else
        {
            // Get
            rtn = String.valueOf(value);
        }
        //
        return rtn;
    }
    //
    @Override
    public void setText(String value)
    throws Exception
    {
        // Clear
        clear(this);
        // Set
        super.setText(value);
        // Check
        if (value != null)
        {
            // Set
            setListener(this, this);
        }
    }
    /**
     * Accepting every drawable means View callbacks that check verifyDrawable, such as scheduling,
     * do not reject span images that this view does not own as background or compound drawables.
     */
    @Override
    protected boolean verifyDrawable(Drawable who)
    {
        // Result
        boolean rtn = true;
        //
        return rtn;
    }
    /**
     * Any drawable that asks to redraw repaints the whole view, because the span that holds it has
     * no view of its own.
     */
    @Override
    public void invalidateDrawable(Drawable drawable)
    {
        try
        {
            // Invalidate
            invalidate();
        }
        catch (Exception e)
        {
            // Catch
            UtilityLog.error(e);
        }
    }
    //
    private static final Drawable getImage(View view, CacheImage1.KIND kind, String url)
    {
        // Result
        Drawable rtn = null;
        // The drawable takes the textHtmlMute attribute and is started against this view with the
        // given kind. Any failure to create or start it gives null, which getDrawable replaces
        // with the unknown icon.
        try
        {
            // New
            DrawableCache drawable = new DrawableCache(view.getContext(), url, R.attr.textHtmlMute);
            // Start
            drawable.start(view, kind);
            // Set
            rtn = drawable;
        }
        catch (Exception e)
        {
            // Catch
        }
        //
        return rtn;
    }
    /**
     * Collects, in span order, the drawables of every ImageSpan in the text that are instances of
     * type. The list is empty when the text has no image spans.
     */
    private static final <T extends Drawable> ArrayList<T> getImages(TextView view, Class<T> type)
    {
        // Result
        ArrayList<T> rtn = new ArrayList<T>();
        // Get
        ImageSpan[] spans = TextStyle.getSpans(view, ImageSpan.class);
        // Check
        if (spans != null)
        {
            // Cycle
            for (ImageSpan span : spans)
            {
                // Get
                Drawable drawable = span.getDrawable();
                // Check
                if (type.isInstance(drawable))
                {
                    // Add
                    rtn.add(type.cast(drawable));
                }
            }
        }
        //
        return rtn;
    }
    //
    private static final Drawable getIcon(Context context, int id)
    {
        // Result
        Drawable rtn = null;
        // The icon is sized as a square of the platform app_icon_size dimension, for example 48 by
        // 48 when that resolves to 48 pixels. Any failure returns null, and getDrawable then
        // returns null as well.
        try
        {
            // Get
            Resources resources = context.getResources();
            int size = resources.getDimensionPixelSize(android.R.dimen.app_icon_size);
            // Get
            Drawable drawable = resources.getDrawable(id);
            // Set
            drawable.setBounds(0, 0, size, size);
            rtn = drawable;
        }
        catch (Exception e)
        {
            // Catch
        }
        //
        return rtn;
    }
    /**
     * Reads the cacheImage attribute, with 0 as the default, and uses it as an index into _kinds.
     * A value beyond the table throws, the exception is swallowed, and TEMP is kept. The typed
     * array is recycled in finally whether or not the read succeeded.
     */
    private static final CacheImage1.KIND getKind(Context context, AttributeSet attrs)
    {
        // Result
        CacheImage1.KIND rtn = CacheImage1.KIND.TEMP;
        // Array
        TypedArray array = null;
        try
        {
            // Attributes
            int[] attrs2 =
            {
                R.attr.cacheImage,
            };
            // Obtain
            array = context.obtainStyledAttributes(attrs, attrs2);
            // Get
            int value = array.getInt(0, 0);
            // Get
            rtn = _kinds[value];
        }
        catch (Exception e)
        {
            // Catch
        }
        finally
        {
            // Check
            if (array != null)
            {
                // Recycle
                array.recycle();
            }
        }
        //
        return rtn;
    }
    /**
     * Returns the selected text when there is a forward selection, otherwise the whole text. A
     * selection whose end is not greater than its start, or no selection at all (-1), uses
     * everything. Object replacement characters, which sit under image spans, are removed before
     * trimming, so text holding only an image comes back empty and onLongClick shows no dialog.
     */
    private static final String getText(TextView view)
    {
        // Get
        CharSequence text = view.getText();
        int start = view.getSelectionStart();
        int end = view.getSelectionEnd();
        // Result
        String rtn;
        // Check
        if ((start >= 0) && (end > start))
        {
            // Change
            rtn = TextUtils.substring(text, start, end);
        }
        else
        {
            // Change
            rtn = text.toString();
        }
        // Remove object replacement characters
        rtn = rtn.replaceAll("\ufffc", "");
        // Trim
        rtn = rtn.trim();
        //
        return rtn;
    }
    /**
     * Finds the image span under the given point and returns its source, or null when the point is
     * over no image span.
     */
    private static final String getSource(TextView view, int x, int y)
    {
        // Result
        String rtn = null;
        // Get
        ImageSpan span = TextStyle.getSpan(view, x, y, ImageSpan.class);
        // Check
        if (span != null)
        {
            // Get
            rtn = span.getSource();
        }
        //
        return rtn;
    }
    /**
     * Replaces only the sizes that are given and keeps the top-left corner. With bounds (0, 0, 48,
     * 48), width 100 and height null, right becomes 0 + pixel(100) and bottom stays 48. A copy of
     * the bounds is edited and then applied.
     */
    private static final void setSize(Drawable drawable, Integer width, Integer height)
    {
        // Get
        Rect bounds = drawable.copyBounds();
        // Check
        if (width != null)
        {
            // Change
            bounds.right = (bounds.left + UtilityDisplay.pixel(width));
        }
        // Check
        if (height != null)
        {
            // Change
            bounds.bottom = (bounds.top + UtilityDisplay.pixel(height));
        }
        // Set
        drawable.setBounds(bounds);
    }
    /**
     * Points every URLSpan of the current text at the listener so that link clicks reach onClick;
     * setText calls this after the new spans exist.
     */
    private static final void setListener(TextView view, URLSpan.OnListener listener)
    {
        // Get
        URLSpan[] spans = TextStyle.getSpans(view, URLSpan.class);
        // Check
        if (spans != null)
        {
            // Cycle
            for (URLSpan span : spans)
            {
                // Set
                span.setOnListener(listener);
            }
        }
    }
    /**
     * Passes window visibility on to each DrawableCache image in the text.
     */
    private static final void setVisible(TextView view, boolean value)
    {
        // Get
        ArrayList<DrawableCache> drawables = getImages(view, DrawableCache.class);
        // Cycle
        for (DrawableCache drawable : drawables)
        {
            // Set
            drawable.setVisible(value);
        }
    }
    /**
     * Stops each DrawableCache image of the current text. setText runs this before the spans are
     * replaced, while they can still be found.
     */
    private static final void clear(TextView view)
    {
        // Get
        ArrayList<DrawableCache> drawables = getImages(view, DrawableCache.class);
        // Cycle
        for (DrawableCache drawable : drawables)
        {
            // Stop
            drawable.stop();
        }
    }
}
