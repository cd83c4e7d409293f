/*
 * Hosts a two-tab file picker, one tab for files listed by DownloadFileScreen and one for browsing
 * local storage with LocalFilePickScreen, and returns the chosen files to the caller. The static
 * starters put extras on the Intent, handleIntentData reads them, and onCreate builds the views
 * and the selection callbacks before it builds both screens. Each screen reports adds and removals
 * through those callbacks, which keep four parallel lists plus a running byte total. complete() or
 * handleShareDocFile() turns the lists into one FilePickerParcelObject, with per-file image and
 * video flags, and either sets it as the result or passes it to ConversationSelecterActivity.
 */
package com.welbefen.kit.internal.filepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.DownloadFileScreen;
import com.welbefen.kit.internal.common.view.LocalFilePickScreen;
import com.welbefen.kit.internal.common.view.TabSwitcher;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class FilePickerActivity extends BaseActivity {

    /**
     * Lower-case extensions without the dot, compared against getFileExtension output; a name is
     * tested against the video list first, so video wins if an extension were ever in both lists.
     */
    private final String[] mVideoExtensions  = { "avi", "mp4", "3gp", "mov" };
    private final String[] mImagesExtensions = { "jpeg", "jpg", "png", "gif", "bmp", "wbmp" };
    private final boolean DEBUG = false;
    private final String TAG = "FilePickerActivity";
    private RelativeLayout mLlEmptyView;
    private TabSwitcher    tabSwitcher;
    private DownloadFileScreen downloadFileScreen;
    private LocalFilePickScreen localFilePickScreen;
    private       LinearLayout contentLayout;
    /**
     * Read from "select_from_mail"; it is only passed to the two screens' constructors along with
     * totalSize ("mail_size", default 0).
     */
    private boolean fromMailSelect;
    private int totalSize;

    /**
     * Running total in bytes of the selected files: each add adds the file's size and each removal
     * subtracts it, and the value is formatted by WBSysUtils.getFileSize for the bottom label.
     */
    private double sumSelectedSize;
    /**
     * Upper bound on the number of selected entries, checked against allSelectedFileName.size()
     * before every add; it defaults to Integer.MAX_VALUE, and only the Cordova starter sets it.
     */
    private int mMaxCount;

    /**
     * Every add appends to all four lists together. A removal removes the first index where all
     * four match.
     */
    private List<String> allSelectedFilePath        = new ArrayList<String>();
    private List<String> allSelectedFileName        = new ArrayList<String>();
    private List<String> allSelectedFileOrignType   = new ArrayList<String>();
    private List<String> allSelectedFileDownloadUrl = new ArrayList<String>();

    private RelativeLayout       bottomSelectedLayout;
    private TextView             file_selected_size;
    private Button               file_selected_size_btn;
    private DownloadFileScreen.OnSelectItemListener onSelectItemListenerDown; //已下载的文件
    private LocalFilePickScreen.OnItemSelectListener onItemSelectListenerLocal; //本地文件
    private String startPath;
    private ImageButton mBackBtn;
    private boolean mOptMultiFileItem         = true;//是否多选
    private boolean isFromDowView             = false;//是否从文档界面开始
    /**
     * Starts true because onCreate shows the download tab first; onBack uses it to decide between
     * finishing and walking up a directory.
     */
    private boolean isDownloadPart            = true;

    /**
     * Multi-select or single-select mail entry point; it also passes the mail's size and flags the
     * launch as coming from mail so both screens receive those values.
     */
    public static void startFilePickActivityFromMailForResult(Activity activity, boolean multiFileItem, int resultCode, int mail_size) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra("MultiFileItem", multiFileItem);
        intent.putExtra("mail_size", mail_size);
        intent.putExtra("select_from_mail", true);
        activity.startActivityForResult(intent, resultCode);
    }

    public static void startFilePickActivityForResult(Activity activity, boolean multiFileItem, int resultCode) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra("MultiFileItem", multiFileItem);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * cordova
     **/
    public static void cordovaStartFilePickActivityForResult(CordovaPlugin plugin, Activity activity, CordovaInterface cordova, int maxSize, int resultCode) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra("INTENT_KEY_FILE_MAX_SIZE", maxSize);
        cordova.startActivityForResult(plugin, intent, resultCode);
    }

    /**
     * from docview
     */
    public static void docViewStartFilePickActivityForResult(Activity activity, boolean is_from_docview, String conversation_id, int resultCode) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra("from_docview", is_from_docview);
        intent.putExtra("conversation_id", conversation_id);
        activity.startActivityForResult(intent, resultCode);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_activity_file_picker);
        // Must run before findViewById(), which uses mOptMultiFileItem to show or hide the bottom
        // bar, and before the screens are built from its values.
        handleIntentData();

        findViewById();
        // setOnClick assigns the two selection listeners that the constructors below receive;
        // building the screens first would hand them null listeners.
        setOnClick();

        downloadFileScreen = new DownloadFileScreen(this, onSelectItemListenerDown, mOptMultiFileItem, isFromDowView, totalSize, fromMailSelect);
        // Only the download screen is attached now; the local screen is created but added only
        // when switchTab(1) runs.
        contentLayout.addView(downloadFileScreen, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        localFilePickScreen = new LocalFilePickScreen(this, startPath, onItemSelectListenerLocal, mOptMultiFileItem, totalSize, fromMailSelect);
        localFilePickScreen.setOnRefreshListener(new LocalFilePickScreen.OnRefreshListener() {
            @Override public void onRefreshList(int size) {
                // The empty placeholder is shown only while the local list has zero entries;
                // switchTab(0) hides it again.
                mLlEmptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
            }
        });

    }

    private void setOnClick() {
        tabSwitcher.setOnItemClickLisener(new TabSwitcher.OnItemClickLisener() {
            @Override public void onItemClickLisener(View view, int position) {
                switchTab(position);
            }
        });
        //下载文件tab开关回调
        onSelectItemListenerDown = new DownloadFileScreen.OnSelectItemListener() {

            // An add is accepted only while the count is below mMaxCount and the screen's
            // handleSelectedFile returns true; then all four lists grow by one and both bottom
            // labels are refreshed.
            @Override public void onItemAddListener(FilePO filePO) {
                if (allSelectedFileName.size() < mMaxCount) {
                    if (downloadFileScreen.handleSelectedFile(FilePickerActivity.this,filePO)) {
                        allSelectedFilePath.add(filePO.getLocal_file_path());
                        allSelectedFileName.add(filePO.getName());
                        allSelectedFileOrignType.add(filePO.getOriginal_type());
                        allSelectedFileDownloadUrl.add(filePO.getDownload_url());
                        sumSelectedSize += (double) filePO.getSize();
                        file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
                        file_selected_size.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size),WBSysUtils.getFileSize(sumSelectedSize)));
                    } else {
                        WBSysUtils.toast(FilePickerActivity.this, getString(R.string.mx_toast_download_file_delete), Toast.LENGTH_SHORT);
                    }
                } else {
                    WBSysUtils.toast(FilePickerActivity.this, String.format(getString(R.string.mx_work_circle_attachments_max_alert), mMaxCount), Toast.LENGTH_SHORT);
                }
                // In single-select mode this finishes after every tap, even when the add above was
                // refused; complete() then shows the empty-selection toast if the lists are still
                // empty.
                if (!mOptMultiFileItem) {
                    if (isFromDowView) {
                        handleShareDocFile();
                    } else {
                        complete();
                    }
                }
            }

            // The size is subtracted before the entry is removed, and the removal matches on all
            // four fields exactly as they were stored by onItemAddListener.
            @Override public void onItemReduceListener(FilePO filePO) {
                sumSelectedSize -= (double) filePO.getSize();
                removeSelectedAt(filePO.getLocal_file_path(), filePO.getName(), filePO.getOriginal_type(), filePO.getDownload_url());
                file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
                file_selected_size.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size),WBSysUtils.getFileSize(sumSelectedSize)));
            }
        };

        //本地文件tab开关回调
        onItemSelectListenerLocal = new LocalFilePickScreen.OnItemSelectListener() {
            // Local files have no separate type or download URL, so the absolute path fills those
            // two lists; onItemReduceListener passes the same values so removeSelectedAt can find
            // the entry.
            @Override public void onItemAddListener(File file) {
                if (allSelectedFileName.size() < mMaxCount) {
                    localFilePickScreen.handleSelectedFile(file);
                    if (mOptMultiFileItem) {
                        allSelectedFilePath.add(file.getAbsolutePath());
                        allSelectedFileName.add(file.getName());
                        allSelectedFileOrignType.add(file.getAbsolutePath());
                        allSelectedFileDownloadUrl.add(file.getAbsolutePath());
                        sumSelectedSize += (double) file.length();
                        file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
                        file_selected_size.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size),WBSysUtils.getFileSize(sumSelectedSize)));
                    } else {
                        if (isFromDowView) {
                            // In docview single-select mode only names whose suffix (dot included)
                            // contains "doc" or "ppt" are recorded, e.g. "plan.docx" gives ".docx"
                            // and is kept, while "plan.pdf" and a name with no dot are skipped;
                            // the check is case-sensitive, so ".DOC" is skipped too.
                            if (file.getName().lastIndexOf(".") != -1) {
                                String suffix = file.getName().substring(file.getName().lastIndexOf("."));
                                if (suffix.contains("doc") || suffix.contains("ppt")) {
                                    allSelectedFilePath.add(file.getAbsolutePath());
                                    allSelectedFileName.add(file.getName());
                                    allSelectedFileOrignType.add(file.getAbsolutePath());
                                    allSelectedFileDownloadUrl.add(file.getAbsolutePath());
                                    sumSelectedSize += (double) file.length();
                                    file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
                                    file_selected_size.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size),WBSysUtils.getFileSize(sumSelectedSize)));
                                }
                            }
                        } else {
                            allSelectedFilePath.add(file.getAbsolutePath());
                            allSelectedFileName.add(file.getName());
                            allSelectedFileOrignType.add(file.getAbsolutePath());
                            allSelectedFileDownloadUrl.add(file.getAbsolutePath());
                            sumSelectedSize += (double) file.length();
                            file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
                            file_selected_size.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size),WBSysUtils.getFileSize(sumSelectedSize)));
                        }
                    }
                } else {
                    WBSysUtils.toast(FilePickerActivity.this, String.format(getString(R.string.mx_work_circle_attachments_max_alert), mMaxCount), Toast.LENGTH_SHORT);
                }
                // The same suffix test decides whether to share or to show the not-supported
                // toast, so a rejected file ends the flow with a toast and leaves the activity
                // open.
                if (!mOptMultiFileItem) {
                    if (isFromDowView) {
                        if (file.getName().lastIndexOf(".") != -1) {
                            String suffix = file.getName().substring(file.getName().lastIndexOf("."));
                            if (suffix.contains("doc") || suffix.contains("ppt")) {
                                handleShareDocFile();
                            } else {
                                WBSysUtils.toast(FilePickerActivity.this, getString(R.string.mx_share_notsupport), Toast.LENGTH_SHORT);
                            }
                        } else {
                            WBSysUtils.toast(FilePickerActivity.this, getString(R.string.mx_share_notsupport), Toast.LENGTH_SHORT);
                        }
                    } else {
                        complete();
                    }
                }
            }

            // Removes first and then subtracts file.length(); if the file's length changed since
            // it was added, the running total drifts by the difference.
            @Override public void onItemReduceListener(File file) {
                removeSelectedAt(file.getAbsolutePath(), file.getName(), file.getAbsolutePath(), file.getAbsolutePath());
                sumSelectedSize -= (double) file.length();
                file_selected_size.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size),WBSysUtils.getFileSize(sumSelectedSize)));
                file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
            }
        };
        file_selected_size_btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                complete();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Two outcomes: with a conversation_id the selection is returned as the result; without one
     * the same parcel goes to ConversationSelecterActivity with from_docview set. Either way this
     * activity finishes, and an empty selection still sends an Intent, only without the parcel.
     */
    private void handleShareDocFile() {
        String conversation_id = getIntent().getStringExtra("conversation_id");
        if (conversation_id != null) {
            Intent intent = new Intent();
            if (allSelectedFileName != null && !allSelectedFileName.isEmpty()) {
                boolean[] isImageFile = new boolean[allSelectedFileName.size()];
                boolean[] isVideoFile = new boolean[allSelectedFileName.size()];
                // Builds the image and video flag arrays parallel to the name list; a file
                // matching neither list leaves both flags false.
                for (int i = 0; i < allSelectedFileName.size(); i++) {
                    String name = allSelectedFileName.get(i);
                    if (Arrays.asList(mVideoExtensions).contains(getFileExtension(name))) {
                        isVideoFile[i] = true;
                    } else if (Arrays.asList(mImagesExtensions).contains(getFileExtension(name))) {
                        isImageFile[i] = true;
                    }
                }
                FilePickerParcelObject filePickerParcelObject = new FilePickerParcelObject(allSelectedFilePath, allSelectedFileName, allSelectedFileOrignType, allSelectedFileDownloadUrl, isImageFile, isVideoFile,
                                                                                           allSelectedFileName.size(), null, 0);
                intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), filePickerParcelObject);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, ConversationSelecterActivity.class);
            if (allSelectedFileName != null && !allSelectedFileName.isEmpty()) {
                boolean[] isImageFile = new boolean[allSelectedFileName.size()];
                boolean[] isVideoFile = new boolean[allSelectedFileName.size()];
                for (int i = 0; i < allSelectedFileName.size(); i++) {
                    String name = allSelectedFileName.get(i);
                    if (Arrays.asList(mVideoExtensions).contains(getFileExtension(name))) {
                        isVideoFile[i] = true;
                    } else if (Arrays.asList(mImagesExtensions).contains(getFileExtension(name))) {
                        isImageFile[i] = true;
                    }
                }
                FilePickerParcelObject filePickerParcelObject = new FilePickerParcelObject(allSelectedFilePath, allSelectedFileName, allSelectedFileOrignType, allSelectedFileDownloadUrl, isImageFile, isVideoFile,
                                                                                           allSelectedFileName.size(), null, 0);
                intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), filePickerParcelObject);
            }
            intent.putExtra("from_docview", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Position 0 shows the download screen and position 1 the local browser; any other position
     * changes nothing.
     */
    private void switchTab(int switchTag) {
        switch (switchTag) {
        case 0:
            mLlEmptyView.setVisibility(View.GONE);
            contentLayout.removeAllViews();
            contentLayout.addView(downloadFileScreen, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            isDownloadPart = true;
            break;
        case 1:
            contentLayout.removeAllViews();
            contentLayout.addView(localFilePickScreen, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Re-runs the refresh callback with the current list size so the empty placeholder
            // matches the local list as soon as that tab appears.
            if (localFilePickScreen.getOnRefreshListener() != null) {
                localFilePickScreen.getOnRefreshListener().onRefreshList(localFilePickScreen.getFileListsSize());
            }
            isDownloadPart = false;
            break;
        default:
            break;
        }
    }

    private TextView mHeaderTitle;
    private void findViewById() {
        mLlEmptyView = (RelativeLayout) findViewById(R.id.rl_file_picker_list_item);
        mHeaderTitle = (TextView)findViewById(R.id.title_name);
        tabSwitcher = (TabSwitcher) findViewById(R.id.file_pick_switcher);
        contentLayout = (LinearLayout) findViewById(R.id.mx_file_pick_content);
        file_selected_size = (TextView) findViewById(R.id.file_selected_size);
        file_selected_size_btn = (Button) findViewById(R.id.file_selected_size_btn);
        mBackBtn = (ImageButton) findViewById(R.id.title_left_button);
        bottomSelectedLayout = (RelativeLayout) findViewById(R.id.mx_file_pick_bottom_selected);

        mHeaderTitle.setText(getString(R.string.mx_choose_file));

        // The bottom bar with the count and confirm button appears only in multi-select mode;
        // single-select finishes directly from the item callbacks.
        if (mOptMultiFileItem) {
            bottomSelectedLayout.setVisibility(View.VISIBLE);
        } else {
            bottomSelectedLayout.setVisibility(View.GONE);
        }
        // Sets the initial text to a count of 0 and a total of 0 bytes, since no callback has
        // fired yet.
        file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
        file_selected_size.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size),WBSysUtils.getFileSize(sumSelectedSize)));

    }

    private void handleIntentData() {
        mOptMultiFileItem = getIntent().getBooleanExtra("MultiFileItem", true);
        // Used as a count limit; the default of Integer.MAX_VALUE leaves the count effectively
        // unlimited.
        mMaxCount = getIntent().getIntExtra("INTENT_KEY_FILE_MAX_SIZE", Integer.MAX_VALUE);
        if (getIntent().hasExtra("StartDirectory")) {
            startPath = getIntent().getStringExtra("StartDirectory");
            // A given start directory is kept only if it exists and is a directory; otherwise
            // startPath becomes null and the default below applies.
            if (startPath != null && startPath.length() > 0) {
                File isDir = new File(startPath);
                if (!isDir.exists() || !isDir.isDirectory())
                    startPath = null;
            }
        }
        //设置默认打开路径，如果SD:\Download存在则默认打开，否则统一显示在开始节目
        if (TextUtils.isEmpty(startPath)) {
            // Falls back to "/" when external storage is not mounted; when it is mounted, its
            // "Download" subfolder is used if that exists, else the storage root.
            startPath = "/";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (new File(startPath + "/Download").exists()) {
                    startPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
                } else {
                    startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            }
        }

        isFromDowView = getIntent().getBooleanExtra("from_docview", false);
        // Docview launches always run single-select, whatever "MultiFileItem" says, so this
        // override must come after that extra is read.
        if (isFromDowView) {
            mOptMultiFileItem = false;
        }

        totalSize = getIntent().getIntExtra("mail_size", 0);
        fromMailSelect = getIntent().getBooleanExtra("select_from_mail", false);
    }

    private void complete() {
        // Shows the empty-selection toast and leaves the activity open rather than returning an
        // empty result.
        if (allSelectedFilePath.isEmpty() || allSelectedFileName.isEmpty()) {
            WBSysUtils.toast(FilePickerActivity.this, getString(R.string.mx_conversation_file_pick_empty), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent();
            if (allSelectedFileName != null && !allSelectedFileName.isEmpty()) {
                boolean[] isImageFile = new boolean[allSelectedFileName.size()];
                boolean[] isVideoFile = new boolean[allSelectedFileName.size()];
                for (int i = 0; i < allSelectedFileName.size(); i++) {
                    String name = allSelectedFileName.get(i);
                    if (Arrays.asList(mVideoExtensions).contains(getFileExtension(name))) {
                        isVideoFile[i] = true;
                    } else if (Arrays.asList(mImagesExtensions).contains(getFileExtension(name))) {
                        isImageFile[i] = true;
                    }
                }
                // The parcel carries the four lists, both flag arrays and the entry count; the
                // remaining two arguments are always null and 0 here.
                FilePickerParcelObject filePickerParcelObject = new FilePickerParcelObject(allSelectedFilePath, allSelectedFileName, allSelectedFileOrignType, allSelectedFileDownloadUrl, isImageFile, isVideoFile,
                                                                                           allSelectedFileName.size(), null, 0);
                intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), filePickerParcelObject);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Removes only the first index where path, name, type and URL all match, using the null-safe
     * TextUtils.equals; e.g. with two identical entries at 0 and 2, only index 0 goes, and a call
     * with no match changes nothing.
     */
    private void removeSelectedAt(String path, String name, String type, String url) {
        for (int i = 0; i < allSelectedFileName.size(); i++) {
            if (TextUtils.equals(allSelectedFilePath.get(i), path) && TextUtils.equals(allSelectedFileName.get(i), name)
                    && TextUtils.equals(allSelectedFileOrignType.get(i), type) && TextUtils.equals(allSelectedFileDownloadUrl.get(i), url)) {
                allSelectedFilePath.remove(i);
                allSelectedFileName.remove(i);
                allSelectedFileOrignType.remove(i);
                allSelectedFileDownloadUrl.remove(i);
                return;
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private String getFileExtension(String fileName) {
        // Takes the text after the last dot and lower-cases it: "Clip.MP4" gives "mp4", "a.tar.gz"
        // gives "gz", "name." gives "" and "README" gives "".
        int dotPosition = fileName.lastIndexOf(".");
        if (-1 != dotPosition) {
            return fileName.substring(dotPosition + 1, fileName.length()).toLowerCase(Locale.getDefault());
        }
        return "";
    }

    @Override public void onBackPressed() {
        onBack();
    }

    //返回逐级返回上一层
    private void onBack() {
        // On the download tab Back closes the picker; on the local tab it walks up one directory
        // per press.
        if (isDownloadPart) {
            finish();
        } else {
            // Stops walking up and finishes once the current path is the start path, "/" or the
            // external storage root, so Back never climbs above where browsing began.
            if (!TextUtils.equals(startPath, localFilePickScreen.getCurrentPath()) && !TextUtils.equals("/", localFilePickScreen.getCurrentPath()) && !TextUtils.equals(
                    Environment.getExternalStorageDirectory().getAbsolutePath(), localFilePickScreen.getCurrentPath())) {
                localFilePickScreen.goParentDir();
            } else {
                finish();
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the tab indicator's width and position for the new screen size and then
        // redraws the switcher.
        tabSwitcher.setLineWidth();
        tabSwitcher.doAnimation();
        tabSwitcher.invalidate();
    }

}
