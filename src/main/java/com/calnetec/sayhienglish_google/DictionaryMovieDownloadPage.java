/*
 * Shows a download-and-unpack screen for one dictionary movie, chosen from G.dictionaryDatas by
 * the "FileName" intent extra, and then opens MoviePlayer. onCreate builds a dimmed overlay and
 * posts to movieFileCheck. That handler either starts a FileDownloader, whose progress, finished
 * and error handlers drive a progress bar, or goes straight to movieDecrypt when the zip is
 * already on disk. movieDecrypt checks free storage on a worker thread, decrypts the zip into
 * movie.mp4 with FileCoder and opens the player. When space runs short, notEnoughSpaceAlert and
 * removeOldMovieFile delete old zips and restart the check.
 */
package com.calnetec.sayhienglish_google;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.FileDownloader;
import com.calnetec.common.G;
import com.calnetec.common.KebiActivity;

import java.io.File;

import javax.crypto.spec.SecretKeySpec;

public class DictionaryMovieDownloadPage extends KebiActivity {
	private RelativeLayout layout;
	private AlertDialog.Builder ad;
	private DictionaryData dd;
	private FileDownloader fd;
	private ImageView messageImg;
	private ProgressBar progressBar;
	private Thread decryptThread = null;
	/**
	 * Entry point of the flow, run on the main thread. onCreate posts to it once, and
	 * removeOldMovieFile posts to it again after freeing space.
	 */
	private Handler movieFileCheck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			File movieFile = new File(G.downloadDatasPath + dd.getFileName() + ".zip");
			boolean movieFileDownloadPass = movieFile.exists();
			
			if(movieFileDownloadPass) {
				// A zip already on disk counts as downloaded even if the stored record says
				// otherwise, so the record is brought in line before decrypting.
				if(!G.getMovieDownInfo(dd.getFileName())) {
					G.movieDownloadedInfo.put(dd.getFileName(), true);
					G.saveMovieDownloadedInfo(kActivity);
				}
			}
			
