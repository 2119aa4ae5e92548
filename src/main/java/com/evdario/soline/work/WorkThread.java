/*
 * Runs WorkEvents one at a time on a background HandlerThread and hands each finished event to the
 * Response handler. That handler has no explicit looper, so it belongs to the constructing thread.
 * request posts to Request, increments the pending count and fires NotifyWork.start. Request runs
 * onExec unless the break flag is set, then always forwards the event to Response. Response fires
 * NotifyWork.end and decrements the count. A set break flag makes every queued event skip until
 * the count falls to zero, which clears it.
 */
package com.evdario.soline.work;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.evdario.soline.App;
import com.evdario.soline.msg.notify.NotifyWork;
import com.evdario.soline.utility.UtilityLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("HandlerLeak")
public class WorkThread extends HandlerThread
{
	private final Context _context;
	private final Handler _response;
	private Handler _request;
	/**
	 * Events requested but not yet handled by Response; isBusy is true while it is above zero.
	 */
	private final AtomicInteger _count = new AtomicInteger();
	private final AtomicBoolean _break = new AtomicBoolean();


	public WorkThread(Context context)
	{
		super("work", Process.THREAD_PRIORITY_BACKGROUND);
		_context = context;
		_response = new Response();
	}


	@Override
	public void start()
	{
		super.start();
		// getLooper waits for the background looper, so _request is set before start returns.
		_request = new Request(getLooper());
	}


	public void request(WorkEvent event)
	{
		Message msg = _request.obtainMessage(0, event);
		if (_request.sendMessage(msg) == false)
		{
			throw new RuntimeException();
		}
		// Counted only after the message was accepted; a failed send throws before the count or
		// the start notification.
		_count.incrementAndGet();
		NotifyWork.start(event);
	}


	public void break_()
	{
		_break.set(true);
	}


	public boolean isBusy()
	{
		return _count.get() > 0;
	}


	public boolean isBreak()
	{
		return _break.get();
	}


	private class Request extends Handler
	{
		Request(Looper looper)
		{
			super(looper);
		}

		@Override public void handleMessage(Message msg)
		{
			try
			{
				do
				{
					// Exceptions escaping onExec pass through exec's finally and are logged here,
					// so the event is still reported as finished.
					exec((WorkEvent)msg.obj);
				}
				while (false);
			}
			catch (Exception e)
			{
				UtilityLog.error(e);
			}
		}

		private void exec(WorkEvent event)
		{
			try
			{
				do
				{
					// Skipped events still reach the finally block, so their completion is sent
					// and the pending count goes down.
					if (_break.get()) throw new App.SkipException();
					event.onExec(_context);
				}
				while (false);
			}
			catch (App.SkipException e)
			{
			}
			finally
			{
				Message msg = _response.obtainMessage(0, event);
				if (_response.sendMessage(msg) == false)
				{
					throw new RuntimeException();
				}
			}
		}
	}


	private class Response extends Handler
	{
		@Override public void handleMessage(Message msg)
		{
			try
			{
				do
				{
					WorkEvent event = (WorkEvent)msg.obj;
					NotifyWork.end(event);
					// Example: with two events queued the count is 2; the first completion leaves
					// 1 and keeps the break flag, the second brings 0 and clears it. A negative
					// result is reset to 0 so later counting starts from zero.
					int count = _count.decrementAndGet();
					if (count < 0)
					{
						_count.set(0);
					}
					if (count <= 0)
					{
						_break.set(false);
					}
				}
				while (false);
			}
			catch (Exception e)
			{
				UtilityLog.error(e);
			}
		}
	}
}
