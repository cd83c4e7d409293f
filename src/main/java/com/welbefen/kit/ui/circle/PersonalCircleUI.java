/*
 * Shows one person's circle timeline in a list under a profile header, with pull-to-refresh,
 * paging, a toolbar that fades in as the header scrolls away, and a pull indicator that follows
 * the finger. onCreate runs in a fixed order: read the current user, theme and services, read the
 * intent, build the views, then show cached messages and fetch the first page. Message, refresh
 * and load-more callbacks all write to the one MessageAdapter, and each result ends in onLoading
 * to reset the loading indicators and the empty state. When the person is the current user, the
 * page also lets them change the circle background (album or camera, then square crop, upload and
 * profile update) and caches the first messages per user and group. MXContext keeps the crop
 * output path between the picker, the camera and onActivityResult.
 */
package com.welbefen.kit.ui.circle;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.LogHelper;
import com.welbefen.kit.internal.circle.CircleMessageEventListener;
import com.welbefen.kit.internal.circle.CircleShareSender;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.adapter.MessageAdapter;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.crop.Crop;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.MessageOptionBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;
import com.welbefen.kit.internal.common.view.pop.AttachClickPopMenu;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.TResult;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.DoubleClickListener;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXToolBar;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.refresh.OnLoadMoreListener;
import com.welbefen.refresh.OnRefreshListener;
import com.welbefen.refresh.SwipeToLoadLayout;
import com.welbefen.refresh.SwipeTrigger;
import com.welbefen.refresh.util.StatusBarUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PersonalCircleUI extends TakePhotoActivity
        implements OnRefreshListener, OnLoadMoreListener, MessageChangeListener, View.OnClickListener {

    private static final String TAG = "PersonalCircleUI";

    /**
     * Request code for the gallery picker. onActivityResult matches it to start cropping the
     * picked image.
     */
    private static final int REQUEST_CODE_IMAGE_PIC = 14;

    /**
     * Request code for the camera permission request. onRequestPermissionsResult matches it to
     * retry takePicture.
     */
    public static final int REQUEST_CODE_CAMERA = 2003;

    private TextView pageTitle;
    private ImageButton returnButton;
    private ImageButton moreButton;
    /**
     * Circle manager from MXUIEngine. Its current group id is part of each cache key and is passed
     * to WBSysUtils.messageChange.
     */
    private CircleManager mCircleManager;
    private ProgressBar loadingView;
    private ListView listView;
    /**
     * Pull indicator. setupSwipeLayout hides it above its frame after layout, and it spins and
     * slides down as the list is pulled.
     */
    private ImageView rollView;

    /**
     * How far the indicator can move down: toolbar height plus the indicator's own height. It is 0
     * until the post in setupSwipeLayout runs after layout. Pulls beyond it clamp the indicator.
     */
    private int maxRollTranslationY;
    /**
     * Indicator translation at the last onMove, already clamped to maxRollTranslationY. onRelease,
     * onReset and executeResetAnimation animate back from it.
     */
    private int lastTranslationY;
    /**
     * Unclamped pull distance given to the list at the last onMove, so the list can be animated
     * back to 0 from where it stopped.
     */
    private int lastListViewTranslationY;
    /**
     * Rotation in degrees from the last onMove (it equals the pull distance). onRelease builds its
     * spin from it.
     */
    private int lastRotation;

    /**
     * Intent extra keys read by handleIntent. The person id uses the literal key "person_id".
     */
    public static final String CIRCLE_BG_URL = "circle_bg_url";

    public static final String USER_NAME = "username";

    public static final String AVATAR_URL = "avatar_url";

    private CircleHeaderView mCircleHeaderView;

    private SwipeToLoadLayout swipeLayout;

    private MessageAdapter adapter;

    /**
     * Scroll span over which the toolbar fades: toolbar height minus status bar height. The
     * default 200 is only used until the layout pass replaces it.
     */
    private int mScrollDistance = 200;

    private MXToolBar mToolBar;

    private int statusBarHeight;

    /**
     * Confirmation dialog for deleting a message or reply. Each delete builds a new one.
     */
    private DeleteBottomDialog popMenu;

    private WBMessageService service;

    /**
     * Page size for both list queries. Load-more compares the result size with it to detect the
     * last page.
     */
    private final int mDefaultPageSize = 10;

    /**
     * Person whose circle is shown, from the intent. The default -999 stays if the extra is
     * missing. Compared with selfId to decide whether owner-only actions apply.
     */
    private int personId = -999;

    /**
     * Group argument of both list queries. It is only set here, so it is always -1.
     */
    private int groupId = -1;

    private String circleBgUrl;

    private String username;

    private String avatarUrl;

    /**
     * Id of the current identity, read in prepareSomething before handleIntent and initView,
     * because isSelf needs it to set up the header and the "more" button.
     */
    private int selfId = -999;

    /**
     * Set to 0 in onScroll once the toolbar alpha reaches zero.
     */
    private int darkStatusBarFlag = -1;

    /**
     * Empty jpg in the cache root that checkTargetFile replaces for each new background pick. Its
     * path is shared through MXContext as the crop output.
     */
    private File targetFile;

    /**
     * Opaque toolbar background and text/icon colours from theme groups "group-3" and "group-1".
     * The fade in onScroll scales their alpha.
     */
    private int defHeaderColor = -1;

    private int defHeaderTextIconColor = -1;

    /**
     * Adapter size when load-more starts. New results are inserted at this index.
     */
    private int currentSize = 0;

    /**
     * Paging cursor: id of the oldest loaded message item, or -1 for the first page. onRefresh
     * resets it and onLoadMore recomputes it from the last adapter row.
     */
    private int olderThan = -1;

    // 是否禁用‘全部留言’
    private boolean disableShowAllReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar placeholder is turned off because the toolbar runs under the status bar
        // and gets padding from StatusBarUtil.setPaddingSmart in initView.
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.mx_personal_circle_activity);
        // This order matters: initView needs selfId and personId for isSelf, and loadMessageList
        // needs the adapter that setupSwipeLayout creates.
        prepareSomething();
        handleIntent();
        initView();
        loadMessageList();
    }

    /**
     * Shows what is already known, then always fetches the first page. Only the current user's own
     * circle has a cache. Cached messages are shown first and filtered to joined groups, and then
     * the network refresh replaces them.
     */
    private void loadMessageList() {
        if (isSelf()) {
            String cacheKey = getCacheKey(personId);
            // Runs before the cache read so that a list marked stale is dropped first. For
            // positive ids it returns without doing anything.
            clearCachedMessages(personId);
            List<MessagePO> cachedMessageList = MXCacheManager.getInstance().cachedMessageList(cacheKey);
            if (cachedMessageList != null && cachedMessageList.size() != 0) {
                adapter.replaceAll(cachedMessageList);
                removeUnJoinedGroupMessage(cachedMessageList);
                adapter.sort();
                adapter.notifyDataSetChanged();
                // Hides the first-load spinner and sets the empty view and load-more state for the
                // cached list before the refresh starts.
                onLoading();
                forceRefreshWithAnimation();
            } else {
                forceRefreshWithAnimation();
            }
        } else {
            forceRefreshWithAnimation();
        }
    }

    /**
     * Reads the state that the rest of onCreate depends on: the current identity id, the config
     * flag that disables the full reply list, the toolbar fade colours, the message service and
     * the status bar height used as the top of the fade band.
     */
    private void prepareSomething() {
        selfId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        disableShowAllReply = ResourceUtil.getConfBoolean(getApplication(), "mx_disable_circle_show_all_reply", false);
        defHeaderColor = ThemeUtils.getThemeGroupColorInteger(this, "group-3");
        defHeaderTextIconColor = ThemeUtils.getThemeGroupColorInteger(this, "group-1");
        service = new WBMessageService();
        mCircleManager = MXUIEngine.getInstance().getCircleManager();
        statusBarHeight = MXStatusBarUtils.getStatusBarHeight(this);
    }

    private void initView() {
        pageTitle = (TextView) findViewById(R.id.title_name);
        pageTitle.setText(username);
        // The title starts invisible. handleHeaderColor only makes it visible once the header has
        // scrolled under the toolbar.
        pageTitle.setTextColor(getResources().getColor(R.color.mx_transparent));
        returnButton = (ImageButton) findViewById(R.id.title_left_button);
        returnButton.setOnClickListener(this);
        moreButton = (ImageButton) findViewById(R.id.title_right_save_button);
        // Only the owner gets the "more" button that opens PersonalDynamicUI.
        if (isSelf()) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
        }
        mToolBar = (MXToolBar) findViewById(R.id.toolbar);
        mToolBar.setClickable(true);
        StatusBarUtil.setPaddingSmart(this, mToolBar);
        // Double-tapping the toolbar scrolls to the top and reloads, with the same indicator spin
        // as the first load.
        mToolBar.setOnTouchListener(new DoubleClickListener() {
            @Override
            protected boolean onDoubleClick(View v) {
                forceRefreshWithAnimation();
                return true;
            }
        });
        loadingView = (ProgressBar) findViewById(R.id.firstloading);
        listView = (ListView) findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeLayout);
        setupSwipeLayout();
    }

    /**
     * Jumps the list to the top, starts the network refresh, and plays the spin on its own,
     * because this refresh is not started by a pull.
     */
    private void forceRefreshWithAnimation() {
        listView.setSelection(0);
        onRefresh();
        userTriggerRefreshAnimation();
    }

    private boolean isSelf() {
        return personId == selfId;
    }

    private void userTriggerRefreshAnimation() {
        // Spins 540 degrees back to 0 over 1500 ms. The start listener first moves the indicator
        // to maxRollTranslationY, and when the spin ends it slides back up over 500 ms. Both steps
        // set the toolbar to transparent with white icons, because the list is at its top.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rollView, "rotation", 540, 0);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator translationUpAnimator =
                        ObjectAnimator.ofFloat(rollView, "translationY", maxRollTranslationY, 0);
                translationUpAnimator.setDuration(500).start();
                handleHeaderColor(0, -1, false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                rollView.setTranslationY(maxRollTranslationY);
                handleHeaderColor(0, -1, false);
            }
        });
        objectAnimator.setDuration(1500).start();
    }

    /**
     * Prepares a new empty timestamped jpg in the kit cache root as the crop output, after
     * deleting the previous one. If external storage is not mounted, targetFile is left unchanged.
     * If createNewFile fails, the stack trace is printed and the path is still kept.
     */
    public void checkTargetFile() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (targetFile != null) {
            targetFile.delete();
        }
        String filePath = MXKit.getInstance().getKitConfiguration().getCacheRoot();
        targetFile = new File(filePath, System.currentTimeMillis() + ".jpg");
        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the output path in MXContext before launching the picker, because onActivityResult
     * reads it back from there to crop into. The gallery is set to single selection and no
     * editing.
     */
    private void selectImageFromAlbum() {
        checkTargetFile();
        if (targetFile == null) {
            return;
        }
        MXContext.getInstance().saveConversationPicPath(targetFile.getAbsolutePath());
        Intent i = new Intent(PersonalCircleUI.this, GalleryActivity.class);
        i.putExtra("is_multi_select", false);
        i.putExtra("MX_NO_IMAGEEDIT", true);
        startActivityForResult(i, REQUEST_CODE_IMAGE_PIC);
    }

    private void takePicture() {
        // Without camera permission it only asks for it, through the parent activity when this one
        // is embedded. onRequestPermissionsResult calls this method again after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Activity parentActivity = getParent();
            ActivityCompat.requestPermissions(parentActivity == null ? this : parentActivity,
                    new String[] {Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA);
        } else {
            checkTargetFile();
            if (targetFile == null) {
                return;
            }
            // The capture path is saved first so takeSuccess can crop into the same file.
            MXContext.getInstance().saveConversationPicPath(targetFile.getAbsolutePath());
            String pkgName = getPackageName();
            // The FileProvider authority is the package name plus ".mx.file.provider", except for
            // "com.welbefen.client". It must match a declared provider, or getUriForFile throws.
            String fullClzName = pkgName + ".mx.file.provider";
            if ("com.welbefen.client".equals(pkgName)) {
                fullClzName = "mx.file.provider";
            }
            Uri imageUri = FileProvider.getUriForFile(this, fullClzName, targetFile);
            // The capture result comes back through takeSuccess.
            getTakePhoto().onPickFromCapture(imageUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty result array means the request was interrupted before the user answered, so
            // nothing is done.
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                // A denial leaves the camera unused until the user picks it again.
            }
        }
    }

    /**
     * Camera callback. Crops the first captured image to a square and writes it to the saved
     * output path. The crop result comes back through onActivityResult as request code 6709, which
     * then starts the upload.
     */
    @Override
    public void takeSuccess(TResult result) {
        ArrayList<TImage> images = result.getImages();
        if (images != null && !images.isEmpty()) {
            String originPath = images.get(0).getOriginalPath();
            String outputPath = MXContext.getInstance().getConversationPicPath();
            if (!TextUtils.isEmpty(originPath)) {
                //启动裁剪
                Crop.of(Uri.parse("file://" + originPath),
                        Uri.parse("file://" + outputPath))
                        .asSquare()
                        .start(PersonalCircleUI.this);
            }
        }
    }

    private void setupSwipeLayout() {
        // The header is created in code and added to the list as its first, non-selectable row. As
        // a result, list position 0 is always the header, and the scroll code relies on this.
        mCircleHeaderView = new CircleHeaderView(this);
        mCircleHeaderView.updateUserInfo(username, avatarUrl, circleBgUrl);
        mCircleHeaderView.setCallback(new CircleHeaderView.OnHeaderActionCallback() {
            @Override
            public void onBackgroundClick(View v) {
                // Only the owner can change the background.
                if (!isSelf()) {
                    return;
                }
                new MXDialog.Builder(PersonalCircleUI.this)
                        .setTitle(R.string.mx_circle_change_bg)
                        .setItems(R.array.mx_circle_dialog_items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Item 0 opens the album. Any other item opens the camera.
                                        if (which == 0) {
                                            selectImageFromAlbum();
                                        } else {
                                            takePicture();
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
            }

            @Override
            public void onAvatarClick(View v) {
                WBSysUtils.viewPersonInfo(v.getContext(), personId);
            }

            @Override
            public void onPublishClick(View v) {
                CircleManager circleManager = MXUIEngine.getInstance()
                        .getCircleManager();
                circleManager.startSendText(PersonalCircleUI.this,
                        PersonalCircleUI.this
                                .getResources()
                                .getString(R.string.circle_menu_send_text));
            }
        });
        rollView = (ImageView) findViewById(R.id.rollView);
        // Posted so that the heights are measured. It moves the indicator up by its own height so
        // it is hidden, sets maxRollTranslationY so a full pull puts it just below the toolbar,
        // makes a pull of one toolbar height trigger a refresh, and sets the fade span from the
        // status bar bottom to the toolbar bottom.
        rollView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rollView.getLayoutParams();
                params.topMargin = -rollView.getHeight();
                rollView.setLayoutParams(params);
                maxRollTranslationY = mToolBar.getHeight() + rollView.getHeight();
                swipeLayout.setRefreshTriggerOffset(mToolBar.getHeight());
                mScrollDistance = mToolBar.getHeight() - statusBarHeight;
            }
        });
        mCircleHeaderView.setupEntrance(isSelf());
        swipeLayout.setRefreshing(false);
        swipeLayout.setOnRefreshListener(PersonalCircleUI.this);
        swipeLayout.setOnLoadMoreListener(PersonalCircleUI.this);
        swipeLayout.setRefreshEnabled(true);
        listView.addHeaderView(mCircleHeaderView, null, false);
        adapter = new MessageAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Direction and the last image-bottom position, kept across onScroll calls to tell
            // scrolling up from scrolling down.
            boolean isScrollUp = false;
            private int mLastBottom = Integer.MIN_VALUE;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // When scrolling stops with the last row showing and the list still able to scroll
                // down, load-more is started by hand. Being exactly at the top also resets the
                // toolbar to transparent and switches the swipe style to 1. Anywhere else uses
                // style 0.
                if (i == SCROLL_STATE_IDLE) {
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1
                            && absListView.canScrollVertically(1)) {
                        swipeLayout.setLoadingMore(true);
                    }
                    if (absListView.getFirstVisiblePosition() == 0 && absListView.getChildAt(0).getTop() == 0) {
                        handleHeaderColor(0, -1, false);
                        swipeLayout.setSwipeStyle(1);
                    } else {
                        swipeLayout.setSwipeStyle(0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                int imageBottom = 0;
                // Once the header is fully out of view, the toolbar stays opaque with its title.
                // The early return also leaves mLastBottom at its previous value.
                if (i != 0) {
                    // i == 0 表示当前显示的是mCircleHeaderView
                    handleHeaderColor(defHeaderColor, defHeaderTextIconColor, true);
                    swipeLayout.setSwipeStyle(0);
                    return;
                }
                View image = absListView.getChildAt(0);
                if (null != image) {
                    // Position of the header image's bottom edge relative to the list top. The
                    // list is pulled up by the retract height in setupSwipeLayout, so the same
                    // amount is subtracted here. If the header row has no child, the value stays 0
                    // and the opaque branch below applies.
                    imageBottom = image.getTop() + mCircleHeaderView.getImageHeight()
                            - mCircleHeaderView.getRetractHeight();
                    isScrollUp = mLastBottom > imageBottom;
                    LogHelper.debug(TAG, "image.bottom -> " + imageBottom
                            + ", image.top -> " + image.getTop()
                            + ", distance -> " + mScrollDistance
                            + ", toolbar height -> " + mToolBar.getHeight()
                            + ", scrollUp = " + isScrollUp);
                }
                // The fade only happens while the image bottom is between the status bar bottom
                // and the toolbar bottom. Both directions give the same fraction, (toolbar height
                // − imageBottom) / mScrollDistance. For example, with a toolbar of 200, a status
                // bar of 50 and a distance of 150, an imageBottom of 125 gives 75/150 = 0.5 when
                // scrolling up, and 1 − 75/150 = 0.5 when scrolling down.
                if (imageBottom >= statusBarHeight && imageBottom <= mToolBar.getHeight()) {
                    float offset;
                    if (isScrollUp) {
                        offset = mToolBar.getHeight() - imageBottom;
                        swipeLayout.setSwipeStyle(0);
                    } else {
                        offset = imageBottom - statusBarHeight;
                        swipeLayout.setSwipeStyle(1);
                    }
                    float percent = Math.abs(offset * 1f / mScrollDistance);
                    LogHelper.debug(TAG, "in the range of toolbar offset = " + offset + ", percent = " + percent);
                    if (percent >= 0 && percent <= 1) {
                        if (!isScrollUp) {
                            percent = 1 - percent;
                        }
                        int red = Color.red(defHeaderColor);
                        int green = Color.green(defHeaderColor);
                        int blue = Color.blue(defHeaderColor);
                        // The fraction becomes an alpha byte. For example, 0.5 gives (int) 127.5 =
                        // 127. The mask keeps it within 0–255.
                        int alpha = (int) (255 * percent) & 255;

                        // Integer.toHexString drops leading zeros, so a low alpha gives fewer than
                        // 8 digits. These are padded back to 8 so Color.parseColor reads them as
                        // #AARRGGBB. For example, alpha 0 with RGB 0x123456 yields "123456", which
                        // becomes "00123456".
                        String hexString = Integer.toHexString(Color.argb(alpha, red, green, blue));
                        while (hexString.length() < 8) hexString = "0" + hexString;
                        // A hex string that starts with "00" means alpha is zero, so the toolbar
                        // is fully see-through at this point.
                        if (hexString.startsWith("00") && darkStatusBarFlag != 0) {
                            darkStatusBarFlag = 0;
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append("#");
                        sb.append(hexString);
                        String result = sb.toString();
                        int bgColor = Color.parseColor(result);
                        int textIconColor;
                        // Same alpha, but on the text/icon colour. Only 6- and 7-digit strings are
                        // padded here. Any parse error falls back to the opaque default colour, so
                        // the title and icons stay visible.
                        try {
                            red = Color.red(defHeaderTextIconColor);
                            green = Color.green(defHeaderTextIconColor);
                            blue = Color.blue(defHeaderTextIconColor);
                            int color = Color.argb(alpha, red, green, blue);
                            String textIconHexColor = Integer.toHexString(color);
                            if (textIconHexColor.length() == 6) textIconHexColor = "00" + textIconHexColor;
                            if (textIconHexColor.length() == 7) textIconHexColor = "0" + textIconHexColor;
                            StringBuilder textIconBuilder = new StringBuilder();
                            textIconBuilder.append("#");
                            textIconBuilder.append(textIconHexColor);

                            textIconColor = Color.parseColor(textIconBuilder.toString());
                        } catch (Exception e) {
                            textIconColor = defHeaderTextIconColor;
                            LogHelper.debug(TAG, "e -> " + e.getMessage(), e);
                        }
                        handleHeaderColor(bgColor, textIconColor, true);
                    }
                } else if (imageBottom > mToolBar.getHeight()) {
                    LogHelper.debug(TAG, "below toolbar -> imageBottom: " + imageBottom);
                    handleHeaderColor(0, -1, false);
                } else if (imageBottom < statusBarHeight || imageBottom == 0) {
                    LogHelper.debug(TAG, "above toolbar -> imageBottom: " + imageBottom);
                    handleHeaderColor(defHeaderColor, defHeaderTextIconColor, true);
                }
                mLastBottom = imageBottom;
            }
        });

        SwipeToLoadLayout.LayoutParams params = (SwipeToLoadLayout.LayoutParams) listView.getLayoutParams();
        // Shifts the list up by the header's retract height, the same amount subtracted from
        // imageBottom in onScroll.
        params.topMargin = -mCircleHeaderView.getRetractHeight();
        listView.setLayoutParams(params);

        swipeLayout.setUserTrigger(new SwipeTrigger.SimpleImpl() {
            @Override
            public void onMove(int y, boolean isComplete, boolean automatic) {
                // Pulls are followed only when they come from the user. Negative offsets and
                // automatic movement, such as a programmatic refresh, are ignored.
                if (y < 0 || automatic) {
                    return;
                }
                // The rotation in degrees equals the pull distance. For example, a 120 px pull
                // turns the indicator 120°.
                rollView.setRotation(lastRotation = y);
                // Past the maximum, the indicator is held just below the toolbar and the toolbar
                // icons turn transparent. Below it, the indicator follows the finger and the icons
                // turn white. The list always follows the raw pull distance.
                if (y >= maxRollTranslationY) {
                    mToolBar.setIconTextColor(Color.TRANSPARENT);
                    rollView.setTranslationY(maxRollTranslationY);
                    lastTranslationY = maxRollTranslationY;
                } else {
                    mToolBar.setIconTextColor(Color.WHITE);
                    rollView.setTranslationY(y);
                    lastTranslationY = y;
                }
                listView.setTranslationY(lastListViewTranslationY = y);
            }

            @Override
            public void onRelease() {
                // On a full pull, the indicator spins in place through multiples of the last
                // rotation over 1500 ms. For example, 300 gives 300, 0, −300, −600 and −900. On a
                // partial pull, it slides back up over 500 ms. The list always returns to 0 over
                // 200 ms.
                if (lastTranslationY >= maxRollTranslationY) {
                    float[] rotations = {lastRotation, 0, -lastRotation, -2 * lastRotation, -3 * lastRotation};
                    ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(rollView, "rotation", rotations);
                    valueAnimator.setDuration(1500).start();
                } else {
                    ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(rollView, "translationY", lastTranslationY, 0);
                    valueAnimator.setDuration(500).start();
                }
                ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(listView, "translationY", lastListViewTranslationY, 0);
                valueAnimator.setDuration(200).start();
            }

            @Override
            public void onComplete() {
                executeResetAnimation();
            }

            @Override
            public void onReset() {
                // After a full pull, reset leaves the indicator as it is and only onComplete
                // animates it back.
                if (lastTranslationY >= maxRollTranslationY) {
                    return;
                }
                executeResetAnimation();
            }
        });

        WBSysUtils.showWatermarkBackground(listView, WindowUtils.getDisplayMetrics(this).density);
        handleHeaderColor(0, -1, false);
    }

    /**
     * The toolbar colour goes through here. A textIconColor of −1 is opaque white, so (0, −1,
     * false) means a transparent bar, white icons and a hidden title. The title colour only
     * applies when showPageTitle is true.
     */
    private void handleHeaderColor(int bgColor, int textIconColor, boolean showPageTitle) {
        mToolBar.setBackgroundColor(bgColor);
        pageTitle.setTextColor(showPageTitle ? textIconColor : Color.TRANSPARENT);
        returnButton.setColorFilter(textIconColor);
        moreButton.setColorFilter(textIconColor);
    }

    /**
     * Slides the indicator up from its clamped position to 0 over 500 ms, then returns the list to
     * 0 unless a refresh is still running.
     */
    private void executeResetAnimation() {
        int translationYGoal = 0;
        if (lastTranslationY >= maxRollTranslationY) {
            translationYGoal = maxRollTranslationY;
        } else {
            translationYGoal = lastTranslationY;
        }
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(
                rollView, "translationY", translationYGoal, 0);
        valueAnimator.setDuration(500).start();
        // 若listview正在refresh中，不要执行listview归位动画
        if (swipeLayout.isRefreshing()) {
            return;
        }
        ObjectAnimator lvValueAnimator = ObjectAnimator.ofFloat(
                listView, "translationY", lastListViewTranslationY, 0);
        lvValueAnimator.setDuration(200).start();
    }

    @Override
    public void onRefresh() {
        // A refresh always starts from the newest page, so the paging cursor is reset before the
        // query.
        olderThan = -1;
        int maxUpdateId = -1;
        service.getMessageList(false, getType(), groupId, personId, maxUpdateId, olderThan, -1, null, null, mDefaultPageSize, disableShowAllReply,
                new WBViewCallBack(PersonalCircleUI.this) {
                    @Override
                    public void success(Object result) {
                        // The first page replaces everything in the adapter, including cached
                        // rows. It is then filtered to joined groups and sorted, and onLoading
                        // re-enables load-more if anything is left.
                        ArrayList<MessagePO> results = (ArrayList<MessagePO>) result;
                        adapter.replaceAll(results);
                        removeUnJoinedGroupMessage(results);
                        adapter.sort();
                        adapter.notifyDataSetChanged();
                        onLoading();
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        // On failure the current rows stay, and only the indicators and the empty
                        // state are updated.
                        swipeLayout.setRefreshing(false);
                        onLoading();
                    }
                });
    }

    private void handleIntent() {
        // Extras the caller must supply. Without "person_id", personId stays −999 and the page is
        // not treated as the owner's.
        personId = getIntent().getIntExtra("person_id", -999);
        circleBgUrl = getIntent().getStringExtra(CIRCLE_BG_URL);
        username = getIntent().getStringExtra(USER_NAME);
        avatarUrl = getIntent().getStringExtra(AVATAR_URL);
    }

    /**
     * Adapter callback after a message changes in place. It redraws and stores the circle refresh
     * mark and the unread mark for the current user.
     */
    @Override
    public void messageDataChange(Object values) {
        adapter.notifyDataSetChanged();
        MXContext.getInstance().saveCircleRefreshMark();
        MXPreferenceEngine.getInstance(this).saveCircleTotalUnreadMark(String.valueOf(selfId));
    }


    @Override
    public void messageRemoved(final MessagePO message) {
        // Builds a confirmation dialog. The delete only runs when the dialog reports a confirmed
        // change. Success removes the row locally instead of reloading, and shows the empty header
        // if the list becomes empty.
        popMenu = new DeleteBottomDialog(PersonalCircleUI.this);
        popMenu.setDataChangedListener(new DeleteBottomDialog.DataChangedListener() {
            @Override
            public void updateDataAfterChange() {
                service.deleteMessage(message.getMessageItemPO().getId(),
                        new WBViewCallBack(PersonalCircleUI.this, true,
                                getResources().getString(R.string.mx_warning_dialog_title),
                                getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void success(Object result) {
                                adapter.remove(message);
                                adapter.notifyDataSetChanged();
                                MXContext.getInstance().saveCircleRefreshMark();
                                MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(String.valueOf(selfId));
                                if (adapter.getCount() == 0) {
                                    mCircleHeaderView.showEmptyView(true);
                                }
                            }

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }
                        });
            }
        });
        if (!popMenu.isShowing()) {
            popMenu.show();
        }
    }

    @Override
    public void messageReplyRemoved(final MessagePO lastMessage, final MessagePO currentMessage) {
        // Deletes one reply. On success it removes the reply from the parent's reply list and
        // decrements the parent's update count, with a floor of 0. For example, 0 would go to −1,
        // so 0 is stored instead.
        popMenu = new DeleteBottomDialog(PersonalCircleUI.this);
        popMenu.setDataChangedListener(new DeleteBottomDialog.DataChangedListener() {
            @Override
            public void updateDataAfterChange() {
                service.deleteMessage(currentMessage.getMessageItemPO().getId(),
                        new WBViewCallBack(PersonalCircleUI.this, true,
                                getResources().getString(R.string.mx_warning_dialog_title),
                                getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void success(Object result) {
                                lastMessage.getReplyList().remove(currentMessage);
                                WBThreadStatusPO stats = lastMessage.getThreadVO().getStats();
                                int updates = stats.getUpdates();
                                updates--;
                                if (updates >= 0) {
                                    stats.setUpdates(updates);
                                } else {
                                    stats.setUpdates(0);
                                }
                                adapter.notifyDataSetChanged();
                                MXContext.getInstance().saveCircleRefreshMark();
                                MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(String.valueOf(selfId));
                            }

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }
                        });
            }
        });
        if (!popMenu.isShowing()) {
            popMenu.show();
        }
    }

    @Override
    public void messageShare(final MessagePO currentMessage) {
        // The share dialog sends the chosen share target to a CircleShareSender bound to this
        // message.
        ShareBottomDialog sd = new ShareBottomDialog(PersonalCircleUI.this);
        CircleShareSender shareDataOnTime = new CircleShareSender(
                PersonalCircleUI.this, currentMessage);
        sd.setShareDataListener(shareDataOnTime);
        if (!sd.isShowing()) {
            sd.show();
        }
    }

    @Override
    public void messageMoreOption(final MessagePO currentMessage) {
        // Options dialog for one message. Its CircleMessageEventListener gets this activity as the
        // change listener, so edits come back through the MessageChangeListener methods.
        MessageOptionBottomDialog optionBottomDialog = new MessageOptionBottomDialog(
                PersonalCircleUI.this, currentMessage,
                new CircleMessageEventListener(this, false, currentMessage,
                        this));
        if (!optionBottomDialog.isShowing()) {
            optionBottomDialog.show();
        }
    }

    @Override
    public void onMessageAttachClick(
            WBNormalMessageAttachmentPO attachment, int index, int curGroupPosition) {
        AttachClickPopMenu pop = new AttachClickPopMenu(
                PersonalCircleUI.this, attachment, index, curGroupPosition);
        if (!pop.isShowing()) {
            // Shown at the bottom of the list, raised by the soft navigation bar height so it is
            // not covered.
            pop.showAtLocation(listView, Gravity.BOTTOM, 0,
                    WBSysUtils.getSoftButtonsBarSizePort(PersonalCircleUI.this));
        }
    }

    @Override
    public void onLoadMore() {
        // Uses the last row's message item id as the cursor for the next, older page. With no
        // rows, the cursor is −1, as on a first load.
        currentSize = adapter.getCount();
        if (currentSize > 0) {
            olderThan = ((MessagePO) adapter.getItem(currentSize - 1)).getMessageItemPO().getId();
        } else {
            olderThan = -1;
        }

        service.getMessageList(false, getType(), groupId, personId, -1, olderThan, -1, null,
                null, mDefaultPageSize, disableShowAllReply,
                new WBViewCallBack(PersonalCircleUI.this) {
                    @Override
                    public void success(Object result) {
                        ArrayList<MessagePO> results = (ArrayList<MessagePO>) result;
                        if (results != null && !results.isEmpty()) {
                            // Inserted at the size recorded before the request and then sorted, so
                            // their position does not depend on rows added in the meantime.
                            adapter.addAll(currentSize, results);
                            removeUnJoinedGroupMessage(results);
                            adapter.sort();
                            adapter.notifyDataSetChanged();
                            if (results.size() < mDefaultPageSize) {
                                swipeLayout.setLoadMoreEnabled(false);
                            }
                            onLoading();
                        } else {
                            swipeLayout.setRefreshing(false);
                            swipeLayout.setLoadingMore(false);
                            swipeLayout.setRefreshEnabled(true);
                            swipeLayout.setLoadMoreEnabled(false);
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        swipeLayout.setLoadingMore(false);
                    }
                });
    }

    @Override
    public void onScrollTo(MessagePO attachment) {
    }

    /**
     * Query type for both list requests. It selects one user's messages, and subclasses can
     * override it.
     */
    protected MessageQueryType getType() {
        return MessageQueryType.MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST;
    }

    /**
     * 不应该显示未加入的群组消息，在客户端过滤掉未加入群组的消息
     */
    private void removeUnJoinedGroupMessage(List<MessagePO> results) {
        // Removes from the adapter every message in the given list whose group id, as a string, is
        // not in the current identity's joined groups. The given list itself is not changed.
        // Without a current user or identity, nothing is filtered.
        List<MessagePO> removedMessages = new ArrayList<>();
        UserAccount curUser = MXCacheManager.getInstance().getCurrentUser();
        if (curUser == null || curUser.getCurrentIdentity() == null) {
            return;
        }
        List<String> joinedGroups = curUser.getCurrentIdentity().getJoined_groups();
        for (MessagePO message : results) {
            if (!joinedGroups.contains(String.valueOf(message.getGroupPO().getId()))) {
                removedMessages.add(message);
            }
        }
        adapter.removeAll(removedMessages);
    }

    /**
     * Shared end step for every load. It hides the first-load spinner, stops both swipe
     * indicators, and ties the empty view and load-more to whether the adapter has rows.
     */
    private void onLoading() {
        loadingView.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);
        if (adapter.getCount() > 0) {
            mCircleHeaderView.showEmptyView(false);
            swipeLayout.setLoadMoreEnabled(true);
        } else {
            mCircleHeaderView.showEmptyView(true);
            swipeLayout.setLoadMoreEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title_left_button) {
            finish();
        } else {
            if (i == R.id.title_right_save_button) {
                // Handles unread state on the personal-dynamic conversation before passing it to
                // PersonalDynamicUI.
                Intent intent = new Intent(this, PersonalDynamicUI.class);
                Conversation personalDynamicConversation = MXUIEngine.getInstance().getChatManager().getPersonalDynamicConversation(this.getApplication());
                WBSysUtils.handleUnreadMessage(this, personalDynamicConversation, null);
                intent.putExtra("conversation_object", personalDynamicConversation);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Coming back to this activity may follow a profile change, so the owner's header is
        // refreshed from the cached account.
        super.onRestart();
        // 刷新用户信息
        if (isSelf()) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album result (14) is cropped into the saved output path as request 6709. A cancelled
        // pick has no "single_path" and does nothing. A crop result of 6709 with RESULT_OK uploads
        // the cropped file.
        if (requestCode == REQUEST_CODE_IMAGE_PIC || requestCode == 6709) {
            String outputPath = MXContext.getInstance().getConversationPicPath();
            String singlePath = null;
            if (data != null) {
                singlePath = data.getStringExtra("single_path");
            }
            if (requestCode == REQUEST_CODE_IMAGE_PIC) {
                if (!TextUtils.isEmpty(singlePath)) {
                    //启动裁剪
                    Crop.of(Uri.parse("file://" + singlePath),
                            Uri.parse("file://" + outputPath))
                            .asSquare()
                            .start(PersonalCircleUI.this, 6709);
                }
            } else if (resultCode == RESULT_OK) {
                uploadBackgroundImage(outputPath);
            }
        } else if (requestCode == 0 || requestCode == 2 || requestCode == 1 || requestCode == 3) {
            Intent messageChangeBroadCast = new Intent("com.welbefen.action.CIRCLE_PART_REFRESH");
            messageChangeBroadCast.putExtra("request_code", requestCode);
            messageChangeBroadCast.putExtra("result_code", resultCode);
            messageChangeBroadCast.putExtra("result_data", data);
            sendBroadcast(messageChangeBroadCast);
            WBSysUtils.messageChange(PersonalCircleUI.this, adapter.getMessages(),
                    adapter, requestCode, resultCode, data, mCircleManager.getCurrentGroup().getId());
            onLoading();
            cacheMessageList(personId);
        }
    }

    /**
     * Only the owner's circle is cached. With more than 20 rows, a copy of the first 21 is stored
     * (for example, 35 rows gives 21). Otherwise the adapter's own list is passed.
     */
    private void cacheMessageList(int userId) {
        if (!isSelf()) {
            return;
        }
        String cacheKey = getCacheKey(userId);
        List<MessagePO> cached = adapter.getCount() > 20
                ? new ArrayList<>(adapter.getMessages().subList(0, 21))
                : adapter.getMessages();
        MXCacheManager.getInstance().cacheMessageList(cacheKey, cached);
    }

    @NonNull
    private String getCacheKey(int userId) {
        // For example, user 42 in group 7 gives "42personal_group7".
        return userId + "personal_group" + mCircleManager.getCurrentGroup().getId();
    }

    /**
     * For ids of 0 or less, drops the cached list once per key. The first time, the preference is
     * missing or "false", so the cache is removed and the preference is set to "true". Later calls
     * leave the cache alone.
     */
    private void clearCachedMessages(int userId) {
        if (userId > 0) {
            return;
        }
        String cacheKey = getCacheKey(userId);
        MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(this);
        String aBoolean = mxPreferenceEngine.readPreferenceValue(cacheKey);
        if (aBoolean == null || "false".equals(aBoolean)) {
            MXCacheManager.getInstance().removeCachedMessageList(cacheKey);
            mxPreferenceEngine.savePreferenceValue(cacheKey, "true");
        }
    }

    /**
     * Uploads the cropped file as a single image, with a modal, non-cancelable progress dialog.
     * When the upload finishes, the returned key is used to update the circle background on the
     * server, and on success the header is reloaded.
     */
    private void uploadBackgroundImage(String path) {
        final WBMessageService mMessageService = new WBMessageService();
        List<UploadFileWrapper> uploadFileWrappers = new ArrayList<>();
        UploadFile uploadFile = new UploadFile(new File(path));
        uploadFile.setFileType(FileType.IMAGE);
        uploadFile.setImageUris("file://" + path);
        uploadFile.setImageThumbnailUris("file://" + path);
        UploadFileWrapper wrapper = new UploadFileWrapper(uploadFile);
        wrapper.setSync_transform(true);
        uploadFileWrappers.add(wrapper);
        final ProgressDialog dialog = ProgressDialog.show(PersonalCircleUI.this,
                getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress),
                true, false);
        dialog.show();
        mMessageService.uploadAttachments(PersonalCircleUI.this, uploadFileWrappers,
                new HttpFileUploader.UploadUiCallback() {
                    @Override
                    public void onComplete(ArrayList<String> doneKeyList,
                                           List<UploadFileWrapper> uploadfiles) {
                        // Only the first key is used. An empty key ends the flow after closing the
                        // dialog.
                        String doneKey = doneKeyList.get(0);
                        if (TextUtils.isEmpty(doneKey)) {
                            dialog.dismiss();
                            return;
                        }
                        // The part after the first ":" is passed as the new background value.
                        String[] images = doneKey.split(":");
                        WBUserService service = new WBUserService();
                        service.updateCircleBackground(images[1], new WBViewCallBack(PersonalCircleUI.this) {
                            @Override
                            public void success(Object result) {
                                dialog.dismiss();
                                WBSysUtils.toast(PersonalCircleUI.this, R.string.mx_tip_handle_success,
                                        Toast.LENGTH_SHORT);
                                refreshUserInfo();
                            }

                            @Override
                            public void failure(MXError error) {
                                dialog.dismiss();
                                super.failure(error);
                            }
                        });
                    }

                    @Override
                    public void onFail(UploadFileWrapper wrapper, MXError error) {
                        // An upload failure only closes the dialog.
                        dialog.dismiss();
                    }

                    @Override
                    public void onProgress(UploadFileWrapper wrapper, int position, String response) {
                    }
                }
        );
    }

    /**
     * Updates the header's name, avatar and circle background from the cached current identity,
     * not from the network.
     */
    private void refreshUserInfo() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        UserIdentity currentIdentity = userAccount.getCurrentIdentity();
        mCircleHeaderView.updateUserInfo(currentIdentity.getName(), currentIdentity.getAvatar_url(),
                currentIdentity.getWorkcircle_background_url());
    }
}
