/*
 * Menu action that posts the THEME event through EventMain and counts as handled even if posting
 * fails. Its isVisible returns false, so ActionMenu hides it in any submenu it belongs to, while
 * isEnabled stays true.
 */
package com.evdario.soline.view.action;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.evdario.soline.msg.event.EventMain;
import com.evdario.soline.utility.UtilityLog;

public class ActionTheme
extends
ActionProvider
implements
ActionMain.Item
{
    public ActionTheme(Context context)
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
            EventMain.event(EventMain.VALUE.THEME);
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
        boolean rtn = false;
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
