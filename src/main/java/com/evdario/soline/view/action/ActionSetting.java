/*
 * Builds one settings entry per server. add asks ProxyManager whether the server's Setting proxy
 * is started, and if so creates a menu item with the server's icon and title and attaches this
 * provider to it. Selecting the item asks ProxyManager to start that server's settings. Inside a
 * submenu the item is always visible and enabled; the static isVisible(String) lets ActionSettings
 * count servers before building anything.
 */
package com.evdario.soline.view.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.evdario.soline.App;
import com.evdario.soline.R;
import com.evdario.soline.proxy.Proxy;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.utility.UtilityLog;

public class ActionSetting
extends
ActionProvider
implements
ActionMain.Item
{
    /**
     * Context handed to ProxyManager when the settings are started.
     */
    private final Context _context;
    //
    private final String _server;
    //
    public ActionSetting(Context context, String server)
    {
        super(context);
        // Set
        _context = context;
        // Set
        _server = server;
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
        // Any failure to start the settings is logged, and the action still reports handled.
        try
        {
            // Start
            ProxyManager.startSetting(_server, _context);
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
    //
    public static final boolean isVisible(String server)
    {
        // Result
        boolean rtn = false;
        //
        rtn = ProxyManager.isStart(server, Proxy.Setting.class);
        //
        return rtn;
    }
    //
    public static final void add(SubMenu menu, Context context, String server)
    {
        // A server whose Setting proxy is not started exits through SkipException, which is caught
        // silently, so the menu gets no item for it. Other failures are logged.
        try
        {
            // Check
            if (!ProxyManager.isStart(server, Proxy.Setting.class))
            {
                // Throw
                throw new App.SkipException();
            }
            // Get
            Drawable icon = getIcon(context, server);
            // Get
            String title = getTitle(context, server);
            // New
            ActionProvider provider = new ActionSetting(context, server);
            // Add
            MenuItem item = menu.add(title);
            // Set
            item.setIcon(icon);
            // Set
            item.setActionProvider(provider);
        }
        catch (App.SkipException e)
        {
            // Catch
        }
        catch (Exception e)
        {
            // Catch
            UtilityLog.error(e);
        }
    }
    //
    private static final Drawable getIcon(Context context, String server)
    throws
    Exception
    {
        // Result
        Drawable rtn = null;
        //
        rtn = ProxyManager.getDrawable(server, context, 0);
        //
        return rtn;
    }
    /**
     * The local server gets a fixed resource title; any other server supplies its own string
     * through ProxyManager with argument 0, the same argument getIcon passes for the drawable.
     */
    private static final String getTitle(Context context, String server)
    throws
    Exception
    {
        // Result
        String rtn = null;
        // Check
        if (ProxyManager.isLocal(server))
        {
            // Change
            rtn = context.getString(R.string.action_setting_local);
        }
        else
        {
            // Change
            rtn = ProxyManager.getString(server, 0);
        }
        //
        return rtn;
    }
}
