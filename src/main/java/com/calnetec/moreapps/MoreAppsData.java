/*
 * Holds, as a Serializable object, a date string and seven public lists of strings, booleans and
 * byte arrays that other code fills and reads.
 */
package com.calnetec.moreapps;

import java.io.Serializable;
import java.util.ArrayList;

public class MoreAppsData implements Serializable {
	/**
	 * A fixed serialVersionUID lets saved instances still deserialize after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1L;  //필수
	public String moreAppsDownDate = "00000000";  //데이터 다운로드가 완료된 날짜를 저장하는 변수
	//데이터 저장 배열
	public ArrayList<String> titles = new ArrayList<String>();
	public ArrayList<String> desctipts = new ArrayList<String>();
	public ArrayList<String> thumImgs = new ArrayList<String>();
	public ArrayList<String> links = new ArrayList<String>();
	public ArrayList<String> appLinks = new ArrayList<String>();
	public ArrayList<Boolean> isSetup = new ArrayList<Boolean>();
	public ArrayList<byte[]> thumBytes = new ArrayList<byte[]>();
}
