/*
 * Defines the visibility and enabled contract that ActionMenu reads from submenu item providers.
 */
package com.evdario.soline.view.action;

public class ActionMain
{
    public static interface Item
    {
        public boolean isVisible();
        public boolean isEnabled();
    }
}
