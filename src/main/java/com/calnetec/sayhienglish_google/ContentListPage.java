/*
 * Shows a four-column grid of the content items whose Level and Step match G.selectedLevel and
 * G.selectedStep, and lets the user open one or delete its downloaded movie. onCreate builds the
 * screen, filters G.contentDatas into listDatas, and then checks thumbnails. Any thumbnail found
 * neither in assets nor in the download folder is fetched with FileDownloader behind a progress
 * dialog before the adapter is attached again. GridAdapter draws each SingleCell from listDatas,
 * the G download flags and the LogInOutSystem purchase flags. A cell whose movie is downloaded
 * starts a five-second timer on touch, and the timer opens a delete prompt. Scrolling, tapping or
 * answering the prompt cancels the timer through longTouch(-1).
 */
package com.calnetec.sayhienglish_google;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;

public class ContentListPage extends KebiActivity{
    /**
     * Four-column grid of SingleCell views, filled by contentListAdapter from listDatas.
     */
    private GridView contentList;
    private GridAdapter contentListAdapter;
    
    /**
     * Items for the selected level and step, in the same order as in G.contentDatas; cell
     * positions index into this list.
     */
    private ArrayList<ContentData> listDatas = new ArrayList<ContentData>();
    
    /**
     * Shared cell frames, chosen by position parity in getView: odd positions (1, 3, ...) get
     * FRAME_1 and even positions get FRAME_2.
     */
    private Drawable FRAME_1 = getDrawableFromAssets("ContentListPage/Frame1_1.png", true);
    private Drawable FRAME_2 = getDrawableFromAssets("ContentListPage/Frame2_1.png", true);
    private Drawable DOWN_MARK = getDrawableFromAssets("ContentListPage/DownMark.png", true);
    /**
     * Loaded with false rather than true like the frames above; used when a thumbnail is in
     * neither assets nor the download folder.
     */
    private Drawable DEFAULT_THUM = getDrawableFromAssets("ContentListPage/DefaultThum.png", false);

    /**
     * Number of thumbnail downloads still pending; each message to the download handler lowers it
     * by one.
     */
    private int needDownloadThumCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the screen on while this page is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        RelativeLayout layout=getRelativeLayout(kContext, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout);
        
        ImageView bgImg=getImageView(kContext, cWH(800, 1280), cWH(480, 720), cX(0, 0), cY(0, 0));
        bgImg.setBackgroundDrawable(getDrawableFromAssets("Common/BgImg1.png", true));
        layout.addView(bgImg);
        
        ImageView bgImg2=getImageView(kContext, cWH(770, 1280), cWH(382, 590), cX(15, 0), cY(82, 116));
        bgImg2.setBackgroundDrawable(getDrawableFromAssets("Common/BgImg3.png", true));
        layout.addView(bgImg2);
        
