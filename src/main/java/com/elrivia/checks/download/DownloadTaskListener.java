/*
 * Callback DownloadTask calls for every progress event and the completion event.
 */
package com.elrivia.checks.download;

public interface DownloadTaskListener {
	void autoCallback(DownloadTaskEvent event);
}