			if(!movieFileDownloadPass) {
				messageImg.setBackgroundDrawable(getDrawableFromAssets("DictionaryMovieDownloadPage/DownloadingInfoText.png", true));
				
				// This handler can run more than once, so a bar left by an earlier pass is removed
				// first and only one bar is ever on screen.
				if(progressBar != null) {
					layout.removeView(progressBar);
					progressBar = null;
				}
				
				progressBar = new ProgressBar(kActivity, null, android.R.attr.progressBarStyleHorizontal);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_custom));
				progressBar.setProgress(0);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cWH(360, 564), cWH(24, 31));
				params.setMargins(cX(220, 356), cY(242, 380), 0, 0);
				progressBar.setLayoutParams(params);
				layout.addView(progressBar);
				
				Handler movieFileDownloading = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// msg.what carries the downloader's progress value, passed straight to the
						// bar.
						progressBar.setProgress(msg.what);
						super.handleMessage(msg);
					}
				};
				
				Handler movieFileDownloadFinished = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The download is saved as cache.zip and then renamed to the item's own
						// name, which is the path that movieDecrypt and movieFileCheck read.
						// Setting fd to null tells pageClose and onPause that no download is
						// running.
						G.movieDownloadedInfo.put(dd.getFileName(), true);
						G.saveMovieDownloadedInfo(kActivity);
						
						fd = null;
						progressBar.setVisibility(View.GONE);
						
						File cacheFile = new File(G.downloadDatasPath+"cache.zip");
						File renamedFile = new File(G.downloadDatasPath + dd.getFileName() + ".zip");
						cacheFile.renameTo(renamedFile);
						
						movieDecrypt();
						
						super.handleMessage(msg);
					}
				};
				
				Handler movieFileDownloadError = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// msg.what selects the reaction. 0 shows a network alert that closes the
						// page, 1 forwards the needed space to notEnoughSpaceAlert, and any other
						// value shows a generic download error.
						if(kActivity != null) {
							if(msg.what == 0) {
								ad = new AlertDialog.Builder(kActivity);
								ad.setMessage("네트워크 연결이 불가능 합니다.\n확인후 다시 시도해 주십시오.");
								ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish(); 
									}
								});
								ad.setCancelable(false);
								ad.show();
							} else if(msg.what == 1) {
								// Mode 1 lets removeOldMovieFile consider every zip, including
								// this item's own.
								Message messsge = new Message();
								messsge.what = 1;
								messsge.obj = msg.obj;
								notEnoughSpaceAlert.sendMessage(messsge);
							} else {
								ad = new AlertDialog.Builder(kActivity);
								ad.setMessage("다운로드중 오류가 발생 하였습니다.\n잠시후 다시 시도해 주십시오.");
								ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish(); 
									}
								});
								ad.setCancelable(false);
								ad.show();
							}
						}
						super.handleMessage(msg);
					}
				};
				
				fd = new FileDownloader();
				fd.setServerPath("/kmobile_contents/app21/contents/");
				fd.setLocalPath(G.downloadDatasPath);
				fd.setFileName(dd.getFileName());
				fd.setFileType("zip");
				fd.setHandler(movieFileDownloading, movieFileDownloadFinished, movieFileDownloadError);
				fd.startDownload();
			} else {
				movieDecrypt();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * msg.what is the mode (1 from the download error handler, 2 from movieDecrypt), and msg.obj
	 * must be a Long holding the bytes needed. Confirming starts deleting old files; cancelling
	 * closes the page.
	 */
	private Handler notEnoughSpaceAlert = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int mode = msg.what;
			final long needSpace = (Long) msg.obj;
			
			ad = new AlertDialog.Builder(kActivity);
			ad.setMessage("용량 부족으로 가장 과거에\n다운 받았던 파일을 삭제 합니다.");
			ad.setPositiveButton("확인", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					removeOldMovieFile(needSpace, mode);
				}
			});
			ad.setNegativeButton("취소", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			ad.setCancelable(false);
			ad.show();
			super.handleMessage(msg);
		}
	};
	/**
	 * Shown when removeOldMovieFile finds no zip left that it may delete.
	 */
	private Handler noMovieFileAlert = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ad = new AlertDialog.Builder(kActivity);
			ad.setMessage("더이상 삭제할 동영상이 없습니다.\n기기의 용량을 확보하신후\n다시 시도해 주십시오.");
			ad.setPositiveButton("확인", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			ad.setCancelable(false);
			ad.show();
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The extra must match a file name in G.dictionaryDatas, because dd is read without a null
		// check below.
		String fileName = getIntent().getStringExtra("FileName");
		for(int i=0;i<G.dictionaryDatas.size();i++) {
			if(G.dictionaryDatas.get(i).getFileName().equals(fileName)) {
				dd = G.dictionaryDatas.get(i);
				break;
			}
		}
		
		layout = getRelativeLayout(kContext, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);
		// An alpha of 150 out of 255 gives a translucent black backdrop behind the dialog box.
		layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		setContentView(layout);

			ImageView bgBox = getImageView(kContext, cWH(436, 696), cWH(286, 457), cX(182, 292), cY(97, 132));
			bgBox.setBackgroundDrawable(getDrawableFromAssets("DictionaryMovieDownloadPage/BgBox.png", true));
			layout.addView(bgBox);

			ImageView thumImg = getImageView(kContext, cWH(78, 134), cWH(78, 134), cX(291, 448), cY(146, 200));
			// The thumbnail is looked up first as a bundled asset under Thums/, then as a
			// downloaded .thm file; if neither exists, the view stays transparent.
			Drawable assetsThumImg = getDrawableFromAssets("Thums/" + dd.getFileName() + ".png", false);
			if(assetsThumImg != null) {
				thumImg.setBackgroundDrawable(assetsThumImg);
			} else {
				File downloanFolderThumImg = new File(G.downloadDatasPath+dd.getFileName()+".thm");
				if(downloanFolderThumImg.exists()) {
					Drawable thumDrawable = new BitmapDrawable(G.downloadDatasPath+dd.getFileName()+".thm");
					thumImg.setBackgroundDrawable(thumDrawable);
				} else {
					thumImg.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			layout.addView(thumImg);
			
			TextView engTxt = getTextView(kContext, cWH(210, 336), cWH(40, 64), cX(376, 587), cY(144, 202));
			engTxt.setTextColor(Color.BLACK);
			engTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(30, 46));
			engTxt.setPaintFlags(engTxt.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
			engTxt.setGravity(android.view.Gravity.CENTER);
			// Underscores in the word are shown as spaces, so "ice_cream" displays as "ice cream".
			engTxt.setText(dd.Word.replace("_", " "));
			layout.addView(engTxt);
			
			TextView korTxt = getTextView(kContext, cWH(210, 336), cWH(40, 64), cX(376, 587), cY(184, 268));
			korTxt.setTextColor(Color.BLACK);
			korTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(30, 46));
			korTxt.setGravity(android.view.Gravity.CENTER);
			korTxt.setText(dd.Mean);
			layout.addView(korTxt);
	
			// The status image is left empty here; movieFileCheck and movieDecrypt set it to the
			// downloading or unzipping picture.
			messageImg = getImageView(kContext, cWH(360, 584), cWH(90, 152), cX(220, 346), cY(240, 366));
			layout.addView(messageImg);
			
		// Queued rather than called directly, so the check runs after onCreate has returned and
		// the layout is in place.
		movieFileCheck.sendEmptyMessage(0);
	}
	
	private void movieDecrypt() {
		messageImg.setBackgroundDrawable(getDrawableFromAssets("DictionaryMovieDownloadPage/UnZippingText.png", true));
		// Decryption and file I/O run off the main thread, so the UI stays responsive while a
		// large file is processed.
		decryptThread = new Thread(new Runnable(){
			public void run(){
				try {
					File originalFile = new File(G.downloadDatasPath + dd.getFileName() + ".zip");
					// The encrypted zip's size is used as the free space needed for the decrypted
					// output.
					long needSpace = originalFile.length();
					
					if(storageSpaceCheck(needSpace)) {
						// Free and paid items are decrypted with different DES keys, chosen by
						// dd.Free.
						String s = (dd.Free)? "KEY_FREE" : "KEY_PAID";
						SecretKeySpec key = new SecretKeySpec(s.getBytes(), "DES");
						FileCoder coder = new FileCoder(key);
						// The output path is fixed, so each decryption overwrites the previous
						// movie.mp4.
						coder.decrypt(originalFile, new File(G.downloadDatasPath + "movie.mp4"));
					
						if(decryptThread.isAlive()) {
							goMoviePlayPage();
						}
					} else {
						Message message = new Message();
						// Mode 2 makes removeOldMovieFile skip this item's own zip, which is the
						// file being decrypted.
						message.what = 2;
						message.obj = needSpace;
						notEnoughSpaceAlert.sendMessage(message);
					}
				} catch(Exception e) {
					// Any failure removes a partly written movie.mp4 and closes the page.
					File movieFile = new File(G.downloadDatasPath + "movie.mp4");
					if(movieFile.exists()) {
						movieFile.delete();
					}
					
					dismissProgressDialog();
					finish();
				}
			}
		});
		decryptThread.start();
	}
	
	/**
	 * On its own thread, picks the .zip with the smallest lastModified. In mode 1 every zip is a
	 * candidate; in other modes the current item's zip is left out. Example: with a.zip older than
	 * b.zip and dd naming b in mode 2, only a.zip counts and it is deleted.
	 */
	private void removeOldMovieFile(final long needSpace, final int mode) {
		Thread thread = new Thread(new Runnable(){ 
			public void run(){
				File movieFileFolder = new File(G.downloadDatasPath);
				File[] movieFiles = movieFileFolder.listFiles();
				File oldestFile = null;
				int movieFileCnt = 0;
				for(File file : movieFiles) {
					// The name is matched with contains, not as a suffix, so ".zip" anywhere in a
					// file name makes it a candidate.
					if(file.getName().contains(".zip")) {
						if(mode == 1) {
							movieFileCnt++;
							if(oldestFile == null || oldestFile.lastModified() > file.lastModified())
								oldestFile = file;
						} else {
							if(dd.getFileName().equals(file.getName().replace(".zip", "")) == false) {
								movieFileCnt++;
								if(oldestFile == null || oldestFile.lastModified() > file.lastModified())
									oldestFile = file;
							}
						}
					}
				}
				
				if(movieFileCnt > 0) {
					String fileName = oldestFile.getName().replace(".zip", "");
					// The record is set to false before the file is deleted, so the saved download
					// map stops listing the movie.
					G.movieDownloadedInfo.put(fileName, false);
					G.saveMovieDownloadedInfo(kActivity);
					oldestFile.delete();
					
					// After each deletion the space is checked again. If it is still short, the
					// method calls itself and starts another thread, so one file goes per pass
					// until space suffices or no candidate remains.
					if(storageSpaceCheck(needSpace)) {
						movieFileCheck.sendEmptyMessage(0);
					} else {
						removeOldMovieFile(needSpace, mode);
					}
				} else {
					noMovieFileAlert.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	
	private void goMoviePlayPage() {
		Bundle selectedContentsInfo = new Bundle();
			// The player takes parallel one-element arrays of file names and free flags.
			selectedContentsInfo.putStringArray("FileNames", new String[] { dd.getFileName() });
			selectedContentsInfo.putBooleanArray("IsFree", new boolean[] { dd.Free });
		Intent intent = new Intent(kActivity, MoviePlayer.class);
			intent.putExtras(selectedContentsInfo);
		startActivity(intent);
		finish();
	}
	
	private void pageClose() {
		// The confirmation appears only while a download is running and no dialog is already
		// showing, and the download is paused while it waits. "Yes" cancels and closes the page;
		// "No" resumes and clears ad so the dialog can appear again.
		if(ad == null && fd != null)  {
			fd.pause();
			ad = new AlertDialog.Builder(kActivity);
			ad.setMessage("파일을 다운로드 중입니다.\n취소하시겠습니까?");
			ad.setPositiveButton("예", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					fd.cancel();
					finish();
				}
			});
			ad.setNegativeButton("아니요", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					fd.resume();
					ad = null;
				}
			});
			ad.setCancelable(false);
			ad.show();
		} else {
			finish();
		}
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
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Leaving the screen during a download goes through the same confirmation as the back key.
		// A running decryption thread is interrupted, and the field is cleared either way.
		if(fd!=null) {
			pageClose();
		}
		if(decryptThread != null && decryptThread.isAlive()) {
			decryptThread.interrupt();
		}
		decryptThread = null;
		super.onPause();
	}

	public void onBackPressed() {
		// Back routes through pageClose, so a download in progress is confirmed rather than
		// dropped.
		pageClose();
	}
}
