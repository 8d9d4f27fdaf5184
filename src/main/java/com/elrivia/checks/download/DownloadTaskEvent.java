/*
 * Snapshot handed to listeners: bytes received so far across all ranges, the total size, and
 * whether this is the final completion event.
 */
package com.elrivia.checks.download;

public class DownloadTaskEvent {
	private long receivedCount;
	private long totalCount;
	private boolean complete;

	public DownloadTaskEvent(long receivedCount, long totalCount, boolean complete) {
		this.receivedCount = receivedCount;
		this.totalCount = totalCount;
		this.complete = complete;
	}

	public long getReceivedCount() {
		return receivedCount;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public boolean isComplete() {
		return complete;
	}
}
