/*
 * Shows a dimmed full-screen popup that either confirms a login, showing the user's name and
 * closing itself after two seconds, or offers two logout choices. The "IsLogIn" intent extra picks
 * the mode in onCreate. Each logout button calls showLogOutMessage, which swaps the message image,
 * clears LogInOutSystem.resultHandler, logs out, optionally deletes the log file and then starts
 * the same two-second close. Tapping the background plays a sound, cancels any pending close and
 * finishes at once.
 */
package com.calnetec.loginoutsystem;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;

public class LogInOutPopup extends KebiActivity {
	protected RelativeLayout layout;  //전체 레이아웃
	private RelativeLayout logOutTypeSelectLayout;  //로그아웃시 타입 선택 레이아웃
	private ImageView messageImg;  //메시지 표시할 이미지
	/**
	 * A message 0 sent to this handler finishes the activity; it is assigned near the end of
	 * onCreate, before any listener can run.
	 */
	private Handler autoClose;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //화면 항상 켜짐 상태 유지
		// A missing extra counts as a login, so callers must pass false to get the logout choices.
		boolean isLogIn = getIntent().getBooleanExtra("IsLogIn", true);
		
		layout = getRelativeLayout(kContext, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);
		setContentView(layout);
		// Alpha 150 of 255 gives a semi-transparent black backdrop over whatever is behind.
		layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		
		layout.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.play(0);
				// Drops the pending delayed close so it cannot fire after this tap has already
				// finished the activity.
				autoClose.removeMessages(0);
				finish();
			}
		});
		
		messageImg = getImageView(kContext, cWH(540, 600), cWH(342, 380), cX(130, 340), cY(69, 170));
		if (isLogIn) {
			messageImg.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogInBox.png", true));
		} else {
			//로그아웃시 화면 및 버튼 만들기
			logOutTypeSelectLayout = getRelativeLayout(kContext, cWH(550, 670), cWH(265, 355), cX(125, 305), cY(107, 182));
			// The selection panel is added before messageImg, so the message image is drawn on top
			// of it.
			layout.addView(logOutTypeSelectLayout);
			ImageView typeSelectBg = getImageView(kContext, cWH(550, 670), cWH(265, 355), 0, 0);  //로그아웃 선택 화면 배경
			typeSelectBg.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBox.png", true));
			logOutTypeSelectLayout.addView(typeSelectBg);
			
			//로그아웃 선택 화면 1번 버튼
			Button typeBt1 = getButton(kContext, cWH(170, 228), cWH(125, 168), cX(94, 93), cY(60, 64));
			typeBt1.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt1_1.png", true));
			logOutTypeSelectLayout.addView(typeBt1);
			
			typeBt1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt1_2.png", true));
					} else if (ev.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt1_1.png", true));
					}
					// Returning false lets the click listener still receive the tap after the
					// pressed image swap.
					return false;
				}
			});
			
			typeBt1.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundManager.play(2);
					// Button 1 logs out but keeps the log file.
					showLogOutMessage(false);
				}
			});
			
			//로그아웃 선택 화면 2번 버튼
			Button typeBt2 = getButton(kContext, cWH(170, 228), cWH(125, 168), cX(292, 355), cY(60, 64));
			typeBt2.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt2_1.png", true));
			logOutTypeSelectLayout.addView(typeBt2);
			
			typeBt2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt2_2.png", true));
					} else if (ev.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt2_1.png", true));
					}
					return false;
				}
			});
			
			typeBt2.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundManager.play(2);
					// Button 2 logs out and also deletes the log file.
					showLogOutMessage(true);
				}
			});
		}
		
		layout.addView(messageImg);
		
		if (isLogIn) {
			//로그인 성공시 사용자 이름 표시
			TextView nameTxt = getTextView(kContext, cWH(160, 180), cWH(50, 50), cX(223, 443), cY(178, 287));
			nameTxt.setTextColor(Color.BLACK);
			nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(30, 40));
			nameTxt.setGravity(Gravity.RIGHT);
			layout.addView(nameTxt);
			// The name comes from the static LogInOutSystem.userName, read once when the popup is
			// built.
			nameTxt.setText(LogInOutSystem.userName);
		}
		
		autoClose = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				finish();
				super.handleMessage(msg);
			}
		};
		
		// In logout mode nothing is scheduled here; the close timer starts only after a logout
		// button is chosen.
		if (isLogIn) {
			autoClose.sendEmptyMessageDelayed(0, 2000);
		}
	}
	
	//로그아웃 처리 및 메시지 표시
	private void showLogOutMessage(boolean logFileDelete) {
		// Emptying the panel removes both buttons, so a second logout choice cannot be made.
		logOutTypeSelectLayout.removeAllViews();
		messageImg.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutBox.png", true));
		LogInOutSystem.resultHandler = null;
		LogInOutSystem.logOut();
		if (logFileDelete) {
			LogInOutSystem.deleteLogFile();
		}
		autoClose.sendEmptyMessageDelayed(0, 2000);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The activityStart and activityStop pair in onStart and onStop reports this screen to
		// Google Analytics.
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
		super.onPause();
	}
}
