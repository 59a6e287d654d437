/*
 * Shows the dictionary words that start with one letter as a two-column grid, and lets the user
 * tick downloaded words and play their movies in sequence, open a word's download page, hear the
 * word, or delete a downloaded movie by holding its cell. makeGridData rebuilds listDatas and the
 * parallel lists cellBgNums, cellCheckedState and thumIsDownloading from G.dictionaryDatas for
 * currentAlphabet. GridAdapter binds each position into a recycled SingleCell, whose listeners
 * call checkBtClick, bgBtClick, soundBtClick and longTouch. Missing thumbnails and sounds are
 * fetched with FileDownloader, whose Handlers refresh the grid or start playback.
 */
package com.calnetec.sayhienglish_google;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.FileDownloader;
import com.calnetec.common.G;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;
import com.calnetec.howtouse.HowToUsePage2;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DictionaryPage extends KebiActivity
{
	private GridView grid;
	private GridAdapter adapter;
	private ImageView selectedAlphabetImg;
	/**
	 * Always one lower-case entry of alphabetArr. makeGridData compares it with the lower-cased
	 * first character of each word.
	 */
	private String currentAlphabet = "a";
	
	/**
	 * Grid positions index this list. cellCheckedState and thumIsDownloading are rebuilt with it,
	 * one entry per word, so the same index addresses all three.
	 */
	private ArrayList<DictionaryData> listDatas = new ArrayList<DictionaryData>();
	/**
	 * Background style per position, 1 or 2, filled in pairs so that neighbouring cells alternate.
	 */
	private ArrayList<Integer> cellBgNums = new ArrayList<Integer>();
	/**
	 * 0 means unticked and 1 means ticked. Every entry starts at 0 when the letter changes.
	 */
	private ArrayList<Integer> cellCheckedState = new ArrayList<Integer>();
	/**
	 * 1 once a thumbnail download was started for that position, so scrolling back never starts a
	 * second one.
	 */
	private ArrayList<Integer> thumIsDownloading = new ArrayList<Integer>();
	/**
	 * The array order decides where the prev and next buttons move, with a wrap at both ends.
	 */
	private String[] alphabetArr = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z",};
	/**
	 * Set when a delete countdown is armed for a touched cell. The pending movieFileDelete message
	 * only acts while this is still true.
	 */
	private boolean cellIsLongTouch = false;

	private Button selectAllBt;
	/**
	 * These drawables are loaded once per activity and shared by every cell that the adapter
	 * binds.
	 */
	private final Drawable CELL_BG_1_ENABLED = getDrawableFromAssets("DictionaryPage/CellBg1_Enabled.png", true);
	private final Drawable CELL_BG_1_SELECTED = getDrawableFromAssets("DictionaryPage/CellBg1_Selected.png", true); 
	private final Drawable CELL_BG_1_DISABLE = getDrawableFromAssets("DictionaryPage/CellBg1_Disable.png", true); 
	private final Drawable CELL_BG_2_ENABLED = getDrawableFromAssets("DictionaryPage/CellBg2_Enabled.png", true); 
	private final Drawable CELL_BG_2_SELECTED = getDrawableFromAssets("DictionaryPage/CellBg2_Selected.png", true); 
	private final Drawable CELL_BG_2_DISABLE = getDrawableFromAssets("DictionaryPage/CellBg2_Disable.png", true); 
	private final Drawable CHECK_MARK = getDrawableFromAssets("DictionaryPage/CheckMark.png", true); 
	private final Drawable THUM_MASK = getDrawableFromAssets("DictionaryPage/ThumMask.png", true); 
	private final Drawable FREE_MARK = getDrawableFromAssets("DictionaryPage/FreeMark.png", true);
	private final Drawable SOUND_BT_ENABLED = getDrawableFromAssets("DictionaryPage/SoundBt_Enabled.png", true); 
	private final Drawable SOUND_BT_DISABLE = getDrawableFromAssets("DictionaryPage/SoundBt_Disable.png", true);
	private final Drawable SOUND_BT_PLAY = getDrawableFromAssets("DictionaryPage/SoundBt_Play.png", true);
	private final Drawable SOUND_BT_CLICK = getDrawableFromAssets("DictionaryPage/SoundBt_Click.png", true);
	
	/**
	 * True from the start of playback until completion or a failed download. While true, the sound
	 * buttons ignore taps.
	 */
	private boolean wordSoundIsPlaying = false;
	/**
	 * Non-null only while a word is playing. wordSoundPlay refuses to start when it is set, so at
	 * most one word sounds at a time.
	 */
	private MediaPlayer wordSound;

	/**
	 * Adapter over listDatas. Positions are list indexes. getItem and getItemId are unused
	 * placeholders, and all per-cell state is read from the parallel lists.
	 */
	class GridAdapter extends BaseAdapter
	{
		Context mContext;
		public GridAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return listDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// getView only ever returns SingleCell instances, so a recycled view can always be
			// cast back to one.
			SingleCell singleCell = (SingleCell)convertView;
			final DictionaryData dd = listDatas.get(position);

			boolean isCheckEnabled;
			{
				// A cell can be ticked only when the user may use the word (free, bought in-app or
				// a paid login) and G.getMovieDownInfo reports its file name as true.
				if((dd.Free == false && G.isInAppsPurchase == false && LogInOutSystem.isPaiedUser == false)|| !G.getMovieDownInfo(dd.getFileName()))
				{
					isCheckEnabled = false;
				}
				else isCheckEnabled = true;
			}
			
			boolean isSoundEnabled;
			{
				// Sound needs the permission alone, so a word with no downloaded movie can still
				// be heard.
				if(dd.Free == false && G.isInAppsPurchase == false && LogInOutSystem.isPaiedUser == false)
				{
					isSoundEnabled = false;
				}
				else isSoundEnabled = true;
			}
			
			GirdCellWrapper wrapper;
			// A new cell gets its wrapper stored in the tag. A recycled cell reuses the wrapper
			// from its tag.
			if(singleCell == null)
			{
				singleCell = new SingleCell(mContext);
				wrapper = new GirdCellWrapper(singleCell);
				singleCell.setTag(wrapper);
			}
			else
			{
				wrapper = (GirdCellWrapper)singleCell.getTag();
			}
			
			// Written on every bind because the cell's listeners read these fields when the event
			// fires, so a recycled cell acts for the position it now shows.
			singleCell.position = position;
			singleCell.isCheckEnabled = isCheckEnabled;
			singleCell.isSoundEnabled = isSoundEnabled;
			
			//Set Bg Drawable
			if(isCheckEnabled)
			{
				// Each branch sets both the background and the check mark, because a recycled cell
				// may still show the state of the word it displayed before.
				if(cellCheckedState.get(position)==0)
				{
					wrapper.getBgBt().setBackgroundDrawable(cellBgNums.get(position)==1 ? 
							CELL_BG_1_ENABLED : CELL_BG_2_ENABLED);
					wrapper.getCheckMark().setBackgroundColor(Color.TRANSPARENT);
				}
				else
				{
					wrapper.getBgBt().setBackgroundDrawable(cellBgNums.get(position)==1 ? 
							CELL_BG_1_SELECTED : CELL_BG_2_SELECTED);
					wrapper.getCheckMark().setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/CheckMark.png",true));
				}
			}
			else
			{
				wrapper.getBgBt().setBackgroundDrawable(cellBgNums.get(position) == 1 ?
						CELL_BG_1_DISABLE : CELL_BG_2_DISABLE);
				wrapper.getCheckMark().setBackgroundColor(Color.TRANSPARENT);
			}
			
			//Thum
			String imgFileName = dd.getFileName();
			// The thumbnail comes from the bundled assets first, then from a .thm file in
			// G.downloadDatasPath, and otherwise a download is started.
			Drawable assetsThumImg = getDrawableFromAssets("Thums/" + imgFileName + ".png", false);
			if(assetsThumImg != null)
			{
				wrapper.getThumImg().setBackgroundDrawable(assetsThumImg);
			}
			else
			{
				File downloanFolderThumImg = new File(G.downloadDatasPath + imgFileName + ".thm");
				if(downloanFolderThumImg.exists())
				{
					Drawable thumDrawable = new BitmapDrawable(G.downloadDatasPath + imgFileName + ".thm");
					wrapper.getThumImg().setBackgroundDrawable(thumDrawable);
				}
				else
				{
					// The flag is never reset here, only by makeGridData. A failed download is
					// therefore not retried until the letter changes.
					if(thumIsDownloading.get(position).equals(0))
					{
						thumIsDownloading.set(position,1);
						FileDownloader fd = new FileDownloader();
						fd.setServerPath("/kmobile_contents/app21/thumb/");
						fd.setLocalPath(G.downloadDatasPath);
						fd.setFileName(imgFileName);
						fd.setFileType("png");
						fd.setCellPosition(position);
						// The finished Handler only calls notifyDataSetChanged, which makes
						// getView look for the file again.
						fd.setHandler(null, thumImageDownloadFinished, null);
						fd.startDownload();
					}
					// Clears any thumbnail left from the recycled cell's previous word while the
					// image is missing.
					wrapper.getThumImg().setBackgroundColor(Color.TRANSPARENT);
				}
			}
			
			{
				LayoutParams params = new LayoutParams(cWH(74, 134), cWH(74, 134));
				// Thumbnail offsets depend on which of the two background styles the cell has.
				if(cellBgNums.get(position)==1)
				{
					params.setMargins(cWH(78, 110), cWH(17, 24), 0, 0);
				}
				else
				{
					params.setMargins(cWH(78, 110), cWH(22, 24), 0, 0);
				}
				wrapper.getThumImg().setLayoutParams(params);
		
			}
			
			//Thum Mask
			if(isCheckEnabled)
			{
				// An enabled cell hides the mask. A disabled one lays THUM_MASK over the thumbnail
				// with slightly larger bounds.
				wrapper.getThumMask().setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				wrapper.getThumMask().setBackgroundDrawable(THUM_MASK);
				{
					LayoutParams params = new LayoutParams(cWH(84, 134), cWH(84, 134));
					if(cellBgNums.get(position) == 1)
					{
						params.setMargins(cWH(74, 110), cWH(12, 24), 0, 0);
					}
					else
					{
						params.setMargins(cWH(72, 110), cWH(17, 24), 0, 0);
					}
					wrapper.getThumMask().setLayoutParams(params);
				}
			}

			//Free Mark
			if(dd.Free == true && G.isInAppsPurchase==false && LogInOutSystem.isPaiedUser == false)
			{
				// The free badge appears only for free words when the user has neither an in-app
				// purchase nor a paid login. Otherwise it is GONE, so paying users never see it.
				wrapper.getFreeMark().setBackgroundDrawable(FREE_MARK);
				wrapper.getFreeMark().setVisibility(View.VISIBLE);
				{
					LayoutParams params = new LayoutParams(cWH(54, 84), cWH(46, 70));
					if(cellBgNums.get(position) == 1)
					{
						params.setMargins(cWH(5, 2), cWH(4, 8), 0, 0);
					}
					else
					{
						params.setMargins(cWH(5, 3), cWH(6, 6), 0, 0);
					}
					wrapper.getFreeMark().setLayoutParams(params);
				}
			}
			else
			{
				wrapper.getFreeMark().setVisibility(View.GONE);
			}
			
			//Text
			wrapper.getEngTxt().setText(dd.Word.replace("_", " "));
			wrapper.getKorTxt().setText(dd.Mean);
			
			//Set Text Color
			{
				int color;
				
				// Disabled cells draw both text lines in grey, enabled ones in black.
				if(isCheckEnabled)
				{
					color = Color.BLACK;
				}
				else
				{
					color = Color.rgb(110, 110, 110);
				}
				
				wrapper.getEngTxt().setTextColor(color);
				wrapper.getKorTxt().setTextColor(color);
			}
			
			//Sound
			if(isSoundEnabled)
			{
				// Resetting the icon on every bind is how the PLAY and CLICK icons set by the
				// click handlers get cleared after notifyDataSetChanged.
				wrapper.getSoundBt().setBackgroundDrawable(SOUND_BT_ENABLED);
			}
			else
			{
				wrapper.getSoundBt().setBackgroundDrawable(SOUND_BT_DISABLE);
			}
			
			return singleCell;
		}
	}

	/**
	 * View holder stored in each SingleCell's tag. Each getter copies the matching public view
	 * from the cell on first use and returns the cached reference after that.
	 */
	class GirdCellWrapper
	{
		private ImageButton bgBt= null;
		private ImageView checkMark = null;
		private ImageView thumImg = null;
		private ImageView thumMask = null;
		private ImageView freeMark = null;
		private TextView engTxt = null;
		private TextView korTxt = null;
		private ImageButton soundBt = null;
		private SingleCell cell;
		
		public GirdCellWrapper(View singleCell)
		{
			this.cell = (SingleCell)singleCell;
		}
		
		public ImageButton getBgBt()
		{
			if(bgBt == null)
			{
				bgBt = cell.bgBt;
			}
			return bgBt;
		}
		public ImageView getCheckMark()
		{
			if(checkMark == null)
			{
				checkMark = cell.checkMark;
			}
			return checkMark;
		}
		public ImageView getThumImg()
		{
			if(thumImg == null)
			{
				thumImg = cell.thumImg;
			}
			return thumImg;
		}
		public ImageView getThumMask()
		{
			if(thumMask == null)
			{
				thumMask = cell.thumMask;
			}
			return thumMask;
		}
		public ImageView getFreeMark()
		{
			if(freeMark == null)
			{
				freeMark = cell.freeMark;
			}
			return freeMark;
		}
		public TextView getEngTxt()
		{
			if(engTxt == null)
			{
				engTxt = cell.engTxt;
			}
			return engTxt;
		}
		public TextView getKorTxt()
		{
			if(korTxt == null)
			{
				korTxt = cell.korTxt;
			}
			return korTxt;
		}
		public ImageButton getSoundBt()
		{
			if(soundBt == null)
			{
				soundBt = cell.soundBt;
			}
			return soundBt;
		}
	}
	
	/**
	 * One grid cell. The views are laid out once in the constructor, and getView only changes
	 * their drawables, texts, visibility and thumbnail layout.
	 */
	class SingleCell extends RelativeLayout
	{
		/**
		 * Lets the anonymous listeners below pass this cell, not themselves, to the page's click
		 * handlers.
		 */
		private SingleCell self = this;
		
		/**
		 * -1 until the first bind. After that getView rewrites it every time the cell is reused.
		 */
		public int position = -1;
		public boolean isCheckEnabled = false;
		public boolean isSoundEnabled = false;
		
		/**
		 * A full-cell transparent button. It is built in the field initializer with the activity's
		 * kContext, before the constructor body adds it.
		 */
		public ImageButton bgBt = getImageButton(kContext, cWH(390, 606), cWH(110, 180), 0, 0);
		public ImageButton checkBt;
		public ImageView checkMark;
		public ImageView thumImg;
		public ImageView thumMask;
		public ImageView freeMark;
		public TextView engTxt;
		public TextView korTxt;
		public ImageButton soundBt;
		
		public SingleCell(Context context)
		{
			super(context);
			
			//Base Bg
			bgBt.setBackgroundColor(Color.TRANSPARENT);
			addView(bgBt);
			// onTouch runs for every motion event, but longTouch arms only once per press. It
			// returns false so the button still gets its click.
			bgBt.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(isCheckEnabled)
					{
						longTouch(position);
					}
					return false;
				}
			});
			// A completed tap cancels any pending delete countdown before it opens the word's
			// page.
			bgBt.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					longTouch(-1);
					SoundManager.play(0);
					bgBtClick(self);
				}
			});
			
			//check
			checkBt = getImageButton(kContext, cWH(64, 96), cWH(106, 160), cWH(8, 12), cWH(0, 13));
			checkBt.setBackgroundColor(Color.TRANSPARENT);
			addView(checkBt);
			// A tap on a cell that can't be ticked plays a different sound and falls through to
			// bgBtClick, which opens the download page or the login or guide flow.
			checkBt.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(isCheckEnabled)
					{
						SoundManager.play(0);
						checkBtClick(self);
					}
					else
					{
						SoundManager.play(13);
						bgBtClick(self);
					}
				}
			});
			// Only a drawable marker. The taps go to checkBt, which sits over the same corner.
			checkMark = getImageView(kContext, cWH(46, 71), cWH(38, 58), cWH(20, 30), cWH(34, 54));
			addView(checkMark);
			
			//Thum
			thumImg = new ImageView(context);
			addView(thumImg);
			thumMask = new ImageView(context);
			addView(thumMask);
			freeMark = new ImageView(context);
			addView(freeMark);
			
			//EnTxt
			engTxt = getTextView(kContext, cWH(170, 260), cWH(38, 60), cWH(156, 244), cWH(17, 29));
			engTxt.setTextColor(Color.BLACK);
			engTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(27, 40));
			engTxt.setPaintFlags(engTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			engTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(engTxt);

			//KrTxt
			korTxt = getTextView(kContext, cWH(170, 260), cWH(38, 60), cWH(156, 244), cWH(57, 92));
			korTxt.setTextColor(Color.BLACK);
			korTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(22, 33));
			korTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(korTxt);

			//Sound Bt
			soundBt = getImageButton(kContext, cWH(64, 102), cWH(62, 96), cWH(312, 498), cWH(22, 40));
			addView(soundBt);
			// Ignored while a word is playing. The PLAY icon appears only when sound is allowed,
			// and soundBtClick still runs so that a user without permission is sent on.
			soundBt.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(!wordSoundIsPlaying)
					{
						if(isSoundEnabled)
						{
							soundBt.setBackgroundDrawable(SOUND_BT_PLAY);
						}
						soundBtClick(self);
					}
				}
			});
		}
	}
	
	/**
	 * msg.what is the word's index in G.dictionaryDatas passed to FileDownloader.setCellPosition,
	 * which still holds if the letter changed meanwhile. playType 2 plays the freshly downloaded
	 * .sou file.
	 */
	Handler soundFileDownloadFinished = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			DictionaryData dd = G.dictionaryDatas.get(msg.what);
			wordSoundPlay(2, dd.getFileName());
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Frees the sound buttons after a failed download or an unplayable file. The refresh puts back
	 * their normal icons.
	 */
	Handler soundFileDownloadError = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			wordSoundIsPlaying = false;
			adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Any finished thumbnail redraws the whole grid, since the cell that asked for it may have
	 * been recycled.
	 */
	Handler thumImageDownloadFinished = new Handler()
	{
		public void handleMessage(android.os.Message msg){
			adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setDoLoginCheck(true);
		
		// Keeps the screen on while this page is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		RelativeLayout layout = getRelativeLayout(kContext, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		layout.setBackgroundColor(Color.BLACK);
		setContentView(layout);
		
		ImageView bgImg = getImageView(kContext, cWH(800, 1280), cWH(480, 720), cX(0, 0), cY(0, 0));
		bgImg.setBackgroundDrawable(getDrawableFromAssets("Common/BgImg2.png",true));
		layout.addView(bgImg);
		
		//Title
		ImageView titleImg = getImageView(kContext, cWH(320, 470), cWH(70, 102), cX(240, 405), cY(2, 7));
		titleImg.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/Title.png",true));
		layout.addView(titleImg);
		
		//Home Bt
		Button homeBt = getButton(kContext, cWH(84, 118), cWH(70, 96), cX(10, 31), cY(1, 9));
		homeBt.setBackgroundDrawable(getDrawableFromAssets("Common/HomeBt_1.png",true));
		homeBt.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundDrawable(getDrawableFromAssets("Common/HomeBt_2.png",true));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundDrawable(getDrawableFromAssets("Common/HomeBt_1.png",true));
				}
				return false;
			}
		});
		homeBt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// allBtLock keeps the page from handling a second button while one action is
				// running. Home leaves it set because the activity is finishing.
				if( !allBtLock){
					allBtLock = true;
					SoundManager.play(0);
					finish();
				}
			}
		});
		layout.addView(homeBt);
		
		ImageView alphabetBar = getImageView(kContext, cWH(770, 1192), cWH(70, 102), cX(15, 43), cY(73, 124));
		alphabetBar.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/AlphabetTitleBar.png",true));
		layout.addView(alphabetBar);

		//Alphabet Select
		selectedAlphabetImg = getImageView(kContext, cWH(64, 102), cWH(64, 96), cX(196, 316), cY(77, 126));
		selectedAlphabetImg.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/Title_" + currentAlphabet.toUpperCase() + ".png",true));
		layout.addView(selectedAlphabetImg);
		
		//Prev Bt
		Button prevBt = getButton(kContext, cWH(124, 191), cWH(56, 83), cX(50, 94), cY(80, 134));
		prevBt.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/PrevBt_1.png",true));
		layout.addView(prevBt);
		prevBt.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/PrevBt_2.png",true));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/PrevBt_1.png",true));
				}
				return false;
			}
		});
		prevBt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!allBtLock)
				{
					allBtLock = true;
					SoundManager.play(0);
					// Finds the current letter and steps back one, wrapping. From "a" at index 0
					// it moves to alphabetArr[25], "z".
					for(int i = 0 ; i < alphabetArr.length ; i++)
					{
						if(currentAlphabet.equals(alphabetArr[i]))
						{
							if(i == 0)
							{
								currentAlphabet = alphabetArr[alphabetArr.length-1];
							}
							else
							{
								currentAlphabet = alphabetArr[i-1];
							}
							makeGridData();
							selectAllBtImageChange();
							break;
						}
					}
					// Prev and next finish their work synchronously, so the lock is released
					// before the handler returns.
					allBtLock = false;
				}
			}
		});
		
		//Next Bt
		Button nextBt = getButton(kContext, cWH(124, 191), cWH(56, 83), cX(286, 450), cY(80, 131));
		nextBt.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/NextBt_1.png",true));
		layout.addView(nextBt);
		nextBt.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/NextBt_2.png",true));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/NextBt_1.png",true));
				}
				return false;
			}
		});
		nextBt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!allBtLock)
				{
					allBtLock = true;
					SoundManager.play(0);
					// Steps forward one letter, wrapping. From "z" at index 25, which is length-1,
					// it moves to "a".
					for(int i = 0 ; i < alphabetArr.length ; i++){
						if(currentAlphabet.equals(alphabetArr[i])){
						 if(i == alphabetArr.length-1){
							currentAlphabet = alphabetArr[0];
						 }
						 else{
							currentAlphabet = alphabetArr[i+1];
						 }
						 makeGridData();
						 selectAllBtImageChange();
						 break;
						}
					}
					allBtLock = false;
				}
			}
		});
		
		// A transparent button with the same bounds as selectedAlphabetImg makes the letter image
		// open the letter picker.
		Button selectedAlphabetBt = getButton(kContext, cWH(64, 102), cWH(64, 96), cX(196, 316), cY(77, 126));
		selectedAlphabetBt.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(selectedAlphabetBt);
		selectedAlphabetBt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if( !allBtLock)
				{
					allBtLock = true;
					SoundManager.play(1);
					Intent intent = new Intent(kActivity,AlphabetSelectPopup.class);
					// Request code 1 is what onActivityResult checks to read the chosen letter.
					startActivityForResult(intent, 1);
				}
				
			}
		});
		
		final Button aToZBt = getButton(kContext, cWH(90, 139), cWH(60, 90), cX(440, 699), cY(78, 128));
		aToZBt.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/AtoZBt_1.png",true));
		layout.addView(aToZBt);
		aToZBt.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/AtoZBt_2.png",true));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/AtoZBt_1.png",true));
				}
				return false;
			}
		});
		aToZBt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!allBtLock)
				{
					allBtLock = true;
					SoundManager.play(1);
					Intent intent = new Intent(kActivity,AlphabetSelectPopup.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		selectAllBt = getButton(kContext, cWH(130, 194), cWH(70, 103), cX(532, 849), cY(73, 122));
		selectAllBt.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/SelectAllBt_1.png",true));
		// The tag records which face the button shows: 0 for select-all and 1 for unselect. The
		// touch listener uses it to pick the pressed image.
		selectAllBt.setTag(0);
		layout.addView(selectAllBt);
		selectAllBt.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(v.getTag().equals(0)){
						v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/SelectAllBt_2.png",true));
					}else{
						v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/UnSelectBt_2.png",true));
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					if(v.getTag().equals(0)){
						v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/SelectAllBt_1.png",true));
					}else{
						v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/UnSelectBt_1.png",true));
					}
				}
				return false;
			}
		});selectAllBt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Select-all and sequential play check the lock but don't set it.
				if(!allBtLock){
					SoundManager.play(1);
					selectAllBtClick();
				}
			}
		});
		
		Button sequentialPlayBt = getButton(kContext, cWH(130, 201), cWH(70, 101), cX(654, 1037), cY(74, 125));
		sequentialPlayBt.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/SequentialPlayBt_1.png",true));
		layout.addView(sequentialPlayBt);
		sequentialPlayBt.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/SequentialPlayBt_2.png",true));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/SequentialPlayBt_1.png",true));
				}
				return false;
			}
		});
		sequentialPlayBt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!allBtLock){
					SoundManager.play(1);
					sequentialPlay();
				}
			}
		});
				
		grid = getGridView(kContext, cWH(787, 1214), cWH(340, 495), cX(13, 35), cY(140, 225));
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The negative horizontal spacing pulls the two columns closer together.
		grid.setHorizontalSpacing(cWH(-20, -20));
		grid.setVerticalSpacing(0);
		grid.setPadding(0, 0, 0, 0);
		// Two columns and the 1,2 / 2,1 pairs of cellBgNums give a checkerboard of the two
		// background styles.
		grid.setNumColumns(2);
		grid.setVerticalScrollBarEnabled(false);
		layout.addView(grid);
		grid.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any scroll cancels a pending delete countdown, so dragging the list never leads
				// to the delete prompt.
				longTouch(-1);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				longTouch(-1);
			}
		});
		// Must run after grid and selectedAlphabetImg exist, since it sets the title image and the
		// adapter. It also creates the adapter that onResume refreshes.
		makeGridData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1)
		{
			// Result code 1 carries the picked letter in "selectedAlphabet". The grid is rebuilt
			// only when the letter actually changed, so the ticks survive picking the same letter.
			if (resultCode == 1)
			{
				String selectedAlphabet = intent.getStringExtra("selectedAlphabet");
				if (!currentAlphabet.equals(selectedAlphabet))
				{
					currentAlphabet = selectedAlphabet;
					makeGridData();
				}	
			}
		}
		// Runs for every result, so the select-all face stays correct after any child activity
		// returns.
		selectAllBtImageChange();
	}

	@Override
	public void onStart(){
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws all cells on return from other pages, which picks up new downloads or purchases
		// and clears the CLICK or PLAY icons set before leaving.
		adapter.notifyDataSetChanged();
		selectAllBtImageChange();
	}

	private void makeGridData()
	{
		// Clears all per-position state before refilling, because positions from the old letter no
		// longer apply.
		selectedAlphabetImg.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/Title_" + currentAlphabet.toUpperCase() + ".png",true));
		
		listDatas.clear();
		cellBgNums.clear();
		cellCheckedState.clear();
		thumIsDownloading.clear();
		
		for(int i = 0 ; i < G.dictionaryDatas.size() ; i++)
		{
			DictionaryData dd = G.dictionaryDatas.get(i);
			// Matching uses only the first character, lower-cased. "Apple" and "apple" both fall
			// under "a".
			String firstWord = dd.Word.substring(0, 1).toLowerCase();
			if(firstWord.equals(currentAlphabet))
			{
				listDatas.add(dd);
				cellCheckedState.add(0);
				thumIsDownloading.add(0);
			}
		}
		
		// Free words are listed first for users without purchase
		if(G.isInAppsPurchase == false && LogInOutSystem.isPaiedUser == false)
		{
			// Moves free words to the front and keeps the relative order of both groups. [A,
			// B(free), C, D(free)] becomes [B, D, A, C]. The parallel lists need no reordering
			// because every entry is still 0.
			ArrayList<DictionaryData> freeArr = new ArrayList<DictionaryData>();
			if(listDatas.size() > 0)
			{
				for(int i = 0 ; i < listDatas.size() ; i++)
				{
					DictionaryData dd = listDatas.get(i);
					if(dd.Free)
					{
						// i-- undoes the shift left caused by remove, so the element that moved
						// into slot i is still checked.
						freeArr.add(listDatas.remove(i));
						i--;
					}
				}
			}
			if(listDatas.size() > 0)
			{
				for(int i = 0 ; i < listDatas.size() ; i++)
				{
					freeArr.add(listDatas.get(i));
				}
			}
			
			listDatas = freeArr;
		}
		
		//Bg option
		int typeCnt = 0;
		// Pairs are added until the list is long enough, so an odd count leaves one extra entry
		// that no position reads. For 5 words: 1,2,2,1,1,2.
		while(cellBgNums.size()<listDatas.size())
		{
			if(typeCnt==0)
			{
				cellBgNums.add(1);
				cellBgNums.add(2);
				typeCnt = 1;
			}
			else
			{
				cellBgNums.add(2);
				cellBgNums.add(1);
				typeCnt = 0;
			}
		}
		
		// A fresh adapter per letter. Setting it on the grid resets the scroll to the top.
		adapter = new GridAdapter(this);
		grid.setAdapter(adapter);
	}
	
	/**
	 * True when no unticked word is both downloaded and permitted. An empty list or a list with
	 * nothing usable also gives true.
	 */
	private boolean isSelectedAll()
	{
		boolean isAllChecked = true;
		for(int i = 0 ; i < cellCheckedState.size() ; i++)
		{
			DictionaryData dd = listDatas.get(i);
			if(cellCheckedState.get(i)==0)
			{
				if(G.getMovieDownInfo(dd.getFileName()))
				{
					if(getContentPermission(dd.Free))
					{
						isAllChecked = false;
						break;
					}
				}
			}
		}
		
		return isAllChecked;
	}
	
	/**
	 * A word is usable when the user bought in-app, has a paid login, or the word is free.
	 */
	private boolean getContentPermission(boolean isFreeContent)
	{
		return (G.isInAppsPurchase || LogInOutSystem.isPaiedUser || isFreeContent);
	}
	
	/**
	 * True as soon as one word passes both the G.getMovieDownInfo check and the permission check.
	 */
	private boolean isHaveAnyDownloadedData()
	{
		boolean returnBool = false;
		for(int i = 0 ; i < listDatas.size() ; i++)
		{
			DictionaryData dd = listDatas.get(i);
			if(G.getMovieDownInfo(dd.getFileName()))
			{
				if(getContentPermission(dd.Free))
				{
					returnBool = true;
					break;
				}
			}
		}
		return returnBool;
	}
	
	private void selectAllBtImageChange()
	{
		// Both tests are needed. isSelectedAll is true on a list with nothing usable, and then the
		// button must still offer select-all.
		if(isHaveAnyDownloadedData() && isSelectedAll())
		{
			selectAllBt.setTag(1);
			selectAllBt.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/UnSelectBt_1.png",true));
		}
		else
		{
			selectAllBt.setTag(0);
			selectAllBt.setBackgroundDrawable(getDrawableFromAssets("DictionaryPage/SelectAllBt_1.png",true));
		}
	}
	
	/**
	 * Toggles as a group. If every usable word is ticked, it unticks them all. Otherwise it ticks
	 * them all. Words that aren't usable are left alone.
	 */
	private void selectAllBtClick()
	{
		if(isHaveAnyDownloadedData())
		{
			boolean isAllChecked = isSelectedAll();
			for(int i = 0 ; i < cellCheckedState.size() ; i++)
			{
				DictionaryData dd = listDatas.get(i);
				boolean contentPermission = getContentPermission(dd.Free);
				if(G.getMovieDownInfo(dd.getFileName()) && contentPermission)
				{
					cellCheckedState.set(i, isAllChecked == true ? 0 : 1);
				}
			}
			selectAllBtImageChange();
			adapter.notifyDataSetChanged();
		}
		else
		{
			// With nothing usable, an alert with one do-nothing button is shown instead.
			AlertDialog.Builder ad = new AlertDialog.Builder(kActivity);
			ad.setMessage("다운로드 받은 콘텐츠가 없습니다.\n콘텐츠를 다운로드후 이용해 주십시오.");
			ad.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which){
				}
			});
			ad.show();
		}
	}
	
	/**
	 * Builds the play list in grid order from ticked words that pass G.getMovieDownInfo and whose
	 * .zip file is present in G.downloadDatasPath.
	 */
	private void sequentialPlay()
	{
		ArrayList<DictionaryData> selected = new ArrayList<DictionaryData>();
		for(int i = 0 ; i < listDatas.size() ; i++)
		{
			DictionaryData dd = listDatas.get(i);
			if(G.getMovieDownInfo(dd.getFileName()))
			{
				if(cellCheckedState.get(i).equals(1))
				{
					String fileName = dd.getFileName();
					File zipFile = new File(G.downloadDatasPath + fileName + ".zip");
					if(zipFile.exists())
					{
						selected.add(dd);
					}
				}
			}
		}
		if(selected.size()>0)
		{
			// MoviePlayer receives two parallel arrays: "FileNames", and "IsFree" holding each
			// word's free flag at the same index.
			Bundle selectedContentsInfo = new Bundle();
			String[] selectedFileNames = new String[selected.size()];
			boolean[] isFree = new boolean[selected.size()];
			for(int i = 0 ; i < selectedFileNames.length ; i++)
			{
				selectedFileNames[i] = selected.get(i).getFileName();
				isFree[i] = selected.get(i).Free;
			}
			selectedContentsInfo.putStringArray("FileNames", selectedFileNames);
			selectedContentsInfo.putBooleanArray("IsFree", isFree);
			
			Intent intent = new Intent(kActivity,MoviePlayer.class);
			intent.putExtras(selectedContentsInfo);
			startActivity(intent);
		}
		else
		{
			// With no playable ticked word, an alert is shown and nothing is started.
			AlertDialog.Builder ad = new AlertDialog.Builder(kActivity);
			ad.setMessage("선택된 단어가 없습니다.");
			ad.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which){
				}
			});
			ad.show();
		}
	}
	
	private void checkBtClick(SingleCell targetCell)
	{
		DictionaryData dd = listDatas.get(targetCell.position);
		boolean contentPermission = getContentPermission(dd.Free);
		if(contentPermission)
		{
			// Toggles the tick and redraws only this cell's background and mark, with no full
			// refresh.
			if(G.getMovieDownInfo(dd.getFileName()) && targetCell.isCheckEnabled==true)
			{
				if(cellCheckedState.get(targetCell.position)==1)
				{
					cellCheckedState.set(targetCell.position, 0);
					targetCell.bgBt.setBackgroundDrawable(cellBgNums.get(targetCell.position)==1 ? 
							CELL_BG_1_ENABLED : CELL_BG_2_ENABLED);
					targetCell.checkMark.setBackgroundColor(Color.TRANSPARENT);
				}
				else
				{
					cellCheckedState.set(targetCell.position, 1);
					targetCell.bgBt.setBackgroundDrawable(cellBgNums.get(targetCell.position)==1 ? 
							CELL_BG_1_SELECTED : CELL_BG_2_SELECTED);
					targetCell.checkMark.setBackgroundDrawable(CHECK_MARK);
				}
				selectAllBtImageChange();
			}
		}
		else
		{
			// Users without permission are routed on. Members go to the HowToUsePage2 guide, and
			// others go to LogInOutSystem with logInOutHandler set to receive the result.
			if(LogInOutSystem.isMember)
			{
				Intent intent = new Intent(kActivity, HowToUsePage2.class);
				kActivity.startActivity(intent);
			}
			else
			{
				LogInOutSystem.resultHandler = logInOutHandler;
				Intent intent = new Intent(kActivity, LogInOutSystem.class);
				startActivity(intent);
			}
		}
	}
	
	private void bgBtClick(SingleCell targetCell)
	{
		DictionaryData dd = listDatas.get(targetCell.position);
		boolean contentPermission = getContentPermission(dd.Free);
		if(contentPermission)
		{
			// Opens the download page for this word. The cell is highlighted at once, and
			// onResume's refresh restores the normal look on return.
			Intent intent = new Intent(kActivity,DictionaryMovieDownloadPage.class);
			intent.putExtra("FileName", dd.getFileName());
			kActivity.startActivity(intent);
			targetCell.bgBt.setBackgroundDrawable(cellBgNums.get(targetCell.position)==1 ? 
					CELL_BG_1_SELECTED : CELL_BG_2_SELECTED);
			targetCell.soundBt.setBackgroundDrawable(SOUND_BT_CLICK);
		}
		else
		{
			if(LogInOutSystem.isMember)
			{
				Intent intent = new Intent(kActivity, HowToUsePage2.class);
				kActivity.startActivity(intent);
			}
			else
			{
				LogInOutSystem.resultHandler = logInOutHandler;
				Intent intent = new Intent(kActivity, LogInOutSystem.class);
				startActivity(intent);
			}
		}
	}
	
	private void soundBtClick(SingleCell targetCell)
	{
		final DictionaryData dd = listDatas.get(targetCell.position);
		boolean contentPermission = getContentPermission(dd.Free);
		if(contentPermission)
		{
			String mp3FileName = dd.getFileName();
			// This descriptor only probes whether the sound is bundled. It is closed here because
			// wordSoundPlay opens its own.
			AssetFileDescriptor afd = getAssetsSound("Sounds/" + mp3FileName + ".mp3");
			if(afd != null)
			{
				wordSoundPlay(1, mp3FileName);
				try
				{
					afd.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Next it tries a downloaded .sou file. Only when that is missing does it
				// download.
				File downloanFolderMp3 = new File(G.downloadDatasPath + mp3FileName + ".sou");
				if(downloanFolderMp3.exists())
				{
					wordSoundPlay(2, mp3FileName);
				}
				else
				{
					FileDownloader fd = new FileDownloader();
					fd.setServerPath("/kmobile_contents/app21/sounds/");
					fd.setLocalPath(G.downloadDatasPath);
					fd.setFileName(mp3FileName);
					fd.setFileType("mp3");
					// The index in G.dictionaryDatas is passed, not the grid position, so the
					// finished Handler still finds the word after the grid has been rebuilt.
					fd.setCellPosition(G.dictionaryDatas.indexOf(dd));
					fd.setHandler(null, soundFileDownloadFinished, soundFileDownloadError);
					fd.startDownload();
				}
			}
		}
		else
		{
			// Plays the denial sound before sending the user to the guide or the login.
			SoundManager.play(2);
			if(LogInOutSystem.isMember)
			{
				Intent intent = new Intent(kActivity, HowToUsePage2.class);
				kActivity.startActivity(intent);
			}
			else
			{
				LogInOutSystem.resultHandler = logInOutHandler;
				Intent intent = new Intent(kActivity, LogInOutSystem.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * playType 1 plays Sounds/<name>.mp3 from assets, and 2 plays <name>.sou from
	 * G.downloadDatasPath. A call is ignored while wordSound is set.
	 */
	private void wordSoundPlay(int playType, String mp3FileName)
	{
		if(wordSound == null)
		{
			// The flag is set before loading, which locks the sound buttons during the load.
			wordSoundIsPlaying = true;				
			if(playType == 1)
			{
				try
				{
					AssetFileDescriptor afd = getAssetsSound("Sounds/" + mp3FileName + ".mp3");
					wordSound = new MediaPlayer();
					wordSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					wordSound.prepare();
					wordSound.start();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// MediaPlayer.create returns null when the path can't be prepared. That case is
				// handled below.
				Uri uri = Uri.parse(G.downloadDatasPath + mp3FileName + ".sou");
				wordSound = MediaPlayer.create(kActivity, uri);
				if(wordSound == null)
				{
					// the file can't be played: the button works again, as after a failed download
					soundFileDownloadError.sendEmptyMessage(0);
					return;
				}
				wordSound.start();
			}
			
			// Registered only once playback has started. This listener is what clears wordSound
			// for the next word.
			wordSound.setOnCompletionListener(new OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Redraws the grid to replace the PLAY icon, then frees the player so the next
					// call can create a new one.
					adapter.notifyDataSetChanged();
					wordSoundIsPlaying = false;
					{
						wordSound.release();
						wordSound = null;
					}
				}
			});
		}
	}


	/**
	 * Result codes from LogInOutSystem. A successful login opens the login popup; the other listed
	 * codes show the matching LogInOutSystem dialog. Other codes are ignored.
	 */
	private Handler logInOutHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case LogInOutSystem.LOGIN_SUCCESS:
				{
					// After a successful login, LogInOutPopup is opened with "IsLogIn" set to
					// true.
					Intent intent = new Intent(kActivity, LogInOutPopup.class);
					intent.putExtra("IsLogIn", true);
					startActivity(intent);
				} break;
				
				case LogInOutSystem.LOGIN_FAIL:
				{
					LogInOutSystem.showFailMessageDialog();
				} break;
				
				case LogInOutSystem.STOP_MEMBER:
				{
					LogInOutSystem.showStopStateMessageDialog();
				} break;
				
				case LogInOutSystem.WITHDREW_MEMBER:
				{
					LogInOutSystem.showWithdrawMessageDialog();
				} break;
				
				case LogInOutSystem.SERVER_CONNECT_ERROR:
				{
					LogInOutSystem.showConnectErrorMessageDialog();
				} break;
				case LogInOutSystem.MAXUSER_WARNNING:
				{
					LogInOutSystem.showMaxUserMessageDialog();
				} break;
				default :
				{
				} break;
			}
		};
	};

	/**
	 * Keeps a second delete prompt from opening while one is on screen.
	 */
	private boolean movieFileDeletePopupIsShow = false;
	Handler movieFileDelete = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// msg.what is a listDatas position. -1, or a position past the end after the list
			// shrank, only disarms the countdown.
			if(msg.what == -1 || listDatas.size()<=msg.what)
			{
				longTouch( -1);
			}else
			{
				final DictionaryData dd = listDatas.get(msg.what);
				// The prompt appears only if the press is still armed and G.getMovieDownInfo is
				// still true for the word.
				if(cellIsLongTouch)
				{
					if(G.getMovieDownInfo(dd.getFileName()))
					{
						if(!movieFileDeletePopupIsShow)
						{
							movieFileDeletePopupIsShow = true;
							AlertDialog.Builder alert_confirm = new AlertDialog.Builder(kActivity);
							alert_confirm.setMessage("동영상을 삭제 하시겠습니까?");
							// Not cancelable, so one of the buttons always runs and clears
							// movieFileDeletePopupIsShow.
							alert_confirm.setCancelable(false);
							alert_confirm.setPositiveButton("예", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									longTouch( -1);
									// Yes removes the .zip, marks the file name as not downloaded
									// in G.movieDownloadedInfo, saves that with
									// G.saveMovieDownloadedInfo, and redraws, so the cell turns
									// disabled.
									File file = new File(G.downloadDatasPath + dd.getFileName() + ".zip");
									if(file.exists())
									{
										file.delete();
									}
									G.movieDownloadedInfo.put(dd.getFileName(), false);
									G.saveMovieDownloadedInfo(kContext);
									adapter.notifyDataSetChanged();
									movieFileDeletePopupIsShow = false;
								}
							});
							alert_confirm.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									longTouch( -1);
									movieFileDeletePopupIsShow = false;
								}
							});
							AlertDialog alert = alert_confirm.create();
							alert.show();
						}
					}
				}
			}
		};
	};
	
	/**
	 * A position other than -1 arms a 5000 ms delayed movieFileDelete message for that position,
	 * and only the first touch arms it. -1 disarms the flag and clears the pending message.
	 */
	private void longTouch(int position)
	{
		if(position != -1)
		{
			if(!cellIsLongTouch)
			{
				cellIsLongTouch = true;
				// Because onTouch arms only the first time, a press held for 5000 ms with no
				// click, scroll or release brings up the delete prompt.
				movieFileDelete.sendEmptyMessageDelayed(position, 5000);
			}
		}
		else
		{
			cellIsLongTouch = false;
			// Passing null removes every pending message of this Handler, so no old countdown
			// survives.
			movieFileDelete.removeCallbacksAndMessages(null);
		}
	}
}
