/*
 * Runs the app's start screen: it shows a background image and a version line, restores saved
 * progress maps into static fields of G, copies bundled sample files into the download folder,
 * refreshes the content XML and parses it into G's lists, then starts login and opens MainPage.
 * The steps form one chain: onCreate calls savedDataLoad, whose last finally runs
 * sampleFileProcess; copying, or skipping it, ends in sampleFileCopyFinished, which starts
 * xmlDownLoad; a successful parse hands logInOutHandler to LogInOutSystem and calls autoLogin.
 * Copying and the XML work run on background threads, while the two Handlers, created with the
 * activity, show dialogs and start MainPage on the main thread. When MainPage returns result code
 * 1, this screen closes too.
 */
package com.calnetec.sayhienglish_google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.G;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntroPage extends KebiActivity {
	private MediaPlayer appStartSound;
	private AssetManager assetManager;
	/**
	 * Acts on login results by msg.what. A connection error or an over-limit notice shows a dialog
	 * whose OK button opens MainPage, and any other code opens MainPage after 1500 ms. It is built
	 * with the no-argument constructor in a field initializer, so it is bound to the main thread's
	 * looper and can show dialogs.
	 */
	private Handler logInOutHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == LogInOutSystem.SERVER_CONNECT_ERROR) {
				AlertDialog.Builder ad = new AlertDialog.Builder(kContext);
				// Tells the user the network is poor and that only free content can be viewed
				// offline; the dialog has no cancel path other than OK.
				ad.setMessage(
						"현재 스마트폰의 통신상태가\n원활하지 않습니다.\n장소를 바꾸거나 기기의\n설정을 변경해 주세요.\n오프라인 상태에서는\n무료 콘텐츠만\n감상 하실 수 있습니다.")
						.setNegativeButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										goMainPage.sendEmptyMessage(0);
									}
								});
				ad.show();
			} else if (msg.what == LogInOutSystem.MAXUSER_WARNNING) {
				AlertDialog.Builder ad = new AlertDialog.Builder(kContext);
				ad.setMessage("해당 아이디 접속자 제한 수를 초과하였습니다.\n이용안내를 참조 바랍니다.")
						.setNegativeButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										goMainPage.sendEmptyMessage(0);
									}
								});
				ad.show();
			} else {
				// Every other result, success included, leads on to MainPage.
				goMainPage.sendEmptyMessageDelayed(0, 1500);
			}

		}
	};

	/**
	 * Exists only while sample files are being copied; null means no copy was started, which
	 * sampleFileCopyFinished checks before dismissing.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Copy state shared by the main thread and the chain of copy threads: the asset names still to
	 * copy, their total bytes (the progress maximum), the bytes written so far, the index of the
	 * file being copied, and a flag that makes the copy loop spin without reading while it is
	 * true.
	 */
	private ArrayList<String> copyNeedFileNames = new ArrayList<String>();
	private Thread copyThread = null;
	private int copyNeedFilesSize = 0;
	private int copyedFileSize = 0;
	private int fileCnt = 0;
	private boolean sampleCopyIsPause = false;

	/**
	 * Any message starts MainPage with request code 1. onDestroy removes pending what=0 messages,
	 * so a delayed start cannot fire after this screen is gone.
	 */
	private Handler goMainPage = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(kContext, MainPage.class);
			startActivityForResult(intent, 1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		G.init();

		SoundManager.init(this);
		LogInOutSystem.reset();
		RelativeLayout frameLayout = getRelativeLayout(kContext,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		frameLayout.setBackgroundColor(Color.BLACK);
		setContentView(frameLayout);

		ImageView bgImg = getImageView(kContext, cWH(800, 1280),
				cWH(480, 720), cX(0, 0), cY(0, 0));
		bgImg.setBackgroundDrawable(getDrawableFromAssets(
				"IntroPage/BgImg.png", true));
		frameLayout.addView(bgImg);

		TextView versionTxt = getTextView(kContext, cWH(300, 500), cWH(28, 42),
				cX(10, 14), cY(445, 670));
		versionTxt.setTextColor(Color.BLACK);
		versionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(18, 26));
		versionTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		frameLayout.addView(versionTxt);

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// The version line reads, for example, "<UPDATE_DATE> v.2.1 UPDATE"; if the package
			// lookup fails, the text stays empty.
			versionTxt.setText(G.UPDATE_DATE + " v." + info.versionName + " UPDATE");
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Starts the load, copy, XML and login chain that ends in MainPage.
		savedDataLoad();

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// On each focus gain the sound starts if it is not playing. A MediaPlayer that has
		// finished replays from the start on start(), so returning to this screen plays it again.
		if (hasFocus) {
			if (appStartSound == null) {
				appStartSound = MediaPlayer.create(kContext, R.raw.calnetec);
				appStartSound.setLooping(false);
			}

			if (!appStartSound.isPlaying()) {
				appStartSound.start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1 from MainPage closes this screen; any other result leaves it open beneath.
		if (requestCode == 1 && resultCode == 1) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		goMainPage.removeMessages(0);
		if (appStartSound != null) {
			appStartSound.release();
		}
		super.onDestroy();
	}

	/**
	 * Each of the three files holds one serialized HashMap. Any failure, such as a missing file,
	 * bad data or the wrong type, leaves an empty map instead. Each finally passes the map, loaded
	 * or fresh, to the matching G save method.
	 */
	private void savedDataLoad() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput("WordQuizInfo.dat");
			ois = new ObjectInputStream(fis);
			G.wordQuizInfo = (HashMap<String, Boolean>) ois
					.readObject();
		} catch (Exception e) {
			G.wordQuizInfo = new HashMap<String, Boolean>();
		} finally {
			G.saveWordQuizInfo(kContext);
			try {
				if (ois != null) {
					ois.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		try {
			fis = openFileInput("WordTrainInfo.dat");
			ois = new ObjectInputStream(fis);
			G.wordTrainInfo = (HashMap<String, Integer>) ois
					.readObject();
		} catch (Exception e) {
			G.wordTrainInfo = new HashMap<String, Integer>();
		} finally {
			G.saveWordTrainInfo(kContext);
			try {
				if (ois != null) {
					ois.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		try {
			fis = openFileInput("MovieDownloadedInfo.dat");
			ois = new ObjectInputStream(fis);
			G.movieDownloadedInfo = (HashMap<String, Boolean>) ois
					.readObject();
		} catch (Exception e) {
			// When the downloaded-movie map can't be read, it is rebuilt from the download folder.
			// Each name containing ".zip", except cache.zip, is stored without its last four
			// characters: "lesson3.zip" becomes key "lesson3" mapped to true.
			Toast.makeText(this, "초기화 중입니다.", Toast.LENGTH_SHORT).show();
			G.movieDownloadedInfo = new HashMap<String, Boolean>();

			// rebuild the info from the zip files already downloaded
			File dataDir = new File(G.downloadDatasPath);
			File[] childs = dataDir.listFiles();

			for (File file : childs) {
				if (file.getName().contains(".zip")) {
					if (!file.getName().equals("cache.zip")) {
						String fileName = file.getName().substring(0,
								file.getName().length() - 4);
						G.movieDownloadedInfo.put(fileName, true);
					}
				}
			}
		} finally {
			G.saveMovieDownloadedInfo(kContext);
			// Placed in this finally so the start chain goes on whichever path filled the map.
			sampleFileProcess();
			try {
				if (ois != null) {
					ois.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * On a background thread, compares the server file's Last-Modified time with the XMLDate saved
	 * in preferences. A new date triggers a download to the local XML file, and every path ends in
	 * xmlDataParser. When the connection fails or the server sends no date, orgXMLDate stays 0 and
	 * the local copy is parsed as is.
	 */
	private void xmlDownLoad() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				InputStream is = null;
				RandomAccessFile fos = null;

				HttpURLConnection con = null;

				SharedPreferences pref = getSharedPreferences("SayHiEnglish",
						Activity.MODE_PRIVATE);
				long tempXMLDate = pref.getLong("XMLDate", 0);
				long orgXMLDate = 0;

				try {
					con = (HttpURLConnection) new URL(
							"http://content.example/ks_xml/app21_content.xml")
							.openConnection();

					if (con != null) {
						Date month = new Date(con.getLastModified());
						orgXMLDate = month.getTime();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// download only when the server answers with a date that differs from the saved one
				if (orgXMLDate != 0 && tempXMLDate != orgXMLDate) {
					long totalSize = 0;
					long curSize = 0;
					// An existing file is deleted and then recreated by RandomAccessFile in "rw"
					// mode. If opening fails, the file is removed so the parser falls back to the
					// bundled copy.
					File file = new File(G.dataPath + G.DATA_XML_FILE_NAME);
					try {
						if (file.exists()) {
							file.delete();
						} else {
							file.createNewFile();
						}
						fos = new RandomAccessFile(file.getAbsolutePath(), "rw");
					} catch (Exception e) {
						file.delete();
						e.printStackTrace();
					}

					if (con != null && fos != null) {
						try {
							is = con.getInputStream();
							// getContentLength returns -1 when the server sends no length.
							int length = con.getContentLength();
							totalSize += length;

							try {
								byte[] buf = new byte[1024];
								int read = 0;

								while (!Thread.currentThread().isInterrupted()) {
									// a length of -1 is unknown: the end of the stream ends the file
									if (length >= 0 && curSize >= totalSize) {
										break;
									}

									read = is.read(buf);
									if (read == -1 && length < 0) {
										break;
									}

									// With a known length, a stream that ends early makes read
									// return -1; write rejects the negative count and the catch
									// deletes the partial file.
									fos.write(buf, 0, read);

									curSize += read;
								}

								// The date is stored only after the loop ends without an
								// exception, so a failed download is tried again on the next
								// start.
								SharedPreferences.Editor editor = pref.edit();
								editor.putLong("XMLDate", orgXMLDate);
								editor.commit();

							} catch (Exception e) {
								file.delete();
								e.printStackTrace();
							}
						} catch (Exception e) {
							file.delete();
							e.printStackTrace();
						}
					}

					// Parsing runs even after a failed download; a deleted file makes the parser
					// copy in the bundled asset.
					xmlDataParser();

					try {
						if (con != null) {
							con.disconnect();
						}
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					xmlDataParser();
				}
			}
		});
		thread.start();
	}

	/**
	 * Runs on the xmlDownLoad thread. It fills G's server, word, content and dictionary
	 * collections from the local XML file, copying the bundled asset in first when that file is
	 * missing.
	 */
	private void xmlDataParser() {
		File file = new File(G.dataPath + G.DATA_XML_FILE_NAME);
		if (!file.exists()) {
			AssetManager am = this.getAssets();
			InputStream is;
			FileOutputStream fos;
			try {
				is = am.open("XML/app21_content.xml", AssetManager.ACCESS_BUFFER);
				fos = new FileOutputStream(G.dataPath + G.DATA_XML_FILE_NAME);

				// Reads the whole asset in a single call into a buffer sized by available().
				byte[] tempdata = new byte[is.available()];

				is.read(tempdata);

				fos.write(tempdata);

				is.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			DocumentBuilderFactory dbFactoty = DocumentBuilderFactory
					.newInstance();
			try {
				// Turns off external entity loading. A parser that lacks these features throws
				// ParserConfigurationException, which is ignored so parsing still goes ahead.
				dbFactoty.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				dbFactoty.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (ParserConfigurationException pce) {
				// parser does not support these features
			}
			dbFactoty.setIgnoringElementContentWhitespace(true);
			DocumentBuilder dBuilder = dbFactoty.newDocumentBuilder();
			Document doc = dBuilder.parse(file);
			Element root = doc.getDocumentElement();

			// Each collection is cleared before it is refilled, so the retry after a failed parse
			// does not add entries twice.
			G.conServerList.clear();
			NodeList tempServerList = root.getElementsByTagName("serverList")
					.item(0).getChildNodes();

			for (int i = 0; i < tempServerList.getLength(); i++) {
				Node n = tempServerList.item(i);
				// Server entries need the exact node name "data". A data element without an
				// address attribute throws a NullPointerException, which sends the whole parse to
				// the catch.
				if (n.getNodeName().equals("data")) {
					if (n.hasAttributes()) {
						G.conServerList.add(n.getAttributes()
								.getNamedItem("address").getNodeValue());
					}
				}
			}

			G.wordDatas.clear();
			NodeList tempWordData = root.getElementsByTagName("word_data")
					.item(0).getChildNodes();
			for (int i = 0; i < tempWordData.getLength(); i++) {
				Node n = tempWordData.item(i);
				// Word, content and dictionary entries match any node name containing "data". A
				// word entry with Level "2", Step "5" and Content "apple/banana" is stored under
				// "2_5" as {"apple", "banana"}.
				if (n.getNodeName().contains("data")) {
					String Level = n.getAttributes().getNamedItem("Level")
							.getNodeValue();
					String step = n.getAttributes().getNamedItem("Step")
							.getNodeValue();
					String temp = n.getAttributes().getNamedItem("Content")
							.getNodeValue();
					String[] Content = temp.split("/");
					G.wordDatas.put(Level + "_" + step, Content);
				}
			}

			G.contentDatas.clear();
			NodeList tempContentData = root.getElementsByTagName(
					"content_data").item(0).getChildNodes();
			for (int i = 0; i < tempContentData.getLength(); i++) {
				Node n = tempContentData.item(i);
				if (n.getNodeName().contains("data")) {
					ContentData cd = new ContentData();
					cd.Idx = n.getAttributes().getNamedItem("Idx")
							.getNodeValue();
					cd.Title = n.getAttributes().getNamedItem("Title")
							.getNodeValue();
					// Integer.decode turns "12" into 12; it also reads 0x or # as hex and a
					// leading 0 as octal.
					cd.Level = Integer
							.decode(n.getAttributes().getNamedItem("Level")
									.getNodeValue());
					cd.Step = Integer.decode(n.getAttributes()
							.getNamedItem("Step").getNodeValue());
					// Free is true only when the attribute is exactly "F".
					cd.Free = n.getAttributes().getNamedItem("Free")
							.getNodeValue().equals("F");
					G.contentDatas.add(cd);
				}
			}

			G.dictionaryDatas.clear();
			NodeList tempDictionaryData = root.getElementsByTagName(
					"dictionary_data").item(0).getChildNodes();
			for (int i = 0; i < tempDictionaryData.getLength(); i++) {
				Node n = tempDictionaryData.item(i);
				if (n.getNodeName().contains("data")) {
					DictionaryData dd = new DictionaryData();
					dd.Word = n.getAttributes().getNamedItem("Word")
							.getNodeValue();
					dd.Mean = n.getAttributes().getNamedItem("Mean")
							.getNodeValue();
					dd.Over = n.getAttributes().getNamedItem("Over")
							.getNodeValue();
					dd.Free = n.getAttributes().getNamedItem("Free")
							.getNodeValue().equals("F");
					G.dictionaryDatas.add(dd);
				}
			}

			// Login starts only after all four collections are filled, and only when the whole
			// parse succeeds.
			LogInOutSystem.resultHandler = logInOutHandler;
			LogInOutSystem.autoLogin(kContext);

		} catch (Exception ex) {
			ex.printStackTrace();
			// a list that can't be read gives way to the bundled one
			if (file.delete()) {
				// The retry finds no file and copies the bundled asset. If the delete fails,
				// parsing stops here and login is not started.
				xmlDataParser();
			}
		}
	}

	/**
	 * Queues each asset under SampleFile whose size, taken from available(), differs from the
	 * length of the same-named file in the download folder. A missing file has length 0, so it is
	 * queued unless the asset is empty. For example, a 2048-byte asset with a 1024-byte copy on
	 * disk is queued and adds 2048 to the total.
	 */
	private void sampleFileProcess() {
		assetManager = this.getAssets();

		try {
			String[] datasList = assetManager.list("SampleFile");
			for (String tempPath : datasList) {
				File file = new File(G.downloadDatasPath + tempPath);
				InputStream iss = assetManager.open("SampleFile/" + tempPath,
						AssetManager.ACCESS_BUFFER);
				if (file.length() != iss.available()) {
					copyNeedFileNames.add(tempPath);
					copyNeedFilesSize += iss.available();
				}
				iss.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (copyNeedFileNames.size() > 0) {
			// If storageSpaceCheck rejects the total, copying is skipped and the start chain goes
			// on.
			if (storageSpaceCheck(copyNeedFilesSize)) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setIcon(null);
				progressDialog.setTitle("초기 세팅 중");
				progressDialog.setMessage("최초 1회만 실행됩니다.");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMax(copyNeedFilesSize);
				// The dialog can't be cancelled; it stays until sampleFileCopyFinished dismisses
				// it.
				progressDialog.setCancelable(false);
				progressDialog.show();
				sampleFileCopy();
			} else {
				sampleFileCopyFinished();
			}
		} else {
			sampleFileCopyFinished();
		}
	}

	/**
	 * Each thread copies only the file at index fileCnt in 1024-byte chunks and advances the
	 * shared progress. Its finally moves fileCnt on and calls this method again, which starts a
	 * fresh thread for the next file. After the last file, it calls sampleFileCopyFinished from
	 * that thread. A file that fails to copy still moves the chain on.
	 */
	private void sampleFileCopy() {
		if (copyThread != null) {
			copyThread.interrupt();
			copyThread = null;
		}
		copyThread = new Thread(new Runnable() {
			public void run() {
				FileOutputStream os = null;
				InputStream is = null;
				File tempFile;

				try {
					tempFile = new File(G.downloadDatasPath
							+ copyNeedFileNames.get(fileCnt));
					tempFile.createNewFile();
					is = assetManager.open("SampleFile/"
							+ copyNeedFileNames.get(fileCnt),
							AssetManager.ACCESS_BUFFER);
					os = new FileOutputStream(tempFile);

					byte[] tempdata = new byte[1024];

					int count;
					// keeps spinning while copying is paused
					while (true) {
						if (!sampleCopyIsPause) {
							if ((count = is.read(tempdata)) != -1) {
								os.write(tempdata, 0, count);
								os.flush();
								copyedFileSize += count;
								progressDialog.setProgress(copyedFileSize);
							} else {
								// The map key is the file name without its last four characters:
								// "sample1.zip" gives "sample1".
								String fileName = tempFile.getName().substring(
										0, tempFile.getName().length() - 4);
								G.movieDownloadedInfo.put(fileName, true);
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					try {
						if (is != null) {
							is.close();
						}
						if (os != null) {
							os.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// fileCnt grows only here, so the files are copied strictly one after another.
					if (fileCnt < copyNeedFileNames.size() - 1) {
						fileCnt++;
						sampleFileCopy();
					} else {
						sampleFileCopyFinished();
					}
				}
			}
		});
		copyThread.start();
	}

	/**
	 * Reached on the main thread when nothing is copied, or on the last copy thread. It saves the
	 * movie map, including entries added by the copy, and starts xmlDownLoad on its own thread.
	 */
	private void sampleFileCopyFinished() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		G.saveMovieDownloadedInfo(kContext);
		xmlDownLoad();
	}
}
