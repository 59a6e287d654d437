/*
 * Loads the list of promoted apps on a background thread. It restores a serialized cache from
 * app-private storage, falls back to a bundled asset XML when that fails, and re-fetches the XML
 * from a server when the cache is ten or more days old or the caller skips the age check. Each
 * parsed data entry fills six index-aligned lists, including a null thumbnail slot that per-item
 * download threads later fill through a Handler. The completion Handler is signalled once every
 * entry is settled, and an XML parse or fetch failure on the last server signals the error Handler
 * instead.
 */
package com.calnetec.moreapps;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.calnetec.common.G;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoreAppsDataDownloader {
	private Activity mActivity;
	private MoreAppsData moreAppsData = new MoreAppsData();
	/**
	 * Counts thumbnails that are settled, whether loaded, cached or given up on. Completion is
	 * detected when this matches the entry count.
	 */
	private int thumDownloadCnt = 0;
	private Handler loadCompleteHandler; // data xml download 성공 여부 체크용.
										// thumbnail 까지 다 받았을때 Ack.
	private Handler loadErrorHandler; // data xml download 중 error Ack.

	public MoreAppsDataDownloader(Activity activity,
			Handler loadCompleteHandler, Handler loadErrorHandler) {
		mActivity = activity;
		this.loadCompleteHandler = loadCompleteHandler;
		this.loadErrorHandler = loadErrorHandler;
	}

	/**
	 * When dayCheck is true the ten-day cache age is honoured, and when false a server fetch is
	 * forced. serverNum indexes G.conServerList and rises by one on each failed XML fetch, with
	 * each retry running on a fresh thread.
	 */
	public void dataDownload(final boolean dayCheck, final int serverNum) {
		Thread moreAppsLoadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 현재 시간을 msec 으로 구한다.
				long now = System.currentTimeMillis();
				// 현재 시간을 저장 한다.
				Date currentDate = new Date(now);
				// 시간 포맷으로 만든다.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String sToday = sdf.format(currentDate);

				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try {
					// A missing file on first run, or any deserialization error, lands in the
					// catch below.
					fis = mActivity.openFileInput("MoreApps.dat");
					ois = new ObjectInputStream(fis);
					moreAppsData = (MoreAppsData) ois.readObject();
				} catch (Exception e) { // 오류가 생겼거나 최초 실행 일때.
					// Stamping today here makes the age difference zero, so with dayCheck true the
					// asset defaults are used without a server fetch.
					moreAppsData.moreAppsDownDate = sToday;

					// asset 에서 default xml 읽어 데이터 정리.
					try {
						InputStream is = mActivity.getAssets().open(
								"MoreApps/moreapps_info.xml",
								AssetManager.ACCESS_BUFFER);
						XmlPullParser mParser = XmlPullParserFactory.newInstance()
								.newPullParser();
						mParser.setInput(is, null);

						int eventType = mParser.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								String tagName = mParser.getName();
								// Attributes are read by position, so each data element must list
								// title, description, thumbnail path, link and app link in that
								// order.
								if (tagName.equals("data")) {
									moreAppsData.titles.add(mParser
											.getAttributeValue(0));
									moreAppsData.desctipts.add(mParser
											.getAttributeValue(1));
									moreAppsData.thumImgs.add(mParser
											.getAttributeValue(2));
									moreAppsData.links.add(mParser
											.getAttributeValue(3));
									moreAppsData.appLinks.add(mParser
											.getAttributeValue(4));
									// thum byte 를 받아 올 공간 만들어 놓기.
									moreAppsData.thumBytes.add(null);
								}
								break;

							case XmlPullParser.END_TAG:
								break;

							case XmlPullParser.TEXT:
								break;
							}
							eventType = mParser.next();
						}
						is.close();
						datFileSave(); // 저장.
					} catch (Exception e2) {
						// Default XML 파싱 에러.
						if (loadErrorHandler != null) {
							loadErrorHandler.sendEmptyMessage(0);
						}
					}
				} finally {
					try {
						if (ois != null) {
							ois.close();
						}
						if (fis != null) {
							fis.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Stays 0 when either date fails to parse, so no refresh happens unless dayCheck
				// is false.
				long diff = 0;
				try {
					Date dToday = sdf.parse(sToday);
					Date dRecord = sdf.parse(moreAppsData.moreAppsDownDate);
					// Whole days come from integer division. A record ten days old gives
					// 864,000,000 ms / 86,400,000 = 10, which triggers a refresh.
					diff = (dToday.getTime() - dRecord.getTime())
							/ (24 * 60 * 60 * 1000); // 일 단위 차이 구하기.
				} catch (ParseException pe) {
					// 시간 파싱 에러.
					if (loadErrorHandler != null) {
						loadErrorHandler.sendEmptyMessage(0);
					}
				}

				if (diff >= 10 || !dayCheck) {
					// dat 파일이 10일이 지났거나 새로운 xml 을 다운 받으라는 명령일 경우 무조건 xml 파일 다운.
					moreAppsData.moreAppsDownDate = sToday;
					// 서버에서 xml 파일 다운.
					try {
						// 초기화.
						moreAppsData.titles.clear();
						// All six lists are emptied together so that server entries replace the
						// cached or asset ones rather than extend them, and the lists stay
						// index-aligned.
						moreAppsData.desctipts.clear();
						moreAppsData.thumImgs.clear();
						moreAppsData.links.clear();
						moreAppsData.appLinks.clear();
						moreAppsData.thumBytes.clear();

						String sXmlPath = G.conServerList.get(serverNum) + MoreAppsG.serverFolderPath + MoreAppsG.xmlFileName;
						URL url = new URL(sXmlPath);

						URLConnection conn = url.openConnection();
						// Stream으로 XML요청하고 응답을 받아온다.
						BufferedInputStream bis = new BufferedInputStream(
								conn.getInputStream());

						XmlPullParser mParser = XmlPullParserFactory.newInstance()
								.newPullParser();
						mParser.setInput(bis, null);
						int eventType = mParser.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								String tagName = mParser.getName();
								if (tagName.equals("data")) {
									moreAppsData.titles.add(mParser
											.getAttributeValue(0));
									moreAppsData.desctipts.add(mParser
											.getAttributeValue(1));
									moreAppsData.thumImgs.add(mParser
											.getAttributeValue(2));
									moreAppsData.links.add(mParser
											.getAttributeValue(3));
									moreAppsData.appLinks.add(mParser
											.getAttributeValue(4));
									// thum byte 를 받아 올 공간 만들어 놓기.
									moreAppsData.thumBytes.add(null);
								}
								break;

							case XmlPullParser.END_TAG:
								break;

							case XmlPullParser.TEXT:
								break;
							}
							eventType = mParser.next();
						}
						bis.close();
						datFileSave(); // 저장.
					} catch (Exception e) {
						// On the last server the error Handler fires. Otherwise the whole download
						// is retried against the next server.
						if (serverNum >= (G.conServerList.size() - 1)) { // 마지막 서버 일때.
							if (loadErrorHandler != null) {
								loadErrorHandler.sendEmptyMessage(0);
							}
						} else {
							dataDownload(dayCheck, serverNum + 1);
						}
					}
				}

				// 썸네일 load start.
				thumDownload();
			}
		});
		moreAppsLoadThread.start();
	}

	/**
	 * Serializes the whole MoreAppsData, including any thumbnail bytes, over the previous
	 * MoreApps.dat. Failures are only printed.
	 */
	private void datFileSave() {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = mActivity.openFileOutput("MoreApps.dat",
					Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(moreAppsData); // 자바 객체를 파일에 직렬화.
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	private void thumDownload() {
		// An entry whose bytes came from the cache counts as done at once, while each other entry
		// starts its own download thread. With no entries, nothing is counted and no completion
		// message is sent.
		for (int i = 0; i < moreAppsData.titles.size(); i++) {
			byte[] imgByteArr = moreAppsData.thumBytes.get(i);
			if (imgByteArr == null) {
				// Only the folder path and image name go here. ThumDownloader prepends the server
				// prefix so that it can switch servers on failure.
				String sFileUrl = MoreAppsG.serverFolderPath
						+ moreAppsData.thumImgs.get(i);
				ThumDownloader thumDownloader = new ThumDownloader(sFileUrl,
						downLoadCompleteHandler, i);
				thumDownloader.startDownloader();
			} else {
				// 이미 받았을때.
				thumLoadCompleteCheck();
			}
		}
	}

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs this
	 * downloader, and that thread must have one. Messages are handled there, not on the download
	 * threads.
	 */
	private Handler downLoadCompleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what carries the entry index, so the bytes land in the slot the parser reserved.
			moreAppsData.thumBytes.set(msg.what, (byte[]) msg.obj);
			thumLoadCompleteCheck();
			// Saving after each thumbnail keeps the received bytes cached, so the next run skips
			// them.
			datFileSave();
		}
	};

	private synchronized void thumLoadCompleteCheck() {
		// Counts one finished thumbnail; failed downloads count from their own threads, hence the
		// lock. Fires only on an exact match, so the completion message is sent once.
		thumDownloadCnt++;
		if (thumDownloadCnt == moreAppsData.titles.size() && loadCompleteHandler != null) {
			// 모두 가져 왔을때.
			loadCompleteHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * PNG is lossless, so the quality argument 100 has no effect.
	 */
	private byte[] bitmapToByteArr(Bitmap bit) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	class ThumDownloader {
		private int position; // 다운받을 썸네일 위치.
		private String serverFileUrl;
		private Handler downLoadCompleteHandler;
		private Thread thread = null;
		private int serverNum = 0;

		public ThumDownloader(String fileUrl, Handler handler, int nPosition) {
			serverFileUrl = fileUrl;
			downLoadCompleteHandler = handler;
			position = nPosition;
		}

		public void startDownloader() {
			// Replacing the earlier thread is how a retry restarts with the incremented serverNum.
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}

			thread = new Thread(new Runnable() {
				public void run() {
					try {

						URL myFileUrl = new URL(G.conServerList.get(serverNum)
								+ serverFileUrl);
						InputStream is = myFileUrl.openStream();
						// If decoding yields null, compress in bitmapToByteArr throws and the
						// catch moves on to the next server.
						Bitmap bm = BitmapFactory.decodeStream(is);
						is.close();

						Message msg = new Message();
						msg.what = position;
						msg.obj = bitmapToByteArr(bm);
						downLoadCompleteHandler.sendMessage(msg);
					} catch (Exception e) {
						// After the last server the entry is counted as done anyway, so completion
						// can still fire. Its slot stays null for a later run to retry.
						if (serverNum >= (G.conServerList.size() - 1)) { // 마지막 서버 일때.
							// 문제가 생겨도 일단 다 받았다고 치자.
							thumLoadCompleteCheck();

						} else {
							// serverNum belongs to this downloader, so each thumbnail walks the
							// server list independently.
							serverNum++;
							startDownloader();
						}
					}
				}
			});
			thread.start();
		}
	}
}
