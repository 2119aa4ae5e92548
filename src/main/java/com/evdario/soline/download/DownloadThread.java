/*
 * Runs DownloadEvent tasks one at a time on a background HandlerThread and reports each one's end
 * through a second handler. request puts the event on the background queue, raises the pending
 * count and signals the start. After each event runs, Request posts it to Response, which signals
 * the end and lowers the count. break_ sets a flag that makes the events still queued be skipped.
 * Response clears that flag once the count reaches zero, so requests made after that run normally.
 */
package com.evdario.soline.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.evdario.soline.App;
import com.evdario.soline.msg.notify.NotifyDownload;
import com.evdario.soline.utility.UtilityLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThread extends HandlerThread {

	private final Context _context;
	private final AtomicInteger _count = new AtomicInteger();
	private final AtomicBoolean _break = new AtomicBoolean();
	private Handler _request;
	private final Handler _response;

	public DownloadThread(Context context) {
		super("download", Process.THREAD_PRIORITY_BACKGROUND);

		_context = context;
		// The no-argument Handler binds to the looper of the thread calling this constructor, so
		// Response callbacks run on that thread and it must have a looper.
		_response = new Response();
	}

	@Override
	public void start() {
		super.start();

		// getLooper waits for the background looper, so _request is set before start returns.
		_request = new Request(getLooper());
	}

	public void request(DownloadEvent event) {
		Message msg = _request.obtainMessage(0, event);

		if (!_request.sendMessage(msg))
			throw new RuntimeException();

		// The count goes up only after a successful send, so a failed send leaves it unchanged.
		_count.incrementAndGet();

		NotifyDownload.start(event);
	}

	public void break_() {
		_break.set(true);
	}

	public boolean isBusy() {
		return (_count.get() > 0);
	}

	public boolean isBreak() {
		return _break.get();
	}

	@SuppressLint("HandlerLeak")
	private class Request extends Handler {
		Request(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				exec((DownloadEvent) msg.obj);
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}

		private void exec(DownloadEvent event) {
			try {
				// An event skipped here still reaches the finally block, so every request gets
				// exactly one response, which keeps the count and the end signals balanced.
				if (_break.get()) {
					throw new App.SkipException();
				}
				event.onExec(_context);
			} catch (App.SkipException e) {
			} finally {
				Message msg = _response.obtainMessage(0, event);
				if (!_response.sendMessage(msg))
					throw new RuntimeException();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class Response extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				DownloadEvent event = (DownloadEvent) msg.obj;

				NotifyDownload.end(event);

				// If the count drops below zero it is set back to 0, which keeps isBusy false.
				int count = _count.decrementAndGet();
				if (count < 0)
					_count.set(0);

				if (count <= 0)
					_break.set(false);

			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	}

}
