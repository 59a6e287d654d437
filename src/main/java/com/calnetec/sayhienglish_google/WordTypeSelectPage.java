/*
 * Builds a level and step menu screen entirely in code: a full-screen black layout, background and
 * title images, a label showing the current level and step, and back, train and quiz buttons. The
 * train and quiz buttons share one gate. Users who are neither paid nor in-app purchasers go to
 * HowToUsePage2 if they are members, and otherwise to LogInOutSystem, whose result comes back
 * through logInOutHandler. Everyone else goes on to TrainPage or QuizPage. All click handlers
 * share the inherited allBtLock flag, and screen views are reported to EasyTracker across onStart
 * and onStop.
 */
package com.calnetec.sayhienglish_google;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.G;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;
import com.calnetec.howtouse.HowToUsePage2;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

public class WordTypeSelectPage extends KebiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display from dimming for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//화면 생성
		RelativeLayout mainLayout = getRelativeLayout(kContext, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);
		mainLayout.setBackgroundColor(Color.BLACK);
		setContentView(mainLayout);
		//배경그림 추가
		ImageView bgImg1 = getImageView(kContext, cWH(800, 1280), cWH(480, 720), cX(0, 0), cY(0, 0));
		bgImg1.setBackgroundDrawable(getDrawableFromAssets("Common/BgImg1.png", true));
		mainLayout.addView(bgImg1);
		
		ImageView bgImg2 = getImageView(kContext, cWH(770, 1280), cWH(382, 590), cX(15, 0), cY(82, 116));
		bgImg2.setBackgroundDrawable(getDrawableFromAssets("Common/BgImg3.png", true));
		mainLayout.addView(bgImg2);

		ImageView titleImg = getImageView(kContext, cWH(320, 470), cWH(70, 102), cX(480, 810), cY(8, 13));
		titleImg.setBackgroundDrawable(getDrawableFromAssets("WordTypeSelectPage/Title.png", true));
		mainLayout.addView(titleImg);

		TextView step = getTextView(kContext, cWH(419, 698), cWH(45, 72), cX(95, 150), cY(20, 29));
		step.setTextColor(Color.rgb(182, 91, 0));
		step.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(28, 45));
		step.setPaintFlags(step.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		step.setGravity(Gravity.CENTER);
		mainLayout.addView(step);
		// The label text is set only once, here in onCreate, so later changes to the selected
		// level or step are not shown while this activity stays alive.
		step.setText("Level " + G.selectedLevel+" - Step "+ G.selectedStep);
		
		/*
		 * back 버튼
		 */
		Button backBt = getButton(kContext, cWH(76, 118), cWH(64, 96), cX(10, 21), cY(6, 9));
		backBt.setBackgroundDrawable(getDrawableFromAssets("Common/BackBt_1.png", true));
		// Swaps to the pressed image on down and back on up. It returns false so the event is not
		// consumed and the click listener still fires. Unlike the train and quiz buttons, this
		// swap ignores allBtLock.
		backBt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundDrawable(getDrawableFromAssets("Common/BackBt_2.png", true));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundDrawable(getDrawableFromAssets("Common/BackBt_1.png", true));
				}
				return false;
			}
		});
		backBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// allBtLock is set on the first accepted click and cleared by KebiActivity.onResume,
				// so a double tap cannot launch two screens.
				if(allBtLock==false) {
					allBtLock = true;
					SoundManager.play(0);
					finish();  
				}
			}
		});
		mainLayout.addView(backBt);
		
		
		/*
		 * 트레인 버튼
		 */
		
		Button trainBt = getButton(kContext, cWH(330, 496), cWH(300, 452), cX(56, 122), cY(132, 204));
		trainBt.setBackgroundDrawable(getDrawableFromAssets("WordTypeSelectPage/TrainBt_1.png", true));
		trainBt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// While the lock is set, touches leave the image unchanged, so a locked button
				// shows no pressed feedback.
				if(allBtLock==false) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setBackgroundDrawable(getDrawableFromAssets("WordTypeSelectPage/TrainBt_2.png", true));
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						v.setBackgroundDrawable(getDrawableFromAssets("WordTypeSelectPage/TrainBt_1.png", true));
					}
				}
				return false;
			}
		});
		trainBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(allBtLock==false) {
					allBtLock = true;
					SoundManager.play(0);
					// Users are sent to the gate only when both flags are false. For example,
					// isPaiedUser false and isInAppsPurchase false means members see HowToUsePage2
					// and non-members are sent to log in. If either flag is true, TrainPage opens.
					// In every branch the lock stays set after the click.
					if((LogInOutSystem.isPaiedUser || G.isInAppsPurchase)==false) {
						if(LogInOutSystem.isMember){
							Intent intent = new Intent(kActivity, HowToUsePage2.class);
							kActivity.startActivity(intent);		
						} else{
							// The handler is assigned before the login activity starts, so that
							// LogInOutSystem has a target for its result messages.
							LogInOutSystem.resultHandler = logInOutHandler;
							Intent intent = new Intent(kActivity, LogInOutSystem.class);
							startActivity(intent);

						}
					} else {
						Intent intent = new Intent(kActivity, TrainPage.class);
						startActivity(intent);
					}	
				}
			}
		});
		mainLayout.addView(trainBt);
		
		
		/*
		 * 퀴즈 버튼
		 */
		Button quizBt = getButton(kContext, cWH(330, 496), cWH(300, 452), cX(418, 688), cY(132, 204));
		quizBt.setBackgroundDrawable(getDrawableFromAssets("WordTypeSelectPage/QuizBt_1.png", true));
		quizBt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(allBtLock==false) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setBackgroundDrawable(getDrawableFromAssets("WordTypeSelectPage/QuizBt_2.png", true));
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						v.setBackgroundDrawable(getDrawableFromAssets("WordTypeSelectPage/QuizBt_1.png", true));
					}
				}
				return false;
			}
		});
		// Same lock and payment gate as the train button, differing only in the final destination,
		// QuizPage.
		quizBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if(allBtLock==false) {
					allBtLock = true;
					SoundManager.play(0);
					if((LogInOutSystem.isPaiedUser || G.isInAppsPurchase)==false) {
						if(LogInOutSystem.isMember){
							Intent intent = new Intent(kActivity, HowToUsePage2.class);
							kActivity.startActivity(intent);		
						} else{
							LogInOutSystem.resultHandler = logInOutHandler;
							Intent intent = new Intent(kActivity, LogInOutSystem.class);
							startActivity(intent);

						}
					} else {
						Intent intent = new Intent(kActivity, QuizPage.class);
						startActivity(intent);
					}	
				}				
			}
		});
		mainLayout.addView(quizBt);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so that analytics sees the start and end of this
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	/**
	 * The hardware back key closes the page directly, skipping the click sound and the allBtLock
	 * check that the on-screen back button uses.
	 */
	public void onBackPressed() {
    	finish();
	}
	// Receives login results from LogInOutSystem
	private Handler logInOutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Codes with no case here are ignored; LOGIN_SUCCESS opens the popup with IsLogIn set
			// to true, the others show the matching LogInOutSystem dialog.
			switch (msg.what) {
			case LogInOutSystem.LOGIN_FAIL:
				LogInOutSystem.showFailMessageDialog();
				break;
			case LogInOutSystem.STOP_MEMBER:
				LogInOutSystem.showStopStateMessageDialog();
				break;
			case LogInOutSystem.WITHDREW_MEMBER:
				LogInOutSystem.showWithdrawMessageDialog();
				break;
			case LogInOutSystem.SERVER_CONNECT_ERROR:
				LogInOutSystem.showConnectErrorMessageDialog();
				break;
			case LogInOutSystem.MAXUSER_WARNNING:
				LogInOutSystem.showMaxUserMessageDialog();
				break;
			case LogInOutSystem.LOGIN_SUCCESS:
				// On success, the popup is opened with IsLogIn set to true rather than going
				// straight to TrainPage or QuizPage, so the user must tap a button again.
				Intent intent = new Intent(kActivity, LogInOutPopup.class);
				intent.putExtra("IsLogIn", true);
				startActivity(intent);
				break;
			}
		};
	};
}
