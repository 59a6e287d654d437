/*
 * Shows a scrollable information image with a payment button, below a fixed top bar that holds a
 * second payment button and a close button. Each button swaps its background image on press and
 * release, and on click it plays a sound. Both payment buttons open HowToUsePage1 on its payment
 * page (PageType 1) and finish this activity, while the close button finishes it through
 * onBackPressed. The allBtLock flag makes the first click win: once it is set, every button
 * ignores touches and clicks until onResume clears it.
 */
package com.calnetec.howtouse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;

public class HowToUsePage2 extends KebiActivity {
	// XHDPI 기준 : Galaxy SII - 720 x 1280
	// HDPI 기준 = Nexus One - 480 x 800
	
	protected RelativeLayout layout;
	
	/**
	 * Set by any button's click and cleared only in onResume. It keeps a second tap from starting
	 * another action while the first is under way.
	 */
	private boolean allBtLock = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	// 화면 가만 놔둬도 꺼지지 않게 하기
            
            
       // <PAGE: baseLayout
        layout = getRelativeLayout(kContext, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, 0, 0);
        // The black background fills whatever the scaled views leave uncovered.
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout);
        // >
            
            
            // <COMPONENT: 정보 스크룔뷰
            ScrollView infoScrollView = getScrollView(kContext, cWH(800, 1280), cWH(421, 626), cX(0, 0), cY(59, 94));
            infoScrollView.setVerticalScrollBarEnabled(false);
            layout.addView(infoScrollView);
            
            // A ScrollView holds one direct child, so the info image and its button share this
            // wrapper.
            RelativeLayout innerLayout = getRelativeLayout(kContext, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 0, 0);	// ScrollView 에 기기특성에 따라 이미지 자동크기조절을 위한 레이아웃
            infoScrollView.addView(innerLayout);
            
            // <COMPONENT: 상단바
            ImageView topBar = getImageView(kContext, cWH(800, 1280), cWH(66, 106), cX(0, 0), cY(0, 0));
            topBar.setBackgroundDrawable(getDrawableFromAssets("HowToUse2/TopBar.png", true));
            layout.addView(topBar);
            
        	
            // 닫기&결제 버튼(상단바)
            Button payBt1 = getButton(kContext, cWH(171, 278), cWH(47, 77), cX(510, 814), cY(7, 10));
            payBt1.setBackgroundDrawable(getDrawableFromAssets("HowToUse2/PayBt1_1.png", true));
            layout.addView(payBt1);
            payBt1.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                	// While locked, press and release no longer change the image, so a disabled
                	// button gives no pressed look.
                	if (!allBtLock) {
                	    if (event.getAction() == (MotionEvent.ACTION_DOWN)) {                                          
                	        v.setBackgroundDrawable(getDrawableFromAssets("HowToUse2/PayBt1_2.png", true));
                	    } else if (event.getAction() == (MotionEvent.ACTION_UP)) {                      
                	    	v.setBackgroundDrawable(getDrawableFromAssets("HowToUse2/PayBt1_1.png", true));
                	    }
                	}
                    
                    // Returning false lets the click listener still receive the tap.
                    return false;
                }
            });
            payBt1.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		if (!allBtLock) {
                		SoundManager.play(0);
                		// The lock is set before leaving, so taps made before the new screen
                		// appears are ignored.
                		allBtLock = true;
                		showPayWebPage();
                	}
            	}
            });
    
            Button closeBt = getButton(kContext, cWH(76, 124), cWH(47, 77), cX(709, 1133), cY(7, 10));
            closeBt.setBackgroundDrawable(getDrawableFromAssets("HowToUse2/CloseBt_1.png", true));
            layout.addView(closeBt);
            closeBt.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                	if (!allBtLock) {
                		if (event.getAction() == (MotionEvent.ACTION_DOWN)) {                                          
                            v.setBackgroundDrawable(getDrawableFromAssets("HowToUse2/CloseBt_2.png", true));
                        } else if (event.getAction() == (MotionEvent.ACTION_UP)) {                      
                        	v.setBackgroundDrawable(getDrawableFromAssets("HowToUse2/CloseBt_1.png", true));
                        }
                	}
                    
                    return false;
                }
            });
            closeBt.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		if (!allBtLock) {
                        SoundManager.play(0);
                        allBtLock = true;
                        // This goes through the overridden onBackPressed, so the close button and
                        // the system back key end the same way.
                        onBackPressed();
            		}
            	}
            });
            
         // >
            
            // <COMPONENT: (innerLayout 붙이는 부분)정보 이미지
            ImageView infoImg = getImageView(kContext, cWH(800, 1280), cWH(1276, 1900), 0, 0);
            infoImg.setBackgroundDrawable(getDrawableFromAssets("HowToUse2/InfoImg.png", true));
            innerLayout.addView(infoImg);
        	
            // 결제하기 버튼(정보페이지안 금액밑 이미지)
            Button payBt2 = getButton(kContext, cWH(313, 511), cWH(67, 109), cX(244, 385), cY(1196, 1770));
            payBt2.setBackgroundDrawable(getDrawableFromAssets("HowToUse2/PayBt2_1.png", true));
            innerLayout.addView(payBt2);
            payBt2.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
            		if (!allBtLock) {
                		if (event.getAction() == (MotionEvent.ACTION_DOWN)) {                                          
                            v.setBackgroundDrawable(getDrawableFromAssets("HowToUse2/PayBt2_2.png", true));
                        } else if (event.getAction() == (MotionEvent.ACTION_UP)) {                      
                        	v.setBackgroundDrawable(getDrawableFromAssets("HowToUse2/PayBt2_1.png", true));
                        }
                	}

                    
                    return false;
                }
            });
            payBt2.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		if (!allBtLock) {
                		SoundManager.play(0);
                		allBtLock = true;
                		showPayWebPage();
                	}
            	}
            });
    

    }
    
    
    public void onStart() {
        super.onStart();

        // Start the analytics tracking
        EasyTracker.getInstance(this).activityStart(this);
   }

    public void onStop() {
        super.onStop();

        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }

    
	@Override
	protected void onResume() {
    	// Clears the lock when the activity returns to the foreground, so the buttons work again.
    	allBtLock = false;
    	super.onResume();
	}
	
    /******************* EVENT LISTENER ********************/
	@Override
	public void onBackPressed() {
		// Ends the activity without any other back handling.
		finish();//백버튼 눌렀을때
	}
	
	private void showPayWebPage() {
		// PageType 1 makes HowToUsePage1 load its payment URL.
		Intent intent = new Intent(getApplicationContext(), HowToUsePage1.class);
	    intent.putExtra("PageType", 1);
	    startActivity(intent);
	    // Finishing here removes this screen from the back stack, so going back from the payment
	    // page does not return to it.
	    finish();
	}
    
}
