/*
 * Builds the main menu screen: a background image, version label, three level buttons, dictionary,
 * paid-content, how-to-use and login/logout buttons, a name label and a more-apps control. Each
 * button swaps its image on press and release in a touch listener and acts in a click listener,
 * with the inherited allBtLock flag stopping a second tap from starting another screen. Login
 * state comes from LogInOutSystem.isMember. When the user is not a member, the paid-content and
 * login taps register logInOutHandler with LogInOutSystem and open it, and results come back as
 * messages. onResume redraws the name label and login button from the current state.
 */
package com.calnetec.sayhienglish_google;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import com.calnetec.howtouse.HowToUsePage1;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;
import com.calnetec.moreapps.MoreAppsButton;
import com.calnetec.paidsubject.PaiedSubjectPage;

public class MainPage extends KebiActivity
{
	private Button logInOutBt;
	private TextView nameTxt;

	/**
	 * Receives the result codes LogInOutSystem posts once this handler is set as its
	 * resultHandler. A successful login opens LogInOutPopup with IsLogIn true, each listed failure
	 * code shows its matching LogInOutSystem dialog, and any other code is ignored.
	 */
	private Handler logInOutHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case LogInOutSystem.LOGIN_SUCCESS:
				Intent intent = new Intent(kActivity, LogInOutPopup.class);
				intent.putExtra("IsLogIn", true);
				startActivity(intent);
				break;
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
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setDoLoginCheck(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		RelativeLayout baseRe = getRelativeLayout(kContext, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0);
		baseRe.setBackgroundColor(Color.BLACK);
		setContentView(baseRe);
		
		ImageView bgImg = getImageView(kContext, cWH(800, 1280), cWH(480, 720), cX(0, 0), cY(0, 0));
		bgImg.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/BgImg.png", true));
		baseRe.addView(bgImg);
		
		TextView versionTxt = getTextView(kContext, cWH(50, 75), cWH(26, 39), cX(212, 373), cY(122, 195));
		versionTxt.setTextColor(Color.BLACK);
		versionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(14, 20));
		versionTxt.setGravity(Gravity.CENTER);
		baseRe.addView(versionTxt);
		
