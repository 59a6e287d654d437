/*
 * Holds the app's global state as static fields and persists learning progress. init creates the
 * data and download folders on external storage, and conServerList supplies the base addresses
 * that FileDownloader tries in order. Quiz results, training counts and movie-download flags live
 * in three maps. Their accessors read and write them under keys built from the selected level and
 * step, and the save methods serialize each map whole to its own private app file.
 */
package com.calnetec.common;

import android.content.Context;
import android.os.Environment;

import com.calnetec.sayhienglish_google.ContentData;
import com.calnetec.sayhienglish_google.DictionaryData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class G {

	public static ArrayList<String> conServerList = new ArrayList<String>();

	public static final String APP_ID = "SayHiEnglish";
	public static final String LOGIN_SERVER_URL = "http://m.appserver.example";
	public static final String DATA_XML_FILE_NAME = "app21_content.xml";
	public static final String CONTENT_FOLDER_SERVER_URL = "/kmobile_contents/app21/";
	public static final String UPDATE_DATE = "2015/02/27";

	public static boolean isInAppsPurchase = false;

	public static String dataPath, downloadDatasPath;

	public static int selectedLevel = 1, selectedStep = 1;

	public static HashMap<String, String[]> wordDatas = new HashMap<String, String[]>();

	/**
	 * These three maps start null and every accessor below dereferences them, so they must be
	 * assigned before the first get or set.
	 */
	public static HashMap<String, Boolean> wordQuizInfo;
	public static HashMap<String, Integer> wordTrainInfo;
	public static HashMap<String, Boolean> movieDownloadedInfo;

	public static ArrayList<ContentData> contentDatas = new ArrayList<ContentData>();

	public static ArrayList<DictionaryData> dictionaryDatas = new ArrayList<DictionaryData>();

	/**
	 * Directories are created only when missing; mkdirs also makes any absent parent folders, and
	 * its result is not checked.
	 */
	public static void init() {
		dataPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/data/" + G.APP_ID + "/";
		File pathFile = new File(dataPath);
		if (!pathFile.isDirectory()) {
			pathFile.mkdirs();
		}

		downloadDatasPath = dataPath + "/datas/";
		File downFile = new File(downloadDatasPath);
		if (!downFile.isDirectory()) {
			downFile.mkdirs();
		}
	}

	/**
	 * Writes the whole map with Java serialization to the app-private WordQuizInfo.dat, replacing
	 * earlier contents. Failures are printed and otherwise ignored, so callers get no signal.
	 */
	public static void saveWordQuizInfo(Context context) {
		FileOutputStream out = null;
		ObjectOutputStream oos = null;

		try {
			out = context.openFileOutput("WordQuizInfo.dat",
					Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(out);
			oos.writeObject(wordQuizInfo);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing both streams again after the close in the try does no harm, since closing an
			// already closed stream has no effect.
			try {
				if (out != null) {
					out.close();
				}
				if (oos != null) {
					oos.close();
					oos = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Keys combine the current level, step and file, so level 2, step 3 and file apple give
	 * 2_3_apple; a missing key reads as false.
	 */
	public static boolean getWordQuizInfo(String fileName) {
		String keyWord = selectedLevel + "_" + selectedStep + "_" + fileName;
		return wordQuizInfo.get(keyWord) != null ? wordQuizInfo
				.get(keyWord) : false;
	}

	public static void setWordQuizInfo(String fileName, boolean correct) {
		String keyWord = selectedLevel + "_" + selectedStep + "_" + fileName;
		wordQuizInfo.put(keyWord, correct);
	}

	/**
	 * Same serialization as saveWordQuizInfo, into WordTrainInfo.dat; this map also carries the
	 * first-activation flags.
	 */
	public static void saveWordTrainInfo(Context context) {
		FileOutputStream out = null;
		ObjectOutputStream oos = null;

		try {
			out = context.openFileOutput("WordTrainInfo.dat",
					Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(out);
			oos.writeObject(wordTrainInfo);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (oos != null) {
					oos.close();
					oos = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A missing key reads as 0.
	 */
	public static Integer getWordTrainInfo(String fileName) {
		String keyWord = selectedLevel + "_" + selectedStep + "_" + fileName;
		return wordTrainInfo.get(keyWord) != null ? wordTrainInfo
				.get(keyWord) : Integer.valueOf(0);
	}

	public static void setWordTrainInfo(String fileName, Integer number) {
		String keyWord = selectedLevel + "_" + selectedStep + "_" + fileName;
		wordTrainInfo.put(keyWord, number);
	}

	/**
	 * These flags share wordTrainInfo with the training counts, but their keys ignore level and
	 * step. The setter stores true as 0 and false as 1, so both an absent key and 0 read back as
	 * true.
	 */
	public static boolean getIsFirstActivationInfo(String fileName) {
		String keyWord = fileName + "_IFA";
		return (wordTrainInfo.get(keyWord) == null || wordTrainInfo
				.get(keyWord).intValue() == 0) ? true : false;
	}

	public static void setIsFirstActivationInfo(String fileName, boolean ifa) {
		String keyWord = fileName + "_IFA";
		wordTrainInfo.put(keyWord, ifa ? 0 : 1);
	}

	/**
	 * Same save pattern as the other maps, written to MovieDownloadedInfo.dat.
	 */
	public static void saveMovieDownloadedInfo(Context context) {
		FileOutputStream out = null;
		ObjectOutputStream oos = null;

		try {
			out = context.openFileOutput("MovieDownloadedInfo.dat",
					Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(out);
			oos.writeObject(movieDownloadedInfo);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (oos != null) {
					oos.close();
					oos = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Keyed by file name alone, with no level or step, and a missing entry reads as false.
	 */
	public static boolean getMovieDownInfo(String fileName) {
		return movieDownloadedInfo.get(fileName) != null ? movieDownloadedInfo
				.get(fileName) : false;
	}
}
