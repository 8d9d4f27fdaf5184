/*
 * Downloads one URL into filePath by splitting it into threadCount byte ranges that are fetched in
 * parallel. startDown reads the content length, pre-sizes the file, then starts one thread per
 * range running downBlock. It joins all of them, and then either rethrows a recorded failure or
 * sends the final completion event. Each downBlock writes at its own offset through its own
 * RandomAccessFile and reports every chunk through the synchronized fireEvent, which keeps the
 * running total. startDown blocks its caller until every range ends.
 */
package com.elrivia.checks.download;

import android.content.Context;
import android.util.Log;

import com.elrivia.checks.connect.CodeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程下载：把文件分成threadCount段，各段用HTTP Range同时下载写入filePath，
 * 每收到数据发一次进度事件，全部完成后发一次完成事件
 */
public class DownloadTask {
	private static boolean debug = false;
	private String url;
	private String filePath;
	private int threadCount;
	private int netType;
	private long totalCount;
	private long receivedCount;
	private List<DownloadTaskListener> listeners = new ArrayList<DownloadTaskListener>();

	public DownloadTask(Context context, String url, String filePath, int threadCount, int netType) {
		this.url = url;
		this.filePath = filePath;
		this.threadCount = threadCount;
		this.netType = netType;
	}

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public void addTaskListener(DownloadTaskListener listener) {
		listeners.add(listener);
	}

	public void startDown() throws Exception {
		HttpURLConnection conn = CodeUtils.openConnection(url, netType);
		// getContentLength gives -1 when the server sends no length, and the check below turns
		// that into an IOException before any file is touched.
		totalCount = conn.getContentLength();
		conn.disconnect();
		if (totalCount <= 0) {
			throw new IOException("无法获取文件大小：" + url);
		}
		RandomAccessFile file = new RandomAccessFile(filePath, "rw");
		// Pre-sizing the file lets each thread seek to its own offset and write without waiting
		// for the others.
		file.setLength(totalCount);
		file.close();

		// Ceiling division makes the blocks cover every byte: totalCount 10 with threadCount 3
		// gives blockSize 4 and ranges 0-3, 4-7 and 8-9. threadCount must be positive, because 0
		// throws ArithmeticException here.
		long blockSize = (totalCount + threadCount - 1) / threadCount;
		// A one-element array lets the anonymous threads record a failure; when several fail, the
		// last one written is the one rethrown.
		final Exception[] failure = new Exception[1];
		List<Thread> threads = new ArrayList<Thread>();
		for (int i = 0; i < threadCount; i++) {
			final long start = i * blockSize;
			// Extra threads get end below start and are skipped by downBlock: totalCount 2 with
			// threadCount 4 gives blockSize 1 and ranges 0-0, 1-1, 2-1 and 3-1.
			final long end = Math.min(totalCount, start + blockSize) - 1;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						downBlock(start, end);
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			});
			threads.add(thread);
			thread.start();
		}
		for (Thread thread : threads) {
			// Every thread is joined before failure is checked, so no range is still writing when
			// the method throws or reports completion.
			thread.join();
		}
		if (failure[0] != null) {
			throw failure[0];
		}
		// Adding 0 bytes makes the final event carry the accumulated total with complete set.
		fireEvent(0, true);
	}

	private void downBlock(long start, long end) throws IOException {
		if (start > end) {
			return;
		}
		HttpURLConnection conn = CodeUtils.openConnection(url, netType);
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		// A server that ignores Range answers 200 with the whole file, which would be written from
		// this block's offset, so anything but 206 fails the block.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			throw new IOException("服务器不支持分段下载：" + conn.getResponseCode());
		}
		if (debug) {
			Log.d("DownloadTask", "bytes " + start + "-" + end);
		}
		InputStream in = conn.getInputStream();
		RandomAccessFile file = new RandomAccessFile(filePath, "rw");
		file.seek(start);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			file.write(buffer, 0, len);
			fireEvent(len, false);
		}
		file.close();
		in.close();
	}

	/**
	 * synchronized keeps the counter update and the listener calls in order across download
	 * threads; listeners run on whichever download thread reports, and on the startDown thread for
	 * completion.
	 */
	private synchronized void fireEvent(int len, boolean complete) {
		receivedCount += len;
		DownloadTaskEvent event = new DownloadTaskEvent(receivedCount, totalCount, complete);
		for (DownloadTaskListener listener : listeners) {
			listener.autoCallback(event);
		}
	}
}
