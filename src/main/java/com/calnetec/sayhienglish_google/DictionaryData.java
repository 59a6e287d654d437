/*
 * Serializable dictionary entry; getFileName gives the lowercased Word, followed by "_" and Over
 * when Over is non-empty.
 */
package com.calnetec.sayhienglish_google;

import java.io.Serializable;

public class DictionaryData implements Serializable{
	private static final long serialVersionUID = 1L;
	public String Word;
	public String Over;
	public String Mean;
	public Boolean Free;
	
	public String getFileName(){
		return (Over.equals("")) ? Word.toLowerCase() : Word.toLowerCase() + "_" + Over;
	}
}
