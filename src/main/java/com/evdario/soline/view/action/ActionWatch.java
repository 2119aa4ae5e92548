/*
 * Menu action that posts the WATCH event through EventMain when selected, and counts as handled
 * even if posting fails. It is always visible, and enabled only while Busy reports nothing in
 * progress; this is checked again whenever ActionMenu prepares the submenu.
 */
package com.evdario.soline.view.action;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.evdario.soline.Busy;
import com.evdario.soline.msg.event.EventMain;
import com.evdario.soline.utility.UtilityLog;

public class ActionWatch
extends
ActionProvider
implements
ActionMain.Item
{
    public ActionWatch(Context context)
    {
        super(context);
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
        try
        {
            // Event
            EventMain.event(EventMain.VALUE.WATCH);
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
    /**
     * Gives false whenever Busy.isBusy is true.
     */
    @Override
    public boolean isEnabled()
    {
        // Result
        boolean rtn = true;
        // Set
        rtn = (!Busy.isBusy());
        //
        return rtn;
    }
}
