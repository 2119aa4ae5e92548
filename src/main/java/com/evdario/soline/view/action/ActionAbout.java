/*
 * Menu action with no custom view: selecting it posts the ABOUT event through EventMain, and the
 * action counts as handled even when posting fails. When ActionMenu applies the ActionMain.Item
 * state, this item is always visible and enabled.
 */
package com.evdario.soline.view.action;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.evdario.soline.msg.event.EventMain;
import com.evdario.soline.utility.UtilityLog;

public class ActionAbout
extends
ActionProvider
implements
ActionMain.Item
{
    public ActionAbout(Context context)
    {
        super(context);
    }
    //
    @Override
    public View onCreateActionView()
    {
        // Null keeps the standard menu item view.
        return null;
    }
    @Override
    public boolean onPerformDefaultAction()
    {
        // Result
        boolean rtn = true;
        try
        {
            // Event
            EventMain.event(EventMain.VALUE.ABOUT);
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
