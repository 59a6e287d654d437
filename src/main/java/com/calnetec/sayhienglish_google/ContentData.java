/*
 * Serializable record for one content item; getFileName returns Idx unchanged as its file name.
 */
package com.calnetec.sayhienglish_google;

import java.io.Serializable;

public class ContentData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String Idx, Title;
	public int Step, Level;
	public Boolean Free;

	// 파일 이름은 Idx 와 동일
	public String getFileName()
	{
		return Idx;
	}
}
