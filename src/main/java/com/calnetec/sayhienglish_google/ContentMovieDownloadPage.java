/*
 * Shows a dimmed panel with the content's thumbnail and title, then makes sure its movie archive
 * exists locally before playing it. The movieFileCheck handler looks for <fileName>.zip under
 * G.downloadDatasPath. If the archive is missing, it adds a progress bar and starts a
 * FileDownloader whose three handlers report progress, completion and errors. Once the archive is
 * present, movieDecrypt decodes it on a worker thread into movie.mp4 and opens MoviePlayer. When
 * storage is short, removeOldMovieFile deletes old archives one at a time and loops back to
 * movieFileCheck, while fd and ad tell pageClose whether leaving must first pause the download and
 * ask.
 */
package com.calnetec.sayhienglish_google;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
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

public class ContentMovieDownloadPage extends KebiActivity{
	private ContentData cd;

	private AlertDialog.Builder ad;

	private FileDownloader fd;

	private RelativeLayout layout;
	private ImageView messageImg;
	private ProgressBar progressBar;

	private String fileName;
	
	/**
	 * Worker that decodes the archive; onPause interrupts it and clears this field, so a non-null
	 * value means decoding may still be running.
	 */
	private Thread decryptThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The launching Intent must carry a ContentData under "cData"; fileName is read once here
		// and used for every archive path below.
		cd = (ContentData)getIntent().getSerializableExtra("cData");
		fileName = cd.getFileName();
		kActivity = this;
		
		layout = getRelativeLayout(kContext, cWH(800, 1280), cWH(480, 720), 0, 0);
		layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		setContentView(layout);
		
		// Box
		ImageView bgBox = getImageView(kContext, cWH(466, 518), cWH(277, 308), cX(167, 381), cY(100, 206));
		bgBox.setBackgroundDrawable(getDrawableFromAssets("ContentMovieDownloadPage/Box.png", true));
		layout.addView(bgBox);
		
