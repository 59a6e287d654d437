/*
 * Serializable record of one word, its meaning, an Over suffix and a Free flag.
 */
package com.calnetec.sayhienglish_google;

import java.io.Serializable;

public class WordData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String Word;
	public String Mean;
	public String Over;
	public Boolean Free;
	
	/**
	 * Word "Apple" with Over "2" gives "apple_2"; an empty Over gives "apple".
	 */
	public String getFileName() {
		if (Over.equals(""))
			return Word.toLowerCase();
		else
			return Word.toLowerCase()+"_"+Over;
	}
}
