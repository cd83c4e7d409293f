/*
 * Acts as a Cordova plugin that turns JavaScript actions into native screens: opening a web page
 * activity, reporting the current tab, picking photos, picking files, drawing a signature and
 * showing a PDF. execute stores the callback context and the first argument object in fields, then
 * either answers at once or starts an activity for result under request code 66, 67, 68 or 688.
 * onActivityResult later uses the stored callback to turn the returned intent into a success array
 * or an error message, so a result always goes to the callback of the most recent execute call on
 * this instance. File-picker results pass through operatFiles, which keeps only entries that pass
 * the size and video-thumbnail checks.
 */
package com.garvanix.office.cordovaPlugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.garvanix.office.MyWebActivity;
import com.garvanix.office.R;
import com.garvanix.office.activity.PdfActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quadaVan.GlobalParameter;

public class MyWebView extends CordovaPlugin {
    public static String TAG = "MyWebView";
    /**
     * The pattern "[0-9]*" must match the whole string and also accepts the empty string, so "12"
     * and "" give true while "1a" gives false.
     */
    public  static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * First argument object of the latest execute call; only execute reads it.
     */
    private JSONObject params;
    /**
     * Kept so onActivityResult can answer after the launched activity returns; each execute call
     * replaces it, so overlapping requests share one callback.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;

        // getJSONObject(0) throws JSONException when the first argument is missing or not an
        // object, so every action, getCurTabTag included, needs an object argument.
        params = (JSONObject) args.getJSONObject(0);

        if (action.equals("openNewWeb")) {
            //传入参数：newUrl,appID,hideOptionMenu,hideToolbar,hideWebViewTitle
            Intent intent = new Intent(cordova.getActivity(), MyWebActivity.class);
            // Fallback page used when the caller gives no newUrl.
            String myUrl = "file:///android_asset/test.html";
            if(params.has("newUrl")){
                myUrl = params.getString("newUrl");
            }
            String appID = "";
            if(params.has("appID")){
                appID = params.getString("appID");
            }
            // The title stays hidden unless hideWebViewTitle is made only of zeros: "0" or "00"
            // gives false, while "1", "" or "abc" keep it true.
            boolean hideWebViewTitle1 = true;
            if(params.has("hideWebViewTitle")){
                String hideWebTitle = params.getString("hideWebViewTitle");
                if(hideWebTitle!=null && isNumeric(hideWebTitle)) {

                    if(hideWebTitle.matches("0+")){
                        hideWebViewTitle1=false;
                    }

                }

            }

            Log.d("TAG","my hideWebViewTitle:"+hideWebViewTitle1+" getString："+params.optString("hideWebViewTitle"));

            // Unlike the other keys these two are read with getBoolean, which throws JSONException
            // when the key is absent, so hideOptionMenu and hideToolbar are required.
            boolean hideOptionMenu1 = params.getBoolean("hideOptionMenu");
            boolean hideToolbar1 = params.getBoolean("hideToolbar");
            AppPluginConfig appPluginConfig = new AppPluginConfig();
            appPluginConfig.setAppID(appID);
            appPluginConfig.setHideWebViewTitle(hideWebViewTitle1);
            appPluginConfig.setHideOptionMenu(hideOptionMenu1);
            appPluginConfig.setHideToolbar(hideToolbar1);
            appPluginConfig.setAppBasePath("");

            // This launch URL is overwritten at the later putExtra with the URL that may carry the
            // layout parameter.
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", myUrl);
            intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", appPluginConfig);
            String paswwith = "?";
            if(myUrl.contains("?")){
                paswwith="&";
            }
            String  mxLayout = "";
            if(hideWebViewTitle1){
                 mxLayout = "mxLayout=0";
            }else{
                 mxLayout = "mxLayout=1";
            }
            // The layout parameter is appended only when the title is hidden; with a visible title
            // the URL is passed on unchanged.
            if(hideWebViewTitle1){
                myUrl = myUrl+paswwith+mxLayout;
            }

            Log.d("TAG","appID:"+appID+";myUrl02:"+myUrl);



            if(cordova!=null){
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", myUrl);
                cordova.getActivity().startActivity(intent);
            }

            return true;
        }else if(action.equals("getCurTabTag")) {

            // Answers synchronously with the tab index as an integer; no activity is started.
            int curTabIndex = ClientTabActivity.getInstance().getCurTabTag();
            callbackContext.success(curTabIndex);
            return true;
        }else if(action.equals("choosePic")) {
            //maximumImagesCount,图片最大允许选择多少张，默认9;quality,压缩质量，默认60
            int maximumImagesCount = 9;
            if(params.has("maximumImagesCount")){
                maximumImagesCount= params.getInt("maximumImagesCount");
            }

            int quality=60;
            if(params.has("quality")){
                quality= params.getInt("quality");
            }

            // PhotoPickerAc reads MAX_IMAGES and QUALITY (defaults 9 and 60 here); its paths come
            // back under request code 66 in the MULTIPLEFILENAMES extra.
            Intent intent = new Intent(cordova.getActivity(), PhotoPickerAc.class);
            intent.putExtra("MAX_IMAGES", maximumImagesCount);
            intent.putExtra("QUALITY", quality);
            cordova.startActivityForResult(this, intent, 66);
            return true;

        }else if(action.equals("chooseFile")) {
            //maximumFilesCount:最多允许选择文件数量(int)；默认6个

            int maximumFilesCount = 6;
            if(params.has("maximumFilesCount")){
                maximumFilesCount= params.getInt("maximumFilesCount");
            }

            // The picked files return under request code 67 and are filtered by operatFiles before
            // reaching JavaScript.
            FilePickerActivity.cordovaStartFilePickActivityForResult(this,cordova.getActivity(), cordova, maximumFilesCount, 67);
             return true;
        }else if(action.equals("getSignNamePic")) {
            //scale_pam 放大缩小比例 double
            //quality 质量
            //add_mask 是否带签名提示背景，int
            //mask_str 签名提示背景文字

            Intent intent = new Intent(cordova.getActivity(), ECanvasActivity.class);

            // Each extra is added only when its key is present; otherwise the intent carries no
            // value for it.
            if(params.has("scale_pam")){
                intent.putExtra("SCALE_PAM", params.getDouble("scale_pam"));
            }

            if(params.has("quality")){
                intent.putExtra("QUALITY", params.getInt("quality"));
            }

            if(params.has("add_mask")){
                intent.putExtra("ADD_MASK", params.getInt("add_mask"));
            }

            if(params.has("mask_str")){
                intent.putExtra("MASK_STR", params.getString("mask_str"));
            }


            cordova.startActivityForResult(this, intent, 68);

            return true;
        }else if(action.equals("openPdf")) {
            String pdfUrl = null;
            if(params.has("url")){
                pdfUrl= params.getString("url");
            }
            Log.d("TAG","MyWebView pdfUrl"+pdfUrl);
            // A missing or empty url reports an error through the callback and returns false
            // without starting the PDF screen.
            if(pdfUrl!=null && !pdfUrl.isEmpty()){
                Intent intent = new Intent(cordova.getActivity(), PdfActivity.class);
                intent.putExtra("url", pdfUrl);
                cordova.startActivityForResult(this, intent, 688);
            }else{
                callbackContext.error("文件地址错误");
                return false;
            }

            return true;
        }

        // Unknown action names fall through to false.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The callback is null only when no execute call has run on this plugin instance, so there
        // is nobody to answer and a toast is shown instead.
        if (callbackContext == null) {
            GlobalParameter.showToast(AppApplication.getInstance(), "页面加载失败，请稍后再试…");
            return;
        }

        // Photo picking (66) and signature drawing (68) both return their paths in the
        // MULTIPLEFILENAMES string list; an empty or missing list becomes an error.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK && intent != null) {
            ArrayList<String> list = intent.getStringArrayListExtra("MULTIPLEFILENAMES");

            if(list!=null && list.size()>0){
                JSONArray list1 =new JSONArray(list);
                callbackContext.success(list1);
            }else{
                callbackContext.error("没有选择图片，或者图片不兼容");
            }

        }else if (requestCode == 67 && resultCode == Activity.RESULT_OK && intent != null) {

            ArrayList<String> list = operatFiles(intent);
            if(list!=null && list.size()>0){
                JSONArray list1 =new JSONArray(list);
                callbackContext.success(list1);
            }else{
                callbackContext.error("没有选择附件，或者附件过大（大于50m）");
            }

        }else if(requestCode == 68 && resultCode == Activity.RESULT_OK && intent != null){
            ArrayList<String> list = intent.getStringArrayListExtra("MULTIPLEFILENAMES");
            if(list!=null && list.size()>0){
                JSONArray list1 =new JSONArray(list);
                callbackContext.success(list1);
            }else{
                callbackContext.error("页面加载失败，请稍后再试…");
            }
        }else if(requestCode == 688){
            callbackContext.success("{}");
        } else {
            // Reached for any non-OK result, a null intent on codes 66 to 68, or an unknown code:
            // a cancel with an intent passes on its ERRORMESSAGE extra, a cancel without one uses
            // a fixed message.
            if (resultCode == Activity.RESULT_CANCELED && intent != null) {
                String errorMessage = intent.getStringExtra("ERRORMESSAGE");
                callbackContext.error(errorMessage);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                String errorMessage ="没有选择文件，执行返回操作";
                callbackContext.error(errorMessage);
            } else {
                String errorMessage = "something wrong";
                callbackContext.error(errorMessage);
            }
        }
    }
    /**
     * Builds the list of usable paths from the picker's parcel; returns an empty list when the
     * intent or parcel is null or its count is zero, otherwise the kept paths in picker order.
     */
    private ArrayList<String> operatFiles(Intent intent) {
        ArrayList<String> filelist2 = new ArrayList<String>();
        if (intent == null) {
            return filelist2;
        }
        FilePickerParcelObject object = intent.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
        if (object != null && object.count > 0) {
            //is image
            boolean[] is_images = object.image;
            //is video
            boolean[] is_videos = object.video;
            //path of files
            List<String> realPathList = object.filePaths;
            //names of files
            List<String> displayNameList = object.fileNames;

            // Arrays are indexed like the picker lists; a skipped entry leaves its slot null, and
            // the second pass drops null slots via TextUtils.isEmpty.
            String[] allSelectedFilePath = new String[realPathList.size()];
            String[] allSelectedName = new String[displayNameList.size()];

            // The image and video flag arrays are indexed by the same i, so they need at least as
            // many entries as filePaths.
            for (int i = 0; i < realPathList.size(); i++) {
                String filePath;
                String name;
                if (is_images[i]) {// image

                    filePath = realPathList.get(i);
                    name = displayNameList.get(i);
                    // A nonzero size check result means the file is too large: a toast is shown
                    // and the entry is skipped; a null image path skips the check and is later
                    // dropped as empty.
                    if (filePath != null && WBSysUtils.checkAttachementSize(cordova.getActivity(), filePath) != 0) {
                        GlobalParameter.showToast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_attachement_oversize));
                        continue;
                    }
                } else if (is_videos[i]) {   // video
                    filePath = realPathList.get(i);
                    name = displayNameList.get(i);
                    Bitmap thumbnail = null;
                    if (filePath != null && !"".equals(filePath)) {
                        if (WBSysUtils.checkAttachementSize(cordova.getActivity(), filePath) != 0) {
                            GlobalParameter.showToast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_attachement_oversize));
                            continue;
                        }
                        // A video is kept only if the size check returns zero and a mini thumbnail
                        // can be built; an empty path or a failed thumbnail leaves thumbnail null
                        // and skips the entry.
                        thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                    }


                    if (thumbnail == null) {
                        GlobalParameter.showToast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_toast_video_read_fail_can_not_send));
                        continue;
                    }

                } else {
                    filePath = realPathList.get(i);
                    name = displayNameList.get(i);

                    // Other file types get only the size check, with no null test on the path.
                    if (WBSysUtils.checkAttachementSize(cordova.getActivity(), filePath) != 0) {
                        GlobalParameter.showToast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_attachement_oversize));
                        continue;
                    }

                }
                allSelectedFilePath[i] = filePath;
                allSelectedName[i] = name;
            }

            // Second pass copies non-empty slots into the result; an exception on one entry is
            // printed and skips only that entry.
            String[] originAllPath = allSelectedFilePath;
            String[] allPath = new String[originAllPath.length];
            if (originAllPath.length > 0) {
                for (int i = 0; i < originAllPath.length; i++) {
                    String filePath = originAllPath[i];
                    Log.d("TAG","my org filePath:"+filePath);
                    try {
                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);

                            if (!file.exists()) {
                                file.mkdir();
                            }
                            allPath[i] = filePath;
                            filelist2.add(filePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return filelist2;
    }
}
