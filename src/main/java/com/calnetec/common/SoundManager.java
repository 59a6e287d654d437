/*
 * Holds two static sound pools: one with 25 button and effect sounds played by index, and one with
 * 7 correct and wrong feedback sounds chosen at random. init must run before play or cwSoundPlay,
 * since both use the pools it creates. Sounds load in the background, so a play call made right
 * after init may be silent.
 */
package com.calnetec.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.calnetec.sayhienglish_google.R;

import java.util.Random;

public class SoundManager {
	/**
	 * Sound IDs returned by load, indexed by the order of the calls in init; play takes the
	 * position in this array, not a resource ID.
	 */
	private static int[] soundIdxs;
	private static SoundPool sp;
	private static int[] cwSoundIdxs;
	/**
	 * With only one stream, a new feedback sound takes over from the one still playing.
	 */
	private static SoundPool cwSP;
	private static Random random = new Random();
	
	public static void init(Context kC) {
		// Three streams let up to three button sounds overlap.
		sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundIdxs = new int[25];
		soundIdxs[0] = sp.load(kC, R.raw.button_sound1, 1);
		soundIdxs[1] = sp.load(kC, R.raw.button_sound2, 1);
		soundIdxs[2] = sp.load(kC, R.raw.button_sound3, 1);
		soundIdxs[3] = sp.load(kC, R.raw.button_home, 1);
		soundIdxs[4] = sp.load(kC, R.raw.button_moreapps, 1);
		soundIdxs[5] = sp.load(kC, R.raw.button_howtouse_paidinfo, 1);
		soundIdxs[6] = sp.load(kC, R.raw.button_fivewords, 1);
		soundIdxs[7] = sp.load(kC, R.raw.button_engdic, 1);
		soundIdxs[8] = sp.load(kC, R.raw.button_iknow, 1);
		soundIdxs[9] = sp.load(kC, R.raw.button_atoz_popup, 1);
		soundIdxs[10] = sp.load(kC, R.raw.button_atoz, 1);
		soundIdxs[11] = sp.load(kC, R.raw.button_fivewordday, 1);
		soundIdxs[12] = sp.load(kC, R.raw.effect_stamp, 1);
		soundIdxs[13] = sp.load(kC, R.raw.button_movie, 1);
		soundIdxs[14] = sp.load(kC, R.raw.effect_correct, 1);
		soundIdxs[15] = sp.load(kC, R.raw.effect_worng, 1);
		soundIdxs[16] = sp.load(kC, R.raw.effect_question_show, 1);
		soundIdxs[17] = sp.load(kC, R.raw.button_iknow_bt, 1);
		soundIdxs[18] = sp.load(kC, R.raw.button_idontknow_bt, 1);
		soundIdxs[19] = sp.load(kC, R.raw.button_alphabet_keyboard, 1);
		soundIdxs[20] = sp.load(kC, R.raw.effect_newcard, 1);
		soundIdxs[21] = sp.load(kC, R.raw.effect_single_correct, 1);
		soundIdxs[22] = sp.load(kC, R.raw.effect_number_refresh, 1);
		soundIdxs[23] = sp.load(kC, R.raw.button_mode_tab, 1);
		soundIdxs[24] = sp.load(kC, R.raw.button_selectall, 1);
		
		cwSP = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// Positions 0 to 3 hold the good sounds and 4 to 6 the bad ones; cwSoundPlay relies on
		// this order.
		cwSoundIdxs = new int[7];
		cwSoundIdxs[0] = cwSP.load(kC, R.raw.effect_good1, 1);
		cwSoundIdxs[1] = cwSP.load(kC, R.raw.effect_good2, 1);
		cwSoundIdxs[2] = cwSP.load(kC, R.raw.effect_good3, 1);
		cwSoundIdxs[3] = cwSP.load(kC, R.raw.effect_good4, 1);
		cwSoundIdxs[4] = cwSP.load(kC, R.raw.effect_bad1, 1);
		cwSoundIdxs[5] = cwSP.load(kC, R.raw.effect_bad2, 1);
		cwSoundIdxs[6] = cwSP.load(kC, R.raw.effect_bad3, 1);
	}

	public static void play(int soundIdx) {
		// soundIdx must be from 0 to 24, or the array lookup throws.
		sp.play(soundIdxs[soundIdx], 1.0f, 1.0f, 0, 0, 1.0f);
	}
	
	// 정답이면 good1~4, 오답이면 bad1~3 중 하나를 무작위 재생
	public static void cwSoundPlay(boolean isCorrect) {
		if (isCorrect) {
			cwSP.play(cwSoundIdxs[random.nextInt(4)], 1.0f, 1.0f, 0, 0, 1.0f);
		} else {
			// nextInt(3) gives 0 to 2, and adding 4 moves it to positions 4 to 6, the bad sounds.
			cwSP.play(cwSoundIdxs[random.nextInt(3) + 4], 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
}