		// Thumbnail
		ImageView thumImg = getImageView(kContext, cWH(150, 150), cWH(100, 100), cX(324, 567), cY(148, 269));
		layout.addView(thumImg);
		String imgFileName = cd.getFileName();
		// Thumbnail lookup: a bundled .gif in assets wins, otherwise a downloaded .thm file is
		// used, and if neither exists the image view stays blank.
		Drawable assetsThumImg = getDrawableFromAssets("Thums/" + imgFileName + ".gif", false);
		// from assets
		if(assetsThumImg != null){
			thumImg.setBackgroundDrawable(assetsThumImg);
		} else{
			// from download folder
			File downloanFolderThumImg = new File(G.downloadDatasPath + imgFileName + ".thm");
			if(downloanFolderThumImg.exists()){
				Drawable thumDrawable = new BitmapDrawable(G.downloadDatasPath + imgFileName + ".thm");
				thumImg.setBackgroundDrawable(thumDrawable);
			}
		}
		
		
		// Title
		TextView titleTxt = getTextView(kContext, cWH(330, 380), cWH(25, 30), cX(237, 451), cY(253, 373));
		titleTxt.setTextColor(Color.rgb(90, 67, 61));
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(18, 23));
		titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(titleTxt);
		titleTxt.setText(cd.Title);
		
		// Message Image
		messageImg = getImageView(kContext, cWH(329, 366), cWH(80, 90), cX(237, 460), cY(271, 394));
		messageImg.setBackgroundDrawable(getDrawableFromAssets("ContentMovieDownloadPage/Msg_Downloading.png", true));
		layout.addView(messageImg);
		
		
		// The check is posted as a Handler message rather than called directly, so it runs after
		// onCreate returns; removeOldMovieFile sends the same message to restart the check.
		movieFileCheck.sendEmptyMessage(0);
	}

	// File Exist Check
	private Handler movieFileCheck = new Handler(){
		public void handleMessage(android.os.Message msg) {
			boolean movieFileDownloadPass;
			File movieFile = new File(G.downloadDatasPath + fileName + ".zip");
			// An archive already on disk also marks the content as downloaded, writing the saved
			// info only when that flag was not yet set.
			if(movieFile.exists()){
				movieFileDownloadPass = true;
				if(!G.getMovieDownInfo(cd.getFileName())){
					G.movieDownloadedInfo.put(cd.getFileName(), true);
					G.saveMovieDownloadedInfo(kActivity);
				}
			} else{
				movieFileDownloadPass = false;
			}
			
			if(!movieFileDownloadPass){
				// Remove any bar left from an earlier check, so a re-run after freeing space does
				// not stack two bars.
				if(progressBar != null){
					layout.removeView(progressBar);
					progressBar = null;
				}
				
				// ProgressBar
				progressBar = new ProgressBar(kActivity, null, android.R.attr.progressBarStyleHorizontal);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_custom));
				progressBar.setProgress(0);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(KebiActivity.cWH(317,352),
						KebiActivity.cWH(13,14));
				params.setMargins(KebiActivity.cX(243, 467),KebiActivity.cY(279, 400),0,0);
				progressBar.setLayoutParams(params);
				
				layout.addView(progressBar);
				
				
				
				
				Handler movieFileDownloading = new Handler(){
					public void handleMessage(android.os.Message msg) {
						// msg.what is used directly as the progress value against ProgressBar's
						// default maximum of 100.
						progressBar.setProgress(msg.what);
						
						super.handleMessage(msg);
					}
				};
				
				Handler movieFileDownloadFinished = new Handler(){
					public void handleMessage(android.os.Message msg) {
						G.movieDownloadedInfo.put(cd.getFileName(), true);
						G.saveMovieDownloadedInfo(kActivity);
						// Clearing fd makes pageClose and onPause treat the page as no longer
						// downloading.
						fd = null;
						progressBar.setVisibility(View.GONE);
						// The finished download is taken from cache.zip and renamed to
						// <fileName>.zip, the path movieDecrypt reads.
						File cacheFile = new File(G.downloadDatasPath + "cache.zip");
						File renamedFile = new File(G.downloadDatasPath + cd.getFileName() + ".zip");
						cacheFile.renameTo(renamedFile);
						movieDecrypt();
						super.handleMessage(msg);
					}
				};
				
				Handler movieFileDownloadError = new Handler(){
					public void handleMessage(android.os.Message msg) {
						if(kActivity != null){
							// Error codes: 0 shows a network alert, 1 forwards msg.obj to
							// notEnoughSpaceAlert with mode 1, and any other code shows a generic
							// failure alert; both alerts close the page when confirmed.
							if(msg.what == 0){
								ad = new AlertDialog.Builder(kActivity);
								ad.setMessage("네트워크 연결이 불가능 합니다.\n확인후 다시 시도해 주십시오.");
								ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
								ad.setCancelable(false);
								ad.show();
							} else if(msg.what == 1){
								Message messsge = new Message();
								messsge.what = 1;
								messsge.obj = msg.obj;
								notEnoughSpaceAlert.sendMessage(messsge);
							} else{
								ad = new AlertDialog.Builder(kActivity);
								ad.setMessage("다운로드중 오류가 발생 하였습니다.\n잠시후 다시 시도해 주십시오.");
								ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									
									@Override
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
				fd.setServerPath("/kmobile_contents/app21//contents/");
				fd.setLocalPath(G.downloadDatasPath);
				fd.setFileName(fileName);
				fd.setFileType("zip");
				fd.setHandler(movieFileDownloading, movieFileDownloadFinished, movieFileDownloadError);
				fd.startDownload();
			} else{
				movieDecrypt();
			}
			super.handleMessage(msg);
		};
	};

	private void movieDecrypt(){
		messageImg.setBackgroundDrawable(getDrawableFromAssets("ContentMovieDownloadPage/Msg_Ready.png", true));
		
		decryptThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					File originalFile = new File(G.downloadDatasPath + fileName + ".zip");
					// The space needed is the archive's own length; for example, a 50 MB archive
					// requires storageSpaceCheck to pass for 50 MB before decoding starts.
					long needSpace = originalFile.length();
					
					if(KebiActivity.storageSpaceCheck(needSpace)){
						String s;
						// The DES key depends on the content's Free flag, so free and paid
						// archives are decoded with different keys.
						if(cd.Free){
							s = "FREE_KEY";
						} else{
							s = "PAID_KEY";
						}
						SecretKeySpec key = new SecretKeySpec(s.getBytes(), "DES");
						FileCoder coder = new FileCoder(key);
						coder.decrypt(originalFile, new File(G.downloadDatasPath + "movie.mp4"));
						if(decryptThread.isAlive()) goMoviePlayPage();
					} else{
						// Mode 2 marks a shortage found before decoding, so removeOldMovieFile
						// will spare the current content's own archive.
						Message message = new Message();
						message.what = 2;
						message.obj = needSpace;
						notEnoughSpaceAlert.sendMessage(message);
					}
				} catch (Exception e) {
					// Any failure deletes a partly written movie.mp4 so it is not left in the
					// folder, then closes the page.
					File movieFile = new File(G.downloadDatasPath + "movie.mp4");
					if(movieFile.exists()){
						movieFile.delete();
					}
					dismissProgressDialog();
					finish();
				}
			}
		});
		decryptThread.start();
	}
	
	private Handler notEnoughSpaceAlert = new Handler(){
		public void handleMessage(android.os.Message msg) {
			final int mode = msg.what;
			// msg.obj must be a Long byte count, because it is cast here and passed on to
			// removeOldMovieFile.
			final long needSpace = (Long)msg.obj;
			
			ad = new AlertDialog.Builder(kActivity);
			ad.setMessage("용량 부족으로 가장 과거에\n다운 받았던 파일을 삭제 합니다.");
			ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming starts deleting old archives and passes on the sender's mode
					// unchanged.
					removeOldMovieFile(needSpace, mode);
				}
			});
			ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			ad.setCancelable(false);
			ad.show();
			super.handleMessage(msg);
		};
	};
	
	private Handler noMovieFileAlert = new Handler(){
		public void handleMessage(android.os.Message msg) {
			ad = new AlertDialog.Builder(kActivity);
			ad.setMessage("더이상 삭제할 동영상이 없습니다.\n기기의 용량을 확보하신후\n다시 시도해 주십시오.");
			ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			ad.setCancelable(false);
			ad.show();
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Deletes the oldest .zip in the download folder on a new thread, clears its downloaded flag,
	 * and calls itself again until storageSpaceCheck(needSpace) passes, then restarts
	 * movieFileCheck. Mode 1 may delete any archive, while other modes skip the current content's
	 * archive. Example in mode 2 with a.zip (oldest), b.zip and the current file: a.zip goes
	 * first, then b.zip if space is still short, after which no candidates remain and
	 * noMovieFileAlert fires.
	 */
	private void removeOldMovieFile(final long needSpace, final int mode){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				File movieFileFolder = new File(G.downloadDatasPath);
				File[] movieFiles = movieFileFolder.listFiles();
				File oldestFile = null;
				int movieFileCnt = 0;
				
				for(File file : movieFiles){
					if(file.getName().contains(".zip")){
						if(mode == 1){
							movieFileCnt++;
							// The oldest file is chosen by lastModified; on a tie, the file listed
							// first is kept.
							if(oldestFile == null || oldestFile.lastModified() > file.lastModified()){
								oldestFile = file;
							}
						} else{
							if(!fileName.equals(file.getName().replace(".zip", ""))){
								movieFileCnt++;
								if(oldestFile == null || oldestFile.lastModified() > file.lastModified()){
									oldestFile = file;
								}
							}
						}
					}
				}
				
				if(movieFileCnt > 0){
					// This local shadows the field, so the flag is cleared for the deleted
					// archive, not for the content being shown.
					String fileName = oldestFile.getName().replace(".zip", "");
					G.movieDownloadedInfo.put(fileName, false);
					G.saveMovieDownloadedInfo(kActivity);
					oldestFile.delete();
					
					if(KebiActivity.storageSpaceCheck(needSpace)){
						movieFileCheck.sendEmptyMessage(0);
					} else{
						removeOldMovieFile(needSpace, mode);
					}
				} else{
					noMovieFileAlert.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	
	private void goMoviePlayPage(){
		Bundle selectedContentsInfo = new Bundle();
		
		// The file name and Free flag are passed as one-element arrays under FileNames and IsFree,
		// and this page finishes so it is not left behind the player.
		selectedContentsInfo.putStringArray("FileNames", new String[]{cd.getFileName()});
		selectedContentsInfo.putBooleanArray("IsFree", new boolean[]{cd.Free});

		Intent intent = new Intent(kActivity, MoviePlayer.class);
		intent.putExtras(selectedContentsInfo);
		kActivity.startActivity(intent);
		
		finish();
	}
	
	
	// Close
	
	private void pageClose(){
		// Only an active download with no dialog already showing gets a prompt: the download is
		// paused while asking, resumed with ad reset on No, and cancelled on Yes; otherwise the
		// page closes at once.
		if(ad == null && fd != null){
			fd.pause();
			ad = new AlertDialog.Builder(kActivity);
			ad.setMessage("파일을 다운로드 중입니다.\n취소하시겠습니까?");
			ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fd.cancel();
					finish();
				}
			});
			ad.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fd.resume();
					ad = null;
				}
			});
			ad.setCancelable(false);
			ad.show();
		} else{
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		pageClose();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Leaving the screen mid-download goes through pageClose, which pauses and asks; a running
		// decode is interrupted.
		if(fd != null){
			pageClose();
		}
		if(decryptThread != null && decryptThread.isAlive()){
			decryptThread.interrupt();
		}
		decryptThread = null;
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen's start and stop to Google Analytics through EasyTracker.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
