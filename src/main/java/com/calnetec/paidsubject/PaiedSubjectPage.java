/*
 * Builds a screen that lists each subject's end date from LogInOutSystem, with a top bar holding a
 * home button and a log-out button. onStart rebuilds the whole view every time it runs, so each
 * return to the page reads the dates again. compareDate turns each date into whole days left, and
 * that count picks the free or paid icon and the colour of the date. The smallest count from 0 to
 * 7 across all subjects triggers a reminder dialog. onResume closes the page whenever
 * LogInOutSystem.isMember is false, and the inherited allBtLock flag stops button handling after
 * the first home or log-out click.
 */
package com.calnetec.paidsubject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PaiedSubjectPage extends KebiActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Keeps the display awake while this page is in front.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart()
	{
		EasyTracker.getInstance(this).activityStart(this);
		
		// The layout is built here rather than in onCreate, so setContentView replaces the whole
		// screen on every start and the list and reminder are refreshed each time the page comes
		// back into view.
		RelativeLayout layout = getRelativeLayout(kContext, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);
		layout.setBackgroundColor(Color.BLACK);
		
		setContentView(layout);
		
		//BackGround
		ImageView bgImg =  getImageView(kContext, cWH(800, 1280), cWH(480, 720), cX(0, 0), cY(0, 0));
		bgImg.setBackgroundColor(0xFFFFFFFF);
		layout.addView(bgImg);
		
		//Top Bar
		ImageView topBar =  getImageView(kContext, cWH(800, 1280), cWH(66, 106), cX(0, 0), cY(0, 0));
		topBar.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/TopBar.png", true));
		layout.addView(topBar);
		
		//HOME Button
		Button homeBt =  getButton(kContext, cWH(118, 188), cWH(66, 106), cX(0, 0), cY(0, 0));
		homeBt.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/HomeBt_1.png", true));
		layout.addView(homeBt);
		// Only swaps the pressed and released images; returning false leaves the event unconsumed,
		// so the click listener below still fires.
		homeBt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(!allBtLock)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/HomeBt_2.png", true));
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                    	v.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/HomeBt_1.png", true));
                    }
				}
				return false;
			}
		});
		homeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// allBtLock is set before finishing so a second tap during the close does nothing;
				// no handler in this page clears it again.
				if(!allBtLock)
				{
					allBtLock = true;
					SoundManager.play(2);
					finish();
				}
			}
		});
		
		//LOG OUT Button
		Button logoutBt = getButton(kContext, cWH(154, 244), cWH(66, 106), cX(646, 1036), cY(0, 0));
		logoutBt.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/LogOutBt_1.png", true));
		layout.addView(logoutBt);
		logoutBt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(!allBtLock)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
	                    v.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/LogOutBt_2.png", true));
	                else if(event.getAction() == MotionEvent.ACTION_UP)
	                	v.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/LogOutBt_1.png", true));
				}
				return false;
			}
		});
		logoutBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!allBtLock)
				{
					allBtLock = true;
					SoundManager.play(2);
					// The popup is told this is not a log-in; whether this page stays open
					// afterwards is decided by the member check in onResume.
					Intent intent = new Intent(kActivity, LogInOutPopup.class);
					intent.putExtra("IsLogIn", false);
					startActivity(intent);
				}
			}
		});
		
		//LIST
		int topGap = cWH(66, 106);
		// Six stripe images stacked under the top bar: each row's y is the cY value for i * 70 and
		// i * 100, with topGap added after it.
		for(int i = 0; i < 6; i++)
		{
			ImageView cellImg = getImageView(kContext, cWH(800, 1280), cWH(70, 100), cX(0, 0), cY(i * 70, i * 100) + topGap);
			cellImg.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/CellBg.png", true));
			layout.addView(cellImg);
		}
		
		// Titles and endDates are matched by index, so both must keep the same eleven-subject
		// order as the position arrays below.
		String[] subjectTitles = new String[11];
		subjectTitles[0] = "아가깨비";//Baby
		subjectTitles[1] = "한글깨비";//Korean
		subjectTitles[2] = "수학깨비";//Math
		subjectTitles[3] = "영어깨비";//English
		subjectTitles[4] = "동요깨비";//Songs
		subjectTitles[5] = "동화깨비";//Tale
		subjectTitles[6] = "창의깨비";//Creative Thinking
		subjectTitles[7] = "과학깨비";//Science
		subjectTitles[8] = "월드깨비";//World
		subjectTitles[9] = "한자깨비";//Chinese Character
		subjectTitles[10] = "초등준비";//Preparing elementary school
		
		String[] endDates = new String[]{LogInOutSystem.agaDate,
										 LogInOutSystem.korDate,
										 LogInOutSystem.numDate,
										 LogInOutSystem.engDate,
										 LogInOutSystem.songDate,
										 LogInOutSystem.taleDate,
										 LogInOutSystem.thinkDate,
										 LogInOutSystem.scienceDate,
										 LogInOutSystem.worldDate,
										 LogInOutSystem.hanjaDate,
										 LogInOutSystem.chodungDate};
		
		// Two columns, six rows: even indexes use the left x and odd ones the right, and y steps
		// by 70 (small) or 100 (big) every two entries, so index 10 sits alone in the last row.
		int[] xPosArr_Small = new int[]{16, 416, 16, 416, 16, 416, 16, 416, 16, 416, 16};
		int[] yPosArr_Small = new int[]{72, 72, 142, 142, 212, 212, 282, 282, 352, 352, 422};
		int[] xPosArr_Big = new int[]{26, 666, 26, 666, 26, 666, 26, 666, 26, 666, 26};
		int[] yPosArr_Big = new int[]{115, 115, 215, 215, 315, 315, 415, 415, 515, 515, 615};
		
		// Starts above any warning value, so a result still above 7 after the loop means no
		// subject ends within a week; otherwise it holds the fewest days left, e.g. counts of 12,
		// 5 and 3 leave 3.
		long remainExpirationDay = 1000;
		
		for(int i = 0; i < 11; i++)
		{
			// A negative count means the end date has passed and gives the free icon and a red
			// date; 0 to 7 gives blue; anything larger gives black.
			long lastday = compareDate(endDates[i]);
			if(0 <= lastday && lastday <= 7 && lastday < remainExpirationDay)
				remainExpirationDay = lastday;
			
			//Free/Paid Icon
			ImageView stateIcon =  getImageView(kContext, cWH(54, 76), cWH(60, 84), cX(xPosArr_Small[i], xPosArr_Big[i]), cY(yPosArr_Small[i], yPosArr_Big[i]));
			if(lastday < 0)
				stateIcon.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/FreeIcon.png", true));
			else
				stateIcon.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/PaidIcon.png", true));
			layout.addView(stateIcon);
			
			//Subject
			TextView subjectTxt =  getTextView(kContext, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, cX(xPosArr_Small[i] + 105, xPosArr_Big[i] + 168), cY(yPosArr_Small[i] + 10, yPosArr_Big[i] + 16));
			subjectTxt.setText(subjectTitles[i]);
			subjectTxt.setTextColor(Color.BLACK);
			subjectTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(22, 36));
			layout.addView(subjectTxt);
			
			//Expiration Date
			TextView dateTxt =  getTextView(kContext, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, cX(xPosArr_Small[i] + 245, xPosArr_Big[i] + 392), cY(yPosArr_Small[i] + 10, yPosArr_Big[i] + 16));
			dateTxt.setText(endDates[i]);
			if(lastday < 0)
				dateTxt.setTextColor(Color.RED);
			else if(lastday >= 0 && lastday <= 7)
				dateTxt.setTextColor(Color.BLUE);
			else
				dateTxt.setTextColor(Color.BLACK);
			dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(22, 36));
			layout.addView(dateTxt);
		}
		
		//Expiration Day
		if(0 <= remainExpirationDay  && remainExpirationDay <= 7)
		{
			String str = "만료일 "+Long.toString(remainExpirationDay)+"일 전입니다. \n연장을 원하시면 꼬마나라 홈페이지를 이용해 주세요.\n고객센터 1500-0000";
			
			AlertDialog.Builder ad = new AlertDialog.Builder(kActivity);
			ad.setMessage(str);
			ad.setNegativeButton("확인", new DialogInterface.OnClickListener()
			{ public void onClick(DialogInterface dialog, int which) {}
			});
			ad.show();
		}
		
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onResume()
	{
		// Runs on every resume, including the return from the log-out popup, so the page closes as
		// soon as the session is no longer a member.
		if(!LogInOutSystem.isMember)
			finish();

		super.onResume();
	}
	
	//계산된 날짜 돌려주기
	private static long compareDate(String sDate) 
	{
	    // Returns whole days from today to sDate. Today is the server date with its dashes removed
	    // when one is known, otherwise the device clock, both in yyyyMMdd form; if either string
	    // fails to parse, 0 is returned.
	    long diffDays = 0;
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	    String strToday;
	    
	    if(LogInOutSystem.serverDate != null)
	    	strToday = LogInOutSystem.serverDate.replace("-", "");
	    else
	    {
	    	long time = System.currentTimeMillis();
	    	Date dd = new Date(time);
	    	strToday = sdf.format(dd);
	    }
	    
	    //종료 날짜
	    String year = sDate.substring(0, 4);
	    // sDate must hold at least ten characters, with the year at 0-3, the month at 5-6 and the
	    // day at 8-9; the characters at 4 and 7 are skipped as separators.
	    String month = sDate.substring(5,7);
	    String day = sDate.substring(8,10);
	    String sFinalDay = year + month + day;
	    
	    try{
	    	Date beginDate = sdf.parse(strToday);
	    	Date endDate = sdf.parse(sFinalDay);
	    	// Both dates parse to midnight, so the millisecond gap divided by 86,400,000 gives
	    	// days: an end date three days ahead yields 259,200,000 / 86,400,000 = 3, and a past
	    	// date gives a negative count.
	    	diffDays = (endDate.getTime()-beginDate.getTime()) / (24*60*60*1000);
	    }
	    catch (ParseException e) { e.printStackTrace(); }
	    
	    return diffDays;
	}
}
