/*
 * Static facade over a single WorkThread. init must run once before any other method, since each
 * of them dereferences _thread without a null check.
 */
package com.evdario.soline.work;

import android.app.Application;

public class WorkClient
{
	private static WorkThread _thread;


	public static final void init(Application context)
	{
		_thread = new WorkThread(context);
		_thread.start();
	}

	public static final void request(WorkEvent event)
	{
		_thread.request(event);
	}

	public static final void break_()
	{
		_thread.break_();
	}

	public static final boolean isBusy()
	{
		return _thread.isBusy();
	}

	protected static final boolean isBreak()
	{
		return _thread.isBreak();
	}
}
