/*
 * Shows a translucent alphabet picker laid out as a 9-by-3 grid and hands the chosen letter back
 * to the caller. Each button stores its index into btArr as its tag, so the shared touch and click
 * handlers look the letter up from the view itself. A letter click returns result code 1 with the
 * lowercase letter under selectedAlphabet and closes the popup. The close button and a tap on the
 * background close it without setting a result. Three looping character animations are built in
 * onCreate but started only in onWindowFocusChanged.
 */
package com.calnetec.sayhienglish_google;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;

public class AlphabetSelectPopup extends KebiActivity{
	/**
	 * Kept as fields so onWindowFocusChanged can start the animations after onCreate has built
	 * them.
	 */
	private AnimationDrawable dCharacter_Ani, bCharacter_Ani, uCharacter_Ani;
	/**
	 * 27 slots for a 9-column grid; the empty string at index 8 leaves the last cell of the first
	 * row blank, so "i" begins the second row.
	 */
	private String [] btArr = {"a", "b", "c", "d", "e", "f", "g", "h", "", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		RelativeLayout layout = getRelativeLayout(kContext, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);
		layout.setBackgroundColor(Color.BLACK);
		// This translucent black, alpha 180 of 255, replaces the colour set on the line above and
		// is the one that takes effect.
		layout.setBackgroundColor(Color.argb (180, 0, 0, 0));
		setContentView(layout );
		
		// A tap on the dim background outside any button closes the popup with no result and
		// without checking allBtLock.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//Alphabet Buttons
		int startXPos = 0, startYPos = 0, nextXPos = 0, nextYPos = 0;
		// The grid origin and cell step depend on isBigResolution; since the offsets are already
		// picked for the current size, the same value is passed as both arguments to cX and cY.
		startXPos = (isBigResolution) ? 60 : 40;
		startYPos = (isBigResolution) ? 180 : 120;
		
		for(int i = 0; i < btArr.length; i++)
		{
			// A blank slot creates no button but still advances the position below.
			if(!btArr[i].equals(""))
			{
				Button alphabetBt = getButton(kContext, cWH(80, 125), cWH(80, 128), cX(nextXPos + startXPos, nextXPos + startXPos), cY(nextYPos + startYPos, nextYPos + startYPos));
				alphabetBt.setBackgroundDrawable(getDrawableFromAssets("AlphabetSelectPopup/AlphabetBt_Big_"+btArr[i].toUpperCase()+"_1.png", true));
				// The tag is the btArr index, read back by both listeners to build image names and
				// the returned letter.
				alphabetBt.setTag(i);
				alphabetBt.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if (event.getAction() == MotionEvent.ACTION_DOWN) 
						{
                        	// Asset names use the uppercase letter, with _2 for pressed and _1 for
                        	// released; e.g. index 0 gives AlphabetBt_Big_A_2.png.
                        	v.setBackgroundDrawable(getDrawableFromAssets("AlphabetSelectPopup/AlphabetBt_Big_"+btArr[(Integer) v.getTag()].toUpperCase()+"_2.png", true));
                        } 
                        else if (event.getAction() == MotionEvent.ACTION_UP) 
                        {
                        	v.setBackgroundDrawable(getDrawableFromAssets("AlphabetSelectPopup/AlphabetBt_Big_"+btArr[(Integer) v.getTag()].toUpperCase()+"_1.png", true));
                        }
						return false;
					}
				});
				alphabetBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!allBtLock)
						{
							allBtLock = true;
							SoundManager.play(1);
							
							Intent data = new Intent();
							data.putExtra("selectedAlphabet", btArr[(Integer) v.getTag()]);
							// Sends result code 1 with the lowercase letter, e.g. tag 9 sends "i";
							// allBtLock stops a second letter from being sent before the popup
							// closes.
							setResult(1, data);
							finish();
						}
					}
				});
				layout.addView(alphabetBt);
			}
			
			// Wraps after every ninth slot: i = 8 ends row 0, so i = 9 starts row 1 at x offset 0
			// and y offset 80 (small) or 125 (big); every other slot moves right by that same
			// step.
			if((i+1)%9 == 0)
			{
				nextXPos = 0;
				nextYPos += (!isBigResolution) ? 80 : 125;
			}
			else
				nextXPos += (!isBigResolution) ? 80 : 125;
		}
		
		//Close Button
		Button clostBt = getButton(kContext, cWH(70, 103), cWH(74, 110), cX(688, 1094), cY(120, 172));
		clostBt.setBackgroundDrawable(getDrawableFromAssets("AlphabetSelectPopup/CloseBt_1.png", true));
		clostBt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
                	v.setBackgroundDrawable(getDrawableFromAssets("AlphabetSelectPopup/CloseBt_2.png", true));
                } 
                else if (event.getAction() == MotionEvent.ACTION_UP) 
                {
                	v.setBackgroundDrawable(getDrawableFromAssets("AlphabetSelectPopup/CloseBt_1.png", true));
                }
				return false;
			}
		});
		clostBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares allBtLock with the letter buttons, so after one of them has been chosen
				// this button does nothing.
				if(!allBtLock)
				{
					allBtLock = true;
					SoundManager.play(1);
					finish();
				}
			}
		});
		layout.addView(clostBt);
		
		//Character1
		ImageView character1 = getImageView(kContext, cWH(64, 102), cWH(72, 114), cX(700, 1113), cY(56, 69));
		layout.addView(character1);
		// Loops because one-shot is off: six 60 ms frames and then a 1000 ms hold, a 1360 ms
		// cycle.
		dCharacter_Ani = new AnimationDrawable();
		dCharacter_Ani.setOneShot(false);
		dCharacter_Ani.addFrame(getDrawableFromAssets("Characters/d0001.png", true), 60);
		dCharacter_Ani.addFrame(getDrawableFromAssets("Characters/d0003.png", true), 60);
		dCharacter_Ani.addFrame(getDrawableFromAssets("Characters/d0005.png", true), 60);
		dCharacter_Ani.addFrame(getDrawableFromAssets("Characters/d0003.png", true), 60);
		dCharacter_Ani.addFrame(getDrawableFromAssets("Characters/d0001.png", true), 60);
		dCharacter_Ani.addFrame(getDrawableFromAssets("Characters/d0003.png", true), 60);
		dCharacter_Ani.addFrame(getDrawableFromAssets("Characters/d0001.png", true), 1000);
		character1.setBackgroundDrawable(dCharacter_Ani);
		
		//Character2
		ImageView character2 = getImageView(kContext, cWH(68, 102), cWH(79, 121), cX(90, 172), cY(374, 586));
		layout.addView(character2);
		// Three 60 ms frames and then a 1000 ms hold, a 1180 ms loop.
		bCharacter_Ani = new AnimationDrawable();
		bCharacter_Ani.setOneShot(false);
		bCharacter_Ani.addFrame(getDrawableFromAssets("Characters/b0001.png", true), 60);
		bCharacter_Ani.addFrame(getDrawableFromAssets("Characters/b0003.png", true), 60);
		bCharacter_Ani.addFrame(getDrawableFromAssets("Characters/b0005.png", true), 60);
		bCharacter_Ani.addFrame(getDrawableFromAssets("Characters/b0001.png", true), 1000);
		character2.setBackgroundDrawable(bCharacter_Ani);
		
		//Character3
		ImageView character3 = getImageView(kContext, cWH(54, 98), cWH(64, 111), cX(160, 270), cY(386, 596));
		layout.addView(character3);
		// Seven 60 ms frames and then a 1000 ms hold, a 1420 ms loop.
		uCharacter_Ani = new AnimationDrawable();
		uCharacter_Ani.setOneShot(false);
		uCharacter_Ani.addFrame(getDrawableFromAssets("Characters/u0001.png", true), 60);
		uCharacter_Ani.addFrame(getDrawableFromAssets("Characters/u0003.png", true), 60);
		uCharacter_Ani.addFrame(getDrawableFromAssets("Characters/u0005.png", true), 60);
		uCharacter_Ani.addFrame(getDrawableFromAssets("Characters/u0007.png", true), 60);
		uCharacter_Ani.addFrame(getDrawableFromAssets("Characters/u0005.png", true), 60);
		uCharacter_Ani.addFrame(getDrawableFromAssets("Characters/u0012.png", true), 60);
		uCharacter_Ani.addFrame(getDrawableFromAssets("Characters/u0001.png", true), 60);
		uCharacter_Ani.addFrame(getDrawableFromAssets("Characters/u0030.png", true), 1000);
		character3.setBackgroundDrawable(uCharacter_Ani);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Started here rather than in onCreate because an AnimationDrawable does not run before
		// its view is attached to a window; this runs on every focus change, gained or lost.
		dCharacter_Ani.start();
		bCharacter_Ani.start();
		uCharacter_Ani.start();
		super.onWindowFocusChanged(hasFocus);
	}
}
