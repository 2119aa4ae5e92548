/*
 * Submenu that is filled from the action_others menu resource the first time it is prepared; later
 * prepares find items already there and skip inflation, so entries are not repeated. Inflation
 * comes before the superclass pass so the new items get their visibility and enabled state.
 */
package com.evdario.soline.view.action;

import android.content.Context;

import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.SubMenu;
import com.evdario.soline.R;
import com.evdario.soline.utility.UtilityLog;

public class ActionOthers
extends
ActionMenu
{
    /**
     * Kept for building the MenuInflater.
     */
    private final Context _context;
    //
    public ActionOthers(Context context)
    {
        super(context);
        // Set
        _context = context;
    }
    //
    @Override
    public void onPrepareSubMenu(SubMenu subMenu)
    {
        try
        {
            // Check
            if (subMenu.size() <= 0)
            {
                // New
                MenuInflater inflater = new MenuInflater(_context);
                // Menu
                inflater.inflate(R.menu.action_others, subMenu);
            }
        }
        catch (Exception e)
        {
            // Catch
            UtilityLog.error(e);
        }
        //
        super.onPrepareSubMenu(subMenu);
    }
}
