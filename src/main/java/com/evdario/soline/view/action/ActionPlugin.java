/*
 * Menu action that opens the URL held in the plugin string resource with an ACTION_VIEW intent,
 * using the context it was built with. A parse or start failure, such as no activity able to
 * handle the URL, is logged, and the action still counts as handled. It is always visible and
 * enabled.
 */
package com.evdario.soline.view.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.evdario.soline.R;
import com.evdario.soline.utility.UtilityLog;

public class ActionPlugin
extends
ActionProvider
implements
ActionMain.Item
{
    private final Context _context;
    //
    public ActionPlugin(Context context)
    {
        super(context);
        // Set
        _context = context;
    }
    //
    @Override
    public View onCreateActionView()
    {
        return null;
    }
    @Override
    public boolean onPerformDefaultAction()
    {
        // Result
        boolean rtn = true;
        // The intent carries no new-task flag, so the stored context needs to be one that can
        // start activities directly, such as an activity.
        try
        {
            // Get
            String url = _context.getString(R.string.plugin);
            // Get
            Uri uri = Uri.parse(url);
            // New
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Start
            _context.startActivity(intent);
        }
        catch (Exception e)
        {
            // Catch
            UtilityLog.error(e);
        }
        //
        return rtn;
    }
    //
    @Override
    public boolean isVisible()
    {
        // Result
        boolean rtn = true;
        //
        return rtn;
    }
    @Override
    public boolean isEnabled()
    {
        // Result
        boolean rtn = true;
        //
        return rtn;
    }
}
