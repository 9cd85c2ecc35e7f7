package com.lanrera.fullmp3.tatadev;

/**
 * A running track info lookup (StreamInfoTask, MetadataLoadTask or RemoteInfoTask), as a screen
 * holds it so it can cancel it. The tasks' AsyncTask.cancel implements it.
 */
interface InfoTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
