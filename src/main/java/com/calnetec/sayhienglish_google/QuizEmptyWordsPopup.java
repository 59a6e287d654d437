/*
 * Shows a dimmed full-screen popup with a message image and an OK button. Each picks one of two
 * art sets from the boolean "type" intent extra, which defaults to false. Tapping OK plays sound
 * 19 and closes, guarded by allBtLock so repeated taps finish only once. Tapping the dim
 * background closes without sound or lock. The OK touch listener swaps pressed and normal art, and
 * onStart and onStop report the activity to EasyTracker.
 */
package com.calnetec.sayhienglish_google;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;

public class QuizEmptyWordsPopup extends KebiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this popup's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// True selects the "IdontknowIsEmptyMsg" art and the OkBt1 buttons, false selects
		// "IknowIsEmptyMsg" and OkBt2.
		boolean iDontKnowIsEmpty = getIntent().getBooleanExtra("type", false);
		
		RelativeLayout layout = getRelativeLayout(kContext, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		// Alpha 150 of 255 makes a partly see-through black layer, so the screen underneath stays
		// faintly visible.
		layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		setContentView(layout);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 메시지 배경 출력
		ImageView messageImg = getImageView(kContext, cWH(436, 696), cWH(296, 473), cX(182, 292), cY(92, 124));
		if (iDontKnowIsEmpty)
			messageImg.setBackgroundDrawable(getDrawableFromAssets("QuizEmptyWordsPopup/IdontknowIsEmptyMsg.png", true));
		else
			messageImg.setBackgroundDrawable(getDrawableFromAssets("QuizEmptyWordsPopup/IknowIsEmptyMsg.png", true));
		layout.addView(messageImg);
		
		// OK 버튼 출력
		Button okBt = getButton(kContext, cWH(124, 184), cWH(60, 88), cX(338, 548), cY(290, 445));
		if (iDontKnowIsEmpty)
			okBt.setBackgroundDrawable(getDrawableFromAssets("QuizEmptyWordsPopup/OkBt1_1.png", true));
		else
			okBt.setBackgroundDrawable(getDrawableFromAssets("QuizEmptyWordsPopup/OkBt2_1.png", true));
		layout.addView(okBt);
		// Unlike the buttons in StepSelectPopup, this art swap is not gated by allBtLock, so it
		// still changes after the lock is set.
		okBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Reads the intent extra again instead of iDontKnowIsEmpty, so the pressed art
					// always matches the art chosen in onCreate.
					if (getIntent().getBooleanExtra("type", false))
						v.setBackgroundDrawable(getDrawableFromAssets("QuizEmptyWordsPopup/OkBt1_2.png", true));
					else
						v.setBackgroundDrawable(getDrawableFromAssets("QuizEmptyWordsPopup/OkBt2_2.png", true));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (getIntent().getBooleanExtra("type", false))
						v.setBackgroundDrawable(getDrawableFromAssets("QuizEmptyWordsPopup/OkBt1_1.png", true));
					else
						v.setBackgroundDrawable(getDrawableFromAssets("QuizEmptyWordsPopup/OkBt2_1.png", true));
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires after the art swap.
				return false;
			}
		});
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allBtLock == false){
					allBtLock = true;
					SoundManager.play(19);
					finish();
				}
			}
		});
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
}