		// App version
		PackageInfo pi;
		// If the package lookup fails, the label is left without text; otherwise a versionName of
		// 1.2 shows as "v1.2".
		try {
			pi = getPackageManager().getPackageInfo(kActivity.getPackageName(), 0);
			versionTxt.setText("v" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// All three level buttons share this listener, and the view's tag picks the asset. Tag 2
		// shows LevelBt2_2.png while pressed and LevelBt2_1.png on release. Returning false leaves
		// the event unconsumed, so the click listener still runs. The images do not change while
		// allBtLock is set.
		OnTouchListener levelBtTouch = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!allBtLock) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/LevelBt" + v.getTag() + "_2.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/LevelBt" + v.getTag() + "_1.png", true));
					}
				}
				return false;
			}
		};

		// The tag becomes the selected level, and word data is looked up under "<level>_1", so
		// level 3 checks key "3_1". If data is found, StepSelectPopup opens; otherwise a notice
		// dialog is shown.
		OnClickListener levelBtClick = new OnClickListener() {
			public void onClick(View v) {
				if (!allBtLock) {
					allBtLock = true;
					SoundManager.play(0);
					
					G.selectedLevel = (Integer) v.getTag();
					if(G.wordDatas.get(G.selectedLevel + "_1") != null)
					{
						Intent intent = new Intent(kActivity, StepSelectPopup.class);
						startActivity(intent);
					} else {
						AlertDialog.Builder ad = new AlertDialog.Builder(kActivity);
						ad.setMessage("준비중 입니다.");
						// This button is the only place in this class that clears allBtLock. The
						// dialog is not cancelable, so the menu stays locked until the user
						// presses it.
						ad.setNegativeButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								allBtLock = false;
							}
						});
						ad.setCancelable(false);
						ad.show();
					}
				}
			}
		};

		// Tags 1, 2 and 3 must match the LevelBt<n> asset names and the "<n>_1" word-data keys the
		// shared listeners build from them.
		ImageButton levelBt1 = getImageButton(kContext, cWH(172, 242), cWH(224, 318), cX(94, 184), cY(181, 306));
		levelBt1.setTag(1);
		levelBt1.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/LevelBt1_1.png", true));
		baseRe.addView(levelBt1);
		levelBt1.setOnTouchListener(levelBtTouch);
		levelBt1.setOnClickListener(levelBtClick);

		ImageButton levelBt2 = getImageButton(kContext, cWH(172, 242), cWH(224, 318), cX(314, 521), cY(181, 306));
		levelBt2.setTag(2);
		levelBt2.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/LevelBt2_1.png", true));
		baseRe.addView(levelBt2);
		levelBt2.setOnTouchListener(levelBtTouch);
		levelBt2.setOnClickListener(levelBtClick);

		ImageButton levelBt3 = getImageButton(kContext, cWH(172, 242), cWH(224, 318), cX(534, 857), cY(181, 306));
		levelBt3.setTag(3);
		levelBt3.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/LevelBt3_1.png", true));
		baseRe.addView(levelBt3);
		levelBt3.setOnTouchListener(levelBtTouch);
		levelBt3.setOnClickListener(levelBtClick);
		
		Button dictionaryBt = getButton(kContext, cWH(156, 248), cWH(62, 100), cX(627, 1020), cY(416, 618));
		dictionaryBt.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/Dictionary_1.png", true));
		baseRe.addView(dictionaryBt);
		
		// Uses the same pressed/released swap as the level buttons, with fixed Dictionary images.
		dictionaryBt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!allBtLock) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/Dictionary_2.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/Dictionary_1.png", true));
					}
				}
				return false;
			}
		});

		dictionaryBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!allBtLock) {
					allBtLock = true;
					SoundManager.play(0);

					Intent intent = new Intent(kActivity, DictionaryPage.class);
					startActivity(intent);
				}
			}
		});
		
		Button paidInfoBt = getButton(kContext, cWH(76, 108), cWH(104, 150), cX(632, 1037), cY(14, 16));
		paidInfoBt.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/PaidInfoBt_1.png", true));
		baseRe.addView(paidInfoBt);
		
		paidInfoBt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!allBtLock) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/PaidInfoBt_2.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/PaidInfoBt_1.png", true));
					}
				}
				return false;
			}
		});

		// Members go straight to PaiedSubjectPage. Everyone else goes through LogInOutSystem
		// first.
		paidInfoBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!allBtLock) {
					allBtLock = true;
					SoundManager.play(0);

					if (LogInOutSystem.isMember) {
						Intent intent = new Intent(kActivity, PaiedSubjectPage.class);
						startActivity(intent);
					} else {
						// This must be set before startActivity so the login result messages reach
						// this screen's handler.
						LogInOutSystem.resultHandler = logInOutHandler;
						Intent intent = new Intent(kActivity, LogInOutSystem.class);
						startActivity(intent);
					}
				}
			}
		});
		
		Button howToUseBt = getButton(kContext, cWH(76, 108), cWH(104, 150), cX(713, 1157), cY(14, 16));
		howToUseBt.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/HowToUse_1.png", true));
		baseRe.addView(howToUseBt);
		
		howToUseBt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!allBtLock) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/HowToUse_2.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/HowToUse_1.png", true));
					}
				}
				return false;
			}
		});

		howToUseBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!allBtLock) {
					allBtLock = true;
					SoundManager.play(0);

					Intent intent = new Intent(kActivity, HowToUsePage1.class);
					startActivity(intent);
				}
			}
		});
		
		// No image is set here; onResume picks the login or logout image from the current state.
		logInOutBt = getButton(kContext, cWH(92, 146), cWH(32, 50), cX(436, 697), cY(431, 648));
		baseRe.addView(logInOutBt);
		
		// The pressed and released images depend on the login state at the moment of the touch: a
		// member sees LogOutBt_2/_1 and a guest sees LogInBt_2/_1.
		logInOutBt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!allBtLock) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (LogInOutSystem.isMember) {
							logInOutBt.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/LogOutBt_2.png", true));
						} else {
							logInOutBt.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/LogInBt_2.png", true));
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (LogInOutSystem.isMember) {
							logInOutBt.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/LogOutBt_1.png", true));
						} else {
							logInOutBt.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/LogInBt_1.png", true));
						}
					}
				}
				return false;
			}
		});
		
		// A member gets LogInOutPopup with IsLogIn false, unlike the true that logInOutHandler
		// sends after a login. A guest is sent to LogInOutSystem with the handler registered
		// first.
		logInOutBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!allBtLock) {
					allBtLock = true;
					SoundManager.play(0);

					if (LogInOutSystem.isMember) {
						Intent intent = new Intent(kActivity, LogInOutPopup.class);
						intent.putExtra("IsLogIn", false);
						startActivity(intent);
					} else {
						LogInOutSystem.resultHandler = logInOutHandler;
						Intent intent = new Intent(kActivity, LogInOutSystem.class);
						startActivity(intent);
					}
				}
			}
		});
		
		nameTxt = getTextView(kContext, cWH(153, 242), cWH(31, 49), cX(284, 456), cY(431, 648));
		nameTxt.setTextColor(Color.BLACK);
		nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(14, 22));
		nameTxt.setGravity(Gravity.CENTER);
		baseRe.addView(nameTxt);
		
		// Two transparent buttons are placed and passed to MoreAppsButton, which is then added at
		// wrap-content size and positioned by its margins.
		Button openBt = getButton(kContext, cWH(54, 100), cWH(48, 80), cX(0, 0), cY(432, 640));
		openBt.setBackgroundColor(Color.TRANSPARENT);
		baseRe.addView(openBt);

		Button popupBt = getButton(kContext, cWH(120, 200), cWH(140, 220), cX(10, 18), cY(340, 490));
		popupBt.setBackgroundColor(Color.TRANSPARENT);
		baseRe.addView(popupBt);
		
		MoreAppsButton moreAppsBt = new MoreAppsButton(this, openBt, popupBt);
		RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layParam.setMargins(cX(0, 0), cY(280, 378), 0, 0);
		moreAppsBt.setLayoutParams(layParam);
		baseRe.addView(moreAppsBt);
	}
	
	/**
	 * The EasyTracker start and stop calls are paired in onStart and onStop.
	 */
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
	
	/**
	 * This runs each time the screen returns from login, logout or another page, so the label and
	 * button always reflect LogInOutSystem. A member sees userID after a label and a guest sees a
	 * greeting. The null checks skip any view not yet built.
	 */
	@Override
	protected void onResume() {
		if(nameTxt != null)
		{
			if (LogInOutSystem.isMember) {
				nameTxt.setText("아이디  " + LogInOutSystem.userID);
			} else {
				nameTxt.setText("안녕! 새싹나라 친구들~");
			}
		}
		if(logInOutBt != null)
		{
			if (LogInOutSystem.isMember) {
				logInOutBt.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/LogOutBt_1.png", true));
			} else {
				logInOutBt.setBackgroundDrawable(KebiActivity.getDrawableFromAssets("MainPage/LogInBt_1.png", true));
			}
		}
		super.onResume();
	}
	
	/**
	 * Replaces the default back handling: result code 1 goes to an activity that started this one
	 * for a result, then the screen closes.
	 */
	@Override
	public void onBackPressed() {
		setResult(1);
		finish();
	}
}
