/*
 * Stand-in for the Google Analytics v3 exception reporter: an uncaught exception is sent
 * to the tracker as an exception hit, then handed on to the original handler.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler originalHandler;

	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
			Thread.UncaughtExceptionHandler originalHandler, Context context) {
		this.tracker = tracker;
		this.originalHandler = originalHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		tracker.send(new MapBuilder().set("&t", "exception").set("&exd", String.valueOf(throwable))
				.set("&exf", "1").build());
		if (originalHandler != null) {
			originalHandler.uncaughtException(thread, throwable);
		}
	}
}
