/*
 * Builds a black full-screen page with a white scrolling list under a top bar and a close button,
 * shows a progress dialog and starts MoreAppsDataDownloader with two handlers. On the completion
 * handler the page reads the serialized MoreAppsData from the app's private file MoreApps.dat and
 * lays out one tappable row per title. On the error handler, or if that file cannot be read or
 * cast, it shows a non-cancelable dialog whose only button finishes the page. The file is the only
 * data passed from the downloader to the list.
 */
package com.calnetec.moreapps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * Lists the apps of MoreApps.dat, which MoreAppsDataDownloader fills; a tap opens the app's link.
 */
public class MoreAppsPage extends KebiActivity {
	/**
	 * Row container inside the ScrollView, refilled by showList; onCreate builds it before the
	 * download starts, so it exists when a handler message arrives.
	 */
	private RelativeLayout listLayout;

	/**
	 * Created with the no-argument Handler during activity construction, so it runs on the main
	 * looper, where showList may touch views.
	 */
	private Handler loadCompleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			showList();
			super.handleMessage(msg);
		}
	};

	/**
	 * Also reached from showList when MoreApps.dat is unreadable; the dialog cannot be cancelled,
	 * so its one button, which calls finish, is the only way out.
	 */
	private Handler loadErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			AlertDialog.Builder ad = new AlertDialog.Builder(kActivity);
			ad.setMessage("앱 목록을 불러오지 못했습니다.\n잠시후 다시 시도해 주십시오.");
			ad.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			ad.setCancelable(false);
			ad.show();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the page waits for the download.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		RelativeLayout layout = getRelativeLayout(kContext, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		layout.setBackgroundColor(Color.BLACK);
		setContentView(layout);

		// Each cWH/cX/cY call takes two values; on a big screen the second is used, as
		// CommonRulesTest's cWH(172, 242) == 242 shows. The list starts at y 66 / 106, exactly the
		// top bar's height.
		ScrollView scrollView = getScrollView(kContext, cWH(800, 1280), cWH(414, 614), cX(0, 0), cY(66, 106));
		scrollView.setBackgroundColor(Color.WHITE);
		layout.addView(scrollView);

		// WRAP_CONTENT lets the container grow with its rows so the ScrollView has something
		// taller than itself to scroll.
		listLayout = getRelativeLayout(kContext, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
		scrollView.addView(listLayout);

		// Added after the ScrollView, so the bar draws above it in the RelativeLayout.
		ImageView topBar = getImageView(kContext, cWH(800, 1280), cWH(66, 106), cX(0, 0), cY(0, 0));
		topBar.setBackgroundDrawable(getDrawableFromAssets("MoreApps/TopBar.png", true));
		layout.addView(topBar);

		Button closeBt = getButton(kContext, cWH(76, 124), cWH(47, 77), cX(709, 1133), cY(10, 15));
		closeBt.setBackgroundDrawable(getDrawableFromAssets("MoreApps/CloseBt_1.png", true));
		// Only swaps the pressed and released images; returning false leaves the event to the
		// click listener.
		closeBt.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(getDrawableFromAssets("MoreApps/CloseBt_2.png", true));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(getDrawableFromAssets("MoreApps/CloseBt_1.png", true));
				}
				return false;
			}
		});
		closeBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// allBtLock is set here and not cleared in this class, so only the first tap plays
				// the sound and calls finish.
				if (!allBtLock) {
					allBtLock = true;
					SoundManager.play(0);
					finish();
				}
			}
		});
		layout.addView(closeBt);

		// Whichever handler the downloader messages dismisses this dialog.
		showProgressDialog("잠시만 기다려 주세요.");
		new MoreAppsDataDownloader(this, loadCompleteHandler, loadErrorHandler).dataDownload(true, 0);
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

	/**
	 * Row i sits at y = i * cWH(100, 150), so on the big layout row 3 starts at 450. titles,
	 * links, thumBytes and desctipts are read by the same index, and the loop runs to
	 * titles.size(), so the other lists must be at least that long.
	 */
	private void showList() {
		MoreAppsData data;
		try {
			FileInputStream fis = openFileInput("MoreApps.dat");
			ObjectInputStream ois = new ObjectInputStream(fis);
			data = (MoreAppsData) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			// Any read or cast exception ends here, before the old rows are touched.
			loadErrorHandler.sendEmptyMessage(0);
			return;
		}

		// Clears earlier rows so a second call does not stack a new list on the old one.
		listLayout.removeAllViews();
		for (int i = 0; i < data.titles.size(); i++) {
			// Final copy captured by this row's click listener.
			final String link = data.links.get(i);

			RelativeLayout cell = getRelativeLayout(kContext, cWH(800, 1280), cWH(100, 150), 0, i * cWH(100, 150));
			// Even rows white, odd rows light grey.
			cell.setBackgroundColor(i % 2 == 0 ? Color.WHITE : Color.rgb(235, 235, 235));
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoundManager.play(0);
					// ACTION_VIEW with the link's URI leaves the system to choose which app opens
					// it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
			});
			listLayout.addView(cell);

			ImageView thumImg = getImageView(kContext, cWH(80, 128), cWH(80, 128), cWH(20, 32), cWH(10, 11));
			byte[] thumByte = data.thumBytes.get(i);
			// A null entry means no thumbnail bytes, so the bundled default image is shown
			// instead.
			if (thumByte != null) {
				thumImg.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(thumByte, 0, thumByte.length)));
			} else {
				thumImg.setBackgroundDrawable(getDrawableFromAssets("MoreApps/DefaultThum.png", true));
			}
			cell.addView(thumImg);

			TextView titleTxt = getTextView(kContext, cWH(660, 1060), cWH(36, 56), cWH(120, 190), cWH(14, 22));
			titleTxt.setTextColor(Color.BLACK);
			// Size in raw pixels, so text scales with the same cWH values as the view boxes.
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(26, 40));
			// ORs fake bold into the current flags, keeping the ones already set.
			titleTxt.setPaintFlags(titleTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			titleTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			titleTxt.setText(data.titles.get(i));
			cell.addView(titleTxt);

			TextView descriptTxt = getTextView(kContext, cWH(660, 1060), cWH(36, 56), cWH(120, 190), cWH(54, 82));
			descriptTxt.setTextColor(Color.rgb(90, 90, 90));
			descriptTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(20, 30));
			descriptTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			descriptTxt.setText(data.desctipts.get(i));
			cell.addView(descriptTxt);
		}
	}
}
