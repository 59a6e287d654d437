/*
 * Builds a horizontally scrolling chain of word cards for the selected level and step, where each
 * card unlocks once the value stored for the previous word reaches at least 1. onCreate matches
 * the word entries against the dictionary and lays out the fixed controls. onResume rebuilds the
 * cards through addWordCells. Gaining window focus scrolls toward the newest unlocked card and, if
 * a word is at step 1, plays its stamp animation and moves it to step 2. Each ListCell plays its
 * word sound, counts up to five plays before swapping its sound button for a movie button, and
 * downloads thumbnails, sounds and movie zips on demand. The fd field is shared by every cell, so
 * only one movie download runs at a time, and it decides whether leaving the page must first ask
 * to cancel that download.
 */
package com.calnetec.sayhienglish_google;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.FileDownloader;
import com.calnetec.common.G;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TrainPage extends KebiActivity {
	private ArrayList<WordData> listDatas = new ArrayList<WordData>();
	/**
	 * cells, cellXPos and okStamps run parallel to listDatas: index i in each refers to the same
	 * word, so okStamps.get(idx) inside a cell finds that cell's stamp.
	 */
	private ArrayList<ListCell> cells = new ArrayList<TrainPage.ListCell>();
	private int[] cellXPos;
	private ArrayList<ImageView> okStamps = new ArrayList<ImageView>();

	/**
	 * Index of the last unlocked card, written by addWordCells and read by moveFocus to choose the
	 * scroll target.
	 */
	private int lastActivationCell = 0;
	/**
	 * Index of a word whose step is 1 and is waiting for its stamp animation, or -1 for none.
	 */
	private int stampAniCell = -1;
	/**
	 * Index of an unlocked card, other than the first, that was built in its disabled look and is
	 * still flagged for first activation; -1 when there is none.
	 */
	private int firstActivationCell = -1;

	/**
	 * Frame 0 is an empty image and frames 1 to 4 are the stamp steps, so the last element doubles
	 * as the finished stamp that addWordCells shows for words already at step 2.
	 */
	private Drawable[] stampAniImages = new Drawable[5];

	protected RelativeLayout layout;
	private RelativeLayout scrollViewLayout;
	private LayoutParams params;
	private HorizontalScrollView scrollView;
	private FileDownloader fd;
	private Builder ad;

	private Drawable trainLinkImage = getDrawableFromAssets("TrainPage/LinkImg.png", true);
	private Drawable trainBg_FirstCell = getDrawableFromAssets("TrainPage/BG1.png", true);
	private Drawable trainBg_Disable = getDrawableFromAssets("TrainPage/BG2_Disable.png", true);
	private Drawable trainBg_Enabled = getDrawableFromAssets("TrainPage/BG2_Enabled.png", true);
	private Drawable trainSoundBt = getDrawableFromAssets("TrainPage/SoundBt.png", true);
	private Drawable trainMovieBt_1 = getDrawableFromAssets("TrainPage/MovieBt_1.png", true);
	private Drawable trainMovieBt_2 = getDrawableFromAssets("TrainPage/MovieBt_2.png", true);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 도장에 들어갈 seq animation 이미지들을 빈 이미지를 최초 로딩한다.
		stampAniImages[0] = getDrawableFromAssets("TrainPage/ActivationAni_Empty.png", true);
		int i;
		// Starts at 1 because slot 0 already holds the empty frame; with length 5 this loads
		// OkStampAni1 to OkStampAni4.
		for (i = 1; i <= stampAniImages.length - 1; i++) {
			stampAniImages[i] = getDrawableFromAssets("TrainPage/OkStampAni" + i + ".png", true);
		}

		// 단어 목록 구성
		listDatas.clear();
		String[] wordList = G.wordDatas.get(G.selectedLevel + "_" + G.selectedStep);
		for (String w : wordList) {
			WordData wd = new WordData();
			// An entry such as "run_verb" splits into the word and a qualifier, and the qualifier
			// picks among dictionary rows that share the same word.
			String[] word = w.split("_");

			wd.Word = word[0];
			wd.Over = "";

			for (int j = 0; j < G.dictionaryDatas.size(); j++) {
				DictionaryData dd = G.dictionaryDatas.get(j);
				// A bare word takes the first dictionary row with that word; a qualified word also
				// needs the row's Over text to appear inside the qualifier. If nothing matches,
				// Mean stays unset.
				if (word.length == 1) {
					if (dd.Word.equals(word[0])) {
						wd.Mean = dd.Mean;
						wd.Over = "";
						wd.Free = dd.Free;
						break;
					}
				} else {
					if (dd.Word.equals(word[0]) && word[1].contains(dd.Over)) {
						wd.Mean = dd.Mean;
						wd.Over = dd.Over;
						wd.Free = dd.Free;
						break;
					}
				}
			}

			// Words are kept only if one of these two flags is set; otherwise listDatas stays
			// empty and the page shows no cards.
			if (G.isInAppsPurchase || LogInOutSystem.isPaiedUser)
				listDatas.add(wd);
		}

		// 단어 리스트 x좌표
		cellXPos = new int[listDatas.size()];
		// Worked example for card 2: at normal resolution 2 * 256 + 30 = 542, at big resolution 2
		// * 385 + 45 = 815. Each later layout call passes this value as both arguments to cWH.
		for (i = 0; i < listDatas.size(); i++) {
			if (isBigResolution == false)
				cellXPos[i] = (i * 256) + 30;
			else
				cellXPos[i] = (i * 385) + 45;
		}

		layout = getRelativeLayout(kContext, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		layout.setBackgroundColor(Color.BLACK);
		setContentView(layout);

		// 배경 이미지
		ImageView bgImg = getImageView(kContext, cWH(800, 1280), cWH(480, 720), cX(0, 0), cY(0, 0));
		bgImg.setBackgroundDrawable(getDrawableFromAssets("Common/BgImg1.png", true));
		layout.addView(bgImg);

		// 타이틀
		ImageView titleImg = getImageView(kContext, cWH(546, 792), cWH(98, 146), cX(138, 263), cY(3, 6));
		titleImg.setBackgroundDrawable(getDrawableFromAssets("TrainPage/Title.png", true));
		layout.addView(titleImg);

		// 백버튼
		Button backBt = getButton(kContext, cWH(76, 118), cWH(64, 96), cX(10, 31), cY(1, 9));
		backBt.setBackgroundDrawable(getDrawableFromAssets("Common/BackBt_1.png", true));

		// Returning false lets the click listener below still receive the tap after the pressed
		// image has been swapped.
		backBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 클릭(눌림)
					v.setBackgroundDrawable(getDrawableFromAssets("Common/BackBt_2.png", true));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {// 클릭해제
					v.setBackgroundDrawable(getDrawableFromAssets("Common/BackBt_1.png", true));
				}
				return false;
			}
		});

		backBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// allBtLock lets only one button action start at a time; finish() follows, so the
				// lock is never released here.
				if (allBtLock == false) {
					allBtLock = true;

					SoundManager.play(0);
					finish();
				}
			}
		});
		layout.addView(backBt);

		// 초기화 버튼
		final Button resetBt = getButton(kContext, cWH(95, 136), cWH(36, 52), cX(690, 1114), cY(17, 32));
		resetBt.setBackgroundDrawable(getDrawableFromAssets("TrainPage/ResetBt1_1.png", true));
		layout.addView(resetBt);

		resetBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While locked, the reset button keeps its normal image, so no pressed look
				// appears during another action.
				if (allBtLock == false) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {// 클릭(눌림)
						v.setBackgroundDrawable(getDrawableFromAssets("TrainPage/ResetBt1_2.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {// 클릭해제
						v.setBackgroundDrawable(getDrawableFromAssets("TrainPage/ResetBt1_1.png", true));
					}
				}
				return false;
			}
		});

		resetBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lock stays set while the dialog is open and is released by either dialog
				// button.
				if (allBtLock == false) {
					allBtLock = true;
					SoundManager.play(0);
					
					Builder ad = new AlertDialog.Builder(kActivity);
					ad.setMessage("학습내용을 초기화 하시겠습니까?");
					ad.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							allBtLock = false;
							return;
						}
					});
					ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clears every stored step, not only the words of this level, writes
							// the change, and then rebuilds the cards, so every card except the
							// first goes back to disabled.
							G.wordTrainInfo.clear();
							G.saveWordTrainInfo(kContext);
							
							addWordCells();

							allBtLock = false;
							Toast.makeText(kContext, "초기화 되었습니다.", Toast.LENGTH_SHORT).show();
						}
					});
					ad.setCancelable(false); // Back버튼으로 팝업창이 닫히지 않도록 한다.
					ad.show();
				}
			}
		});

		// 레일
		final ImageView railImg = getImageView(kContext, cWH(800, 1280), cWH(32, 44), cX(0, 0), cY(444, 676));
		railImg.setBackgroundDrawable(getDrawableFromAssets("TrainPage/Rail.png", true));
		layout.addView(railImg);

		// 스크롤
		params = new RelativeLayout.LayoutParams(cWH(800, 1280), cWH(386, 578));
		// The scroll area sits below the title, and addWordCells fills its inner layout with
		// cards, link images and stamps.
		params.setMargins(cX(0, 0), cY(94, 147), 0, 0);
		scrollView = new HorizontalScrollView(kActivity);
		scrollView.setLayoutParams(params);
		scrollView.setHorizontalScrollBarEnabled(false);
		layout.addView(scrollView);

		// 스크롤 내부 레이아웃
		scrollViewLayout = getRelativeLayout(kContext, LayoutParams.WRAP_CONTENT, cWH(386, 578), 0, 0);
		// scrollViewLayout is the single child of the HorizontalScrollView and is sized by its
		// content, so its width follows the rightmost card.
		scrollView.addView(scrollViewLayout);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Register launching activity with Analytics EasyTracker
		// The method below is called for screen-view type, without custom metrics.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Register stopping activity with Analytics EasyTracker
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		// While a movie download is running the cards are not rebuilt, because rebuilding would
		// remove the cell that shows the progress bar and owns the download handlers.
		if (fd == null)
			addWordCells();

		super.onResume();
	}

	/**
	 * Scrolling waits for window focus rather than onResume; by then the cards built in onResume
	 * are in place.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		/** 레일 위치 조절 **/
		if (hasFocus && listDatas.size() > 0) {
			moveFocus();
		}

		super.onWindowFocusChanged(hasFocus);
	}

	private void moveFocus() {
		// The target is the second-to-last card, so the last two cards fill the view. For 6 words
		// lastPosition is 4: a lastActivationCell of 5 scrolls to card 4, while 2 scrolls to card
		// 1, keeping one card to the left visible. With a single word, -1 is raised to 0.
		int lastPosition = (listDatas.size() - 2);
		if (lastPosition < 0)
			lastPosition = 0;

		if (lastActivationCell >= lastPosition) {
			scrollView.smoothScrollTo(cWH(cellXPos[lastPosition], cellXPos[lastPosition]), 0);
		} else {
			int i;
			if ((lastActivationCell - 1) >= 0)
				i = lastActivationCell - 1;
			else
				i = lastActivationCell;

			scrollView.smoothScrollTo(cWH(cellXPos[i], cellXPos[i]), 0);
		}

		/** 스탬프 애니메이션 **/
		if (stampAniCell != -1) {
			// This runs on every focus gain, but runStampAni resets stampAniCell to -1, so the
			// animation plays only once for each rebuild that finds a step-1 word.
			runStampAni(stampAniCell);
		}
	}

	private void runStampAni(final int position) {
		// Releases the lock that the back or movie actions may have left set before the page
		// regained focus.
		allBtLock = false;

		// The stamp covers the card, so its sound button is hidden straight away.
		cells.get(position).soundBt.setVisibility(View.GONE);

		// The stamp sound is timed 200 ms after the frames start at 700 ms, so it lands near the
		// later frames; the step is saved at once, before either delay ends.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 도장 소리
				SoundManager.play(12);
				super.handleMessage(msg);
			}
		}.sendEmptyMessageDelayed(0, 900);

		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// One-shot animation of five 50 ms frames, about 250 ms in all, ending on the full
				// stamp image.
				AnimationDrawable ani = new AnimationDrawable();
				ani.setOneShot(true);

				for (Drawable stampAniImage : stampAniImages) {
					ani.addFrame(stampAniImage, 50);
				}

				ImageView stamp = okStamps.get(position);
				stamp.setBackgroundDrawable(ani);
				ani.start();

				super.handleMessage(msg);
			}
		}.sendEmptyMessageDelayed(0, 700);

		// stampAniCell equals position here, since moveFocus passes that same field; it must be
		// read before the reset below.
		G.setWordTrainInfo(listDatas.get(stampAniCell).getFileName(), 2);
		G.saveWordTrainInfo(kContext);

		stampAniCell = -1;

		// 방금 막 활성화된 버튼을 피니쉬 해준다.
		if (firstActivationCell != -1) {
			// Only after the stamp is recorded does the newly unlocked card get its full controls.
			cells.get(firstActivationCell).activition();
		}
	}

	@Override
	protected void onPause() {
		// Leaving the page during a movie download pauses it and asks whether to cancel it.
		if (fd != null)
			pageClose();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so the back key either finishes directly or goes through the
		// download dialog.
		pageClose();
	}

	private void pageClose() {
		if (fd == null) {
			finish();
		} else {
			// The ad field stays set while the dialog is open, so a second back press or pause
			// does not stack another dialog; both buttons clear it.
			if (ad == null) {
				fd.pause();
				ad = new AlertDialog.Builder(kActivity);
				ad.setMessage("파일을 다운로드 중입니다.\n취소하시겠습니까?");

				ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						fd.cancel();
						ad = null;
						finish();

					}
				});

				ad.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						fd.resume();
						ad = null;
					}
				});
				ad.setCancelable(false); // Back버튼으로 팝업창이 닫히지 않도록 한다.
				ad.show();
			}
		}
	}

	private void addWordCells() {
		// Everything in the scroll layout is removed and rebuilt, so this method can run again
		// after reset or on every resume.
		scrollViewLayout.removeAllViews();

		/** 셀 사이의 연결 그림 **/
		int i;
		// One link image sits between each pair of neighbouring cards, so n words get n - 1 links,
		// offset 210 or 314 units right of the left card.
		for (i = 0; i < listDatas.size() - 1; i++) {
			ImageView link = getImageView(kContext, cWH(64, 100), cWH(20, 32), cWH(cellXPos[i] + 210, cellXPos[i] + 314), cWH(280, 420));
			link.setBackgroundDrawable(trainLinkImage);
			scrollViewLayout.addView(link);
		}

		/** 단어 셀 UI **/
		boolean cellEnabled;
		boolean isFirstActivation;
		ListCell cell;

		cells.clear();
		for (i = 0; i < listDatas.size(); i++) {

			// The first card is always unlocked; any other card unlocks when the previous word's
			// stored value is 1 or more.
			if (i == 0) {
				cellEnabled = true;
			} else {
				if (G.getWordTrainInfo(listDatas.get(i - 1).getFileName()) >= 1) {
					cellEnabled = true;
				} else {
					cellEnabled = false;
				}
			}

			// Read for every card, but it only changes the result for unlocked cards other than
			// the first.
			isFirstActivation = G.getIsFirstActivationInfo(listDatas.get(i).getFileName());

			// An unlocked card still flagged for first activation is drawn disabled here, and
			// runStampAni later turns it on through activition().
			if (cellEnabled && (isFirstActivation == false || i == 0)) {
				cell = new ListCell(kActivity, i, listDatas.get(i), true);
			} else {
				cell = new ListCell(kActivity, i, listDatas.get(i), false);
			}

			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(cWH(cellXPos[i], cellXPos[i]), cWH(12, 18), 0, 0);
			cell.setLayoutParams(params);
			scrollViewLayout.addView(cell);
			cells.add(cell);

			// Cells are scanned in order, so this ends as the highest unlocked index.
			if (cellEnabled)
				lastActivationCell = i;

			// If several words are at step 1, the last one found wins.
			if (G.getWordTrainInfo(listDatas.get(i).getFileName()) == 1) {
				stampAniCell = i;
			}

			if (isFirstActivation && cellEnabled) {
				if (i != 0)
					firstActivationCell = i;
			}
		}

		/** 도장 **/
		okStamps.clear();
		// Stamps are added after the cards so that they draw on top of them; the offsets 84 or 180
		// place each stamp inside its card.
		for (i = 0; i < listDatas.size(); i++) {
			ImageView stamp = getImageView(kContext, cWH(122, 172), cWH(104, 148), cWH(cellXPos[i] + 84, cellXPos[i] + 180), cWH(177, 290));
			scrollViewLayout.addView(stamp);

			if (G.getWordTrainInfo(listDatas.get(i).getFileName()) == 2) {
				stamp.setBackgroundDrawable(stampAniImages[stampAniImages.length - 1]);
			}

			okStamps.add(stamp);
		}
	}

	/**
	 * One word card: a disabled card shows only its background, while an enabled card adds a
	 * thumbnail, sound and movie buttons, the word and its meaning. The Handler fields are built
	 * on the thread that creates the cell and are passed to FileDownloader as progress, finish and
	 * error targets.
	 */
	class ListCell extends RelativeLayout {
		public int idx;
		public WordData cd;
		public TextView engTxt;
		public TextView korTxt;
		public Button soundBt;
		public Button movieBt;
		public ImageView thumImg;
		public ImageView bgImg;
		public boolean isEnabled = false;

		/**
		 * Keeps a rebuilt enabled UI, such as one made by activition(), from starting a second
		 * thumbnail download for this cell.
		 */
		private boolean thumIsDownloading = false;

		/**
		 * Counts finished sound plays that were not sound-only; reaching 5 swaps the sound button
		 * for the movie button.
		 */
		public int wordSoundPlayCnt = 0;
		public MediaPlayer wordSound;

		private LayoutParams params;
		public ImageView movieDownloadingInfo;
		public ProgressBar progressBar;

		/**
		 * After a sound download finishes, it plays the downloaded file as type 2 and counts the
		 * play.
		 */
		Handler soundFileDownloadFinished = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String mp3FileName = cd.getFileName();
				wordSoundPlay(2, mp3FileName, false);
				super.handleMessage(msg);
			}
		};

		/**
		 * Re-enables the controls that soundBtClick disabled, so the user can try again.
		 */
		Handler soundFileDownloadError = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				soundBt.setEnabled(true);
				bgImg.setEnabled(true);
				super.handleMessage(msg);
			}
		};

		/**
		 * Loads the downloaded thumbnail from the download folder under the word's file name with
		 * the .thm ending.
		 */
		Handler thumImageDownloadFinished = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Drawable thumDrawable = new BitmapDrawable(G.downloadDatasPath + cd.getFileName() + ".thm");
				thumImg.setBackgroundDrawable(thumDrawable);

				super.handleMessage(msg);
			}
		};

		private Handler zipFileDownloading = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what carries the progress value for the bar.
				progressBar.setProgress(msg.what);

				super.handleMessage(msg);
			}
		};

		private Handler zipFileDownloadFinished = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Recording the movie as downloaded, clearing fd and renaming cache.zip to the
				// word's zip name must all happen before playMovieBtClick, whose check needs fd
				// null, the stored flag and that zip file.
				G.movieDownloadedInfo.put(cd.getFileName(), true);
				G.saveMovieDownloadedInfo(kContext);

				fd = null;

				File cacheFile = new File(G.downloadDatasPath + "cache.zip");
				File renamedFile = new File(G.downloadDatasPath + cd.getFileName() + ".zip");
				cacheFile.renameTo(renamedFile);

				movieDownloadingInfo.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				movieBt.setVisibility(View.VISIBLE);

				playMovieBtClick();

				super.handleMessage(msg);
			}
		};

		private Handler zipFileDownloadError = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each error code shows its own message: 0 for no network, 1 for too little
				// storage, anything else for a general error. Confirming finishes the page.
				dismissProgressDialog();
				fd.cancel();
				if (msg.what == 0) {
					ad = new AlertDialog.Builder(kActivity);
					ad.setMessage("네트워크 연결이 불가능 합니다.\n확인후 다시 시도해 주십시오.");
					ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					ad.show();
				} else if (msg.what == 1) {
					ad = new AlertDialog.Builder(kActivity);
					ad.setMessage("다운로드 받을 공간이 부족합니다.\n공간을 확보하신 후 다시 시도해 주십시오.");
					ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					ad.show();
				} else {
					ad = new AlertDialog.Builder(kActivity);
					ad.setMessage("다운로드중 오류가 발생 하였습니다.\n잠시후 다시 시도해 주십시오.");
					ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					ad.show();
				}

				super.handleMessage(msg);
			}
		};

		/**
		 * The enabled flag only chooses the look; a disabled card gets the disabled background and
		 * no listeners.
		 */
		public ListCell(Context context, int idx, WordData cd, boolean isEnabled) {
			super(context);

			this.idx = idx;
			this.cd = cd;
			this.isEnabled = isEnabled;

			bgImg = getImageView(kContext, cWH(242, 364), cWH(346, 518), 0, 0);
			addView(bgImg);

			if (isEnabled)
				enabledCellUI();
			else
				bgImg.setBackgroundDrawable(trainBg_Disable);
		}

		public void enabledCellUI() {
			// Step 0 means the movie button stays hidden until five counted plays; any higher step
			// shows the movie button at once.
			int iKnowStep = G.getWordTrainInfo(cd.getFileName());

			if (idx == 0) {
				bgImg.setBackgroundDrawable(trainBg_FirstCell);
			} else {
				bgImg.setBackgroundDrawable(trainBg_Enabled);
			}

			bgImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (allBtLock == false) {
						// Tapping the card counts as a play only while the word is at step 0 and
						// fewer than five plays have finished; otherwise it just plays the sound.
						if (G.getWordTrainInfo(cd.getFileName()) == 0 && wordSoundPlayCnt < 5) {
							soundBtClick(false);
						} else {
							soundBtClick(true);
						}
					}
				}
			});

			// 썸네일
			thumImg = getImageView(kContext, cWH(110, 170), cWH(110, 170), cWH(58, 88), cWH(119, 174));

			String imgFileName = cd.getFileName();
			// The thumbnail is looked up in assets, then in the download folder, and only then
			// downloaded.
			Drawable assetsThumImg = getDrawableFromAssets("Thums/" + imgFileName + ".png", false);

			if (assetsThumImg != null) {
				thumImg.setBackgroundDrawable(assetsThumImg);
			} else {
				File downloanFolderThumImg = new File(G.downloadDatasPath + imgFileName + ".thm");

				if (downloanFolderThumImg.exists()) {
					Drawable thumDrawable = new BitmapDrawable(G.downloadDatasPath + imgFileName + ".thm");
					thumImg.setBackgroundDrawable(thumDrawable);
				} else {
					if (thumIsDownloading == false) {
						thumIsDownloading = true;

						FileDownloader fd = new FileDownloader();

						fd.setServerPath("/kmobile_contents/app21/thumb/");
						fd.setLocalPath(G.downloadDatasPath);
						fd.setFileName(imgFileName);
						fd.setFileType("png");
						fd.setHandler(null, thumImageDownloadFinished, null);
						fd.startDownload();
					}

					// A transparent background keeps the slot empty until
					// thumImageDownloadFinished sets the image.
					thumImg.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			addView(thumImg);

			// 사운드 버튼
			soundBt = getButton(kContext, cWH(114, 180), cWH(64, 102), cWH(92, 129), cWH(61, 87));
			soundBt.setBackgroundDrawable(trainSoundBt);
			addView(soundBt);

			soundBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (allBtLock == false) {
						soundBtClick(false);
					}
				}
			});

			// 무비 버튼
			movieBt = getButton(kContext, cWH(156, 234), cWH(42, 64), cWH(34, 51), cWH(80, 121));
			movieBt.setBackgroundDrawable(trainMovieBt_1);
			addView(movieBt);

			movieBt.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {// 클릭(눌림)
						v.setBackgroundDrawable(trainMovieBt_2);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {// 클릭해제
						v.setBackgroundDrawable(trainMovieBt_1);
					}
					return false;
				}
			});

			movieBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (allBtLock == false) {
						SoundManager.play(13);
						playMovieBtClick();
					}
				}
			});

			// Exactly one of the sound and movie buttons is visible on a built card.
			if (iKnowStep == 0) {
				movieBt.setVisibility(View.GONE);
			} else {
				soundBt.setVisibility(View.GONE);
			}

			// 단어
			engTxt = getTextView(kContext, cWH(128, 170), cWH(38, 65), cWH(48, 82), cWH(39, 52));
			engTxt.setTextColor(Color.BLACK);
			engTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(22, 33));
			engTxt.setPaintFlags(engTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			engTxt.setGravity(Gravity.CENTER);
			// Underscores in the word are shown as spaces.
			engTxt.setText(cd.Word.replace("_", " "));
			addView(engTxt);

			// 뜻
			korTxt = getTextView(kContext, cWH(220, 328), cWH(38, 57), cWH(3, 4), cWH(259, 390));
			korTxt.setTextColor(Color.WHITE);
			korTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(30, 45));
			korTxt.setPaintFlags(engTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			korTxt.setGravity(Gravity.CENTER);
			korTxt.setText(cd.Mean);
			addView(korTxt);
		}

		/**
		 * Turns a card built disabled into an enabled one: it clears any controls, rebuilds the
		 * enabled UI, then stores and saves that the word is no longer at first activation.
		 */
		public void activition() {
			removeView(soundBt);
			removeView(thumImg);
			removeView(movieBt);
			removeView(engTxt);
			removeView(korTxt);

			bgImg.setVisibility(View.VISIBLE);

			enabledCellUI();

			G.setIsFirstActivationInfo(cd.getFileName(), false);
			G.saveWordTrainInfo(kContext);

			// Cleared so that a later stamp animation does not run activation again for this card.
			firstActivationCell = -1;
		}

		private void playMovieBtClick() {
			// fd is set only while a movie zip download is running, so a tap on any card then
			// pauses that download behind a dialog whose button resumes it.
			if (fd != null) {
				fd.pause();

				Builder ad = new AlertDialog.Builder(kActivity);
				ad.setMessage("동영상을 다운로드 중입니다.\n잠시만 기다려 주십시오.");
				ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						fd.resume();
					}
				});
				ad.setCancelable(false);
				ad.show();

			} else {
				String fileName = cd.getFileName();
				File zipFile = new File(G.downloadDatasPath + fileName + ".zip");

				// The movie plays only when the download is recorded and the zip is also on disk;
				// if either is missing, it is downloaded again.
				if ((G.getMovieDownInfo(cd.getFileName()) == true) && (zipFile.exists() == true)) {
					// MoviePlayer gets a one-item list: this word's file name and its Free flag,
					// in train mode.
					Bundle selectedContentsInfo = new Bundle();
					selectedContentsInfo.putBoolean("IsTrainMode", true);
					selectedContentsInfo.putStringArray("FileNames", new String[] { cd.getFileName() });
					selectedContentsInfo.putBooleanArray("IsFree", new boolean[] { cd.Free });

					Intent intent = new Intent(kActivity, MoviePlayer.class);
					intent.putExtras(selectedContentsInfo);
					startActivity(intent);
				} else {
					// The progress image and bar replace the movie button until
					// zipFileDownloadFinished shows the button again.
					movieBt.setVisibility(View.GONE);

					/* 다운로딩 관련 정보 표시 */
					movieDownloadingInfo = getImageView(kContext, cWH(97, 149), cWH(14, 22), cWH(64, 97), cWH(80, 121));
					movieDownloadingInfo.setBackgroundDrawable(getDrawableFromAssets("TrainPage/MovieDownloadingInfo.png", true));
					addView(movieDownloadingInfo);

					/* 프로그레스바 */
					progressBar = new ProgressBar(kActivity, null, android.R.attr.progressBarStyleHorizontal);
					progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_custom));
					progressBar.setProgress(0);
					params = new RelativeLayout.LayoutParams(cWH(150, 228), cWH(20, 29));
					params.setMargins(cWH(37, 56), cWH(95, 142), 0, 0);
					progressBar.setLayoutParams(params);
					addView(progressBar);

					// Assigning the shared field blocks other movie downloads and makes onResume
					// skip rebuilding and back or pause ask first.
					fd = new FileDownloader();

					fd.setServerPath("/kmobile_contents/app21//contents/");
					fd.setLocalPath(G.downloadDatasPath);
					fd.setFileName(fileName);
					fd.setFileType("zip");
					fd.setHandler(zipFileDownloading, zipFileDownloadFinished, zipFileDownloadError);
					fd.startDownload();
				}
			}
		}

		/**
		 * Called from the completion listener on the fifth counted play, while the word is at step
		 * 0.
		 */
		private void fiveTouchFinished() {
			soundBt.setVisibility(View.GONE);
			movieBt.setVisibility(View.VISIBLE);
		}

		private void soundBtClick(final boolean isSoundOnly) {
			// Both controls stay disabled until the sound completes or the error handler runs, so
			// plays cannot overlap.
			soundBt.setEnabled(false);
			bgImg.setEnabled(false);

			String mp3FileName = cd.getFileName();
			// The descriptor is opened only to test whether the sound is in assets and is closed
			// right after; wordSoundPlay opens its own.
			AssetFileDescriptor afd = getAssetsSound("Sounds/" + mp3FileName + ".mp3");

			if (afd != null) {
				wordSoundPlay(1, mp3FileName, isSoundOnly);

				try {
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Without an asset sound, a downloaded .sou file is played; if neither exists, the
				// sound is downloaded and soundFileDownloadFinished plays it.
				File downloanFolderMp3 = new File(G.downloadDatasPath + mp3FileName + ".sou");
				if (downloanFolderMp3.exists()) {
					wordSoundPlay(2, mp3FileName, isSoundOnly);
				} else {
					FileDownloader fd = new FileDownloader();

					fd.setServerPath("/kmobile_contents/app21/sounds/");
					fd.setLocalPath(G.downloadDatasPath);
					fd.setFileName(mp3FileName);
					fd.setFileType("mp3");
					fd.setHandler(null, soundFileDownloadFinished, soundFileDownloadError);
					fd.startDownload();
				}
			}
		}

		/**
		 * playType 1 plays from assets and any other value plays the downloaded file. noCounting
		 * keeps the play out of wordSoundPlayCnt.
		 */
		private void wordSoundPlay(int playType, String mp3FileName, final boolean noCounting) {
			// Does nothing while a sound is still set; the completion listener releases it and
			// sets it back to null.
			if (wordSound == null) {
				if (playType == 1) {
					try {
						AssetFileDescriptor afd = getAssetsSound("Sounds/" + mp3FileName + ".mp3");

						wordSound = new MediaPlayer();
						wordSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
						wordSound.prepare();
						wordSound.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Uri uri = Uri.parse(G.downloadDatasPath + mp3FileName + ".sou");
					wordSound = MediaPlayer.create(kActivity, uri);
					if (wordSound == null) {
						// the file can't be played: the buttons work again, as after a failed download
						soundFileDownloadError.sendEmptyMessage(0);
						return;
					}
					wordSound.start();
				}

				// On completion the player is released and the count goes up; the check for
				// exactly 5 makes the swap happen once, since plays after that are not counted.
				wordSound.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						soundBt.setEnabled(true);
						bgImg.setEnabled(true);
						wordSound.release();
						wordSound = null;

						if (noCounting == false) {
							wordSoundPlayCnt++;
							
							if (wordSoundPlayCnt == 5) {
								fiveTouchFinished();
							}
						}
					}
				});

				// The button animation uses the set for the next play number: with a count of 0 it
				// plays SoundBtTouchAni1_1 to 1_3, at 42 ms a frame.
				if (wordSoundPlayCnt < 5) {
					AnimationDrawable btAni = new AnimationDrawable();
					btAni.setOneShot(true);

					for (int i = 1; i <= 3; i++) {
						btAni.addFrame(getDrawableFromAssets("TrainPage/SoundBtTouchAni" + (wordSoundPlayCnt + 1) + "_" + i + ".png", true), 42);
					}
					soundBt.setBackgroundDrawable(btAni);
					btAni.start();
				}

				toBigAnimation();
			}
		}

		/**
		 * Grows the card to 107 percent around its centre over 200 ms and then shrinks it back,
		 * about 400 ms in all. The card's stamp scales alongside it from its top left corner.
		 */
		private void toBigAnimation() {
			ScaleAnimation toBigAni = new ScaleAnimation(1.0f, 1.07f, 1.0f, 1.07f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			toBigAni.setDuration(200);
			toBigAni.setFillAfter(false);
			startAnimation(toBigAni);

			toBigAni.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// Chaining from the end of the grow step makes the shrink begin only when the grow
				// has ended.
				@Override
				public void onAnimationEnd(Animation animation) {
					toSmallAnimation();
				}
			});

			ImageView stamp = okStamps.get(idx);
			// Pivot 0,0 scales the stamp from its top left corner, unlike the card's centre pivot;
			// the stamp has no listener and follows the card's timing.
			ScaleAnimation toBigAni2 = new ScaleAnimation(1.0f, 1.07f, 1.0f, 1.07f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			toBigAni2.setDuration(200);
			toBigAni2.setFillAfter(false);
			stamp.startAnimation(toBigAni2);
		}

		private void toSmallAnimation() {
			ScaleAnimation toSmallAni = new ScaleAnimation(1.07f, 1.0f, 1.07f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			toSmallAni.setDuration(200);
			toSmallAni.setFillAfter(false);
			startAnimation(toSmallAni);

			ImageView stamp = okStamps.get(idx);
			ScaleAnimation toSmallAni2 = new ScaleAnimation(1.07f, 1.0f, 1.07f, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			toSmallAni2.setDuration(200);
			toSmallAni2.setFillAfter(false);
			stamp.startAnimation(toSmallAni2);
		}
	}
}
