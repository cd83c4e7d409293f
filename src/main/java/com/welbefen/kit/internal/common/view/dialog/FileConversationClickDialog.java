/*
 * Shows a bottom sheet of actions for a file message in a chat, and also offers a static download
 * routine that works without the dialog. The dialog rows follow the same scheme as the collection
 * variant: tag 1 gives preview then download, 2 preview only, 3 download only, 4 download labelled
 * as view, and 5 in the second flag adds cloud storage. Opening, previewing or finishing a
 * download marks the message read through MessageReadMarker, using the two flags set through
 * setMultiUser and setOCUConversation. Those flags are read at tap time, so the setters may run
 * any time before a tap. downLoadFiles requests storage permission and reports progress and
 * completion to a receive-file view holder while toggling the message's send state.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.FileDownloadHelper;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveFileViewHolder;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.io.File;
import java.util.List;

public class FileConversationClickDialog extends ContentVerticalBaseBottomDialog {

    private Context mContext;
    private boolean isMultiUser = false;
    private boolean isOCUConversation = false;
    private ConversationMessage mCm;
    private PermissionRequest mPermissionRequest;
    private int isShowSaveToCloud ;
    private int tag ;

    /**
     * The context must be an Activity, since it is cast to build the permission request.
     */
    public FileConversationClickDialog(Context context, ConversationMessage cm,int flag,int isShowSaveToCloud,int tag) {
        super(context);
        mContext = context;
        mPermissionRequest  = new PermissionRequest((Activity)context);
        mCm = cm;

        this.isShowSaveToCloud = isShowSaveToCloud;

        this.tag = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView downloadButton = makeTextView();
        downloadButton.setText(R.string.mx_ask_file_download);
        if (FileDBService.getInstance(getContext()).isExistTheFile(mCm.getDownload_url()) &&
                isExistLocalFile(mCm.getName()) || mCm.getDownload_url().startsWith("file://")) {
            downloadButton.setText(R.string.mx_chat_file_look);
        }
        if(tag==1 ) {
            addPreviewTextView();
            addView(downloadButton);

        }else if(tag == 2 ){

            addPreviewTextView();

        }else if(tag == 3){

            addView(downloadButton);

        } else if(tag == 4){

            addView(downloadButton);
            downloadButton.setText(R.string.mx_chat_file_look);

        }
        // Runs after the other rows are added, so the storage row comes last.
        if(isShowSaveToCloud == 5){

            addStorageTextView();

        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                mPermissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} ,new PermissionListener() {
                    @Override
                    public void onGranted() {
                        FileViewTool tool = new FileViewTool(FileConversationClickDialog.this.getContext());
                        if(mCm.getDownload_url().startsWith("file://")){
                            String localpath = mCm.getDownload_url().replaceFirst("file://","");
                            tool.show(localpath, mCm ,FileConversationClickDialog.this.getContext());
                            MessageReadMarker.getInstance().markRead(FileConversationClickDialog.this.getContext(), mCm, isMultiUser, mCm.isSecretChat(), isOCUConversation);
                            dismiss();
                            return;
                        }
                        // A remote file is downloaded, and the message is marked read only when
                        // the download completes, not on a duplicate.
                        WBSysUtils.downloadConversationFile(mContext, mCm, true, new FileDownloadHelper.FileDownloadListener() {
                            @Override public void onComplete(File file) {
                                MessageReadMarker.getInstance().markRead(mContext, mCm, isMultiUser, mCm.isSecretChat(), isOCUConversation);
                            }

                            @Override public void onDuplicate(FilePO po, File file) {

                            }
                        });
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {

                        PermissionRequest.showDialog(FileConversationClickDialog.this.getContext(),PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });

                // Runs as soon as the request is issued, without waiting for the permission
                // result.
                dismiss();
            }
        });
    }


    /**
     * Static so other code can check a file by name without creating a dialog; the name is
     * appended to the download root with no separator added.
     */
    public static boolean  isExistLocalFile(String filename) {

        boolean isExit = false;

        String newfile_path = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot()+ filename;
        isExit = new File(newfile_path).exists();

        return isExit;
    }

    private void addPreviewTextView() {

        addTextView(R.string.mx_ask_file_remote_view, 0x0, new View.OnClickListener() {
            @Override public void onClick(View v) {

                mPermissionRequest.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE} ,new PermissionListener() {
                    @Override
                    public void onGranted() {
                        String url = mCm.getOwa_url();
                        // A relative owa URL gets the server host as a prefix, while http or https
                        // addresses and empty ones are used as they are; the message is marked
                        // read after the page is launched.
                        if (!TextUtils.isEmpty(mCm.getOwa_url()) && !mCm.getOwa_url().startsWith("http")) {
                            url = MXKit.getInstance().getKitConfiguration().getServerHost() + mCm.getOwa_url();
                        }
                        MXWebActivity.loadUrl(getContext(), url);
                        MessageReadMarker.getInstance().markRead(mContext, mCm, isMultiUser, mCm.isSecretChat(), isOCUConversation);
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {

                        PermissionRequest.showDialog(FileConversationClickDialog.this.getContext(),PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });

                dismiss();
            }
        });

    }

    private void addStorageTextView() {

        addTextView(R.string.mx_storage_save, 0x0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(getContext(),mCm.getFile_id());

                dismiss();
            }
        });

    }

    /**
     * Read when a row is tapped and passed on to MessageReadMarker.
     */
    public void setMultiUser(boolean multiUser) {
        isMultiUser = multiUser;
    }

    public void setOCUConversation(boolean ocuConversation) {
        isOCUConversation = ocuConversation;
    }
    /**
     * Callable without a dialog; a null PermissionRequest is replaced by one built from the
     * context, which must then be an Activity. receiveFileVH must be non-null on the remote path,
     * since the progress and completion callbacks write to it.
     */
    public static void downLoadFiles( final Context mContext, final ConversationMessage cm , PermissionRequest mPermissionRequest,final Boolean isMultiUser,final Boolean  isOCUConversation,final DefaultReceiveFileViewHolder receiveFileVH){

        if(mPermissionRequest==null) {
            mPermissionRequest = new PermissionRequest((Activity) mContext);
        }

        mPermissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onGranted() {
                FileViewTool tool = new FileViewTool(mContext);
                if (cm.getDownload_url().startsWith("file://")) {
                    String localpath = cm.getDownload_url().replaceFirst("file://", "");
                    MessageReadMarker.getInstance().markRead(mContext, cm, isMultiUser, cm.isSecretChat(), isOCUConversation);

                } else {
                    // Sets a global flag on MXKit before the download starts; this method never
                    // resets it.
                    MXKit.IS_AUTO_DOWN_LOAD_FILE = true;
                    // Once this call has started the download, the message's send state is set to
                    // 1 to mark it as downloading; onComplete and onDuplicate set it back to 0.
                    WBSysUtils.downloadConversationFile(mContext, cm, true, new FileDownloadHelper.MyFileDownloadListener() {
                        @Override
                        public void onProgress(int progress) {

                            receiveFileVH.setDownloading_progress(cm, progress);

                        }

                        @Override
                        public void onComplete(File file) {
                            MessageReadMarker.getInstance().markRead(mContext, cm, isMultiUser, cm.isSecretChat(), isOCUConversation);
                            cm.setMessageSendState(0);
                            // Puts the holder at a full 100 once the file is complete, whatever
                            // the last reported progress was.
                            receiveFileVH.setDownloading_progress(cm, 100);

                        }

                        @Override
                        public void onDuplicate(FilePO po, File file) {
                            // A duplicate clears the downloading state but neither marks the
                            // message read nor updates progress.
                            cm.setMessageSendState(0);
                        }
                    });
                    // 标记为下载中
                    cm.setMessageSendState(1);
                }


            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermissions) {

                PermissionRequest.showDialog(mContext, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {

            }
        });
    }

}
