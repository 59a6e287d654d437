/*
 * Runs a spelling quiz over the words of the selected level and step: each word is shown with its
 * meaning and thumbnail, some of its letters are hidden, and the player fills each hidden letter
 * by choosing one of four letter buttons. Words are split into a known list and an unknown list by
 * a stored flag, and two tabs switch between the lists; a quiz result updates the flag and drops
 * the word from the shown list when it no longer belongs there. Control passes through
 * quizDataSetting, setLayoutViews, quizSetting and startNextAlphabet to answerClick and quizEnd,
 * then through chained Handler messages that play result animations, refresh the counters and load
 * the next word. The shared allBtLock flag blocks back, reset and tab clicks while the reset
 * dialog is open or the page is closing, and an empty list starts QuizEmptyWordsPopup, whose
 * result picks the tab to show.
 */
package com.calnetec.sayhienglish_google;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.G;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class QuizPage extends KebiActivity {
	/**
	 * layout is the full-screen root and bgLayout holds the background, title, board, tabs and
	 * counters. quizLayout, bottomBtLayout and popupLayout are added to layout after bgLayout, so
	 * they draw above it in that order.
	 */
	protected RelativeLayout layout, bgLayout;
	private RelativeLayout.LayoutParams params;
	private ImageView quizBoard;
	private TextView knowWordTxt, dontKnowWordTxt;

	private Button knowTabBt, dontKnowTabBt;

	private RelativeLayout popupLayout, answerLayout, quizLayout, bottomBtLayout;
	private ImageView thumImg;
	private LinearLayout questionLayout;
	private TextView korTxt;

	/**
	 * qAlphabetViews has one view per character of the current word, in order, and is rebuilt for
	 * each word; aAlphabetViews holds the four choices for the hidden letter now being asked and
	 * is rebuilt for each letter.
	 */
	private AAlphabet[] aAlphabetViews;
	private QAlphabet[] qAlphabetViews;

	private Random ran = new Random();

	/**
	 * totalDatas is filled once in onCreate with every word of the level and step; currentDatas is
	 * the shuffled subset for the shown tab, rebuilt by quizDataSetting and shortened by quizEnd.
	 */
	private ArrayList<WordData> totalDatas = new ArrayList<WordData>(),
			currentDatas = new ArrayList<WordData>();

	/**
	 * cd is the word being quizzed, taken by quizSetting from currentDatas at currentQuizArrNum;
	 * quizEnd uses it for the sound lookup, the stored flag and the removal from currentDatas.
	 */
	private WordData cd;
	/**
	 * currentQuestionAlpahbetArrNum indexes qAlphabetViews at the hidden letter now asked, so
	 * correctAnimationFinished reveals exactly that letter.
	 */
	private int currentQuizArrNum = 0, currentQuestionAlpahbetArrNum = 0;
	/**
	 * True while the known-words tab is shown; it starts false, so the page opens on the
	 * unknown-words tab.
	 */
	private boolean isKnowMode = false;
	/**
	 * The counts from the previous countNumber call, which the next call compares against to
	 * decide whether the counters animate.
	 */
	private int knowWordCnt = 0, iDontKnowWordCnt = 0;

	/**
	 * Builds totalDatas from the stored word list, creates the fixed views and the three overlay
	 * layouts, then counts words and loads the unknown-words list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		totalDatas.clear();
		String[] wordList = G.wordDatas.get(G.selectedLevel + "_"
				+ G.selectedStep);
		for (String w : wordList) {
			WordData wd = new WordData();
			String[] word = w.split("_");
			wd.Word = word[0];
			wd.Over = "";
			// The whole dictionary is scanned, so when several rows match, the last one sets Mean
			// and Over; with no match Mean stays unset. An entry with no underscore matches on the
			// word alone, while an entry with a second part also needs that part to contain the
			// row's Over.
			for (int j = 0; j < G.dictionaryDatas.size(); j++) {
				DictionaryData dd = G.dictionaryDatas.get(j);
				if (word.length == 1) {
					if (dd.Word.equals(word[0])) {
						wd.Mean = dd.Mean;
						wd.Over = "";
					}
				} else {
					if (dd.Word.equals(word[0]) && word[1].contains(dd.Over)) {
						wd.Mean = dd.Mean;
						wd.Over = dd.Over;
					}
				}
			}
			// Every word is marked not free, so in countNumber and quizDataSetting a word is
			// counted only when the purchase flag or the paid-user flag is set.
			wd.Free = false;
			totalDatas.add(wd);
		}

		layout = getRelativeLayout(kContext, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);
		layout.setBackgroundColor(Color.BLACK);
		setContentView(layout);

		bgLayout = getRelativeLayout(kContext, cWH(800, 1280), cWH(480, 720),
				cX(0, 0), cY(0, 0));
		layout.addView(bgLayout);

		ImageView bgImg = getImageView(kContext, cWH(800, 1280),
				cWH(480, 720), 0, 0);
		bgImg.setBackgroundDrawable(getDrawableFromAssets("Common/BgImg2.png",
				true));
		bgLayout.addView(bgImg);

		ImageView titleImg = getImageView(kContext, cWH(320, 470),
				cWH(70, 102), cWH(241, 408), cWH(2, 9));
		titleImg.setBackgroundDrawable(getDrawableFromAssets(
				"QuizPage/Title.png", true));
		bgLayout.addView(titleImg);

		Button backBt = getButton(kContext, cWH(76, 118), cWH(64, 96),
				cX(10, 31), cY(1, 9));
		backBt.setBackgroundDrawable(getDrawableFromAssets(
				"Common/BackBt_1.png", true));
		// Swaps the pressed and released images; returning false lets the click listener still
		// receive the tap.
		backBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(getDrawableFromAssets(
							"Common/BackBt_2.png", true));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(getDrawableFromAssets(
							"Common/BackBt_1.png", true));
				}
				return false;
			}
		});
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lock is set before finish so a second tap while the activity closes plays no
				// sound and does nothing.
				if (!allBtLock) {
					allBtLock = true;
					SoundManager.play(0);
					finish();
				}
			}
		});
		layout.addView(backBt);

		Button resetBt = getButton(kContext, cWH(95, 136), cWH(36, 52), cX(694,
				1129), cY(27, 46));
		resetBt.setBackgroundDrawable(getDrawableFromAssets(
				"QuizPage/ResetBt2_1.png", true));
		layout.addView(resetBt);
		// Unlike the back button, the pressed image is shown only while no lock is held.
		resetBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!allBtLock) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(getDrawableFromAssets(
								"QuizPage/ResetBt2_2.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(getDrawableFromAssets(
								"QuizPage/ResetBt2_1.png", true));
					}
				}
				return false;
			}
		});
		resetBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lock stays set while the dialog is open; setCancelable(false) means it is
				// released only through one of the two buttons, each of which clears it.
				if (!allBtLock) {
					allBtLock = true;

					SoundManager.play(0);

					AlertDialog.Builder ad = new AlertDialog.Builder(kActivity);
					ad.setMessage("학습내용을 초기화 하시겠습니까?");
					ad.setNegativeButton("아니오",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									allBtLock = false;
								}
							});
					ad.setPositiveButton("예",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// After the stored flags are cleared and saved, countNumber
									// refreshes the counters and quizDataSetting reloads the tab
									// that was already shown.
									G.wordQuizInfo.clear();
									G.saveWordQuizInfo(kContext);

									countNumber();
									quizDataSetting(isKnowMode);
									allBtLock = false;

									Toast.makeText(kContext, "초기화 되었습니다.",
											Toast.LENGTH_SHORT).show();
								}
							});
					ad.setCancelable(false);
					ad.show();

				}
			}
		});

		quizBoard = getImageView(kContext, cWH(736, 1116), cWH(274, 450),
				cWH(32, 81), cWH(106, 124));
		bgLayout.addView(quizBoard);

		// Both tab buttons are transparent; touching the inactive tab shows its pressed image, and
		// its click clears that image and loads the other list. Touching or clicking the active
		// tab does nothing.
		knowTabBt = getButton(kContext, cWH(366, 564), cWH(70, 131), cWH(35,
				80), cWH(114, 125));
		knowTabBt.setBackgroundColor(Color.TRANSPARENT);
		bgLayout.addView(knowTabBt);
		knowTabBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionevent) {
				if (!isKnowMode)
					v.setBackgroundDrawable(getDrawableFromAssets(
							"QuizPage/IKnowTabBt_2.png", true));
				return false;
			}
		});
		knowTabBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isKnowMode && !allBtLock) {
					SoundManager.play(0);
					v.setBackgroundColor(Color.TRANSPARENT);
					quizDataSetting(true);
				}
			}
		});

		dontKnowTabBt = getButton(kContext, cWH(366, 570), cWH(70, 131), cWH(
				394, 628), cWH(114, 125));
		dontKnowTabBt.setBackgroundColor(Color.TRANSPARENT);
		bgLayout.addView(dontKnowTabBt);
		dontKnowTabBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionevent) {
				if (isKnowMode)
					v.setBackgroundDrawable(getDrawableFromAssets(
							"QuizPage/DontKnowTabBt_2.png", true));
				return false;
			}
		});
		dontKnowTabBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isKnowMode && !allBtLock) {
					SoundManager.play(0);
					v.setBackgroundColor(Color.TRANSPARENT);
					quizDataSetting(false);
				}
			}
		});

		// Size, colour and position of both counters are set by changeUI, which runs on every list
		// change.
		knowWordTxt = new TextView(kActivity);
		knowWordTxt.setPaintFlags(knowWordTxt.getPaintFlags()
				| Paint.FAKE_BOLD_TEXT_FLAG);
		knowWordTxt.setGravity(Gravity.CENTER);
		bgLayout.addView(knowWordTxt);

		dontKnowWordTxt = new TextView(kActivity);
		dontKnowWordTxt.setPaintFlags(dontKnowWordTxt.getPaintFlags()
				| Paint.FAKE_BOLD_TEXT_FLAG);
		dontKnowWordTxt.setGravity(Gravity.CENTER);
		bgLayout.addView(dontKnowWordTxt);

		// quizLayout starts hidden and is shown by qLayoutAni with a fade-in once a word is filled
		// in.
		quizLayout = getRelativeLayout(kContext, cWH(800, 1280),
				cWH(480, 720), cX(0, 0), cY(0, 0));
		layout.addView(quizLayout);
		quizLayout.setVisibility(View.GONE);

		bottomBtLayout = getRelativeLayout(kContext, cWH(800, 1280),
				cWH(480, 720), cX(0, 0), cY(0, 0));
		layout.addView(bottomBtLayout);

		popupLayout = getRelativeLayout(kContext, cWH(800, 1280), cWH(480, 720),
				cX(0, 0), cY(0, 0));
		layout.addView(popupLayout);

		// Counting first sets the counter texts and the stored counts before the first list is
		// built.
		countNumber();
		quizDataSetting(isKnowMode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 1 is the empty-list popup. With no known words the unknown tab is shown,
		// otherwise the known tab; nothing changes if that tab is already active. For example,
		// after the last unknown word is solved knowWordCnt is above zero, so the page moves to
		// the known tab.
		if (requestCode == 1) {
			if (knowWordCnt == 0) {
				if (isKnowMode) {
					dontKnowTabBt.setBackgroundColor(Color.TRANSPARENT);
					quizDataSetting(false);
				}
			} else {
				if (!isKnowMode) {
					knowTabBt.setBackgroundColor(Color.TRANSPARENT);
					quizDataSetting(true);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Pending delayed messages are dropped so no handler touches views after the activity is
		// destroyed.
		correctAnimationFinished.removeCallbacksAndMessages(null);
		characterAni.removeCallbacksAndMessages(null);
		quizEndAniFinished.removeCallbacksAndMessages(null);
		countNumAnimationFinished.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Clears all three overlay layouts, then rebuilds the thumbnail, question row, meaning text
	 * and answer row for the next word; qLayoutAni fills and shows them.
	 */
	private void setLayoutViews() {
		popupLayout.removeAllViews();
		bottomBtLayout.removeAllViews();
		quizLayout.removeAllViews();

		thumImg = getImageView(kContext, cWH(140, 226), cWH(140, 226),
				cWH(76, 142), cWH(204, 286));
		quizLayout.addView(thumImg);

		questionLayout = getLinearLayout(kContext, cWH(530, 795), cWH(90, 135),
				cWH(222, 380), cWH(210, 274));
		questionLayout.setGravity(Gravity.CENTER);
		quizLayout.addView(questionLayout);

		korTxt = getTextView(kContext, cWH(530, 795), cWH(90, 135),
				cWH(222, 333), cWH(300, 430));
		korTxt.setTextColor(Color.BLACK);
		korTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(36, 54));
		korTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		quizLayout.addView(korTxt);

		answerLayout = getRelativeLayout(kContext, cWH(800, 1280),
				cWH(90, 135), cWH(0, 0), cWH(380, 574));
		quizLayout.addView(answerLayout);

		qLayoutAni();
	}

	private void qLayoutAni() {
		SoundManager.play(16);

		// quizSetting runs before the layout becomes visible so the fade-in already shows the
		// filled word; setFillAfter keeps full opacity after the 500 ms animation.
		quizSetting();

		quizLayout.setVisibility(View.VISIBLE);

		AlphaAnimation alphaAni = new AlphaAnimation(0f, 1f);
		alphaAni.setDuration(500);
		alphaAni.setFillAfter(true);
		quizLayout.startAnimation(alphaAni);
	}

	/**
	 * Counts words available to the user by their stored flag and writes both counters. It returns
	 * true only when both previous counts are nonzero and both have changed, for example 3 known
	 * and 5 unknown becoming 4 and 4 after a solve; the first call after start returns false
	 * because both previous counts are 0. The new counts are stored in either branch.
	 */
	private boolean countNumber() {
		WordData cacheData;
		int kWordCnt = 0, dWordCnt = 0;
		for (int i = 0; i < totalDatas.size(); i++) {
			cacheData = totalDatas.get(i);
			if (G.isInAppsPurchase || LogInOutSystem.isPaiedUser
					|| cacheData.Free) {
				if (G.getWordQuizInfo(cacheData.getFileName()))
					kWordCnt++;
				else
					dWordCnt++;
			}
		}
		knowWordTxt.setText("" + kWordCnt);
		dontKnowWordTxt.setText("" + dWordCnt);

		if (knowWordCnt != 0 && iDontKnowWordCnt != 0
				&& knowWordCnt != kWordCnt && iDontKnowWordCnt != dWordCnt) {
			knowWordCnt = kWordCnt;
			iDontKnowWordCnt = dWordCnt;
			return true;
		} else {
			knowWordCnt = kWordCnt;
			iDontKnowWordCnt = dWordCnt;
			return false;
		}
	}

	private void quizDataSetting(boolean mode) {
		// currentQuizArrNum is reset so the new list starts at its first word.
		currentDatas.clear();

		currentQuizArrNum = 0;

		WordData cacheData;
		for (int i = 0; i < totalDatas.size(); i++) {
			cacheData = totalDatas.get(i);
			if (G.isInAppsPurchase || LogInOutSystem.isPaiedUser
					|| cacheData.Free) {
				// Known mode keeps words whose flag is true, unknown mode those whose flag is
				// false.
				if (G.getWordQuizInfo(cacheData.getFileName()) == mode) {
					currentDatas.add(cacheData);
				}
			}
		}

		isKnowMode = mode;

		// Moving a randomly chosen element into a new list until the old one is empty gives a
		// random order; currentDatas then refers to the new list.
		if (currentDatas.size() > 0) {
			ArrayList<WordData> shuffleArr = new ArrayList<WordData>();
			while (currentDatas.size() > 0) {
				int ranNum = ran.nextInt(currentDatas.size());
				shuffleArr.add(currentDatas.remove(ranNum));
			}
			currentDatas = shuffleArr;

			setLayoutViews();
		} else {
			// The popup gets the opposite of the current mode, and onActivityResult handles its
			// return.
			Intent intent = new Intent(kActivity, QuizEmptyWordsPopup.class);
			intent.putExtra("type", !isKnowMode);
			startActivityForResult(intent, 1);
		}

		// Runs in both branches so the tab visuals follow the mode even when the list is empty.
		changeUI();
	}

	/**
	 * The active tab's counter becomes yellow and the other gray, each with its own position, and
	 * the board image matches the mode.
	 */
	private void changeUI() {
		if (isKnowMode) {
			knowWordTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(28, 42));
			knowWordTxt.setTextColor(Color.rgb(255, 253, 46));
			params = new RelativeLayout.LayoutParams(cWH(80, 120), cWH(40, 60));
			params.setMargins(cWH(206, 337), cWH(122, 163), 0, 0);
			knowWordTxt.setLayoutParams(params);

			dontKnowWordTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(20, 42));
			dontKnowWordTxt.setTextColor(Color.rgb(110, 110, 110));
			params = new RelativeLayout.LayoutParams(cWH(80, 120), cWH(40, 60));
			params.setMargins(cWH(544, 863), cWH(133, 175), 0, 0);
			dontKnowWordTxt.setLayoutParams(params);

			quizBoard
					.setBackgroundDrawable(getDrawableFromAssets(
							"QuizPage/QBoard_Know.png", true));
		} else {
			knowWordTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(20, 42));
			knowWordTxt.setTextColor(Color.rgb(110, 110, 110));
			params = new RelativeLayout.LayoutParams(cWH(80, 120), cWH(40, 60));
			params.setMargins(cWH(208, 342), cWH(133, 170), 0, 0);
			knowWordTxt.setLayoutParams(params);

			dontKnowWordTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(28, 42));
			dontKnowWordTxt.setTextColor(Color.rgb(255, 253, 46));
			params = new RelativeLayout.LayoutParams(cWH(80, 120), cWH(40, 60));
			params.setMargins(cWH(545, 864), cWH(127, 170), 0, 0);
			dontKnowWordTxt.setLayoutParams(params);

			quizBoard.setBackgroundDrawable(getDrawableFromAssets(
					"QuizPage/QBoard_DontKnow.png", true));
		}
	}

	private void quizSetting() {
		// currentQuizArrNum must be within currentDatas; callers keep it there by resetting it to
		// 0 or wrapping it.
		cd = currentDatas.get(currentQuizArrNum);

		// thum
		thumImg.setVisibility(View.VISIBLE);
		{
			// The thumbnail comes from assets first, then from a downloaded .thm file, and the
			// background is left transparent when neither exists.
			String imgFileName = cd.getFileName();
			Drawable assetsThumImg = getDrawableFromAssets("Thums/"
					+ imgFileName + ".png", false);
			if (assetsThumImg != null) {
				thumImg.setBackgroundDrawable(assetsThumImg);
			} else {
				File downloanFolderThumImg = new File(G.downloadDatasPath
						+ imgFileName + ".thm");
				if (downloanFolderThumImg.exists()) {
					Drawable thumDrawable = new BitmapDrawable(
							G.downloadDatasPath + imgFileName + ".thm");
					thumImg.setBackgroundDrawable(thumDrawable);
				} else {
					thumImg.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

		// question view
		ArrayList<String[]> questionArr = new ArrayList<String[]>();
		{
			// split("") gives one element per character, the first letter at index 0. Underscores
			// become spaces so multi-word entries show a visible gap.
			String[] questionAlphabets = cd.Word.replace("_", " ").split("");
			for (int i = 0; i < questionAlphabets.length; i++) {
				questionArr.add(new String[] { questionAlphabets[i], "0" });
			}

			// Half the letters plus one, e.g. "apple" gives 5/2+1 = 3, and "ice-cream" counts 8
			// letters for 8/2+1 = 5. Spaces and hyphens are left out of the count.
			int maxNum = cd.Word.replace("_", "").replace("-", "").length() / 2 + 1;
			// The hidden count is maxNum or maxNum minus one, raised to at least 1. For "cat"
			// maxNum is 3/2+1 = 2, so 1 or 2 letters hide; since n/2+1 never exceeds n for n of 1
			// or more, there are always enough candidates.
			int hideAlphabetNum = maxNum - ran.nextInt(2);
			if (hideAlphabetNum < 1) {
				hideAlphabetNum = 1;
			}

			// Spaces and hyphens are never hidden, and each chosen index is removed from the
			// candidates so no position is picked twice.
			ArrayList<Integer> hideTargetNum = new ArrayList<Integer>();
			for (int i = 0; i < questionArr.size(); i++) {
				if (!questionArr.get(i)[0].equals(" ")
						&& !questionArr.get(i)[0].equals("-")) {
					hideTargetNum.add(i);
				}
			}
			for (int i = 0; i < hideAlphabetNum; i++) {
				int ranNum = ran.nextInt(hideTargetNum.size());
				questionArr.get(hideTargetNum.get(ranNum))[1] = "1";
				hideTargetNum.remove(ranNum);
			}

			qAlphabetViews = new QAlphabet[questionArr.size()];
			questionLayout.removeAllViews();
			for (int i = 0; i < questionArr.size(); i++) {
				// The size type follows the total character count, spaces and hyphens included: up
				// to 7 gives 1, 8 or 9 gives 2, 10 or 11 gives 3, anything longer gives 4.
				// "ice-cream" has 9 characters, so type 2.
				int sizeType;
				if (questionArr.size() <= 7)
					sizeType = 1;
				else if (questionArr.size() <= 9)
					sizeType = 2;
				else if (questionArr.size() <= 11)
					sizeType = 3;
				else
					sizeType = 4;
				QAlphabet qAlphabet = new QAlphabet(kActivity,
						questionArr.get(i)[0],
						questionArr.get(i)[1].equals("1"), sizeType);
				questionLayout.addView(qAlphabet);
				qAlphabetViews[i] = qAlphabet;
			}
		}

		// kor view
		korTxt.setText(cd.Mean);

		// answer view
		startNextAlphabet();
	}

	/**
	 * Asks the first letter that is still hidden; once none remain qAlphabet stays empty and the
	 * word ends as solved.
	 */
	private void startNextAlphabet() {
		String qAlphabet = "";
		for (int i = 0; i < qAlphabetViews.length; i++) {
			if (qAlphabetViews[i].isHide) {
				currentQuestionAlpahbetArrNum = i;
				qAlphabet = qAlphabetViews[i].alphabet;
				qAlphabetViews[i].setQuestionMark();
				break;
			}
		}

		// An uppercase letter differs from its lowercase form, so all four choices then use the
		// big letter images. An empty qAlphabet leaves this false.
		boolean isBigAlphabet = false;
		if (!qAlphabet.equals(qAlphabet.toLowerCase()))
			isBigAlphabet = true;

		if (!qAlphabet.equals("")) {
			String[] alphabets = { "a", "b", "c", "d", "e", "f", "g", "h", "i",
					"j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t",
					"u", "v", "w", "x", "y", "z" };
			ArrayList<String> alphabetArr = new ArrayList<String>();
			// Distractors are drawn without repeats from the 25 other lowercase letters, so the
			// four choices are always distinct; the correct letter keeps its original case.
			for (String alphabet : alphabets) {
				if (!alphabet.equals(qAlphabet.toLowerCase())) {
					alphabetArr.add(alphabet);
				}
			}

			ArrayList<String> answerArr = new ArrayList<String>();
			answerArr.add(qAlphabet);
			while (answerArr.size() < 4) {
				int ranNum = ran.nextInt(alphabetArr.size());
				answerArr.add(alphabetArr.remove(ranNum));
			}
			// Ten random moves of an element to the end shuffle the four choices, so the correct
			// one lands in a random slot.
			for (int i = 0; i < 10; i++) {
				int ranNum = ran.nextInt(answerArr.size());
				answerArr.add(answerArr.remove(ranNum));
			}

			aAlphabetViews = new AAlphabet[answerArr.size()];
			answerLayout.removeAllViews();
			// Each array holds the x positions of the four slots, matching the four choices. Each
			// choice is marked correct by comparing its text with the asked letter.
			int[] answerXPosSmall = { 92, 262, 432, 602 };
			int[] answerXPosBig = { 178, 433, 688, 943 };
			for (int i = 0; i < answerArr.size(); i++) {
				AAlphabet aAlphabet = new AAlphabet(kActivity,
						answerArr.get(i), isBigAlphabet, answerArr.get(i)
								.equals(qAlphabet));
				aAlphabetViews[i] = aAlphabet;
				params = (RelativeLayout.LayoutParams) aAlphabet
						.getLayoutParams();
				params.setMargins(cX(answerXPosSmall[i], answerXPosBig[i]), 0,
						0, 0);
				aAlphabet.setLayoutParams(params);
				answerLayout.addView(aAlphabet);
			}
		} else {
			quizEnd(true);
		}
	}

	/**
	 * All four buttons are disabled first, so only one choice counts for each letter.
	 */
	private void answerClick(AAlphabet bt) {
		for (AAlphabet av : aAlphabetViews) {
			av.alphabetBt.setEnabled(false);
		}

		if (bt.isCorrect) {
			// The 11 frames at 42 ms take about 462 ms, so the message sent after 700 ms arrives
			// after the animation has finished.
			AnimationDrawable correctAni = new AnimationDrawable();
			correctAni.setOneShot(true);
			correctAni.addFrame(
					getDrawableFromAssets("QuizPage/box0001.png", true), 42);
			correctAni.addFrame(
					getDrawableFromAssets("QuizPage/box0002.png", true), 42);
			correctAni.addFrame(
					getDrawableFromAssets("QuizPage/box0003.png", true), 42);
			correctAni.addFrame(
					getDrawableFromAssets("QuizPage/box0004.png", true), 42);
			correctAni.addFrame(
					getDrawableFromAssets("QuizPage/box0005.png", true), 42);
			correctAni.addFrame(
					getDrawableFromAssets("QuizPage/box0006.png", true), 42);
			correctAni.addFrame(
					getDrawableFromAssets("QuizPage/box0007.png", true), 42);
			correctAni.addFrame(
					getDrawableFromAssets("QuizPage/box0006.png", true), 42);
			correctAni.addFrame(
					getDrawableFromAssets("QuizPage/box0007.png", true), 42);
			correctAni.addFrame(
					getDrawableFromAssets("QuizPage/box0006.png", true), 42);
			correctAni.addFrame(
					getDrawableFromAssets("QuizPage/box0007.png", true), 42);
			bt.correctAniImg.setBackgroundDrawable(correctAni);

			SoundManager.play(21);
			SoundManager.cwSoundPlay(true);

			correctAni.start();

			correctAnimationFinished.sendEmptyMessageDelayed(0, 700);
		} else {
			// One wrong choice fails the whole word at once, even when earlier letters were right.
			SoundManager.cwSoundPlay(false);
			quizEnd(false);
		}
	}

	/**
	 * Clearing isHide before startNextAlphabet makes its search skip this letter and ask the next
	 * hidden one; after the last one it calls quizEnd(true).
	 */
	private Handler correctAnimationFinished = new Handler() {
		public void handleMessage(Message msg) {
			qAlphabetViews[currentQuestionAlpahbetArrNum].isHide = false;
			qAlphabetViews[currentQuestionAlpahbetArrNum].removeQuestionMark();
			startNextAlphabet();

			super.handleMessage(msg);
		}
	};

	/**
	 * Each word-sound player releases itself when playback completes; both sound paths in quizEnd
	 * share this listener.
	 */
	private MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	/**
	 * isSolved is true when every hidden letter was answered and false after a wrong choice. The
	 * word's known state is stored either way, and it leaves the current list only when it no
	 * longer belongs to the tab being shown.
	 */
	private void quizEnd(boolean isSolved) {
		if (isSolved) {
			// The word sound is taken from the assets mp3 first, otherwise from a downloaded .sou
			// file; MediaPlayer.create returns null when it cannot prepare the file, which the
			// check handles.
			String mp3FileName = cd.getFileName();
			AssetFileDescriptor afd = getAssetsSound("Sounds/" + mp3FileName
					+ ".mp3");
			if (afd != null) {
				try {
					MediaPlayer wordSound = new MediaPlayer();
					wordSound.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					wordSound.prepare();
					wordSound.setOnCompletionListener(releaseOnCompletion);
					wordSound.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				File downloanFolderMp3 = new File(G.downloadDatasPath
						+ mp3FileName + ".sou");
				if (downloanFolderMp3.exists()) {
					Uri uri = Uri.parse(G.downloadDatasPath + mp3FileName
							+ ".sou");
					MediaPlayer wordSound = MediaPlayer.create(kActivity, uri);
					if (wordSound != null) {
						wordSound.setOnCompletionListener(releaseOnCompletion);
						wordSound.start();
					}
				}
			}
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// A solved word in the unknown tab now belongs to the known list and is removed; in
			// the known tab it stays.
			G.setWordQuizInfo(cd.getFileName(), true);

			if (!isKnowMode)
				currentDatas.remove(cd);

			// The success animation starts 1000 ms later with what 0, while a failure sends what 1
			// at once.
			characterAni.sendEmptyMessageDelayed(0, 1000);
		} else {
			G.setWordQuizInfo(cd.getFileName(), false);
			if (isKnowMode)
				currentDatas.remove(cd);

			characterAni.sendEmptyMessage(1);
		}
	}

	/**
	 * Saves the quiz flags, covers the screen with a translucent full-screen button that catches
	 * touches aimed at the views below, and plays one of two character animations for success or
	 * failure.
	 */
	Handler characterAni = new Handler() {
		public void handleMessage(android.os.Message msg) {
			G.saveWordQuizInfo(kContext);

			popupLayout.removeAllViews();

			Button animationBgBt = getButton(kContext, cWH(800, 1280),
					cWH(480, 720), 0, 0);
			animationBgBt.setBackgroundColor(Color.argb(100, 0, 0, 0));
			popupLayout.addView(animationBgBt);

			// One of the two animations for each outcome is picked at random, and each branch sets
			// its own size and position in params.
			int aniTypeNum = ran.nextInt(2);

			// Success has 8 frames of 125 ms, 1000 ms in all; the failure animations run 1000 or
			// 1250 ms. Both wait 1600 ms before quizEndAniFinished, whose handler ignores the
			// message code.
			if (msg.what == 0) {
				SoundManager.play(14);

				ImageView characterAniImg = new ImageView(kActivity);
				AnimationDrawable successAni = new AnimationDrawable();
				successAni.setOneShot(true);
				if (aniTypeNum == 0) {
					params = new RelativeLayout.LayoutParams(cWH(200, 350),
							cWH(250, 410));
					params.setMargins(cWH(300, 465), cWH(115, 155), 0, 0);
					successAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0014.png", true), 125);
					successAni.addFrame(
							getDrawableFromAssets("QuizPage/character0003.png",
									true), 125);
					successAni.addFrame(
							getDrawableFromAssets("QuizPage/character0005.png",
									true), 125);
					successAni.addFrame(
							getDrawableFromAssets("QuizPage/character0007.png",
									true), 125);
					successAni.addFrame(
							getDrawableFromAssets("QuizPage/character0009.png",
									true), 125);
					successAni.addFrame(
							getDrawableFromAssets("QuizPage/character0007.png",
									true), 125);
					successAni.addFrame(
							getDrawableFromAssets("QuizPage/character0005.png",
									true), 125);
					successAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0014.png", true), 125);
				} else if (aniTypeNum == 1) {
					params = new RelativeLayout.LayoutParams(cWH(200, 320),
							cWH(220, 380));
					params.setMargins(cWH(300, 480), cWH(130, 170), 0, 0);
					successAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0029.png", true), 125);
					successAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0032.png", true), 125);
					successAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0035.png", true), 125);
					successAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0038.png", true), 125);
					successAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0040.png", true), 125);
					successAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0041.png", true), 125);
					successAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0043.png", true), 125);
					successAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0055.png", true), 125);
				}
				characterAniImg.setLayoutParams(params);
				popupLayout.addView(characterAniImg);
				characterAniImg.setBackgroundDrawable(successAni);

				successAni.start();

				quizEndAniFinished.sendEmptyMessageDelayed(1, 1600);
			} else {
				SoundManager.play(15);

				ImageView characterAniImg = new ImageView(kActivity);
				AnimationDrawable failAni = new AnimationDrawable();
				failAni.setOneShot(true);
				if (aniTypeNum == 0) {
					params = new RelativeLayout.LayoutParams(cWH(240, 370),
							cWH(230, 390));
					params.setMargins(cWH(280, 455), cWH(125, 165), 0, 0);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0114.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0116.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0118.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0121.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0124.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0128.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0130.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0114.png", true), 125);
				} else if (aniTypeNum == 1) {
					params = new RelativeLayout.LayoutParams(cWH(280, 450),
							cWH(230, 375));
					params.setMargins(cWH(260, 415), cWH(125, 172), 0, 0);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0134.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0136.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0137.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0140.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0144.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0145.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0150.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0152.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0154.png", true), 125);
					failAni.addFrame(
							getDrawableFromAssets(
									"QuizPage/character0156.png", true), 125);
				}
				characterAniImg.setLayoutParams(params);
				popupLayout.addView(characterAniImg);
				characterAniImg.setBackgroundDrawable(failAni);

				failAni.start();

				quizEndAniFinished.sendEmptyMessageDelayed(0, 1600);
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Clears the overlays and, when countNumber reports that both counts changed, plays the
	 * counter animation; otherwise it waits 500 ms. Either path ends in countNumAnimationFinished.
	 */
	Handler quizEndAniFinished = new Handler() {
		public void handleMessage(android.os.Message msg) {
			bottomBtLayout.removeAllViews();
			popupLayout.removeAllViews();
			quizLayout.removeAllViews();

			if (countNumber()) {
				counterNumberAnimation();
			} else {
				countNumAnimationFinished.sendEmptyMessageDelayed(0, 500);
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Scales both counters from 1 to 1.5 around their centres for 500 ms without keeping the final
	 * size; the end listener then waits another 1000 ms before loading the next word.
	 */
	private void counterNumberAnimation() {
		quizLayout.setVisibility(View.VISIBLE);

		ScaleAnimation ani = new ScaleAnimation(1, 1.5f, 1, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ani.setDuration(500);
		ani.setFillAfter(false);
		knowWordTxt.startAnimation(ani);
		dontKnowWordTxt.startAnimation(ani);
		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				countNumAnimationFinished.sendEmptyMessageDelayed(0, 1000);
			}
		});
		SoundManager.play(22);
	}

	/**
	 * An empty list opens the popup; otherwise the index advances and wraps. In the known tab with
	 * three words, solving the third keeps it, so the index goes to 3, which equals the size, and
	 * wraps to 0.
	 */
	Handler countNumAnimationFinished = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (currentDatas.size() == 0) {
				Intent intent = new Intent(kActivity,
						QuizEmptyWordsPopup.class);
				intent.putExtra("type", !isKnowMode);
				startActivityForResult(intent, 1);
			} else {
				currentQuizArrNum++;
				if (currentQuizArrNum >= currentDatas.size()) {
					currentQuizArrNum = 0;
				}
				setLayoutViews();
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * One answer choice: a container holding the letter image button and, on top of it, an image
	 * view where the correct-answer animation plays. The image file name uses the uppercased
	 * letter with a Big or Small prefix.
	 */
	class AAlphabet extends RelativeLayout {

		private Context mContext;
		private RelativeLayout.LayoutParams params;

		public ImageButton alphabetBt;
		public ImageView correctAniImg;

		public boolean isCorrect;

		public AAlphabet(Context context, String alphabet, boolean isBigAlphabet, boolean isCorrect) {
			super(context);
			mContext = context;

			this.isCorrect = isCorrect;

			// These margins are replaced in startNextAlphabet by the slot's x position with a top
			// margin of 0.
			params = new RelativeLayout.LayoutParams(cWH(90, 140),
					cWH(90, 140));
			params.setMargins(cWH(100, 130), cWH(100, 130), 0, 0);
			setLayoutParams(params);

			alphabetBt = new ImageButton(mContext);
			if(isBigAlphabet){
				alphabetBt.setBackgroundDrawable(getDrawableFromAssets(
						"AlphabetSelectPopup/AlphabetBt_Big_"
								+ alphabet.toUpperCase() + "_1.png", true));	
			}else{
				alphabetBt.setBackgroundDrawable(getDrawableFromAssets(
						"AlphabetSelectPopup/AlphabetBt_Small_"
								+ alphabet.toUpperCase() + "_1.png", true));
			}
			params = new RelativeLayout.LayoutParams(cWH(80, 125),
					cWH(80, 125));
			params.setMargins(cWH(5, 4), cWH(5, 4), 0, 0);
			alphabetBt.setLayoutParams(params);
			addView(alphabetBt);
			alphabetBt.setTag(isCorrect);
			alphabetBt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					answerClick(AAlphabet.this);
				}
			});

			// Added after the button so the correct animation draws over the letter image.
			correctAniImg = getImageView(kContext, cWH(90, 128),
					cWH(90, 128), 0, 0);
			addView(correctAniImg);
		}
	}

	/**
	 * One character of the question row, sized by sizeType; hidden letters show "?" text until
	 * they are asked, when setQuestionMark swaps in the image.
	 */
	class QAlphabet extends RelativeLayout {

		private Context mContext;
		private RelativeLayout.LayoutParams params;

		private ImageView areaBox;
		private TextView alphabetTxt;
		private ImageView questionMark;

		public String alphabet;
		public boolean isHide;
		private int imgSize;
		private int textSize;

		public QAlphabet(Context context, String alphabet, boolean isHide,
				int sizeType) {
			super(context);
			mContext = context;

			this.alphabet = alphabet;
			this.isHide = isHide;

			setGravity(Gravity.CENTER);

			// Each size type has a larger and a smaller pair of box and text sizes, and
			// isBigResolution chooses between them.
			if (sizeType == 1) {
				imgSize = isBigResolution ? 111 : 74;
				textSize = isBigResolution ? 66 : 44;
			} else if (sizeType == 2) {
				imgSize = isBigResolution ? 88 : 59;
				textSize = isBigResolution ? 51 : 34;
			} else if (sizeType == 3) {
				imgSize = isBigResolution ? 73 : 49;
				textSize = isBigResolution ? 43 : 29;
			} else {
				imgSize = isBigResolution ? 60 : 40;
				textSize = isBigResolution ? 39 : 26;
			}

			areaBox = new ImageView(mContext);
			// Spaces and hyphens get a narrow transparent box so they show as a gap, while letters
			// get the box image.
			if (!alphabet.equals(" ") && !alphabet.equals("-")) {
				areaBox.setBackgroundDrawable(getDrawableFromAssets(
						"QuizPage/AlphabetBg.png", true));
				params = new RelativeLayout.LayoutParams(cWH(imgSize, imgSize),
						cWH(imgSize, imgSize));
			} else {
				areaBox.setBackgroundColor(Color.TRANSPARENT);
				params = new RelativeLayout.LayoutParams(cWH(30, 45), cWH(
						imgSize, imgSize));
			}
			areaBox.setLayoutParams(params);
			addView(areaBox);

			alphabetTxt = new TextView(mContext);
			if (!alphabet.equals(" ") && !alphabet.equals("-")) {
				params = new RelativeLayout.LayoutParams(cWH(imgSize, imgSize),
						cWH(imgSize, imgSize));
			} else {
				params = new RelativeLayout.LayoutParams(cWH(30, 45), cWH(
						imgSize, imgSize));
			}
			// The negative top margin lifts the text a little inside its box.
			params.setMargins(0, cWH(-6, -9), 0, 0);
			alphabetTxt.setLayoutParams(params);
			alphabetTxt.setTextColor(Color.BLACK);
			alphabetTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(textSize,
					textSize));
			alphabetTxt.setPaintFlags(alphabetTxt.getPaintFlags()
					| Paint.FAKE_BOLD_TEXT_FLAG);
			alphabetTxt.setGravity(Gravity.CENTER);
			if (isHide) {
				alphabetTxt.setText("?");
			} else {
				alphabetTxt.setText(alphabet);
			}
			addView(alphabetTxt);
		}

		/**
		 * Hides the box and text and adds the question-mark image at box size; removeQuestionMark
		 * undoes this and writes the real letter in place of "?".
		 */
		public void setQuestionMark() {
			areaBox.setVisibility(View.GONE);
			alphabetTxt.setVisibility(View.GONE);
			questionMark = new ImageView(mContext);
			questionMark.setBackgroundDrawable(getDrawableFromAssets(
					"QuizPage/QuestionMark.png", true));
			params = new RelativeLayout.LayoutParams(cWH(imgSize, imgSize),
					cWH(imgSize, imgSize));
			questionMark.setLayoutParams(params);
			addView(questionMark);
		}

		public void removeQuestionMark() {
			areaBox.setVisibility(View.VISIBLE);
			alphabetTxt.setVisibility(View.VISIBLE);
			alphabetTxt.setText(alphabet);
			if (questionMark != null)
				removeView(questionMark);
		}
	}
}
