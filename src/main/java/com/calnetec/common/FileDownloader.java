/*
 * Downloads one file over HTTP on a background thread and reports back to the caller through
 * Android Handler messages. Callers set the server path, local folder, file name, type, list
 * position and handlers, then call startDownload. The worker builds the URL from the current entry
 * of G.conServerList and streams the response into a local file whose name depends on the type. It
 * posts progress percentages, a completion message carrying the position, or an error. Any
 * exception deletes the partial file and restarts on the next server until the list runs out,
 * while pause, resume and cancel only flip volatile flags that the worker loop polls.
 */
package com.calnetec.common;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	/**
	 * The worker compares itself against this field on each pass, so replacing it makes an older
	 * worker leave its loop.
	 */
	private volatile Thread thread;
	private String serverPath = null, localPath = null, fileName = null,
			fileType = null;
	private int cellPosition = -1;

	private Handler progressHandler = null, completeHandler = null,
			errorHandler = null;

	private volatile boolean threadIsPause = false, downloadFinished = false;

	/**
	 * Index into G.conServerList that is advanced on each failure and never reset in this class,
	 * so a later startDownload on the same instance begins at the last server reached.
	 */
	private int serverNum = 0;

	public void setServerPath(String pSerPath) {
		serverPath = pSerPath;
	}

	public void setLocalPath(String pLocPath) {
		localPath = pLocPath;
	}

	public void setFileName(String pFileName) {
		fileName = pFileName;
	}

	public void setFileType(String pFileType) {
		fileType = pFileType;
	}

	public void setCellPosition(int pPosition) {
		cellPosition = pPosition;
	}

	/**
	 * Any of the handlers may be null, in which case the matching message is skipped.
	 */
	public void setHandler(Handler pProgressHandler, Handler pCompleteHandler,
			Handler pErrorHandler) {
		progressHandler = pProgressHandler;
		completeHandler = pCompleteHandler;
		errorHandler = pErrorHandler;
	}

	/**
	 * Interrupting the old thread does not stop its loop; it stops there once it is no longer the
	 * current thread, so resetting downloadFinished below leaves only the new one running.
	 */
	public void startDownload() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}

		downloadFinished = false;

		thread = new Thread(new Runnable() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream os = null;

			@Override
			public void run() {
				try {
					long loadedFileSize = 0;

					File file = null;

					// gif and png go to <name>.thm, mp3 goes to <name>.sou and every other type
					// goes to a shared cache.zip, the same mapping deleteDownloadingFile uses to
					// remove a failed file.
					if (fileType.equals("gif") || fileType.equals("png")) {
						file = new File(localPath + fileName + ".thm");
					} else if (fileType.equals("mp3")) {
						file = new File(localPath + fileName + ".sou");
					} else {
						file = new File(localPath + "cache.zip");
					}
					file.createNewFile();

					// Opening the stream truncates any file already there, so it does not matter
					// that createNewFile returns false for an existing file.
					os = new FileOutputStream(file);

					// For example, a server base B with path /p/, name x and type png gives the
					// URL B/p/x.png.
					String url = G.conServerList.get(serverNum) + serverPath
							+ fileName + "." + fileType;

					conn = (HttpURLConnection) new URL(url).openConnection();

					if (conn != null) {
						conn.setConnectTimeout(8000);
						conn.setReadTimeout(8000);
						conn.setUseCaches(false);

						// getContentLength returns -1 when the length is unknown; totalFileSize then
						// stays -1 until the end of the stream gives the loaded size.
						long RemainFileSize = conn.getContentLength();
						long totalFileSize = RemainFileSize + loadedFileSize;

						if (KebiActivity.storageSpaceCheck(totalFileSize)) {
							// A reported length of zero skips reading and signals completion at
							// once, while an unknown length of -1 still goes on to read.
							if (RemainFileSize != 0) {
								byte[] buffer = new byte[1024];
								int len1 = 0;
								is = conn.getInputStream();

								while (true) {
									// Leaves without sending any message when cancel has set the
									// flag or a newer startDownload has replaced this worker.
									if (downloadFinished || thread != Thread.currentThread()) {
										break;
									}
									// keep looping without reading while paused
									if (threadIsPause) {
										continue;
									}

									// Completion is judged by byte count against the reported
									// length, or the loaded size once the stream ends.
									if (totalFileSize >= 0 && loadedFileSize >= totalFileSize) {
										downloadFinished = true;
										if (completeHandler != null)
											completeHandler
													.sendEmptyMessage(cellPosition);
										break;
									}
									len1 = is.read(buffer);
									// With an unknown length, the end of the stream fixes the
									// total to what was loaded, so the next pass meets the
									// completion check above.
									if (len1 == -1 && RemainFileSize < 0) {
										totalFileSize = loadedFileSize;
										continue;
									}
									// read returns -1 at end of stream; short of a reported length,
									// writing with -1 throws, which lands in the catch and triggers
									// a server retry.
									os.write(buffer, 0, len1);
									loadedFileSize += len1;

									if (progressHandler != null) {
										// For example, a 2048-byte file read in two full 1024-byte
										// chunks posts 50 and then 100, and the pass after that
										// posts completion.
										int progress = (int) ((loadedFileSize * 100) / totalFileSize);
										progressHandler.sendEmptyMessage(progress);
									}
								}
							} else {
								if (completeHandler != null)
									completeHandler.sendEmptyMessage(cellPosition);
							}
						} else {
							// The storage check refused the size, so message what 1 carries the
							// needed size in obj.
							if (errorHandler != null) {
								Message message = new Message();
								message.what = 1;
								message.obj = totalFileSize;
								errorHandler.sendMessage(message);
							}

						}

					} else {
						canNotConnect();
					}

				} catch (Exception e) {
					canNotConnect();
					e.printStackTrace();
				} finally {
					// Cleanup runs whether the download finished, was cancelled or failed; on a
					// retry the replacement worker has already been started by this point.
					try {
						if (os != null) {
							os.close();
							os = null;
						}
						if (conn != null) {
							conn.disconnect();
							conn = null;
						}
						if (is != null) {
							is.close();
							is = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

		thread.start();

	}

	/**
	 * Runs on the worker thread. With three servers, failures move serverNum from 0 to 1 to 2, and
	 * a failure at 2 sends empty message 0 to errorHandler instead of restarting. An empty list
	 * also ends in that message, because get(0) throws first.
	 */
	private void canNotConnect() {
		deleteDownloadingFile();
		if (serverNum >= G.conServerList.size() - 1) {
			if (errorHandler != null)
				errorHandler.sendEmptyMessage(0);
		} else {
			serverNum++;
			startDownload();
		}
	}

	private void deleteDownloadingFile() {
		File file = null;

		if (fileType.equals("gif") || fileType.equals("png")) {
			file = new File(localPath + fileName + ".thm");
		} else if (fileType.equals("mp3")) {
			file = new File(localPath + fileName + ".sou");
		} else { // zip
			file = new File(localPath + "cache.zip");
		}

		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * The worker notices this on its next pass and stops without a completion message, and the
	 * partial file stays on disk.
	 */
	public void cancel() {
		downloadFinished = true;
	}

	/**
	 * The flag is checked only between reads, so a read already in progress completes first.
	 */
	public void pause() {
		threadIsPause = true;
	}

	public void resume() {
		threadIsPause = false;
	}

}
