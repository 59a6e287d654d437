/*
 * Shows a login overlay and holds the app's static login state and the code that fills it. Button
 * taps on the overlay are serialized through a shared lock; the login button calls tryLogin, and
 * autoLogin calls it with credentials read back from a private file. tryLogin runs on its own
 * thread: it queries the server, parses the XML reply into the static date fields, sets the
 * membership and per-subject flags, and reports a result code through resultHandler. The file
 * helpers need mContext and the dialogs need mActivity, so onCreate or autoLogin must run first.
 */
package com.calnetec.loginoutsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;
import com.calnetec.howtouse.HowToUsePage1;
import com.calnetec.howtouse.HowToUsePage2;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity's own UI lives in the instance, while results, flags and helpers are static so
 * other screens can read them and call login or logout without holding this activity.
 */
public class LogInOutSystem extends KebiActivity {
	/**
	 * Assigned in onCreate and never cleared, so the dialogs and the finish after a successful
	 * login act on the most recently created instance.
	 */
	private static Activity mActivity;
	/**
	 * Set by onCreate and again by autoLogin; saveLogInInfo, deleteLogFile and autoLogin open or
	 * delete the login file through it, so it must be set before any of them runs.
	 */
	private static Context mContext;
	private static final String serverUrl = "http://m.learning-app.example";
	private static final String appID = "and_021";
	/**
	 * Set true when a button action starts; every touch and click listener checks it, so only one
	 * action runs at a time. It is cleared in onResume and by the OK button of the blank-input and
	 * failed-login dialogs.
	 */
	private static boolean allBtLock = false;
	
	//parsing결과에 대한 메시지키들.
	public static final int LOGIN_SUCCESS    = 1;
	/**
	 * These codes, 1 to 9, travel as msg.what through sendMessageToHandler; they are all distinct
	 * so the receiving handler can switch on them.
	 */
	public static final int LOGIN_FAIL  = 2;
	public static final int STOP_MEMBER   = 3;
	public static final int WITHDREW_MEMBER  = 4;
	public static final int RELOGIN  = 5;
	public static final int LOGOUT_SUCCESS = 6;
	public static final int SERVER_CONNECT_ERROR = 7;
	public static final int AUTO_LOGIN_ERROR = 8;
	public static final int MAXUSER_WARNNING = 9;
	
	/*
	 * resultHandle은 이 LogInOutSystem패키지를 사용하고 있는 액티비티에서 정의
	 * 되는 핸들러로 인자값으로는 msg.what에 들어갈 int값의 코드를 받아서 각 코드에 맞는 
	 * 문자열을 세팅하고 그 값으로 각 해당 액티비티가 원하는 처리를 해줌.
	 * 
	 * */	
	public static Handler resultHandler = null;
	
	//서버로부터 받게될 모든 정보.
	public static String  serverDate = null;
	/**
	 * The placeholder keeps the substring calls in compareEndDate in range. It reads as year 0,
	 * month 0, day 0, which lenient parsing turns into a date long past, so a subject with no date
	 * from the server counts as expired.
	 */
	public static String agaDate = "0000-00-00";
	public static String korDate = "0000-00-00";
	public static String numDate = "0000-00-00";
	public static String engDate = "0000-00-00";
	public static String songDate = "0000-00-00";
	public static String taleDate = "0000-00-00";
	public static String thinkDate = "0000-00-00";
	public static String scienceDate = "0000-00-00";
	public static String worldDate = "0000-00-00";
	public static String hanjaDate = "0000-00-00";
	public static String chodungDate = "0000-00-00";
	/**
	 * Recomputed after every HTTP 200 reply as "end date not yet past" AND isMember, so they can
	 * only be true after a "suc" reply.
	 */
	public static Boolean agaUmode = false;
	public static Boolean korUmode = false;
	public static Boolean numUmode = false;
	public static Boolean engUmode = false;
	public static Boolean songUmode = false;
	public static Boolean taleUmode = false;	
	public static Boolean thinkUmode = false;
	public static Boolean scienceUmode = false;
	public static Boolean worldUmode = false;
	public static Boolean hanjaUmode = false;
	public static Boolean chodungUmode = false;
	
