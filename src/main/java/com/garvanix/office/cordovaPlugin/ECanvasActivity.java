/*
 * Lets the user draw a signature and returns it as a saved image path. initUI reads quality and
 * watermark settings from the intent and wires the buttons and the pen-width seek bar to the
 * SignatureView. Confirming crops the drawing to its stroke bounds, paints it over a white
 * background, optionally stamps watermark text, and passes the bitmap to operatePic. operatePic
 * shows a progress dialog and runs ResizeImagesTask, which saves the file off the UI thread; its
 * onPostExecute sets an OK result with the file list or a canceled one, then dismisses the dialog
 * and finishes.
 */
package com.garvanix.office.cordovaPlugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.garvanix.office.R;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import quadaVan.GlobalParameter;
import quadaVan.MyDialog;
import quadaVan.view.SignatureView;

public class ECanvasActivity extends Activity implements View.OnClickListener{
    Button saveBtn;
    SignatureView sigView;
    SeekBar seekBar;
    /**
     * Opaque white ARGB painted under the strokes, so transparent pixels of the export come out
     * white.
     */
    int pennablelyBgColor=0xFFFFFFFF;//背景颜色
    Context context;
    Dialog dialog;
    /**
     * Read from SCALE_PAM in initUI; the confirm handler sets it to 1 before sizing the export.
     */
    double scalePam;/** 高度缩放倍数 */
    /**
     * Compression quality passed to saveBitmap2file, from QUALITY with default 86.
     */
    int quilty;
    String picName;
    /**
     * Any value above zero turns on the watermark; from ADD_MASK with default 0.
     */
    int isAddMask;
    String maskStr;
    /**
     * Kept in a field so onDestroy can recycle it.
     */
    Bitmap bitmapTmp;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_button://返回
                setResult(Activity.RESULT_CANCELED,null);
                finish();
                break;
            case R.id.title_right_button://确定
                // An untouched pad only shows a toast and keeps the activity open.
                if(sigView.isDataModified()){
                    // The stroke bounds set both the output size and the shift that moves the
                    // drawing to the origin.
                    Rect bounds = sigView.computeBounds(null);
                    Log.d("TAG","isDataModified:"+sigView.isDataModified()+" width:"+bounds.width()+
                            " height:"+bounds.height()+" min:"+ Math.min(bounds.width(), bounds.height())+
                            "rect.left:"+bounds.left+" quilty:"+quilty
                    );
                    if(Math.min(bounds.width(), bounds.height())<=350) {
                        scalePam =1;
                    }
                    // With a scale of 1 both bitmaps match the bounds exactly, e.g. bounds 600 by
                    // 300 give a 600 by 300 image.
                    scalePam = 1;
                    bitmapTmp = sigView.exportBitmap(
                            bounds
                            , (int)(bounds.width()*scalePam)
                            , (int)(bounds.height()*scalePam)
                    );
                    Bitmap desPic =Bitmap.createBitmap((int)(bounds.width()*scalePam), (int) (bounds.height()*scalePam), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(desPic);

                    //画背景
                    canvas.drawColor(pennablelyBgColor);
                    // Drawing at minus left and minus top moves the bounds' corner to 0,0; bounds
                    // starting at (40,25) shift by 40 and 25 pixels.
                    canvas.drawBitmap(bitmapTmp,-bounds.left,-bounds.top, null);
                    if (isAddMask > 0) {
                        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
                        // Watermark text is MASK_STR when non-empty, otherwise the current user's
                        // name, otherwise a fixed fallback; the returned bitmap replaces desPic.
                        desPic = GlobalParameter.getMarkTextBitmap(context, desPic, (maskStr != null && !maskStr.isEmpty()) ? maskStr
                                : (currentUser != null ? currentUser.getName() : "行动力"), true);
                    }
                    operatePic(desPic);
                }else {
                    GlobalParameter.showToast(context,"请写入内容...");
                }
                break;
            // This button cancels exactly like the back button.
            case R.id.my_sure_btn:
                setResult(Activity.RESULT_CANCELED,null);
                finish();
                break;
            case R.id.undo_btn://撤销
                sigView.undo();
                break;
            case R.id.redo_btn://重做
                sigView.redo();
                break;
            case R.id.clear_btn://清空
                sigView.clear();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.my_canvas_layout);
        GlobalParameter.setStatusBarTemeColor(this);
        initUI();
    }

    /**
     *
     *初始化UI
     */
    private void initUI() {
        context = this;
        dialog = MyDialog.newProgressDialog(context);
        ((TextView)findViewById(R.id.title_name)).setText("签名");
        findViewById(R.id.title_left_button).setOnClickListener(this);

        // Defaults apply when the caller omits an extra; MASK_STR may be null.
        scalePam = getIntent().getDoubleExtra("SCALE_PAM",0.5);/** 高度缩放倍数 */
        quilty = getIntent().getIntExtra("QUALITY",86);
        isAddMask = getIntent().getIntExtra("ADD_MASK", 0);
        maskStr = getIntent().getStringExtra("MASK_STR");


        seekBar=(SeekBar)findViewById(R.id.seekBar);
        saveBtn=(Button)findViewById(R.id.title_right_button);
        saveBtn.setText("确定");
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(this);
        findViewById(R.id.undo_btn).setOnClickListener(this);
        findViewById(R.id.redo_btn).setOnClickListener(this);
        findViewById(R.id.clear_btn).setOnClickListener(this);
        findViewById(R.id.my_sure_btn).setOnClickListener(this);

        seekBar.setProgress(37);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1 so the pen never gets zero width; width is progress
                // times 0.16, e.g. 37 gives 5.92.
                if(progress==0){
                    progress=1;
                }
                sigView.setPointSmose((float)((progress)*0.16));//设置画笔的大小
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        sigView =(SignatureView) findViewById(R.id.pennable_ly);
        sigView.setEnabled(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout.LayoutParams signatureVLayoutparams=(LinearLayout.LayoutParams)sigView.getLayoutParams();
        // The pad's height is reset to the screen width each time the activity resumes.
        signatureVLayoutparams.height = GlobalParameter.getScreenWidth(context);
        sigView.setLayoutParams(signatureVLayoutparams);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the exported bitmap's pixels, and nulling the fields drops the
        // references as the activity is destroyed.
        if(bitmapTmp!=null&& !bitmapTmp.isRecycled()){
            bitmapTmp.recycle();
        }
        bitmapTmp = null;
        maskStr = null;
        sigView = null;
        super.onDestroy();
    }

    private void operatePic(final Bitmap bitmap) {
        if(dialog!=null&&!dialog.isShowing()){
            dialog.show();
        }
        // A null bitmap, or one under 1 pixel high, cancels at once instead of saving, dismissing
        // the dialog it just showed.
        if (bitmap != null&&bitmap.getHeight()>=1) {
            new ResizeImagesTask().execute(bitmap);
        }else{
            setResult(Activity.RESULT_CANCELED);
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            finish();
        }
    }
    // Asynchronously saves the signature bitmap to a temporary file
    private class ResizeImagesTask extends AsyncTask<Bitmap, Void, ArrayList<String>> {
        /**
         * Set in doInBackground and read in onPostExecute, where it selects a canceled result
         * carrying ERRORMESSAGE.
         */
        private Exception asyncTaskError = null;

        protected ArrayList<String> doInBackground(Bitmap... bitmaps) {
            ArrayList<String> arrExifData = new ArrayList<String>();
            try {
                // The name is the current millisecond time plus TEMP.png, so saves in different
                // milliseconds get different names.
                picName= System.currentTimeMillis()+"TEMP.png";
                GlobalParameter.saveBitmap2file(bitmaps[0],picName,quilty);
                // The returned path is the temp directory from getTmpPicPath plus the name, so a
                // successful save yields a list of exactly one path.
                arrExifData.add(GlobalParameter.getTmpPicPath()+picName);
                return arrExifData;
            } catch (Exception e) {
                // Delete any temporary files already recorded.
                this.asyncTaskError = e;

                // Every cleanup outcome returns an empty list; the stored error, not the list,
                // decides the result.
                try {
                    for (int i = 0; i < arrExifData.size(); i++) {
                        File fdelete = new File(new URI(arrExifData.get(i)));
                        fdelete.delete();
                    }
                } catch (Exception excon) {
                    return new ArrayList<String>();
                } catch (Throwable t) {
                    return new ArrayList<String>();
                }

                return new ArrayList<String>();
            }
        }
        @Override
        protected void onPostExecute(ArrayList<String> fileNames) {

            Intent resultIntent = new Intent();
            // An error takes priority over file names, and an empty list without an error also
            // cancels.
            if (this.asyncTaskError != null) {
                Bundle res = new Bundle();
                res.putString("ERRORMESSAGE", this.asyncTaskError.getMessage());
                resultIntent.putExtras(res);
                setResult(Activity.RESULT_CANCELED, resultIntent);
            } else if (fileNames.size() > 0) {
                Bundle res = new Bundle();
                res.putStringArrayList("MULTIPLEFILENAMES", fileNames);

                if (fileNames != null) {
                    res.putInt("TOTALFILES", fileNames.size());
                }

                resultIntent.putExtras(res);
                setResult(Activity.RESULT_OK, resultIntent);
            } else {
                setResult(Activity.RESULT_CANCELED, resultIntent);
            }
            // The dialog is dismissed before finish so it is not left attached to a finishing
            // activity.
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            finish();
        }
    }
}
