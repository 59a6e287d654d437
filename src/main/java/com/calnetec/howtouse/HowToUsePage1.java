/*
 * Shows one of three fixed web pages inside a WebView, below a top bar image and a back button
 * that plays a sound and finishes the activity. The page is chosen by the integer "PageType"
 * extra. onCreate first works out a scale factor and centring margins from the screen size. The
 * cWH2, cX2 and cY2 helpers then turn pixel values drawn for a 480x800 or 720x1280 screen into
 * sizes and positions for the current device, so those fields must be set before any view is
 * built. Cookie syncing follows the activity's resume and pause, and cookies and cache are wiped
 * on destroy.
 */
package com.calnetec.howtouse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.calnetec.common.KebiActivity;
import com.calnetec.common.SoundManager;

public class HowToUsePage1 extends KebiActivity {
	
	// XHDPI 기준 : Galaxy SII - 720 x 1280
	// HDPI 기준 = Nexus One - 480 x 800
	
	protected RelativeLayout layout;
	
	/**
	 * PageType 0 loads this help page, 1 loads payPageURL and 2 loads joinPageURL.
	 */
	protected final String webPageURL = "http://m.vendor.example/help/mobile/help_google.htm";
	protected final String payPageURL = "http://m.vendor.example/office/fee_method_mobile.asp";
	protected final String joinPageURL = "http://m.vendor.example/office/join_mobile.asp";
	
	private WebView webView;
	
	// 함수 원활한 사용을 위한 변수들
	private float displayRatio;
	private float lrMargin;
	private float tbMargin;
	/**
	 * Selects which of the two design values each cWH2/cX2/cY2 call uses.
	 */
	private boolean isBigResolution;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	// 화면 가만 놔둬도 꺼지지 않게 하기
            
            // 비율 구하기
            DisplayMetrics dm = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(dm);
    		
    		int targetWidth;
    		int targetHeight;
            // The reference screen is chosen by width alone; any device at least 720 pixels wide
            // is laid out from the 720x1280 design.
            if (dm.widthPixels >= 720) {
            	isBigResolution = true;
            	targetWidth = 720;
            	targetHeight = 1280;
            } else {
            	isBigResolution = false;
            	targetWidth = 480;
            	targetHeight = 800;
            }
    		
            
            float widthRatio = (float) dm.widthPixels / (float) targetWidth;
    		float heightRatio = (float) dm.heightPixels / (float) targetHeight;
    		// The smaller ratio is kept so the whole design fits both ways. For example, on an
    		// 800x1280 screen the width ratio is 800/720 ≈ 1.11 and the height ratio is 1280/1280
    		// = 1.0, so displayRatio is 1.0.
    		if (widthRatio > heightRatio) {
    			this.displayRatio = heightRatio;
    		} else {
    			this.displayRatio = widthRatio;
    		}
            
            
    		// 디바이스의 넓이와 높이
    		int devWidth = dm.widthPixels;
    		int devHeight = dm.heightPixels;
            
    		// 위의 비율이 기준이 될 수 있도록, 남는 N개의 픽셀수 를 좌우 상하부분으로 나눠 갖는다 (가운데 정렬을 위해)
    		this.lrMargin = (int) ((devWidth - (targetWidth * this.displayRatio)) / 2);
    		this.tbMargin = (int) ((devHeight - (targetHeight * this.displayRatio)) / 2);
            
            
            // 웹뷰 쿠키 생성
            CookieSyncManager.createInstance(this);
            

