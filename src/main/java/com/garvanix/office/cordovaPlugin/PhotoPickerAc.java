/*
 * Lets the user take a photo or pick gallery images, compresses large ones and returns their paths
 * as the activity result. onCreate sets an empty layout as the content view, reads MAX_IMAGES and
 * QUALITY, and shows a chooser; the camera choice creates a target file with ready and starts
 * capture under request code 5, the gallery choice starts GalleryActivity under code 3.
 * onActivityResult refills testList and testThumbnailList and hands paths to operatePic, which
 * runs ResizeImagesTask; its onPostExecute sets RESULT_OK with MULTIPLEFILENAMES or
 * RESULT_CANCELED with ERRORMESSAGE and finishes. For the camera a timer polls until the photo
 * file has a stable size. The camera file path survives recreation through the picPath key.
 */
package com.garvanix.office.cordovaPlugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.garvanix.office.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import quadaVan.GlobalParameter;
import quadaVan.MyDialog;

/**
 * Description: 从相机或图库选择图片并压缩
 */
public class PhotoPickerAc extends Activity implements View.OnClickListener {

    /**
     * Full-screen content view; a tap on it cancels the picker with an empty result intent.
     */
    LinearLayout linearLayout;

    /**
     * Set from the gallery result; true makes ResizeImagesTask keep every original file.
     */
    Boolean isOriginal;
    Context context;
    int maxImages;
    int imageQuality;
    Button btn01, btn02;
    /**
     * Path of the camera output file, restored from picPath after recreation and polled by the
     * camera timer.
     */
    String filePath;
    File targetFile = null;

    Dialog dialog;
    ArrayList<String> testList;
    ArrayList<String> testThumbnailList;

    Timer timer;
    TimerTask timerTask;
    /**
     * Last length sampled by the camera timer, -1 until the first tick.
     */
    long fileSize = -1;

    @Override
    public void onClick(View v) {
        if (v == btn01) {//跳转至系统图库
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", 7);
            intent.putExtra("IS_MAX_SIZE_ENABLE", true);
            this.startActivityForResult(intent, 3);

        } else if (v == btn02) {//跳转至图片浏览页

            Intent intent = new Intent(this, ImageDetailsActivity.class);
            intent.putExtra("image_urls", (Serializable) null);
            intent.putExtra("intent_key_to_image_details", true);
            this.startActivity(intent);
        } else if (v == linearLayout) {

            // Cancelling with an empty intent leads MyWebView to its ERRORMESSAGE branch.
            Intent intent = new Intent();
            this.setResult(Activity.RESULT_CANCELED, intent);
            this.finish();
        } else {
            showChooseDialog();
        }
    }


