/*
 * Base activity that scales a fixed design canvas to the real screen, builds views positioned in
 * that canvas, and manages a spinner dialog and a periodic auto-login check. When isInit is false,
 * onCreate computes static scale and margin values from the display, and the static cWH, cX and cY
 * helpers read them to turn design coordinates into pixels. The view factories take those pixel
 * sizes and offsets as RelativeLayout parameters. On resume, subclasses that enabled the login
 * check may trigger an auto-login, and its handler closes the dialog. On destroy, the view tree is
 * stripped of drawables and children.
 */
package com.calnetec.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KebiActivity extends Activity {
	/**
	 * The screen width picks between two design sizes, and this flag makes every static helper use
	 * the second value of each pair.
	 */
	public static boolean isBigResolution;
	public static int displayWidth;
	public static int displayHeight;
	/**
	 * Horizontal offset that centres the scaled design area when the screen is wider than the
	 * design aspect; tbMargin does the same vertically.
	 */
	public static int lrMargin;
	public static int tbMargin;
	public static int standardWidth;
	public static int standardHeight;
	/**
	 * Smaller of the width and height scale factors, so the whole design area always fits on
	 * screen.
	 */
	public static float displayRatio;
	protected static boolean isInit = false;
	protected Activity kActivity;
	protected Context kContext;
	public static AssetManager assetManager;
	/**
	 * Scratch field reused by every factory; each call stores a new LayoutParams object in it, so
	 * no two views share one.
	 */
	private static RelativeLayout.LayoutParams params;
	/**
	 * Shared by every instance; a negative value means no login check has run yet in this process.
	 */
	private static long lastTime = -1;
	/**
	 * Two hours, measured in seconds, because loginCheck divides its millisecond gap by 1000.
	 */
	private static final int CHECK_TIME_SECOUND = 2 * 60 * 60; // 2시간

	protected boolean allBtLock = false; // true면 모든 버튼 동작하지 않음
	/**
	 * Enabled by subclasses through setDoLoginCheck; when it is false, onResume skips the
	 * auto-login check.
	 */
	private boolean doLoginCheck = false;
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		kActivity = this;
		// The application context is stored rather than the activity, so static assetManager does
		// not hold on to a single activity.
		kContext = getApplication().getApplicationContext();

		// The scale values are static, so every activity reads the results of the most recent init
		// call.
		if (!isInit) {
			init();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (doLoginCheck) {
			loginCheck();
		}
		// Buttons locked while this screen was left become usable again each time it comes back.
		allBtLock = false;
	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, 0); // 이거 코드로 액티비티시 발생하는 번쩍임을 없앨 수 있습니다.
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing before the window goes away keeps the dialog from outliving its activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Runs after super.onDestroy and clears backgrounds, images and children so the bitmaps
		// they hold can be freed.
		recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	private void init() {
		assetManager = kContext.getResources().getAssets();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a 1280x800 screen uses the 1280x720 design, giving wRatio 1.0 and hRatio about
		// 1.11, so displayRatio is 1.0, lrMargin 0 and tbMargin (800 - 720) / 2 = 40.
		if (metrics.widthPixels >= 1280) {
			isBigResolution = true;
			standardWidth = 1280;
			standardHeight = 720;
		} else {
			isBigResolution = false;
			standardWidth = 800;
			standardHeight = 480;
		}

		float wRatio = (float) metrics.widthPixels / (float) standardWidth;
		float hRatio = (float) metrics.heightPixels / (float) standardHeight;
		if (wRatio > hRatio) {
			displayRatio = hRatio;
		} else {
			displayRatio = wRatio;
		}
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		lrMargin = (int) ((displayWidth - (standardWidth * displayRatio)) / 2.0f);
		tbMargin = (int) ((displayHeight - (standardHeight * displayRatio)) / 2.0f);
	}

	// 해상도에 맞는 길이를 알려준다.
	public static int cWH(int smallNum, int bigNum) {
		return (int) (isBigResolution ? (bigNum * displayRatio) : (smallNum * displayRatio));
	}

	// 해상도에 맞는 X좌표를 알려준다.
	public static int cX(int smallNum, int bigNum) {
		return (int) (isBigResolution ? (bigNum * displayRatio) + lrMargin : (smallNum * displayRatio) + lrMargin);
	}

	// 해상도에 맞는 Y좌표를 알려준다.
	public static int cY(int smallNum, int bigNum) {
		return (int) (isBigResolution ? (bigNum * displayRatio) + tbMargin : (smallNum * displayRatio) + tbMargin);
	}

	public static Drawable getDrawableFromAssets(String filePath, boolean selectAuto) {
		InputStream is = null;
		Drawable drawable = null;

		try {
			if (selectAuto) {
				if (isBigResolution) {
					filePath = filePath.replace(".", "@1280.");
				} else {
					filePath = filePath.replace(".", "@800.");
				}
			}

			is = assetManager.open(filePath, AssetManager.ACCESS_BUFFER);
			BitmapFactory.Options options = new BitmapFactory.Options(); // 메모리 최적화를 위해 16bit option 으로 조정.
			// RGB_565 uses two bytes per pixel and drops alpha, so transparent parts of an asset
			// are not kept.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = 1;
			options.inPurgeable = true;
			options.inDither = true;
			Bitmap result = BitmapFactory.decodeStream(is, null, options);
			drawable = new BitmapDrawable(null, result);
		} catch (Exception e) {
			// 실패 시 null 반환
		} finally {
			// The stream is closed whether decoding succeeded or failed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return drawable;
	}
	
	/**
	 * Returns null instead of throwing when the asset cannot be opened as a file descriptor, so
	 * callers must check the result.
	 */
	public static AssetFileDescriptor getAssetsSound(String path)
	{
		AssetFileDescriptor afd = null;
		try
		{
			afd = assetManager.openFd(path);
		} catch (Exception e) { }
		return afd;
	}

	// 버튼 리턴
	public static Button getButton(Context context, int width, int height, int l, int t) {
		Button kB = new Button(context);
		kB.setSoundEffectsEnabled(false);

		params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(l, t, 0, 0);
		kB.setLayoutParams(params);

		return kB;
	}

	// 이미지버튼 리턴
	public static ImageButton getImageButton(Context context, int width, int height, int l, int t) {
		ImageButton kIB = new ImageButton(context);
		kIB.setSoundEffectsEnabled(false);

		params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(l, t, 0, 0);
		kIB.setLayoutParams(params);

		return kIB;
	}

	// 이미지 뷰 리턴
	public static ImageView getImageView(Context context, int width, int height, int l, int t) {
		ImageView kIV = new ImageView(context);

		params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(l, t, 0, 0);
		kIV.setLayoutParams(params);

		return kIV;
	}

	// 텍스트 뷰 리턴
	public static TextView getTextView(Context context, int width, int height, int l, int t) {
		TextView kT = new TextView(context);
		kT.setIncludeFontPadding(false);
		// With font padding off, the negative top and bottom padding lets the glyphs fill the full
		// height given by the caller.
		kT.setPadding(0, -1, 0, -1);

		params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(l, t, 0, 0);
		kT.setLayoutParams(params);

		return kT;
	}

	// 에딧 텍스트 리턴
	public static EditText getEditText(Context context, int width, int height, int l, int t) {
		EditText kET = new EditText(context);
		kET.setIncludeFontPadding(false);
		kET.setPadding(0, -1, 0, -1);

		params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(l, t, 0, 0);
		kET.setLayoutParams(params);

		return kET;
	}

	// 웹 뷰 리턴
	public static WebView getWebView(Context context, int width, int height, int l, int t) {
		WebView kWV = new WebView(context);

		params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(l, t, 0, 0);
		kWV.setLayoutParams(params);

		return kWV;
	}

	// grid view 리턴
	public static GridView getGridView(Context context, int width, int height, int l, int t) {
		GridView kGV = new GridView(context);

		params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(l, t, 0, 0);
		kGV.setLayoutParams(params);

		return kGV;
	}

	// List view 리턴
	public static ListView getListView(Context context, int width, int height, int l, int t) {
		ListView kLV = new ListView(context);

		params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(l, t, 0, 0);
		kLV.setLayoutParams(params);

		return kLV;
	}

	// Scroll view 리턴
	public static ScrollView getScrollView(Context context, int width, int height, int l, int t) {
		ScrollView kLV = new ScrollView(context);

		params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(l, t, 0, 0);
		kLV.setLayoutParams(params);

		return kLV;
	}

	// Relative layout 리턴
	public static RelativeLayout getRelativeLayout(Context context, int width, int height, int l, int t) {
		RelativeLayout kRL = new RelativeLayout(context);

		params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(l, t, 0, 0);
		kRL.setLayoutParams(params);

		return kRL;
	}

	// Linear layout 리턴
	public static LinearLayout getLinearLayout(Context context, int width, int height, int l, int t) {
		LinearLayout kLL = new LinearLayout(context);

		params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(l, t, 0, 0);
		kLL.setLayoutParams(params);

		return kLL;
	}

	protected void setDoLoginCheck(boolean isCheck) {
		doLoginCheck = isCheck;
	}

	/**
	 * Runs only for paid users; the gap is the time since the previous check by any instance, not
	 * the time spent in this screen.
	 */
	private void loginCheck() {
		if (LogInOutSystem.isPaiedUser) {
			long curTime = System.currentTimeMillis();
			if (lastTime < 0) {
				lastTime = curTime;
			}

			// Example: a resume three hours after the previous one gives a gap of 10800 seconds,
			// which reaches 7200, so auto-login starts behind a spinner.
			long gap = (curTime - lastTime) / 1000L;
			if (gap >= CHECK_TIME_SECOUND) { // 쌓인 시간초가 설정값 이상이면 자동 로그인 시도
				showProgressDialog("잠시만 기다려 주십시오.");
				// The handler must be registered before autoLogin runs so that its reply can close
				// this activity's dialog.
				LogInOutSystem.resultHandler = logInOutHandler;
				LogInOutSystem.autoLogin(this);
			}
			// Updated on every check, so a later resume measures from this one.
			lastTime = curTime;
		}
	}

	/**
	 * Closes the spinner for any message, whatever the login result.
	 */
	private Handler logInOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
		}
	};

	/**
	 * Free space is the available blocks times the block size; the check passes only when the
	 * request is strictly smaller, e.g. 1000 blocks of 4096 bytes give 4096000, so asking for
	 * exactly 4096000 returns false.
	 */
	public static boolean storageSpaceCheck(long sizeByte) {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());

		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getAvailableBlocks();

		long totalSpace = totalBlocks * blockSize;
		if (sizeByte < totalSpace) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when the server answers HTTP 200 before the 8-second connect timeout; any
	 * exception gives false. The call blocks, so it must not run on the main thread.
	 */
	public static boolean connectServer(String sURL) {
		HttpURLConnection con = null;
		boolean isConnected = false;

		try {
			URL url = new URL(sURL);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(8000);
			int retCode = con.getResponseCode();
			if (retCode == 200) {
				isConnected = true;
			}
		} catch (Exception e) {
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		return isConnected;
	}

	/**
	 * Depth first: children are cleared before their parent drops them.
	 */
	protected void recursiveRecycle(View root) {
		if (root != null) {
			root.setBackgroundDrawable(null);
			if (root instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) root;
				int count = group.getChildCount();
				for (int i = 0; i < count; i++) {
					recursiveRecycle(group.getChildAt(i));
				}

				// AdapterView does not allow removeAllViews, so its children stay attached and
				// only their drawables are cleared.
				if (!(root instanceof AdapterView)) {
					group.removeAllViews();
				}
			}

			if (root instanceof ImageView) {
				((ImageView) root).setImageDrawable(null);
			}
		}
	}

	/**
	 * Any earlier dialog is closed first, so at most one is shown; because it cannot be cancelled,
	 * it stays until dismissProgressDialog runs.
	 */
	protected void showProgressDialog(String text) {
		dismissProgressDialog();

		progressDialog = new ProgressDialog(this);
		progressDialog.setIcon(null);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(text);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