            // 인텐트로부터 화면 타입 받아오기
            Intent intent = getIntent();
            // A missing extra gives 0, the help page. Values other than 0, 1 or 2 load no URL.
            int lPageType = intent.getIntExtra("PageType", 0);		// 0 : 도움말 페이지	, 	1 : 결제 시스템 페이지	,	2 : 서비스 소개 페이지
            
            
       // <PAGE: baseLayout
        layout = getRelativeLayout(kContext, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 0, 0);
        setContentView(layout);
        // >
            
            
            // <COMPONENT: 웹뷰
            webView = getWebView(kContext, cWH2(480, 720), cWH2(735, 1182), cX2(0, 0), cY2(65, 98));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);	// 브라우저 자체의 확대, 축소 제스쳐 인식 가능하도록함
            webView.getSettings().setSupportZoom(true);	// 브라우저가 확대 축소지원하는지
            
            // 웹뷰, 웹클라이언트, 크롬클라이언트 설정
            webView.setWebViewClient(new WebViewClient() {
            	
            	// 해당 문서내의 링크들을 컨트롤 하기위한 부분
            	public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every navigation is handled here by hand, so the WebView's own load is
					// stopped first.
					view.stopLoading(); // 해당 URL을 로딩하지 않고 멈춘다.
					
					// A hit test type above 0 means the touch was on a known element such as a
					// link, so the URL goes to an external app. Redirects and script navigations
					// have no such result and stay in this view.
					if (view.getHitTestResult() != null && view.getHitTestResult().getType() > 0) {
						// 링크시 새 창으로,
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(intent);
					} else {
						// 같은 창으로,
						view.loadUrl(url);
					}
					
					// Returning true tells the WebView the URL was handled here, so it does not
					// load it a second time.
					return true;
				};
            });
            webView.setWebChromeClient(new WebChromeClient() {
            	
				public void onProgressChanged(WebView view, int progress) {
					if (progress == 100) {
						// Syncing only on full progress saves the cookies a finished page set, and
						// then the loading dialog is closed.
						CookieSyncManager.getInstance().sync();	// 브라우저 쿠키 저장 실행
						dismissProgressDialog();
					}
				};
				
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					// The alert text is shown as a short toast instead of a dialog.
					Toast.makeText(HowToUsePage1.this, message, Toast.LENGTH_SHORT).show();
					// confirm() must be called so the page's script continues. Returning true
					// stops the WebView from also showing its own alert.
					result.confirm();
					return true;
				};
				
			});
            layout.addView(webView);
            // >
            
            
            // <URL로드
            showProgressDialog("로딩중...");
            // 도움말 웹페이지 주소
            if (lPageType == 0) {
            	webView.loadUrl(webPageURL);
            }
            // 결제 시스템 웹페이지 주소
            else if (lPageType == 1) {
            	webView.loadUrl(payPageURL);
            }
            // 서비스 소개 웹페이지 주소
            else if (lPageType == 2) {
            	webView.loadUrl(joinPageURL);
            }
            // >
            
            
         // <상단바
            ImageView topBarImg = getImageView(kContext, cWH2(480, 720), cWH2(70, 104), cX2(0, 0), cY2(0, 0));
            // The top bar is added after the WebView, so it is drawn over the WebView's top edge.
            topBarImg.setBackgroundDrawable(getDrawableFromAssets("HowToUse/TopBar.png", true));
            layout.addView(topBarImg);

            
         // <버튼들
            // 뒤로가기버튼
            Button homeBt = getButton(kContext, cWH2(90, 140), cWH2(70, 104), cX2(0, 0), cY2(0, 0));
            homeBt.setBackgroundDrawable(getDrawableFromAssets("HowToUse/HomeBt_1.png", true));
            layout.addView(homeBt);
            homeBt.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == (MotionEvent.ACTION_DOWN)) {                                          
                        v.setBackgroundDrawable(getDrawableFromAssets("HowToUse/HomeBt_2.png", true));
                    } else if (event.getAction() == (MotionEvent.ACTION_UP)) {                      
                    	v.setBackgroundDrawable(getDrawableFromAssets("HowToUse/HomeBt_1.png", true));
                    }
                    
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still fires on release.
                    return false;
                }
            });
            homeBt.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		SoundManager.play(1);
            		finish();
            	}
            });
    
    }
    
    
    public void onStart() {
        super.onStart();

        // Start the analytics tracking
        EasyTracker.getInstance(this).activityStart(this);
   }

    public void onStop() {
        super.onStop();

        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    protected void onPause() {
    	// Sync is paused while the activity is hidden and resumed in onResume; both need the
    	// instance made in onCreate.
    	CookieSyncManager.getInstance().stopSync();
    	super.onPause();
    }
    @Override
	protected void onResume() {
    	CookieSyncManager.getInstance().startSync();
    	super.onResume();
    }
    @Override
    protected void onDestroy() {
    	// CookieManager is shared across the app's WebViews, so cookies are cleared for all of
    	// them, not only this page.
    	CookieManager.getInstance().removeAllCookie();
    	webView.clearCache(true);
    	super.onDestroy();
    }
    
    
	// => HDPI(기준) --> 현재 기기
	// 1 픽셀일때 값이 변하는 치수 (HDPI(기준) --> 현재 기기)
	private int cWH2(int smallNum, int bigNum) {
		// Example: with isBigResolution true and displayRatio 1.0, cWH2(480, 720) returns 720. The
		// X and Y variants add the centring margin, so they are for positions, not sizes.
		return (int) (isBigResolution ? (bigNum * displayRatio) : (smallNum * displayRatio));
	}
	private int cX2(int smallNum, int bigNum) {
		return (int) (isBigResolution ? (bigNum * displayRatio + lrMargin) : (smallNum * displayRatio + lrMargin));
	}
	private int cY2(int smallNum, int bigNum) {
		return (int) (isBigResolution ? (bigNum * displayRatio + tbMargin) : (smallNum * displayRatio + tbMargin));
	}
	
}
