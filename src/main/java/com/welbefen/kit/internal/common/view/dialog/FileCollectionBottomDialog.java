/*
 * Shows a bottom sheet of actions for a stored file record: remote preview, download or open, and
 * save to cloud storage. The tag given at construction picks the rows: 1 gives preview then
 * download, 2 preview only, 3 download only, 4 download labelled as view, and any other value
 * neither. A second flag equal to 5 adds the cloud storage row at the end. Each permission-gated
 * row first asks for a runtime permission through the shared PermissionRequest and does its work
 * in the granted callback, while the dialog closes as soon as the request is sent.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.io.File;
import java.util.List;

public class FileCollectionBottomDialog extends ContentVerticalBaseBottomDialog {

    private CollectionObject mCollectionObject;
    private PermissionRequest mPermissionRequest;
    private int isShowSaveToCloud ;
    private int tag ;

    /**
     * The context must be an Activity, since it is cast to build the permission request.
     */
    public FileCollectionBottomDialog(@NonNull Context context, CollectionObject collectionObject,int x,int isShowSaveToCloud,int tag) {
        super(context);
        mPermissionRequest  = new PermissionRequest((Activity)context);

        mCollectionObject = collectionObject;

        this.isShowSaveToCloud = isShowSaveToCloud;

        this.tag = tag;

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CollectionObject co = mCollectionObject;
        TextView downloadButton = makeTextView();
        downloadButton.setText(R.string.mx_ask_file_download);
        if (FileDBService.getInstance(getContext()).isExistTheFile(co.getDownload_url()) &&
                FileCollectionBottomDialog.this.isExistLocalFile(co.getFile_name()) || co.getDownload_url().startsWith("file://")) {
            downloadButton.setText(R.string.mx_chat_file_look);
        }
        if(tag==1 ) {
            addPreviewTextView();
            addView(downloadButton);

        }else if(tag ==2 ){

            addPreviewTextView();

        }else if(tag== 3){

            addView(downloadButton);

        } else if(tag == 4){

            addView(downloadButton);
            // Tag 4 sets the view label regardless of the check above.
            downloadButton.setText(R.string.mx_chat_file_look);

        }
        // The listener is attached after the row was added, which is fine because it is only read
        // on click.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                mPermissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} ,new PermissionListener() {
                    @Override
                    public void onGranted() {
                        FileViewTool tool = new FileViewTool(FileCollectionBottomDialog.this.getContext());
                        if(co.getDownload_url().startsWith("file://")){
                            String localpath = co.getDownload_url().replaceFirst("file://","");
                            tool.show(localpath, co.getContent_type() ,FileCollectionBottomDialog.this.getContext());
                        }else{
                            // Copies the record's fields into a FilePO, the type the download
                            // helper takes.
                            FilePO po = new FilePO();
                            po.setName(co.getFile_name());
                            // created_at must be a decimal long string; otherwise parseLong throws
                            // inside the granted callback.
                            po.setCreated_at(SystemDateUtils.dateLongToiso8601(Long.parseLong(co.getCreated_at())));
                            po.setDownload_url(co.getDownload_url());
                            po.setThumbnail_url(co.getThumbnail_url());
                            po.setSize(co.getFile_size());
                            po.setContent_type(co.getContent_type());
                            po.setCreator_id(co.getSender_id());
                            WBSysUtils.downloadFile(FileCollectionBottomDialog.this.getContext(), po, true);
                        }

                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {

                        PermissionRequest.showDialog(FileCollectionBottomDialog.this.getContext(),PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });

                // Runs as soon as the request is issued, without waiting for the user's answer.
                dismiss();
            }
        });

        // Checked after the other rows are added, so the storage row always comes last.
        if(isShowSaveToCloud==5){

            addStorageTextView();

        }
    }

    private void addStorageTextView() {

        addTextView(R.string.mx_storage_save, 0x0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hands the record's file id to the cloud drive launcher.
                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(getContext(),mCollectionObject.getFile_id());

                dismiss();
            }
        });

    }

    private void addPreviewTextView(){

        addTextView(R.string.mx_ask_file_remote_view, 0x0, new View.OnClickListener() {
            @Override public void onClick(View v) {

                mPermissionRequest.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE} ,new PermissionListener() {
                    @Override
                    public void onGranted() {

                        String url = mCollectionObject.getOwa_url();
                        // A relative address gets the configured server host as a prefix, so host
                        // H and path /p give H/p. Addresses starting with http (which includes
                        // https), and empty or null ones, are passed on unchanged.
                        if (!TextUtils.isEmpty(mCollectionObject.getOwa_url()) && !mCollectionObject.getOwa_url().startsWith("http")) {
                            url = MXKit.getInstance().getKitConfiguration().getServerHost() + mCollectionObject.getOwa_url();
                        }
                        MXWebActivity.loadUrl(getContext(), url);
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {

                        PermissionRequest.showDialog(FileCollectionBottomDialog.this.getContext(),PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });



                dismiss();
            }
        });

    }

    private boolean isExistLocalFile(String fileName) {

        // 根据存储路径确定文件是否存在
        String newfile_path = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot()+ fileName;
        return new File(newfile_path).exists();
    }

}
