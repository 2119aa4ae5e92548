/*
 * Settings submenu that holds one ActionSetting per server known to ProxyManager, built on the
 * first prepare only; servers without a started Setting proxy add nothing. The submenu is visible
 * only when at least one server has a started Setting proxy, and enabled only while Busy reports
 * idle.
 */
package com.evdario.soline.view.action;

import android.content.Context;

import com.actionbarsherlock.view.SubMenu;
import com.evdario.soline.Busy;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.utility.UtilityLog;

public class ActionSettings
extends
ActionMenu
implements
ActionMain.Item
{
    private final Context _context;
    //
    public ActionSettings(Context context)
    {
        super(context);
        // Set
        _context = context;
    }
    //
    @Override
    public void onPrepareSubMenu(SubMenu menu)
    {
        // Entries are added only to an empty menu, so the list stays fixed after the first
        // prepare.
        try
        {
            // Check
            if (menu.size() <= 0)
            {
                // Cycle
                for (String server : ProxyManager.getServer())
                {
                    // Add
                    ActionSetting.add(menu, _context, server);
                }
            }
        }
        catch (Exception e)
        {
            // Catch
            UtilityLog.error(e);
        }
        //
        super.onPrepareSubMenu(menu);
    }
    //
    @Override
    public boolean isVisible()
    {
        // Result
        int count = 0;
        // Counts the servers that have a started Setting proxy. With servers A and B where only B
        // has one, count is 1 and the menu shows. A failure while counting keeps the count reached
        // so far.
        try
        {
            // Cycle
            for (String server : ProxyManager.getServer())
            {
                // Check
                if (ActionSetting.isVisible(server))
                {
                    // Set
                    count += 1;
                }
            }
        }
        catch (Exception e)
        {
            // Catch
            UtilityLog.error(e);
        }
        //
        return (count > 0);
    }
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
