/*
 * A dimmed popup lets the user pick one of ten steps for G.selectedLevel, then choose between a
 * contents list and a word list. Both screens are built in subLayout, which showStepSelect and
 * showTypeSelect each empty before adding views, so switching back and forth never stacks them.
 * The frame image and close button live in the outer layout and stay through every switch. Picking
 * a step stores it in G.selectedStep, which showTypeSelect reads for its title. The allBtLock flag
 * gates every click, and handlers that leave the popup or start another page set it first, so
 * later taps do nothing until it is cleared.
 */
package com.calnetec.sayhienglish_google;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.G;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;

public class StepSelectPopup extends KebiActivity {

	/**
	 * Normal and pressed art shared by all ten step buttons, loaded once per instance instead of
	 * on every touch as the other buttons do.
	 */
	private final Drawable STEP_BT_NORMAL = getDrawableFromAssets("StepSelectPopup/StepBt_1.png", true);
	private final Drawable STEP_BT_DOWN = getDrawableFromAssets("StepSelectPopup/StepBt_2.png", true);
	private RelativeLayout subLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		RelativeLayout layout = getRelativeLayout(kContext, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		setContentView(layout);
		// Tapping the dim area closes the popup just as the close button does, with the same lock
		// and sound 0.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allBtLock == false){
					allBtLock = true;
					SoundManager.play(0);
					onBackPressed(); 
				}
			}
		});
		
		// 배경 출력
		ImageView bgImg = getImageView(kContext, cWH(664, 966), cWH(362, 528), cX(70, 161), cY(62, 102));
		bgImg.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/BgImg.png", true));
		layout.addView(bgImg);
		
		// 닫기버튼 출력
		Button closeBt = getButton(kContext, cWH(60, 84), cWH(64, 90), cX(623, 1005), cY(92, 129));
		closeBt.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/CloseBt_1.png", true));
		closeBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The art swap is skipped while locked, so a locked button gives no pressed
				// feedback; returning false still lets the click listener run.
				if (allBtLock == false) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) 
						v.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/CloseBt_2.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP) 
						v.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/CloseBt_1.png", true));	
				}
				return false;
			}
		});
		closeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allBtLock == false){
					allBtLock = true;
					SoundManager.play(0);
					onBackPressed(); 
				}
			}
		});
		layout.addView(closeBt);
		
		// 서브 레이아웃 선언
		subLayout = getRelativeLayout(kContext, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		layout.addView(subLayout);
		
		// 단계 선택하는 메소드 호출
		showStepSelect();
	}
	
	
	/**
	 * 
	 * 단계 선택하는 메소드
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void showStepSelect() {
		// 서브 레이아웃 지우기
		subLayout.removeAllViews();
		
		// 타이틀 출력
		ImageView titleImg = getImageView(kContext, cWH(258, 428), cWH(42, 68), cX(270, 423), cY(91, 146));
		titleImg.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/Title_Level"+G.selectedLevel+".png", true));
		subLayout.addView(titleImg);
		
		// 버튼 작은 위치와 큰 위치
		int[][] smallPos = {{103, 158}, {224, 158}, {345, 158}, {466, 158}, {587, 158}, {103, 282}, {224, 282}, {345, 282}, {466, 282}, {587, 282}};
		int[][] bigPos = {{211, 243}, {387, 243}, {563, 243}, {739, 243}, {915, 243}, {211, 423}, {387, 423}, {563, 423}, {739, 423}, {915, 423}};
		
		for (int i=0; i<10; i++) {
			// 버튼 출력
			ImageButton stepBt = getImageButton(kContext, cWH(110, 160), cWH(102, 150), cX(smallPos[i][0], bigPos[i][0]), cY(smallPos[i][1], bigPos[i][1]));
			// Holds the 1-based step number that the click handler reads back; i=0 gives step 1.
			stepBt.setTag(i + 1);
			stepBt.setBackgroundDrawable(STEP_BT_NORMAL);
			stepBt.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (allBtLock == false) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) 
							v.setBackgroundDrawable(STEP_BT_DOWN);
						else if (event.getAction() == MotionEvent.ACTION_UP) 
							v.setBackgroundDrawable(STEP_BT_NORMAL);	
					}
					return false;
				}
			});
			stepBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (allBtLock == false){
						SoundManager.play(1);
						G.selectedStep = (Integer) v.getTag();
						// The key joins level and step with an underscore, so level 2 step 3 looks
						// up "2_3". A missing entry keeps the user on this screen and shows the
						// dialog instead.
						if (G.wordDatas.get(G.selectedLevel+"_"+G.selectedStep) != null)
							showTypeSelect();
						else {
							AlertDialog.Builder ad = new AlertDialog.Builder(kActivity);
							ad.setMessage("아직 학습 할 수 없는 단계입니다.");
							ad.setNegativeButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									allBtLock = false;
								} 
							});
							// Not cancelable, so the confirm button is the only way out, and it
							// clears allBtLock.
							ad.setCancelable(false);
							ad.show();
						}
					}
				}
			});
			subLayout.addView(stepBt);
			
			// 타이틀용 텍스트 출력
			TextView btTitleTxt = getTextView(kContext, cWH(86, 140), cWH(30, 46), cX(smallPos[i][0], bigPos[i][0])+cWH(7, 9), cY(smallPos[i][1], bigPos[i][1])+cWH(59, 89));
			btTitleTxt.setTextColor(Color.WHITE);
			btTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(22, 36));
			btTitleTxt.setPaintFlags(btTitleTxt.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
			btTitleTxt.setGravity(Gravity.CENTER);
			btTitleTxt.setText("Step "+(i+1));
			subLayout.addView(btTitleTxt);
		}
	}
	
	
	/**
	 * 
     * 메뉴 타입을 선택하는 메소드
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void showTypeSelect() {
		// 서브 레이아웃 지우기
		subLayout.removeAllViews();
		
		// 단계만 타이틀 출력
		ImageView titleBox = getImageView(kContext, cWH(258, 428), cWH(42, 68), cX(271, 428), cY(105, 144));
		titleBox.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/TitleBox_Step.png", true));
		subLayout.addView(titleBox);

		// 타이틀용 텍스트 출력
		TextView titleTxt = getTextView(kContext, cWH(258, 428), cWH(42, 68), cX(271, 428), cY(105, 144));
		titleTxt.setTextColor(Color.rgb(85, 173, 1));
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(29, 45));
		titleTxt.setPaintFlags(titleTxt.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
		titleTxt.setGravity(Gravity.CENTER);
		subLayout.addView(titleTxt);
		// For level 2 step 3 this reads "Level 2 - Step 3".
		titleTxt.setText("Level "+G.selectedLevel+" - Step "+G.selectedStep);

		// 돌아가기 버튼 출력 
		Button backBt = getButton(kContext, cWH(60, 84), cWH(64, 90), cX(89, 189), cY(85, 139));
		backBt.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/GoBack_1.png", true));
		backBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (allBtLock == false) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) 
						v.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/GoBack_2.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP) 
						v.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/GoBack_1.png", true));	
				}
				return false;
			}
		});
		backBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No lock is set here because the popup stays open; showStepSelect clears
				// subLayout and rebuilds the ten step buttons.
				if (allBtLock == false){
					SoundManager.play(1);
					showStepSelect();
				}
			}
		});
		subLayout.addView(backBt); 
		

		// 목차 선택 버튼 출력 
		Button contentsBt = getButton(kContext, cWH(256, 374), cWH(234, 340), cX(125, 243), cY(154, 238));
		contentsBt.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/ContentBt_1.png", true));
		contentsBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (allBtLock == false) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) 
						v.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/ContentBt_2.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP) 
						v.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/ContentBt_1.png", true));	
				}
				return false;
			}
		});
		contentsBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allBtLock == false){
					// Locked before starting the next page so a second tap cannot start it twice;
					// KebiActivity.onResume clears the lock on return.
					allBtLock = true;
					SoundManager.play(1);
					Intent intent = new Intent(kActivity, ContentListPage.class);
		        	startActivity(intent);
				}
			}
		});
		subLayout.addView(contentsBt); 

		
		// 단어 선택 버튼 출력 
		Button wordsBt = getButton(kContext, cWH(256, 374), cWH(234, 340), cX(417, 668), cY(151, 234));
		wordsBt.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/WordBt_1.png", true));
		wordsBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (allBtLock == false) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) 
						v.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/WordBt_2.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP) 
						v.setBackgroundDrawable(getDrawableFromAssets("StepSelectPopup/WordBt_1.png", true));	
				}
				return false;
			}
		});
		wordsBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allBtLock == false){
					allBtLock = true;
					SoundManager.play(1);
					Intent intent = new Intent(kActivity, WordTypeSelectPage.class);
		        	startActivity(intent);
				}
			}
		});
		subLayout.addView(wordsBt); 
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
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
