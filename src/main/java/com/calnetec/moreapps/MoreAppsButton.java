/*
 * Runs a two-step "more apps" button built from a character image in this layout and two buttons
 * supplied by the caller. Tapping appearBt shows openBt instead and plays an 18-frame animation
 * from a worker thread; closeIntervalHandler restores the first state after four seconds unless
 * openBt is tapped. Tapping openBt cancels that timeout, plays a random voice clip and a 31-frame
 * animation with a hammer sound at frame 15, then showPopupHandler starts MoreAppsPage and calls
 * close(). allBtLock stops openBt from starting a second animation while one runs.
 */
package com.calnetec.moreapps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;
import com.calnetec.sayhienglish_google.R;

import java.util.ArrayList;
import java.util.Random;

public class MoreAppsButton extends RelativeLayout {
	private Context mContext;
	private Button appearBt, openBt;  //앱이 나타나는 버튼, 열기 버튼
	private ImageView kebiImg;  //클릭시 케비 애니메이션 이미지
	private ArrayList<Drawable> appearImgs, openImgs;  //케비 애니메이션 이미지 어레이
	/**
	 * Set on each click and cleared by the animation threads and by close(); only the openBt
	 * listener checks it.
	 */
	private boolean allBtLock = false;  //모든 버튼을 조작 못하게 하는 기능
	private MediaPlayer mp1, mp2;  //모어앱스 열기 소리 미디어 플레이어
	
