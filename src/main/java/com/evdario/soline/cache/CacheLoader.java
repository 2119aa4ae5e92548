/*
 * Runs Loader jobs one at a time on a background HandlerThread and hands each finished loader to
 * its listener on the thread that called init. init must run before request or cancel. request
 * queues the loader and listener as an Object[] tagged with what. Request runs onExec with the
 * application context and then posts the same array to Response, which calls onCacheLoaded. cancel
 * drops queued requests with that tag.
 */
package com.evdario.soline.cache;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.evdario.soline.utility.UtilityLog;

public class CacheLoader
{
	public interface Loader
	{
		void onExec(Context context);
	}

	public interface OnListener
	{
		void onCacheLoaded(Loader loader);
	}

	private static Thread _thread;

	public final static void init(Application context)
	{
		// Must run before request or cancel, which both use _thread.
		_thread = new Thread(context);
		_thread.start();
	}

	public final static void request(int what, Loader loader, OnListener listener)
	{
		_thread.request(what, loader, listener);
	}

	public final static void cancel(int what)
	{
		_thread.cancel(what);
	}

	private final static class Request extends Handler
	{
		private final Context _context;
		private final Handler _response;

		public Request(Looper looper, Context context, Handler response)
		{
			super(looper);
			_context = context;
			_response = response;
		}

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				exec((Object[]) msg.obj);
			}
			catch(Exception err)
			{
				UtilityLog.error(err);
			}
		}

		/**
		 * The finally block posts the reply even when onExec throws, so the listener is still
		 * called; the exception then reaches handleMessage and is logged.
		 */
		private void exec(Object[] objs)
		{
			try
			{
				Loader loader = (Loader) objs[0];

				loader.onExec(_context);
			}
			finally
			{
				Message msg = _response.obtainMessage(0, objs);

				// sendMessage returns false when the target looper is quitting, and this is raised
				// as an error.
				if(_response.sendMessage(msg) == false)
				{
					throw new RuntimeException();
				}
			}
		}
	}

	private final static class Response extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				Object[] objs = (Object[]) msg.obj;
				Loader loader = (Loader) objs[0];
				OnListener listener = (OnListener) objs[1];

				listener.onCacheLoaded(loader);
			}
			catch(Exception err)
			{
				UtilityLog.error(err);
			}
		}
	}

	private final static class Thread extends HandlerThread
	{
		private final Context _context;
		private final Handler _response;
		private Handler _request;

		public Thread(Context context)
		{
			super("cacheload", Process.THREAD_PRIORITY_BACKGROUND);

			_context = context;
			// Response uses the no-argument Handler constructor, so it binds to the Looper of the
			// thread that calls init, and listeners run there.
			_response = new Response();
		}

		@Override
		public void start()
		{
			super.start();

			// getLooper waits for the background looper, so _request is set before init returns.
			_request = new Request(getLooper(), _context, _response);
		}

		public void request(int what, Loader loader, OnListener listener)
		{
			// The what tag lets cancel find the message; the array holds the loader at index 0 and
			// the listener at index 1.
			Message msg = _request.obtainMessage(what, new Object[]{loader, listener});

			if(_request.sendMessage(msg) == false)
			{
				throw new RuntimeException();
			}
		}

		public void cancel(int what)
		{
			// Only messages still queued are removed; a loader already running continues and still
			// notifies its listener.
			_request.removeMessages(what);
		}
	}
}
