/*
 * Action provider that reports a submenu. Each time the submenu is prepared, it sets every item's
 * visibility and enabled state from the item's provider when that provider implements
 * ActionMain.Item; all other items are shown and enabled. Subclasses fill the submenu first and
 * then call this method to apply the state.
 */
package com.evdario.soline.view.action;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.evdario.soline.utility.UtilityLog;

public class ActionMenu
extends
ActionProvider
{
    public ActionMenu(Context context)
    {
        super(context);
    }
    //
    @Override
    public View onCreateActionView()
    {
        return null;
    }
    /**
     * Always true, so the menu calls onPrepareSubMenu before showing the submenu.
     */
    @Override
    public boolean hasSubMenu()
    {
        // Result
        boolean rtn = true;
        //
        return rtn;
    }
    @Override
    public void onPrepareSubMenu(SubMenu subMenu)
    {
        // An exception stops the pass and is logged, so items after the failing one keep their
        // earlier state.
        try
        {
            // Cycle
            for (int index = 0; index < subMenu.size(); index++)
            {
                // Get
                MenuItem item = subMenu.getItem(index);
                // Get
                ActionProvider provider = item.getActionProvider();
                // Result
                boolean visible = true;
                boolean enable = true;
                // Check
                if (provider instanceof ActionMain.Item)
                {
                    // Cast
                    ActionMain.Item actionItem = ((ActionMain.Item) provider);
                    // Get
                    visible = actionItem.isVisible();
                    enable = actionItem.isEnabled();
                }
                // Set
                item.setVisible(visible);
                item.setEnabled(enable);
            }
        }
        catch (Exception e)
        {
            // Catch
            UtilityLog.error(e);
        }
    }
}