        //《《《《《《《《《 back Button
        Button backBt=getButton(kContext, cWH(76, 118), cWH(64, 96), cX(10, 21), cY(6, 9));
        backBt.setBackgroundDrawable(getDrawableFromAssets("Common/BackBt_1.png", true));
        backBt.setOnTouchListener(new OnTouchListener() {
            @SuppressWarnings("deprecation")
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    v.setBackgroundDrawable(getDrawableFromAssets("Common/BackBt_2.png", true));
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    v.setBackgroundDrawable(getDrawableFromAssets("Common/BackBt_1.png", true));
                }
                return false;
            }
        });
        backBt.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
                if(allBtLock==false){
                    allBtLock=true;
                    SoundManager.play(0);
                    finish(); 
                }
            }
        });
        layout.addView(backBt);
        //》》》》》》》》》 back Button
        
        //《《《《《《《《《 Title Text
        TextView titleTxt=getTextView(kContext, cWH(352, 610), cWH(45, 78), cX(93, 147), cY(20, 27));
        titleTxt.setTextColor(Color.rgb(182,91,0));
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(28, 45));
        titleTxt.setPaintFlags(titleTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        titleTxt.setGravity(Gravity.CENTER);
        layout.addView(titleTxt);
        
        // With level 2 and step 3 selected, the title reads "Level 2 - Step 3".
        String levelStepTxt="Level "+G.selectedLevel+" - Step "+G.selectedStep;
        titleTxt.setText(levelStepTxt);
        //》》》》》》》》》 Title Text
        
        //《《《《《《《《《 Title Img
        ImageView titleImg=getImageView(kContext, cWH(320, 470), cWH(70, 102), cX(453, 775), cY(7, 16));
        titleImg.setBackgroundDrawable(getDrawableFromAssets("ContentListPage/Title.png", true));
        layout.addView(titleImg);
        //》》》》》》》》》 Title Img

        //《《《《《《《《《 contentList(GridView)
        contentList=getGridView(kContext, cWH(740, 1188), cWH(376, 565), cX(30, 46), cY(85, 129));
        // A transparent selector stops the grid from drawing its own highlight; each cell's frame
        // is swapped in bgBtClick instead.
        contentList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        contentList.setHorizontalSpacing(cWH(10, 10));
        contentList.setVerticalSpacing(cWH(0, 0));
        contentList.setPadding(0, 0, 0, 0);
        contentList.setNumColumns(4);
        contentList.setVerticalScrollBarEnabled(false);
        layout.addView(contentList);
        //》》》》》》》》》 contentList(GridView)
        
        contentList.setOnScrollListener(new OnScrollListener() {
            // Any scroll state change or scroll movement cancels a pending long-touch delete, so
            // dragging the grid never opens the delete prompt.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                longTouch(-1);
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                longTouch(-1);
            }
        });

        // Keeps only entries matching both the selected level and the selected step; if none
        // match, the grid is empty.
        for(int i=0;i<G.contentDatas.size();i++){
            ContentData cd=G.contentDatas.get(i);
            if(cd.Level==G.selectedLevel && cd.Step==G.selectedStep)listDatas.add(cd);
        }
        
        contentListAdapter=new GridAdapter(this);
        contentList.setAdapter(contentListAdapter);

        // Runs after the adapter is set, because thumDownloadCheck attaches contentListAdapter to
        // the grid again once thumbnails are ready.
        contentListChange();
    }

    @Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
    
    
    /**
     * Refreshing on return makes every cell re-read its download flag and the purchase flags,
     * which the movie download page or the delete prompt may have changed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        contentListAdapter.notifyDataSetChanged();
    }
    
    private void contentListChange(){
        //다운로드 섬네일 체크.
        thumDownloadCheck();
    }
    
    /**
     * Collects items that have no bundled thumbnail in assets and no .thm file in
     * G.downloadDatasPath. If there are none, it unlocks the buttons and attaches the adapter at
     * once. Otherwise it starts one FileDownloader per missing item and waits, with a progress
     * dialog, until the handler has counted down to zero.
     */
    private void thumDownloadCheck(){
        ArrayList<ContentData> downloadNeedDatas=new ArrayList<ContentData>();
        for(int i=0;i<listDatas.size();i++){
            String imgFileName=listDatas.get(i).getFileName();
            
            Drawable assetsThumImg=getDrawableFromAssets("Thums/"+imgFileName+".gif", false);
            File downloanFolderThumImg=new File(G.downloadDatasPath+imgFileName+".thm");

            // Only an item missing from both places is downloaded; a thumbnail bundled in assets
            // always takes priority, as in getView.
            if(assetsThumImg==null && downloanFolderThumImg.exists()==false){
                downloadNeedDatas.add(listDatas.get(i));
            }
        }
        
        if(downloadNeedDatas.size()>0){
            needDownloadThumCnt=downloadNeedDatas.size();
            
            // Created here, so messages from the downloaders are handled on this thread. For
            // example, with 3 missing thumbnails the count goes 3, 2, 1, 0, and only the message
            // that brings it to zero or below closes the dialog and rebuilds the grid.
            Handler processHanlder =new Handler(){
                public void handleMessage(Message msg) {
                    needDownloadThumCnt--;
                    if(needDownloadThumCnt<=0){
                        dismissProgressDialog();
                        allBtLock=false;
                        // Setting the adapter again makes the grid recreate its cells, so getView
                        // picks up the newly downloaded thumbnail files.
                        contentList.setAdapter(contentListAdapter);
                    }
                    
                    super.handleMessage(msg);
                }
            };
            showProgressDialog("잠시만 기다려 주세요.");
            
            for(int i=0;i<downloadNeedDatas.size();i++){
                FileDownloader fd=new FileDownloader();
                fd.setServerPath("/kmobile_contents/app21/thumb/");
                fd.setLocalPath(G.downloadDatasPath);
                fd.setFileName(downloadNeedDatas.get(i).getFileName());
                fd.setFileType("gif");
                // The index in downloadNeedDatas, not in listDatas; it is passed on to
                // FileDownloader.
                fd.setCellPosition(i);
                // The same handler is given in two places, so every message it gets counts toward
                // needDownloadThumCnt.
                fd.setHandler(null, processHanlder, processHanlder);
                fd.startDownload();
            }
        }else{
            // No downloads are needed, so the buttons are unlocked straight away and the grid is
            // filled immediately.
            allBtLock=false;
            contentList.setAdapter(contentListAdapter);
        }
    }
    
    /**
     * True while a five-second delete timer is pending or its prompt is open; this makes longTouch
     * start only one timer at a time.
     */
    private boolean cellIsLongTouch=false;
    private Handler fileDeleteHandler=new Handler();
    /**
     * Set by longTouch when the timer starts, and read by the prompt's confirm button.
     */
    private ContentData fileDeleteTargetData=null;
    /**
     * Runs five seconds after a long touch on a downloaded cell. The prompt cannot be cancelled,
     * so the user must pick one of its two buttons, and both clear the long-touch state.
     */
    private Runnable fileDeleteRunnable=new Runnable() {
        @Override
        public void run() {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(kActivity);
            alert_confirm.setMessage("동영상을 삭제 하시겠습니까?");
            alert_confirm.setCancelable(false);
            alert_confirm.setPositiveButton("예", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    longTouch(-1);

                    // Only the .zip file of the movie is removed, and only if it exists;
                    // thumbnails are kept.
                    File file=new File(G.downloadDatasPath+fileDeleteTargetData.getFileName()+".zip");
                    if(file.exists()){
                        file.delete();
                    }
                    
                    // Marks the movie as not downloaded and saves that state, so the cell shows
                    // the download mark again after the refresh below.
                    G.movieDownloadedInfo.put(fileDeleteTargetData.getFileName(), false);
                    G.saveMovieDownloadedInfo(kActivity);
                    contentListAdapter.notifyDataSetChanged();
                }
            });
            
            alert_confirm.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    longTouch(-1);
                }
            });
            
            AlertDialog alert = alert_confirm.create();
            alert.show();
        }
    };
    /**
     * A position starts the delete timer for that cell if none is pending; -1 cancels a pending
     * timer and clears the flag. Later calls with a position are ignored while cellIsLongTouch is
     * true, so repeated touch events do not push the timer back.
     */
    private void longTouch(int position){
        if(position!=-1){
            if(cellIsLongTouch==false){
                cellIsLongTouch=true;
                fileDeleteTargetData=listDatas.get(position);
                // Only the first touch event schedules the timer, so the prompt opens five seconds
                // after the press unless a click or a scroll cancels it first.
                fileDeleteHandler.postDelayed(fileDeleteRunnable, 5000);
            }
        }else{
            if(cellIsLongTouch==true){
                cellIsLongTouch=false;
                // Removing the callback is harmless if the runnable has already run; resetting the
                // flag lets the next long touch start a new timer.
                fileDeleteHandler.removeCallbacks(fileDeleteRunnable);
            }
        }
    }
    
    //logInOut variable《---
    private Handler logInOutHandler=new Handler(){
        // Receives results from LogInOutSystem after bgBtClick sets this handler as its
        // resultHandler. Each failure code shows its matching dialog, and a successful login opens
        // LogInOutPopup with IsLogIn set to true.
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case LogInOutSystem.LOGIN_FAIL:
                    LogInOutSystem.showFailMessageDialog();
                    break;
                case LogInOutSystem.MAXUSER_WARNNING:
                    LogInOutSystem.showMaxUserMessageDialog();
                    break;
                case LogInOutSystem.STOP_MEMBER:
                    LogInOutSystem.showStopStateMessageDialog();
                    break;
                case LogInOutSystem.WITHDREW_MEMBER:
                    LogInOutSystem.showWithdrawMessageDialog();
                    break;
                case LogInOutSystem.LOGIN_SUCCESS:
                    Intent intent=new Intent(kActivity, LogInOutPopup.class);
                    intent.putExtra("IsLogIn", true);
                    startActivity(intent);
                    break;
                case LogInOutSystem.SERVER_CONNECT_ERROR:
                    LogInOutSystem.showConnectErrorMessageDialog();
                    break;
            }
        }
    };
  //logInOut variable《---

    private void bgBtClick(SingleCell targetCell){
        // Opens the item in the tapped cell and swaps its frame for the pressed version, using the
        // same parity rule as getView: position 1 gives (1+1)%2 = 0, so Frame1_2; position 0 gives
        // 1, so Frame2_2.
        SoundManager.play(0);
        ContentData cData=listDatas.get(targetCell.position);
        if((targetCell.position+1)%2==0){
            targetCell.frame.setBackgroundDrawable(getDrawableFromAssets("ContentListPage/Frame1_2.png", true));
        }else{
            targetCell.frame.setBackgroundDrawable(getDrawableFromAssets("ContentListPage/Frame2_2.png", true));
        }

        // Paid or in-app-purchase users go to the movie download page with the ContentData as an
        // extra. Members without a purchase are sent to HowToUsePage2, and anyone else is sent to
        // the login screen.
        if(LogInOutSystem.isPaiedUser==true || G.isInAppsPurchase==true){
            Intent intent=new Intent(kActivity, ContentMovieDownloadPage.class);
            intent.putExtra("cData", cData);
            kActivity.startActivity(intent);
        }else{
            if(LogInOutSystem.isMember==true){
                Intent intent=new Intent(kActivity, HowToUsePage2.class);
                kActivity.startActivity(intent);
            }else{
                // Must be set before the login screen starts, so its result reaches
                // logInOutHandler on this page.
                LogInOutSystem.resultHandler=logInOutHandler;
                Intent intent=new Intent(kActivity, LogInOutSystem.class);
                startActivity(intent);
            }
        }
    }
    

    
    /**
     * Stored as the cell's tag. It reads each child view from the SingleCell the first time it is
     * asked for and then returns the cached reference.
     */
    class GirdCellWrapper{  
        private SingleCell cell; 
        
        private ImageView frame = null;
        private ImageView downMark = null;
        private ImageView freeMark = null;
        private ImageView thumImg = null; 
        private TextView titleTxt = null; 

        public GirdCellWrapper(View singleCell){ 
            this.cell = (SingleCell)singleCell;
        } 
        public ImageView getFrame(){ 
            if (frame == null){ 
                frame = cell.frame; 
            } 
            return frame; 
        } 
        public ImageView getDownMark(){ 
            if (downMark == null){ 
                downMark = cell.downMark; 
            } 
            return downMark; 
        } 
        public ImageView getFreeMark(){ 
            if (freeMark == null){ 
                freeMark = cell.freeMark; 
            } 
            return freeMark; 
        } 
        public ImageView getThumImg(){ 
            if (thumImg == null){ 
                thumImg = cell.thumImg; 
            } 
            return thumImg; 
        }
        public TextView getTitleTxt(){ 
            if (titleTxt == null){ 
                titleTxt = cell.titleTxt; 
            } 
            return titleTxt; 
        }
    }
    /**
     * One grid cell: a transparent full-size button under the frame, thumbnail, download and free
     * marks, and title. getView sets position and movieIsDownloaded each time the cell is bound,
     * and both touch handlers read them.
     */
    class SingleCell extends RelativeLayout {
        /**
         * Stays -1 until getView binds the cell; after recycling it is the current listDatas
         * index.
         */
        public int position=-1;
        public boolean movieIsDownloaded;
        
        public Button bgBt;
        public ImageView frame;
        public ImageView thumImg;
        public ImageView downMark;
        public ImageView freeMark;
        public TextView titleTxt;
        
        /**
         * Lets the click listener pass this cell to bgBtClick.
         */
        private SingleCell self=this;

        public SingleCell(Context context) {
            super(context);
            
            bgBt=getButton(kContext, cWH(170, 270), cWH(152, 236), 0, 0);
            bgBt.setBackgroundColor(Color.TRANSPARENT);
            bgBt.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch event on a downloaded cell calls longTouch, but only the first
                    // one starts the timer; cells with no downloaded movie never offer delete.
                    // Returning false leaves the event to the click listener.
                    if(movieIsDownloaded==true){
                        longTouch(position);
                    }
                    return false;
                }
            });
            bgBt.setOnClickListener(new View.OnClickListener() {  
                public void onClick(View v) {
                    // The allBtLock check stops a second tap from opening a second page. Any
                    // pending delete timer is cancelled before navigation.
                    if(allBtLock==false){
                        allBtLock=true;
                        
                        longTouch(-1);
                        bgBtClick(self);
                    }
                }
            });
            addView(bgBt);

            frame=getImageView(kContext, cWH(170, 270), cWH(140, 216), 0, cWH(6, 10));
            addView(frame);
            
            thumImg=getImageView(kContext, cWH(150, 240), cWH(100, 160), cWH(9, 13), cWH(15, 22));
            addView(thumImg);
            
            downMark=getImageView(kContext, cWH(52, 84), cWH(52, 84), 0, cWH(7, 10));
            addView(downMark);
            
            freeMark=getImageView(kContext, cWH(52, 84), cWH(52, 84), 0, cWH(7, 10));
            addView(freeMark);
            
            titleTxt=getTextView(kContext, cWH(160, 258), cWH(23, 34), cWH(4, 5), cWH(116, 181));
            titleTxt.setTextColor(Color.BLACK);
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(13, 21));
            titleTxt.setGravity(Gravity.CENTER);
            titleTxt.setSingleLine();
            addView(titleTxt);
        }
    }
    class GridAdapter extends BaseAdapter {
        private Context mContext;

        public GridAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            return listDatas.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds listDatas[position] to a new or recycled SingleCell: frame by parity, thumbnail,
         * download mark, free mark and title. Every view is set on each call, so a recycled cell
         * keeps nothing from its last item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // The grid only ever holds cells created here, so a recycled view can be cast to
            // SingleCell directly.
            SingleCell singleCell =(SingleCell)convertView;
            
            ContentData cData=listDatas.get(position);
            boolean movieIsDownloaded=G.getMovieDownInfo(cData.getFileName());
            
            GirdCellWrapper wrapper;
            if(singleCell==null){
                singleCell=new SingleCell(mContext);
                wrapper=new GirdCellWrapper(singleCell);
                singleCell.setTag(wrapper);
            }else{
                wrapper=(GirdCellWrapper)singleCell.getTag();
            }

            singleCell.position=position;
            singleCell.movieIsDownloaded=movieIsDownloaded;
            
            if((position+1)%2==0){
                wrapper.getFrame().setBackgroundDrawable(FRAME_1);
            }else{
                wrapper.getFrame().setBackgroundDrawable(FRAME_2);
            }

            // The thumbnail is taken from assets first, then from the downloaded .thm file, and
            // then the default image, in the same order that thumDownloadCheck uses.
            String imgFileName=cData.getFileName();
            Drawable assetsThumImg=getDrawableFromAssets("Thums/"+imgFileName+".gif", false);
            if(assetsThumImg!=null){
                wrapper.getThumImg().setBackgroundDrawable(assetsThumImg);
            }else{
                File downloanFolderThumImg=new File(G.downloadDatasPath+imgFileName+".thm");
                if(downloanFolderThumImg.exists()==true){
                    Drawable thumDrawable = new BitmapDrawable(G.downloadDatasPath+imgFileName+".thm");
                    wrapper.getThumImg().setBackgroundDrawable(thumDrawable);
                }else{
                    wrapper.getThumImg().setBackgroundDrawable(DEFAULT_THUM);
                }
            }
            
            // The download mark is shown only while the movie is not downloaded.
            if(movieIsDownloaded==true){
                wrapper.getDownMark().setVisibility(View.GONE);
            }else{
                wrapper.getDownMark().setVisibility(View.VISIBLE);
                wrapper.getDownMark().setBackgroundDrawable(DOWN_MARK);
            }
            
            // The free mark appears only on free items, and only when the user has neither an
            // in-app purchase nor a paid account.
            if(cData.Free==true && G.isInAppsPurchase==false && LogInOutSystem.isPaiedUser==false){
                wrapper.getFreeMark().setVisibility(View.VISIBLE);
                wrapper.getFreeMark().setBackgroundDrawable(getDrawableFromAssets("ContentListPage/FreeMark.png",true));
            }else{
                wrapper.getFreeMark().setVisibility(View.GONE);
            }
            
            wrapper.getTitleTxt().setText(cData.Title);

            return singleCell;
        }
    }
}