    /**
     * Creates an empty file in the album folder for the camera to write into; with format "jpg"
     * the name is the current millisecond count followed by "TEMP.jpg".
     */
    private void ready(String format) {
        String name = System.currentTimeMillis() + "TEMP." + format;


        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            this.targetFile = new File(GlobalParameter.getAlbumPath(this.context), name);

            this.filePath = this.targetFile.getAbsolutePath();

            try {
                // A failed createNewFile is only printed; targetFile and filePath are already set
                // and are used anyway.
                this.targetFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // When external storage is not mounted, targetFile and filePath keep their previous
            // values.
            GlobalParameter.showToast(this.context, "存储空间异常");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the camera file path is known again when the activity is
        // recreated while the camera app is open.
        if (savedInstanceState != null && savedInstanceState.getString("picPath") != null) {
            this.filePath = savedInstanceState.getString("picPath");
            Log.d("TAG", "my onCreate picPath:" + filePath);
            this.targetFile = new File(this.filePath);
        }

        super.onCreate(savedInstanceState);

        linearLayout = new LinearLayout(this);
        this.setContentView(this.linearLayout);

        initUI();


    }

    private void initUI() {
        context = this;
        //初始化加载等待Dialog
        dialog = MyDialog.newProgressDialog(this.context);
        // Defaults 9 and 60 match the ones MyWebView applies when the caller omits them.
        maxImages = getIntent().getIntExtra("MAX_IMAGES", 9);
        imageQuality = getIntent().getIntExtra("QUALITY", 60);

        linearLayout.setOnClickListener(this);

        // The chooser opens on every onCreate, including after recreation.
        showChooseDialog();

    }

    private void showChooseDialog() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.mx_dialog_title_please_select_pic_src)).setItems(new String[]{getString(R.string.mx_dialog_option_from_camera), getString(R.string.mx_dialog_option_from_media_library), getString(R.string.cancel)}, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera, item 1 the gallery, and any other choice cancels and
                // finishes.
                if (which == 0) {//跳转至系统相机

                    ready("jpg");
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                    // "output" is the key of MediaStore.EXTRA_OUTPUT, asking the camera to write
                    // the full image to targetFile instead of returning a small bitmap.
                    intent.putExtra("output", Uri.fromFile(targetFile));
                    startActivityForResult(intent, 5);

                } else if (which == 1) {//跳转至系统图库
                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", maxImages);
                    intent.putExtra("IS_MAX_SIZE_ENABLE", true);
                    startActivityForResult(intent, 3);
                } else {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                }
            }
        }).show();
    }

    /**
     * @param filePaths
     * @Title: operatePic
     * @Description: <p>开始压缩图片</>
     */
    private void operatePic(String[] filePaths) {
        // The progress dialog is shown before the empty check, and both paths dismiss it.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // With no paths the result is RESULT_CANCELED without an intent, which MyWebView reports
        // with its fixed cancel message.
        if (filePaths == null || filePaths.length == 0) {
            PhotoPickerAc.this.setResult(Activity.RESULT_CANCELED);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            PhotoPickerAc.this.finish();
            return;
        }
        // Compression runs on a background thread; onPostExecute then sets the result on the UI
        // thread.
        new ResizeImagesTask().execute(filePaths);
    }


    private class ResizeImagesTask extends AsyncTask<String[], Void, ArrayList<String>> {

        /**
         * Set when compression fails; onPostExecute checks it before the returned list.
         */
        private Exception asyncTaskError = null;

        @Override
        protected ArrayList<String> doInBackground(String[]... params) {

            String[] oldArray = params[0];

            int len = oldArray.length;
            ArrayList<String> paramStringArrayList = new ArrayList<String>();
            try {
                for (int i = 0; i < len; i++) {
                    File file01;
                    String oldPath = oldArray[i];
                    file01 = new File(oldPath);

                    System.out.println("file01.getName():" + file01.getName() + "-file01.length():" + file01.length() / 1024 + " KB imageQuality:" + imageQuality);
                    // Size is compared in whole kilobytes by integer division: 819,999 bytes gives
                    // 800 KB and is kept as is, 820,224 bytes gives 801 KB and is compressed.
                    if (isOriginal || file01.length() / 1024 <= 800) {
                        //不压缩
                        paramStringArrayList.add(oldPath);
                    } else {
                        //大于800KB时压缩图片
                        try {
                            // The compressed copy's path replaces the original path in the result.
                            String newPath = GlobalParameter.getSmallPicPath(oldPath, imageQuality);
                            paramStringArrayList.add(newPath);
                            testList.add(newPath);
                            if (testThumbnailList != null && testThumbnailList.get(i) != null) {
                                testThumbnailList.add(testThumbnailList.get(i));
                            }
                        } catch (OutOfMemoryError e) {
                            // Turning OutOfMemoryError into IOException lets the outer catch
                            // record it as asyncTaskError.
                            throw new IOException("Unable to load image into memory.");
                        }
                    }
                }
            } catch (IOException e) {
                // On failure the error is recorded and the listed files are deleted where
                // possible; the finally block makes the returned list empty in every case.
                asyncTaskError = e;

                try {
                    for (int i = 0; i < paramStringArrayList.size(); i++) {
                        URI oUri = new URI(paramStringArrayList.get(i));

                        new File(oUri).delete();
                    }
                } catch (Exception ie) {

                    return new ArrayList<String>();
                } finally {

                    return new ArrayList<String>();
                }
            }

            return paramStringArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> paramStringArrayList) {

            Intent intent = new Intent();

            // An error wins over the list: its message goes back in ERRORMESSAGE, which MyWebView
            // passes to the JavaScript error callback.
            if (asyncTaskError != null) {
                Bundle bundle = new Bundle();
                bundle.putString("ERRORMESSAGE", asyncTaskError.getMessage());
                intent.putExtras(bundle);
                PhotoPickerAc.this.setResult(Activity.RESULT_CANCELED, intent);
            } else if (paramStringArrayList.size() > 0) {//成功，把值传回去

                Bundle bundle = new Bundle();
                // MyWebView reads MULTIPLEFILENAMES for request code 66; TOTALFILES carries the
                // same list's size.
                bundle.putStringArrayList("MULTIPLEFILENAMES", paramStringArrayList);
                if (paramStringArrayList != null) {
                    bundle.putInt("TOTALFILES", paramStringArrayList.size());
                }
                intent.putExtras(bundle);
                PhotoPickerAc.this.setResult(Activity.RESULT_OK, intent);
            } else {
                PhotoPickerAc.this.setResult(Activity.RESULT_CANCELED, intent);
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The picker always finishes once compression ends, whatever the outcome.
            PhotoPickerAc.this.finish();

        }
    }

    private void openPriviewPage(ArrayList<String> paramStringArrayList) {
        ArrayList<ImageUrl> paramsip = new ArrayList<ImageUrl>();
        for (int i = 0; i < paramStringArrayList.size(); i++) {
            ImageUrl v = new ImageUrl();
            String picPath = "file://" + paramStringArrayList.get(i);

            v.setThumbnailUrl("file://" + testThumbnailList.get(i));
            v.setOrignalUrl(picPath);
            v.setNormalUrl(picPath);
            paramsip.add(v);
            Log.d("TAG", "picPath 地址为：" + picPath);
        }
        Intent intent = new Intent(context, ImageDetailsActivity.class);
        intent.putExtra("image_urls", paramsip);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("TAG", "onSaveInstanceState 执行 ");
        // Saving the target path lets onCreate and onRestoreInstanceState rebuild targetFile after
        // the system recreates the activity.
        if (this.targetFile != null) {
            outState.putString("picPath", this.targetFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and sets filePath and targetFile again from the same key.
        this.filePath  = savedInstanceState.getString("picPath");
        if (this.filePath  != null) {
            this.targetFile = new File(this.filePath);

        }


        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page session to Umeng analytics; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {

        Log.d("TAG", "onActivityResult var1:" + requestCode + " var2:" + resultCode + " intent:" + intent);
        // Reset on every result so only a gallery result can turn compression off.
        isOriginal = false;
        try {
            // Both lists are reused and emptied for each result, then filled again by the branch
            // that handles it.
            if (testList != null) {
                testList.clear();
            } else {
                testList = new ArrayList<String>();
            }
            if (testThumbnailList != null) {
                testThumbnailList.clear();
            } else {
                testThumbnailList = new ArrayList<String>();
            }

            switch (requestCode) {
                case 17:
                    if (intent == null)
                        return;
                    intent.getStringArrayExtra("all_path");

                    break;
                case 3:
                    // The gallery branch checks only for a null intent, not the result code; a
                    // null intent cancels and finishes.
                    if (intent == null) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        return;
                    }
                    isOriginal = intent.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);
                    String[] arrayOfString1 = intent.getStringArrayExtra("all_path");
                    //缩略图路径
                    String[] arrayOfString2 = intent.getStringArrayExtra("THUMBNAIL_PATH");

                    Collections.addAll(testList, arrayOfString1);
                    Collections.addAll(testThumbnailList, arrayOfString2);


                    operatePic(arrayOfString1);
                    break;
                // Camera branch: filePath falls back to targetFile's path, or to the album folder
                // when there is no target file.
                case 5:
                    dialog.show();
                    if (this.filePath == null) {
                        if (this.targetFile == null) {

                            this.filePath = GlobalParameter.getAlbumPath(this.context);

                        } else {

                            this.filePath = this.targetFile.getAbsolutePath();
                        }
                    }

                    // 轮询等待相机写完照片文件
                    this.timer = new Timer();
                    this.timerTask = new TimerTask() {

                        // Ticks every 350 ms starting at once; the 51st tick, about 17.5 s after
                        // the first, gives up.
                        int count = 0;

                        @Override
                        public void run() {
                            this.count++;
                            PhotoPickerAc.this.fileSize = new File(PhotoPickerAc.this.filePath).length();
                            // Cancels when there is no target file, when the camera result is not
                            // RESULT_OK (-1) and the file is still empty, or on timeout.
                            if (PhotoPickerAc.this.targetFile == null
                                    || (resultCode != -1 && !(PhotoPickerAc.this.fileSize >= 1)) || this.count > 50) {
                                PhotoPickerAc.this.setResult(Activity.RESULT_CANCELED);
                                if (PhotoPickerAc.this.dialog != null && PhotoPickerAc.this.dialog.isShowing())
                                    PhotoPickerAc.this.dialog.dismiss();
                                PhotoPickerAc.this.timerTask.cancel();
                                PhotoPickerAc.this.timer.cancel();
                                PhotoPickerAc.this.finish();
                                return;
                            }

                            // Proceeds only when the file has more than 1 byte and a second
                            // reading gives the same length, e.g. 2,300,000 twice; a 0-byte
                            // reading waits for the next tick.
                            if (!(PhotoPickerAc.this.fileSize > 1
                                    && PhotoPickerAc.this.fileSize == new File(PhotoPickerAc.this.filePath).length())) {
                                return;
                            }

                            // The camera photo serves as both image and thumbnail entry.
                            PhotoPickerAc.this.testList.add(PhotoPickerAc.this.filePath);
                            PhotoPickerAc.this.testThumbnailList.add(PhotoPickerAc.this.filePath);
                            operatePic(new String[]{PhotoPickerAc.this.filePath});

                            // Both cancels stop further ticks, so operatePic runs once per
                            // capture.
                            PhotoPickerAc.this.timerTask.cancel();
                            PhotoPickerAc.this.timer.cancel();
                        }
                    };
                    // Case 5 has no break, so control falls into default, which only breaks.
                    timer.schedule(timerTask, 0, 350);
                default:

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