	//나타나 있는 시간 체크용 핸들러
	private Handler closeIntervalHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			close();
		}
	};
	
	//모어앱스 보여주는 핸들러
	private Handler showPopupHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SoundManager.play(1);
			Intent intent = new Intent(mContext, MoreAppsPage.class);
			mContext.startActivity(intent);
			close();
		}
	};
	
	/**
	 * Only sets up the layout; the buttons, the image and every listener are wired by the
	 * three-argument constructor alone.
	 */
	public MoreAppsButton(Context context) {
		super(context);
	}
	
	public MoreAppsButton(Context context, Button appearButton, Button openButton) {
		super(context);
		
		mContext = context;
		appearBt = appearButton;
		openBt = openButton;
		
		appearBt.setVisibility(View.VISIBLE);
		openBt.setVisibility(View.GONE);
		
		kebiImg = KebiActivity.getImageView(mContext, KebiActivity.cWH(161, 276), KebiActivity.cWH(200, 342), 0, 0);
		kebiImg.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MoreApps/BtAni_1.png", true));
		addView(kebiImg);
		
		appearBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					kebiImg.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MoreApps/BtAni_2.png", true));
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					kebiImg.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MoreApps/BtAni_1.png", true));
				}
				// Returning false lets the click listener still fire after the pressed frame is
				// shown.
				return false;
			}
		});
		
		appearBt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// appearBt does not check the lock; setting it here keeps openBt inactive until
				// all appear frames are queued.
				allBtLock = true;
				SoundManager.play(1);
				showAppearAni();
			}
		});
		
		openBt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!allBtLock) {
					allBtLock = true;
					showPopupOpenAni();
				}
			}
		});
	}
	
	//앱이 나타나는 애니메이션
	private void showAppearAni() {
		// Removing first restarts the four-second timeout instead of stacking a second one.
		closeIntervalHandler.removeMessages(0);
		closeIntervalHandler.sendEmptyMessageDelayed(0, 4000);  //4초후 닫기 메시지
		
		appearBt.setVisibility(View.GONE);
		openBt.setVisibility(View.VISIBLE);
		
		if (appearImgs == null) {
			// An entry equal to the one before reuses that Drawable instead of loading the asset
			// again: these 18 entries need 15 loads, while non-adjacent repeats such as 3 and 2
			// are loaded anew.
			int[] imgSeq = {1, 2, 3, 4, 3, 2, 7, 8, 9, 10, 11, 12, 12, 14, 14, 16, 16, 18};
			appearImgs = new ArrayList<Drawable>();
			Drawable aniImg = null;
			for (int i=0; i<imgSeq.length; i++) {
				if (i>0 && imgSeq[i-1] == imgSeq[i]) {
					appearImgs.add(aniImg);
				} else {
					aniImg = KebiActivity.getDrawableFromAssets("MoreApps/BtAni_" + imgSeq[i] + ".png", true);
					appearImgs.add(aniImg);
				}
			}
		}
		
		//이미지를 바꿔주는 핸들러
		Handler changeImgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (kebiImg != null) {
					kebiImg.setBackgroundDrawable(appearImgs.get(msg.what));
				}
				super.handleMessage(msg);
			}
		};
		
		//애니메이션의 형식적인 부분, Drawable은 핸들러에서 바꿔주면 된다.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int cnt = 0;
				// Each message's what is the frame index; at 42 ms per frame the 18 frames take
				// about 756 ms.
				while (cnt < appearImgs.size()) {
					changeImgHandler.sendEmptyMessage(cnt);  //이미지 핸들러 실행
					cnt++;
					try {
						Thread.sleep(42);  //프레임 간 딜레이
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Cleared once all frames are queued, which can be just before the last one is
				// drawn.
				allBtLock = false;
			}
		});
		thread.start();
	}
	
	//모어앱스 팝업이 나타나는 애니메이션
	private void showPopupOpenAni() {
		// Cancels the timeout so close() cannot reset the button in the middle of the open
		// animation.
		closeIntervalHandler.removeMessages(0);
		
		if (mp1 == null) {
			// Created once and reused on every later open.
			mp1 = MediaPlayer.create(mContext, R.raw.hammer);
			try {
				mp1.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Random rand = new Random();
		// Picks kebi_voice1 to kebi_voice3 at random; a new player is created on every open and
		// the previous one released.
		int ranNum = rand.nextInt(3) + 1;
		Resources res = mContext.getResources();
		int soundRes = res.getIdentifier("kebi_voice" + ranNum, "raw", mContext.getPackageName());
		if (mp2 != null) {
			mp2.release();
		}
		mp2 = MediaPlayer.create(mContext, soundRes);
		try {
			mp2.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (openImgs == null) {
			// 31 entries with 12 adjacent repeats, so 19 assets are loaded.
			int[] imgSeq = {19, 19, 21, 21, 23, 23, 25, 25, 27, 27, 29, 29, 31, 31, 33, 34, 35, 36, 37, 38, 39, 39, 41, 41, 43, 43, 45, 45, 47, 47, 49};
			openImgs = new ArrayList<Drawable>();
			Drawable aniImg = null;
			for (int i=0; i<imgSeq.length; i++) {
				if (i>0 && imgSeq[i-1] == imgSeq[i]) {
					openImgs.add(aniImg);
				} else {
					aniImg = KebiActivity.getDrawableFromAssets("MoreApps/BtAni_" + imgSeq[i] + ".png", true);
					openImgs.add(aniImg);
				}
			}
		}
		
		//이미지를 바꿔주는 핸들러
		Handler changeImgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (kebiImg != null) {
					kebiImg.setBackgroundDrawable(openImgs.get(msg.what));
				}
				super.handleMessage(msg);
			}
		};
		
		//애니메이션의 형식적인 부분, Drawable은 핸들러에서 바꿔주면 된다.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The voice clip starts on the worker thread as the first frame is queued.
				mp2.start();
				int cnt = 0;
				while (cnt < openImgs.size()) {
					changeImgHandler.sendEmptyMessage(cnt);  //이미지 핸들러 실행
					cnt++;
					try {
						Thread.sleep(42);  //프레임 간 딜레이
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// The hammer sound starts after the 15th frame, about 15 × 42 = 630 ms in.
					if (cnt == 15) {
						mp1.start();
					}
				}
				
				// Sent after all 31 frames, about 1.3 s, so the page opens and close() runs
				// through the handler's thread.
				showPopupHandler.sendEmptyMessage(0);
				allBtLock = false;
			}
		});
		thread.start();
	}
	
	//팝업 열었을때 버튼 초기화
	private void close() {
		// Clears the lock and any timeout as well, so the same reset serves both the timeout and
		// the opened page.
		allBtLock = false;
		closeIntervalHandler.removeMessages(0);
		appearBt.setVisibility(View.VISIBLE);
		openBt.setVisibility(View.GONE);
		kebiImg.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MoreApps/BtAni_1.png", true));
	}
}
