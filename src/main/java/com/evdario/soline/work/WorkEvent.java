/*
 * Base for units of background work. Subclasses implement onExec, which WorkThread runs on its
 * background thread, and report failure through setError. isBreak lets long tasks check for
 * cancellation, and sleep lets them pause.
 */
package com.evdario.soline.work;

import android.content.Context;

import java.io.Serializable;

abstract public class WorkEvent implements Serializable
{
	public WorkEvent()
	{
	}

	abstract protected void onExec(Context context);


	private boolean _error;
	private String _message;

	protected void setError(String message)
	{
		// Only the first message is kept until clearError. For example, when getImageAsync records
		// error 2 and throws, the later error 1 from the caller's catch is ignored.
		if (_error == false)
		{
			_error = true;
			_message = message;
		}
	}

	protected void setError(Context context, int message)
	{
		if (_error == false)
		{
			_error = true;
			_message = context.getString(message);
		}
	}

	protected void clearError()
	{
		_error = false;
		_message = null;
	}

	public boolean isError()
	{
		return _error;
	}

	public String getMessage()
	{
		return _message;
	}


	protected boolean isBreak()
	{
		return WorkClient.isBreak();
	}


	protected void sleep(long msec)
	{
		try
		{
			// Interruption is swallowed, so the pause can end early without notice.
			Thread.sleep(msec);
		}
		catch (Exception e)
		{
		}
	}
}
