/*
 * Plays a list of encrypted movies one after another in a full-screen VideoView. The FileNames and
 * IsFree extras are parallel arrays indexed by currentArrNum. Each entry is decrypted on a
 * background thread into movie.mp4, then a main-thread handler loads that file and onPrepared
 * starts it. Completion, or the controller's next and previous buttons, moves the index and
 * decrypts the next entry. Leaving the screen finishes the activity, and onDestroy deletes
 * movie.mp4.
 */
package com.calnetec.sayhienglish_google;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.G;
import com.calnetec.common.KebiActivity;

import java.io.File;

import javax.crypto.spec.SecretKeySpec;

public class MoviePlayer extends KebiActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	private VideoView videoView;
	private MediaController mediaController;
	
	private String[] movieFileNameArr;
	private boolean[] isFreeArr;
	private boolean isTrainMode;
	
	private int currentArrNum = 0;
	
	private Thread decryptThread;
	
	/**
	 * This handler runs on the thread that created it, which lets the decrypt thread hand work
	 * back for the VideoView. The controller is detached while the new path loads and is
	 * reattached 500 ms later by delaySetMediaController.
	 */
	private Handler playMovie = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			String path = G.downloadDatasPath + "movie.mp4";
			videoView.setMediaController(null);
			delaySetMediaController.sendEmptyMessageDelayed(0, 500);
			videoView.setVideoPath(path);
			super.handleMessage(msg);
		}
	};
	
	private Handler delaySetMediaController = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			videoView.setMediaController(mediaController);
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The intent must carry extras with FileNames and IsFree of equal length; IsTrainMode
		// defaults to false.
		Bundle recevieBundle = getIntent().getExtras();
		isTrainMode = recevieBundle.getBoolean("IsTrainMode", false);
		movieFileNameArr = recevieBundle.getStringArray("FileNames");
		isFreeArr = recevieBundle.getBooleanArray("IsFree");
	}
	
	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		
		RelativeLayout baseRe = new RelativeLayout(kActivity);
		RelativeLayout.LayoutParams baseReParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		baseRe.setLayoutParams(baseReParams);
		baseRe.setBackgroundColor(Color.BLACK);
		baseRe.setGravity(Gravity.CENTER);
		setContentView(baseRe);
		
		mediaController = new MediaController(this, false);
		mediaController.setMediaPlayer(videoView);
		
		// setPrevNextListeners takes the next listener first, then previous. With 3 files, next
		// does nothing at index 2 and previous does nothing at index 0.
		if (movieFileNameArr.length > 1) {
			mediaController.setPrevNextListeners(new OnClickListener() {
				public void onClick(View v) {
					if (currentArrNum < movieFileNameArr.length - 1) {
						currentArrNum = currentArrNum + 1;
						movieDecrypt();
					}
				}
			}, new OnClickListener() {
				public void onClick(View v) {
					if (currentArrNum > 0) {
						currentArrNum = currentArrNum - 1;
						movieDecrypt();
					}
				}
			});
		}

		videoView = new VideoView(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		videoView.setLayoutParams(videoViewParams);
		baseRe.addView(videoView);
		
		// If a movie.mp4 is left from an earlier decrypt, it is played directly.
		File movieFile = new File(G.downloadDatasPath + "movie.mp4");
		if (movieFile.exists()) {
			playMovie.sendEmptyMessage(0);
		} else {
			movieDecrypt();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Interrupts an unfinished decrypt and finishes the activity, so leaving the screen ends
	 * playback and leads to onDestroy.
	 */
	@Override
	public void onPause() {
		if(decryptThread != null && decryptThread.isAlive())
			decryptThread.interrupt();
		decryptThread = null;
		finish();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		deleteMovieFile();
		super.onDestroy();
	}

	/**
	 * Video clicks stay disabled until onPrepared re-enables them. Any exception closes the
	 * progress dialog and finishes the activity.
	 */
	private void movieDecrypt() {
		videoView.setClickable(false);
		if(videoView.isPlaying())
			videoView.stopPlayback();
		showProgressDialog("동영상을 준비중입니다.");
		decryptThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Free and paid movies are encrypted with different DES keys
					String s = isFreeArr[currentArrNum] ? "KEY_FREE" : "KEY_PAID";
					SecretKeySpec key = new SecretKeySpec(s.getBytes(), "DES");
					FileCoder coder = new FileCoder(key);
					// The source is "<name>.zip" for the current index, and every entry writes to
					// the same movie.mp4 path.
					coder.decrypt(new File(G.downloadDatasPath + movieFileNameArr[currentArrNum] + ".zip"), new File(G.downloadDatasPath + "movie.mp4"));
					dismissProgressDialog();
					playMovie.sendEmptyMessage(0);
				} catch(Exception e) {
					dismissProgressDialog();
					finish();
				}
			}
		});
		decryptThread.start();
	}

	private void deleteMovieFile() {
		File movieFile = new File(G.downloadDatasPath + "movie.mp4");
		if (movieFile.exists()) {
			movieFile.delete();
		}
	}

	/**
	 * In train mode, the finished entry's name is saved with value 1. With 2 files, finishing
	 * index 1 closes the screen.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		String movieFileName = movieFileNameArr[currentArrNum];
		if (isTrainMode) {
			G.setWordTrainInfo(movieFileName, 1);
			G.saveWordTrainInfo(kContext);
		}
		if (currentArrNum < movieFileNameArr.length - 1) {
			currentArrNum = currentArrNum + 1;
			movieDecrypt();
		} else {
			finish();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		videoView.start();
		videoView.setClickable(true);
	}

	/**
	 * Returning false lets VideoView apply its default error handling.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