	/**
	 * Reset to false at the start of every tryLogin attempt and set true only on "suc", so a
	 * failed retry also revokes the subject flags computed from it.
	 */
	public static Boolean isMember  = false;  //회원아이디 여부
	/**
	 * Derived only from engDate, not from the other subject dates.
	 */
	public static Boolean isPaiedUser = false; //유료회원여부
	/**
	 * Set true by a "relogin" reply and read in onStart to pre-fill the ID field from the saved
	 * file; a successful login clears it.
	 */
	public static Boolean relogin = false;  //재로그인 여부
	public static String  userID = null; //로그인된 아이디 
	public static String  userName = null; //로그인된 유저이름
	
	//유저 로그인의 xml파싱결과값에 대한 처리상태값.
	private static String  loginState = null; //서버결과값
	
	/**
	 * Recreated and reassigned on every onStart, because the whole layout is rebuilt there.
	 */
	private EditText idTxt;
	private EditText passTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Static copies let the static login and dialog code reach this screen; a newer instance
		// overwrites them.
		mActivity=this;
		mContext = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);											
	}

	/**
	 * The view tree is built here instead of onCreate, so each return to the started state
	 * replaces the previous layout through setContentView.
	 */
	@Override
	protected void onStart() {
		
		EasyTracker.getInstance(this).activityStart(this);
		
		RelativeLayout layout=new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(params);
		// The backdrop is black at alpha 150 of 255, so the previous screen shows through. A tap
		// on it that no child consumes plays a sound and closes the overlay.
		layout.setBackgroundColor(Color.argb(150, 0, 0, 0));		
		setContentView(layout);

		layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!allBtLock)
				{
					SoundManager.play(1);
					finish();
				}
			}		
		});
				
		//BGImg
		ImageView bgImg=getImageView(mActivity, cWH(366, 562), cWH(174, 272), 0, 0);
		bgImg.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/BGBox.png", true));
		layout.addView(bgImg);
		
		//IDText
		idTxt=getEditText(mActivity, cWH(194, 300), cWH(30, 46), cWH(71, 107), cWH(48, 74));
		idTxt.setBackgroundColor(Color.TRANSPARENT);
		idTxt.setGravity(Gravity.CENTER_VERTICAL);
		idTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,cWH(20, 30));
		idTxt.setInputType(InputType.TYPE_CLASS_TEXT);
		idTxt.setPrivateImeOptions("defaultInputmode=english");
		layout.addView(idTxt);
		
		//PASSText
		passTxt=getEditText(mActivity, cWH(194, 300), cWH(30, 46), cWH(71, 107), cWH(87, 134));
		passTxt.setBackgroundColor(Color.TRANSPARENT);
		passTxt.setGravity(Gravity.CENTER_VERTICAL);
		passTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,cWH(20, 25));
		
		PasswordTransformationMethod pwFormat=new PasswordTransformationMethod();		
		passTxt.setTransformationMethod(pwFormat);
		layout.addView(passTxt);
		
		//LoginBtn.
		Button loginBt=getButton(mActivity, cWH(72, 110), cWH(78, 120), cWH(277, 424), cWH(43, 67));
		loginBt.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LoginBt_1.png", true));
		layout.addView(loginBt);
		
		// Swaps the pressed and normal images on down and up. Returning false leaves the event
		// unconsumed, so the click listener below still fires.
		loginBt.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!allBtLock)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LoginBt_2.png", true));
					else if(event.getAction()==MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LoginBt_1.png", true));
				}
				return false;
			}
		});
		
		// The lock is taken before the fields are checked. Only the blank-input dialog's OK,
		// showFailMessageDialog's OK or onResume release it again.
		loginBt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!allBtLock)
				{
					SoundManager.play(1);
					allBtLock=true;
									
					String id=idTxt.getText().toString().trim();
					String pass=passTxt.getText().toString().trim();	
					// Both values are already trimmed, so input made only of spaces counts as
					// blank. Non-blank input starts a background login in "normal" mode, which
					// adds reloginCall=on to the request.
					if(id.trim().equals("") || pass.trim().equals(""))
					{
						showBlankIdPassMessage();						
					}else
					{	tryLogin(id, pass, "normal", mActivity);	
					}	
				}
			}		
		});
		
		
		//JoinBtn
		Button joinBt=getButton(mActivity, cWH(112, 170), cWH(42, 64), cWH(123, 189), cWH(124, 191));
		joinBt.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/JoinBt_1.png", true));
		layout.addView(joinBt);
		
		joinBt.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!allBtLock)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/JoinBt_2.png", true));
					else if(event.getAction()==MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/JoinBt_1.png", true));
				}
				return false;
			}
		});
		
		joinBt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!allBtLock)
				{
					SoundManager.play(1);
					allBtLock=true;
					// PageType 2 is passed to the first help page. This screen then finishes and
					// the lock stays set until an instance resumes.
					Intent intent=new Intent(mActivity, HowToUsePage1.class);
					intent.putExtra("PageType", 2);
					mActivity.startActivity(intent);
					finish();
				}
			}		
		});
		
		
		//PayInfoBtn
		ImageButton payInfoBt=new ImageButton(mActivity); 
		payInfoBt.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/PayInfoBt_1.png", true));
		
		// Unlike the other buttons, this one builds its size and left/top margins here directly
		// instead of using the getButton helper.
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(cWH(112, 170), cWH(41, 63));
		params1.setMargins(cWH(239, 367), cWH(124, 191), 0, 0);
		payInfoBt.setLayoutParams(params1);
		layout.addView(payInfoBt);
		
		payInfoBt.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!allBtLock)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/PayInfoBt_2.png", true));
					else if(event.getAction()==MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/PayInfoBt_1.png", true));
				}
				return false;
			}
		});
		
		payInfoBt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!allBtLock)
				{
					SoundManager.play(1);
					allBtLock=true;
					Intent intent=new Intent(mActivity, HowToUsePage2.class);
					mActivity.startActivity(intent);
					finish();
				}
			}		
		});
		
		//로그인전 받은 재로그인 여부에 따른 아이디불러오기.(ID는 기억나도록).
		if(relogin)
		{
			// The saved file has the form "/i_<id>/p_<pass>/d_<n>". For "/i_abc/p_xyz/d_1", "/p_"
			// is found at 6, so pwIndex is 9 and substring(3, 6) yields "abc".
			byte[] data=null;
			try {
				
				FileInputStream fis=mActivity.openFileInput("logfile.k");
				// For a local file, available() gives the remaining byte count, so one buffer
				// holds the whole content.
				data=new byte[fis.available()];
				while(fis.read(data)>0){}				
				fis.close();
				String information=new String(data);
				// Files of 3 characters or fewer cannot hold the markers, so pre-filling is
				// skipped. super.onStart is still called before returning, because Android
				// requires it on every path.
				if(information.length()<=3) { super.onStart(); return; }
				int idIndex=information.indexOf("/i_")+3;
				int pwIndex=information.indexOf("/p_")+3;
				String id=information.substring(idIndex, pwIndex-3);
				idTxt.setText(id);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}
			
		super.onStart();
	}
	
    @Override
    public void onStop() {
      super.onStop();    
      EasyTracker.getInstance(this).activityStop(this);      
    }
	
	@Override
	protected void onResume() {
		// Releases the lock left set by a join, pay-info or login tap once the activity is visible
		// again.
		allBtLock=false;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	

	
	
	/**************결과값에 대한 액티비티 타겟 메시지 처리*************
	 * 액티비티에 따라 각기 다른 호출될 핸들러를 정의하고 핸들러에 보내줄  결과 메시지를 결정해준다.
	 * 
	 * */
	private static void sendMessageToHandler(int msgNum)
	{
		// Without a registered handler the code is dropped, but the static state has already been
		// updated. The message is handled on the handler's own looper thread, not on the login
		// thread.
		if(resultHandler!=null)
		{
			Message msg=new Message();
			msg.what=msgNum;
			resultHandler.sendMessage(msg);		
		}
	}
	

	
	
	/**
	 * Restores only the subject dates and flags; isMember, isPaiedUser, userID, userName and
	 * serverDate keep their values.
	 */
	public static void reset() {
		
		//서버로부터 받게될 모든 정보를 리셋한다.
		agaDate = "0000-00-00";
		korDate = "0000-00-00";
		numDate = "0000-00-00";
		engDate = "0000-00-00";
		songDate = "0000-00-00";
		taleDate = "0000-00-00";
		thinkDate = "0000-00-00";
		scienceDate = "0000-00-00";
		worldDate = "0000-00-00";
		hanjaDate = "0000-00-00";
		chodungDate = "0000-00-00";
		agaUmode = false;
		korUmode = false;
		numUmode = false;
		engUmode = false;
		songUmode = false;
		taleUmode = false;	
		thinkUmode = false;
		scienceUmode = false;
		worldUmode = false;
		hanjaUmode = false;
		chodungUmode = false;
	}



	/**
	 * Keeps the push subscriptions in step with the login. For paid user "abc", channelName is
	 * "log_paid_abc". Every other subscribed channel, whatever its name, is unsubscribed, and
	 * channelName is subscribed only if it is not already present. The calls run in the
	 * background.
	 */
	private static void sendInfo()
	{
		List<String> channel = ParseInstallation.getCurrentInstallation().getList("channels");
		
		String channelName =(isPaiedUser?"log_paid_":"log_nonPaid_")+userID;
		boolean doAdd = true;		
		
		if(channel != null && channel.size()>0)
		{
	        for(int i=0;i< channel.size(); i++)
	        {	        	
	            if(channel.get(i).equals(channelName) && !channel.get(i).equals(""))
	            {
	            	doAdd = false;
	            }else
	            {	            		
            		ParsePush.unsubscribeInBackground(channel.get(i));
	            }
	        }
		}
        
		if(doAdd) ParsePush.subscribeInBackground(channelName);		
	}	



	//***************로그인 처리부분.**********************************//
	//::::::::::::::::::::::::::::::::::
	/*
	 * id,pass, 로그인 기타모드 등을 파라미터로 받아 서비스별 접속로그인을 시도한다.
	 * 기타 모드로 들어오는 값은 normal, autoLogin
	 * */
	//::::::::::::::::::::::::::::::::::
	public static void tryLogin(final String id, final String pass, final String mode, final Context context)//인자1:로그인할 아이디, 인자2:아이디의 비밀번호 , 인자3:로그인모드 
	{	
		// Each call starts a new thread, so the caller returns at once and every result arrives
		// later through resultHandler.
		Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				isMember=false;
				// If the connection check fails, only isMember changes (to false) before
				// SERVER_CONNECT_ERROR is sent.
				boolean connect=connectServer(serverUrl);
				
				if(connect==false)
				{
					sendMessageToHandler(SERVER_CONNECT_ERROR);
				}else  //연결될 경우.
				{	
					String sURL;	
					WifiManager wifi=(WifiManager)context.getSystemService(context.WIFI_SERVICE);
					WifiInfo info=wifi.getConnectionInfo();
					
					// The two URLs differ only in reloginCall=on, which autoLogin omits. The id
					// and password are percent-encoded, so "a b" is sent as "a%20b". The Wi-Fi MAC
					// address goes out as mNum.
					if (mode.equals("autoLogin")){
						sURL= serverUrl+ "/ks_office/app_login.asp?login_id="+Uri.encode(id)+"&login_pw="+Uri.encode(pass)+"&appId="+appID+"&mNum="+info.getMacAddress();
					}else
					{
						sURL= serverUrl+ "/ks_office/app_login.asp?login_id="+Uri.encode(id)+"&login_pw="+Uri.encode(pass)+"&reloginCall=on&appId="+appID+"&mNum="+info.getMacAddress();
					}
									
					HttpURLConnection conn = null;
					try{
						URL url = new URL(sURL);
						conn =(HttpURLConnection)url.openConnection();
						// Only the connect timeout (8000 ms) is set here.
						conn.setConnectTimeout(8*1000);			
						
						// A reply other than 200 is reported as RELOGIN, and so is any exception
						// in this block, including one thrown while the reply is parsed or its
						// dates are compared.
						if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
						{
							 //url Request Result XML Parse 
							loginInfoParser(conn.getInputStream());
																		
							//로그인 상태에따른 핸들러 결과값세팅.
							if(loginState.equals("suc"))//로그인 성공.
							{	
								// isMember must be true before the subject flags below are
								// computed, or every flag would stay false. The credentials are
								// saved before LOGIN_SUCCESS is sent, so the file is in place when
								// the handler runs.
								isMember=true;
								relogin=false;
								userID = id;
								saveLogInInfo(id, pass); //로그인 정보를 파일에 저장함.
								isPaiedUser=compareEndDate(engDate); //전용회원여부 세팅.
								sendMessageToHandler(LOGIN_SUCCESS);
								sendInfo();
								
								// Closes the login overlay if one was ever created, even when the
								// login came from autoLogin on another screen.
								if(mActivity!=null)
								{
									mActivity.finish();
									mActivity.overridePendingTransition(0, 0);
								}
							}else
								if(loginState.equals("fail"))
								{
									sendMessageToHandler(LOGIN_FAIL);
									// Only an automatic attempt deletes the saved file, so the
									// next autoLogin does not retry rejected credentials; "stop"
									// and "relogin" replies keep it.
									if(mode.equals("autoLogin"))
									{
										deleteLogFile();
									}
								}else
									if(loginState.equals("stop"))
									{
										sendMessageToHandler(STOP_MEMBER);
									}else
										if(loginState.equals("withdrew"))
										{
											sendMessageToHandler(WITHDREW_MEMBER);
											if(mode.equals("autoLogin"))
											{											
												deleteLogFile();
											}
										}else
											if(loginState.equals("relogin"))
											{
												// Makes the next onStart of this screen pre-fill the
												// saved ID.
												relogin=true;
												sendMessageToHandler(RELOGIN);
											}else
												if(loginState.equals("maxUser"))
												{
													sendMessageToHandler(MAXUSER_WARNNING);
													if(mode.equals("autoLogin"))
													{		
														deleteLogFile();
													}
												}

							//이용기가 결정.		
							agaUmode=compareEndDate(agaDate)&&isMember;	
							korUmode=compareEndDate(korDate)&&isMember;
							numUmode=compareEndDate(numDate)&&isMember;
							engUmode=compareEndDate(engDate)&&isMember;
							songUmode=compareEndDate(songDate)&&isMember;
							taleUmode=compareEndDate(taleDate)&&isMember;
							thinkUmode=compareEndDate(thinkDate)&&isMember;
							scienceUmode=compareEndDate(scienceDate)&&isMember;
							worldUmode=compareEndDate(worldDate)&&isMember;
							hanjaUmode=compareEndDate(hanjaDate)&&isMember;
							chodungUmode=compareEndDate(chodungDate)&&isMember;
						}else
						{
							sendMessageToHandler(RELOGIN);
						}
					}catch (Exception e) {
						sendMessageToHandler(RELOGIN);
					}finally {
						// Runs on every path, including after an exception, so the connection is
						// always released.
						if(conn!=null) conn.disconnect();
					}
				}							
			}
		});
	
		thread.start();
	}
	
	
	/**
	* 연결된 와이파이의 맥어드레스와 저장된 아이디를 서버로 전송하여 자동로그인을 시도한다.
	*/
	public static void autoLogin(Context context)
	{
		// The caller's context replaces mContext, so the file operations below and in tryLogin
		// work without this activity having been created.
		mContext=context;
		int idIndex;
		int pwIndex;
		int dateIndex;
		String id;
		String pass;
		byte[] data=null;
		
		try {
			FileInputStream fis=mContext.openFileInput("logfile.k");
			data=new byte[fis.available()];
		
			while(fis.read(data)>0){}				
			fis.close();
			String information=new String(data);
			
			idIndex=information.indexOf("/i_")+3;
			pwIndex=information.indexOf("/p_")+3;
			dateIndex=information.indexOf("/d_")+3;
		
			id=information.substring(idIndex, pwIndex-3);
			// For "/i_abc/p_xyz/d_1", pwIndex is 9 and dateIndex is 15, so the password is
			// substring(9, 12), which is "xyz". The value after "/d_" is not used.
			pass=information.substring(pwIndex, dateIndex-3);
			tryLogin(id, pass, "autoLogin", context);
			
		} catch (Exception e) {				
			//*****로그인파일을 못읽어 오면 에러메시지와 파일 삭제.
			sendMessageToHandler(AUTO_LOGIN_ERROR);
			// This catch sees only failures before the login thread starts, such as a missing file
			// or missing markers. Server results arrive through tryLogin's messages instead.
			isMember=false;
			mContext.deleteFile("logfile.k");
		}
	}
	
	/**
	 * Depends on mContext having been set by onCreate or autoLogin.
	 */
	public static void deleteLogFile()
	{		
		//*****로그인에러등으로 파일을 삭제해야하는 경우.
		mContext.deleteFile("logfile.k");
	}
	
	/**
	 * Clears the membership and subject flags only. The saved login file, userID, the dates and
	 * the push channels are left as they are.
	 */
	public static void logOut()
	{
		isMember=false; 
		isPaiedUser=false;
		agaUmode=false;
		korUmode=false;
		numUmode=false;
		engUmode=false;
		songUmode=false;
		taleUmode=false;	
		thinkUmode=false;
		scienceUmode=false;
		worldUmode=false;
		hanjaUmode=false;
		chodungUmode=false;
		sendMessageToHandler(LOGOUT_SUCCESS);
	}

	
	
	//*****파일에 로그인정보를 저장하는 메소드 *****
	private static boolean saveLogInInfo(String id, String pass) {
		boolean flag = true;				
		try {
			
			Calendar cCurrentDay = Calendar.getInstance();
			int nYear = cCurrentDay.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so in January nMonth is 0 and nResult reduces to nDay.
			int nMonth= cCurrentDay.get(Calendar.MONTH);
			int nDay= cCurrentDay.get(Calendar.DATE);
			int nResult = nYear * 12 * (nMonth * 30) + nDay;	
			
			// MODE_PRIVATE replaces the previous file, so only the latest credentials are kept, in
			// the marker format that onStart and autoLogin cut apart.
			FileOutputStream fos=mContext.openFileOutput("logfile.k", Context.MODE_PRIVATE);
			String sWrite= "/i_" + id + "/p_" + pass + "/d_" + nResult;
			fos.write(sWrite.getBytes());
			fos.close();
			
		}catch(IOException e) {
			flag = false;
		}
		// false means the write failed; tryLogin ignores the return value.
		return flag;
	}
	
	
	//***************xml파싱 부분.**********************************//
	//::::::::::::::::::::::::::::::::::
	/**
	* 서버에서 받은 xml을 파싱하여 각 서비스별 이용만료일과 member체크를 한다.
	* 
	*/
	//::::::::::::::::::::::::::::::::::
	private static void loginInfoParser(InputStream urlInputStream) {
		try {
			int nText = -1;
			// The reply is decoded as EUC-KR before the pull parser sees it.
			BufferedReader urlStream = new BufferedReader(new InputStreamReader(urlInputStream, "EUC-KR"));
			XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlFactory.newPullParser();
			parser.setInput(urlStream);
			
			int eventType = parser.getEventType();
			// nText records the last recognized start tag. Every TEXT event after it, up to the
			// next recognized tag, overwrites that field, so the last text wins. Unknown tags
			// leave nText unchanged.
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String sTagName = null;
				switch(eventType) {
					case XmlPullParser.START_TAG:
						sTagName = parser.getName();
						// The first attribute of accountInfo becomes serverDate, which
						// compareEndDate then uses as today's date instead of the device clock.
						if(sTagName.equals("accountInfo")){serverDate = parser.getAttributeValue(0);}
						else if(sTagName.equals("login")){nText = 0;}
							else if(sTagName.equals("user")){nText = 1;}
								else if(sTagName.equals("aga")){nText = 2;}
									else if(sTagName.equals("korean")){nText = 3;}			
										else if(sTagName.equals("number")){nText = 4;}
											else if(sTagName.equals("english")){nText = 5;}
												else if(sTagName.equals("song")){nText = 6;}
													else if(sTagName.equals("tale")){nText = 7;}
														else if(sTagName.equals("think")){nText = 8;}
															else if(sTagName.equals("science")){nText = 9;}
																else if(sTagName.equals("world")){nText = 10;}
																	else if(sTagName.equals("hanja")){nText = 11;}
																		else if(sTagName.equals("chodung")){nText = 12;}
						break;
									                   					                   		
					case XmlPullParser.TEXT:
						switch(nText) {
							case 0:						
								loginState = parser.getText();
								break;
							case 1:
								userName = parser.getText();
								break;
							case 2:
								agaDate = parser.getText();								
								break;
							case 3:
								korDate = parser.getText();
								break;
							case 4:
								numDate = parser.getText();
								break;
							case 5:
								engDate = parser.getText();
								break;
							case 6:
								songDate = parser.getText();
								break;
							case 7:
								taleDate = parser.getText();
								break;
							case 8:
								thinkDate = parser.getText();
								break;
							case 9:
								scienceDate = parser.getText();
								break;
							case 10:
								worldDate = parser.getText();
								break;
							case 11:
								hanjaDate = parser.getText();
								break;
							case 12:
								chodungDate = parser.getText();
								break;
							default:
								break;

						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// A parse error is only printed. Fields already assigned from this reply stay set, and
			// the rest keep their earlier values.
			e.printStackTrace();
		}

	}
	
	
	/**
	* 서버에서 지정한 문자열과 현재날을 날짜형식에 맞춰 이용일이 0일 이상 남았는지 체크
	* 지정한 문자열에 대해 현재날짜가 크면 만료된것임.
	*/
	private static boolean compareEndDate(String strdate) {
		
		boolean uMode=false;
		String sUseTime = "0";
		String sNow = "0";
		String sEndDay ="0";
		long diffDays = 0;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Uses the server's date, with dashes removed, when a reply has supplied one; otherwise it
		// falls back to the device clock.
		if(serverDate !=null)
			sNow=serverDate.replace("-", "");
		else
		{
			long time = System.currentTimeMillis(); 
			Date dd = new Date(time);
			sNow = sdf.format(dd);
		}
		
		sUseTime = strdate;
		// strdate must hold digits at positions 0-3, 5-6 and 8-9, as in yyyy-MM-dd; shorter text
		// throws out of this method.
		String year=sUseTime.substring(0,4);
		String month=sUseTime.substring(5,7);
		String day=sUseTime.substring(8,10);
		sEndDay = year+month+day;
			
		try {
			Date beginDate = sdf.parse(sNow);
			Date endDate = sdf.parse(sEndDay);
			long diff = endDate.getTime() - beginDate.getTime(); 
			// Both dates are parsed at midnight, so the difference is a whole number of days. An
			// end date one day after today gives 1, the same day gives 0, and one day before gives
			// -1.
			diffDays = diff / (24 * 60 * 60 * 1000); 
		} catch (ParseException e) {
			e.printStackTrace();
		}					
		
		// Zero counts as still valid, so access lasts through the end date itself.
		if(diffDays>=0) uMode=true; //현재이용기간은만료가아님.
		else  uMode=false;
		
		return uMode; 
	}
	
	
	//공용 메시지 및 알럿창 표시 처리함수들.		
	//***************빈 아이디 비번 엘럿창 보여주는 부분**********************************//
	/**
	* 아이디 비번 미입력시 에러메시지 보여주는함수
	*/

	private static void showBlankIdPassMessage()
	{		
		AlertDialog.Builder ad=new AlertDialog.Builder(mActivity);
		ad.setMessage("아이디와 비밀번호를 입력하세요.");
		ad.setNegativeButton("확인", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Releases the lock so the user can correct the input and tap login again.
				allBtLock=false;
			}			
		});
		ad.show();	
	}
	//::::::::::::::::::::::::::::::::::
	/**
	* 커넥션 실패시 에러메시지 보여주는 함수
	*/
	//::::::::::::::::::::::::::::::::::
	public static void showConnectErrorMessageDialog()
	{		
		// Public, like the dialogs below, so code outside this class can show the message that
		// matches a result code. It uses mActivity, the last instance created.
		AlertDialog.Builder ad=new AlertDialog.Builder(mActivity);
		ad.setMessage("현재 스마트폰의 통신상태가\n원활하지 않습니다.\n장소를 바꾸거나 기기의\n설정을 변경해 주세요.\n오프라인 상태에서는\n무료 콘텐츠만\n감상 하실 수 있습니다.");
		ad.setNegativeButton("확인", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing the dialog closes the login screen with no transition animation.
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}			
		});
		ad.show();	
	}
	
	//:::::::::::::::::::::::::::::::::
	/**
	* 서버 아이디 비교 실패시 나오는 에러메시지
	*/
	//:::::::::::::::::::::::::::::::::
	public static void showFailMessageDialog()
	{
		AlertDialog.Builder ad=new AlertDialog.Builder(mActivity);
		ad.setMessage("아이디와 비밀번호를 확인하세요.");
		ad.setNegativeButton("확인", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unlike the stop, withdraw and max-user dialogs, this one keeps the screen open
				// and releases the lock for another try.
				allBtLock=false;
			}			
		});
		ad.show();	
	}
	//:::::::::::::::::::::::::::::::::
	/**
	* 서버 아이디 비교시 회원이지만 중지된 회원
	*/
	//:::::::::::::::::::::::::::::::::
	public static void showStopStateMessageDialog()
	{
		AlertDialog.Builder ad=new AlertDialog.Builder(mActivity);
		ad.setMessage("현재 일시 중지 상태 입니다.\n고객센터 1500-0000");
		ad.setNegativeButton("확인", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);	
			}			
		});
		ad.show();	
	}
	//:::::::::::::::::::::::::::::
	/**
	* 서버 아이디 비교시 회원이지만 탈퇴예정인 회원
	*/
	//::::::::::::::::::::::::::::::
	public static void showWithdrawMessageDialog()
	{
		AlertDialog.Builder ad=new AlertDialog.Builder(mActivity);
		ad.setMessage("현재 탈퇴 처리중 입니다.\n고객센터 1500-0000");
		ad.setNegativeButton("확인", new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}			
		});
		ad.show();	
	}
	//:::::::::::::::::::::::::::::::
	/**
	* 각 아이디별 접속자 제한 수를 초과했을때 나오는 에러메시지 
	* 이용 안내 창 실행.
	*/
	//:::::::::::::::::::::::::::::::
	public static void showMaxUserMessageDialog()
	{
		AlertDialog.Builder ad=new AlertDialog.Builder(mActivity);
		ad.setMessage("해당 아이디 접속자 제한 수를 초과하였습니다.\n이용안내를 참조 바랍니다.");
		ad.setNegativeButton("확인", new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the help page with an ACTION_VIEW intent before finishing the login
				// screen.
				Intent uri=new Intent("android.intent.action.VIEW", Uri.parse("http://m.learning-app.example/ks_help/maxapp.htm"));
				mActivity.startActivity(uri);
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}			
		});
		ad.show();	
	}
}
