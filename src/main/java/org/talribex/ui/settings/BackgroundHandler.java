package org.talribex.ui.settings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one task after another.
 */
public class BackgroundHandler {

	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

	public static void execute(Runnable task) {
		sExecutor.execute(task);
	}
}
