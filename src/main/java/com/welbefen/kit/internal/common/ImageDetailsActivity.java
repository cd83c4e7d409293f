/*
 * Shows a swipeable full-screen viewer for a list of images passed in the intent, and lets the
 * user save them to the album, forward or collect the message they belong to, or open a QR code
 * found in an image. onCreate reads the intent extras, then binds a ViewPager whose adapter
 * inflates one FrameLayout per page. Each page hands its loading to a background runnable, which
 * posts every Glide call back to the main looper. onPageSelected then updates the shared per-page
 * state for the visible image: selectedImageUrl, mFileId, the save button, the long-press listener
 * and the load-original button. Saving copies a local or Glide disk-cache file into the kit's
 * camera root and asks the media scanner to index it. The fields loadedImage and savedList are
 * written both from main-thread callbacks and from worker runnables.
 */
package com.welbefen.kit.internal.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.MXUrlUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ImageViewPager;
import com.welbefen.kit.internal.common.view.photo.PhotoView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheAsyncTask;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheSyncTask;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.qr.QRIdentifyResultActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ZXUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own page-change listener and also the click listener for every PhotoView,
 * where a single tap finishes the activity.
 */
public class ImageDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static String TAG = "ImageDetailsActivity";
    /**
     * These intent extra keys are read in handleIntentData. IMAGE_POSITION is the starting page
     * index and defaults to -1 when absent. onCreate passes it unchecked to setCurrentItem and
     * onPageSelected, so callers supply an index within the URL list.
     */
    public static final String IMAGE_POSITION = "image_position";

    public static final String IMAGE_URLS = "image_urls";

    public static final String IMAGE_FILE_ID = "image_file_id";

    /**
     * Read into saveToLocalEnabled with a default of true; false hides the save button and drops
     * the album item from the long-press dialog.
     */
    public static final String INTENT_KEY_BROWSE_JS = "intent_key_browse_js";

    /**
     * When present, this list is indexed by page in parallel with imageUrls, and onPageSelected
     * takes mFileId from it instead of from the ImageUrl.
     */
    private ArrayList<WBNormalMessageAttachmentPO> imageAttachements;

    public static final String IMAGE_FILE_ATTACHEMENT = "image_file_attachement";
    public static final String INTENT_KEY_TO_IMAGE_DETAILS = "intent_key_to_image_details";

    private ImageViewPager viewPager = null;
    private PagerAdapter adapter = null;
    public int imagePosition;

    protected ImageView saveButton;

    public ConversationMessage cm;

    /**
     * Holds the image of the most recently selected page. The save button, the long-press dialog
     * and the load-original button all read it at click time, so it follows the user's swipes.
     */
    public ImageUrl selectedImageUrl;
    /**
     * One flag shared by all pages. It is set true by whichever page's load succeeds first and is
     * never set back to false in this class, so the save paths read it as "some image has loaded".
     */
    public boolean loadedImage;
    /**
     * Cloud-disk file id of the current image. A value of 0 takes the plain save path and makes
     * save2PanEnable false.
     */
    public int mFileId;
    public boolean cancelable = false;
    /**
     * This boxed Boolean is overwritten in onCreate from the kit configuration before anything
     * reads it. It is unboxed in onPageSelected and save2AlbumEnable.
     */
    public Boolean isSaveEnable = true;
    /**
     * Comes from INTENT_KEY_BROWSE_JS and defaults to true.
     */
    private boolean saveToLocalEnabled = true;//是否可以保存到本地相册
    private Button load_org_btn = null;
    /**
     * Rebuilt on each page selection. preConfigPhotoView attaches whichever instance exists when a
     * page is inflated.
     */
    public View.OnLongClickListener mLongClickListener;
    /**
     * Every Glide request here shares these options. DiskCacheStrategy.ALL keeps both the
     * downloaded source and the decoded results on disk. PREFER_RGB_565 uses 2 bytes per pixel
     * instead of ARGB_8888's 4, and a placeholder is shown on error.
     */
    private final RequestOptions mOptions = new RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .format(DecodeFormat.PREFER_RGB_565)
            .error(R.drawable.mx_image_placeholder);
    /**
     * Reused across long presses: showLongPressDialog clears it and refills it on each call.
     */
    List<String> itemList = null;

    /**
     * handleIntentData must run before the adapter is set, because getCount reads imageUrls.
     * setCurrentItem runs before this activity registers as the listener, so the explicit
     * onPageSelected call at the end is what sets selectedImageUrl, mFileId and the save button
     * for the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.mx_image_details);
        load_org_btn = findViewById(R.id.load_org_btn);
        handleIntentData();
        viewPager = findViewById(R.id.view_pager);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(imagePosition);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);

        saveButton = findViewById(R.id.save_img_iv);
        // Replaces the field's default of true with the kit configuration before save2AlbumEnable
        // reads it.
        isSaveEnable = MXKit.getInstance().getKitConfiguration().isSaveCameraPictureEnable();
        // The button is visible only when file download, the kit's camera-picture setting and the
        // intent flag all allow saving.
        if (save2AlbumEnable()) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
        this.onPageSelected(imagePosition);
    }

    /**
     * Missing extras produce: position -1, imageUrls null (the field's empty list is replaced by
     * the cast result), file id 0, attachments null, cancelable false and saveToLocalEnabled true.
     */
    protected void handleIntentData() {
        imagePosition = getIntent().getIntExtra(IMAGE_POSITION, -1);
        imageUrls = (List<ImageUrl>) getIntent().getSerializableExtra(IMAGE_URLS);
        mFileId = getIntent().getIntExtra(IMAGE_FILE_ID, 0);
        imageAttachements = (ArrayList<WBNormalMessageAttachmentPO>) getIntent().getSerializableExtra(IMAGE_FILE_ATTACHEMENT);
        cancelable = getIntent().getBooleanExtra("INTENT_KEY_CANCELABLE", false);
        saveToLocalEnabled = getIntent().getBooleanExtra(INTENT_KEY_BROWSE_JS, true);
    }

    /**
     * The empty default list is replaced by the intent's list in handleIntentData.
     */
    public List<ImageUrl> imageUrls = new ArrayList<>();
    /**
     * Images already saved to the album; onPageSelected disables the save button for any image in
     * it. Membership is checked with contains, so it relies on ImageUrl equality, and entries are
     * added from worker threads as well as from the main thread.
     */
    public List<ImageUrl> savedList = new ArrayList<>();

    /**
     * Records the load outcome only for images flagged as uploads, as the string "true" or "false"
     * under the image's hashString key. Any other image leaves no record.
     */
    private void imageLoadedCallback(ImageUrl imageUrl, boolean result) {
        if (imageUrl != null && imageUrl.isUpload()) {
            MXPreferenceEngine.getInstance(this).savePreferenceValue(imageUrl.hashString(), result ? "true" : "false");
        }
    }

    /**
     * A tap on the image finishes the activity through onClick, and a long press goes to
     * mLongClickListener. The null check guards the PhotoView taken by cast from a FrameLayout
     * child.
     */
    private void preConfigPhotoView(ImageView imageView) {

        if (imageView == null) {
            return;
        }
        imageView.setOnClickListener(this);
        imageView.setOnLongClickListener(mLongClickListener);
    }

    protected int getImagesCount() {
        return imageUrls.size();
    }

    /**
     * There is no bounds check here, so position must lie between 0 and the list size minus one.
     */
    protected ImageUrl getCurrentImage(final int position) {
        return imageUrls.get(position);
    }

    /**
     * Runs on the global single-thread pool so that the synchronous disk-cache lookups stay off
     * the main thread; every Glide call is posted back to the main looper. It tries sources in
     * order of quality and stops at the first hit: a cached original file, then a cached normal
     * file, then a network load of the thumbnail and the normal image. The original is never
     * fetched from the network here; that waits for the load-original button.
     */
    class ItemLoadImageRunnable implements Runnable {
        private ProgressBar progressView;
        private PhotoView photoView;
        private ImageUrl currentImage;

        public ItemLoadImageRunnable(ImageUrl imageUrl, PhotoView photoView, ProgressBar progressBar) {
            this.currentImage = imageUrl;
            this.photoView = photoView;
            this.progressView = progressBar;
        }

        @Override
        public void run() {
            // The same inspected strings are used for both the cache-file lookups and the Glide
            // loads below.
            final String thumbnail = MXUrlUtils.inspectUrl(currentImage.getThumbnailUrl());
            final String normalImage = MXUrlUtils.inspectUrl(currentImage.getNormalUrl());
            final String largeImage = MXUrlUtils.inspectUrl(currentImage.getOrignalUrl());
            // A cached original wins outright, and the return after posting skips the normal and
            // thumbnail paths.
            final File sourceTemp = GlideDiskCacheSyncTask.getImageCacheFile(ImageDetailsActivity.this, largeImage);
            if (sourceTemp != null && sourceTemp.exists()) {
                final Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(ImageDetailsActivity.this)
                                .asDrawable()
                                .apply(mOptions)
                                .load(sourceTemp)
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        photoView.setImageDrawable(resource);
                                        loadedImage = true;
                                        imageLoadedCallback(currentImage, true);
                                    }
                                });
                    }
                });
                return;
            }
            // Second choice: the normal-size image if its file is already on disk.
            final File normalTemp = GlideDiskCacheSyncTask.getImageCacheFile(ImageDetailsActivity.this, normalImage);
            if (normalTemp != null && normalTemp.exists()) {
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(ImageDetailsActivity.this)
                                .asDrawable()
                                .apply(mOptions)
                                .load(normalTemp)
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        photoView.setImageDrawable(resource);
                                        loadedImage = true;
                                        imageLoadedCallback(currentImage, true);
                                    }
                                });
                    }
                });
                return;
            }
            // Nothing is cached, so both requests start in the same posted block. The thumbnail
            // callback only sets the drawable. The normal-image callback also sets loadedImage,
            // hides the spinner and records success.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(ImageDetailsActivity.this)
                            .load(ImageLoader.checkModel(thumbnail))
                            .apply(mOptions)
                            .listener(new LoggerRequestListener<Drawable>("ThumbnailImage"))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    photoView.setImageDrawable(resource);
                                }
                            }
                            );
                    progressView.setVisibility(View.VISIBLE);
                    Glide.with(ImageDetailsActivity.this)
                            .asDrawable()
                            .listener(new LoggerRequestListener<Drawable>("NormalImage"))
                            .apply(mOptions)
                            .load(ImageLoader.checkModel(normalImage)).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            loadedImage = true;
                            progressView.setVisibility(View.GONE);
                            photoView.setImageDrawable(resource);
                            imageLoadedCallback(currentImage, true);
                        }

                        // When the normal image fails, the spinner is hidden and false is
                        // recorded; any thumbnail already shown stays on screen.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            progressView.setVisibility(View.GONE);
                            imageLoadedCallback(currentImage, false);
                        }
                    });
                }
            });
        }
    }

    /**
     * Called by the ViewPager on each swipe and once from onCreate. It rebuilds the long-press
     * listener, picks the file id for the page, sets the save button's state and click handler,
     * and decides whether the load-original button is needed.
     */
    @Override
    public void onPageSelected(final int currentPage) {
        initLongPressListener();
        Log.i(TAG, "[onPageSelected]currentPage:" + currentPage);

        //当前显示的原图
        selectedImageUrl = getCurrentImage(currentPage);
        // markReadMessage is an empty hook in this class.
        markReadMessage(currentPage);
        //当前显示的原始文件ID
        if (null != imageAttachements) {
            mFileId = imageAttachements.get(currentPage).getId();
        } else {
            mFileId = selectedImageUrl.getMxFileId();
        }
        // For example, with saving enabled and this image already in savedList, the button stays
        // visible but disabled. With isSaveEnable false it is disabled and hidden regardless of
        // savedList.
        if (isSaveEnable) {
            if (savedList.contains(selectedImageUrl)) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        } else {
            saveButton.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        }
        // The click listener is replaced on every page change. It reads selectedImageUrl, mFileId
        // and loadedImage when clicked, not when the page was selected.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The save runs on the global single-thread pool because storeImage does a
                // synchronous cache lookup and a file copy.
                ThreadPoolManager.getGlobalSingleThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Original images with a URL are tried first, and only a true result
                        // disables the button and ends the run. storeImage also returns true when
                        // it has only queued a download, so a pending save counts as done.
                        // Otherwise the run falls through to the normal-URL paths.
                        if (selectedImageUrl.isOriginal_image() && !TextUtils.isEmpty(selectedImageUrl.getOrignalUrl())) {
                            boolean isSuccess = storeImage(selectedImageUrl.getOrignalUrl());
                            if (isSuccess) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveButton.setEnabled(false);
                                    }
                                });
                                savedList.add(selectedImageUrl);
                                return;
                            }
                        }
                        // When the original path did not finish: no loaded image shows a "try
                        // later" toast. A file id of 0 saves the normal image directly. With the
                        // cloud-disk option shown, secret resources save directly and all others
                        // get a two-item chooser. Without that option, the normal image is saved.
                        if (loadedImage) {
                            if (mFileId == 0) {
                                storeImage(selectedImageUrl.getNormalUrl());
                                savedList.add(selectedImageUrl);
                            } else if (WBSysUtils.isDisplaySaveToCloudDiskOption(ImageDetailsActivity.this)) {
                                if (isSecretResource()) {
                                    storeImage(selectedImageUrl.getNormalUrl());
                                    savedList.add(selectedImageUrl);
                                } else {
                                    // This is a local list, separate from the itemList field that
                                    // the long-press dialog uses.
                                    List<String> itemList = new ArrayList<>();
                                    itemList.add(getResources().getString(R.string.mx_save_album));
                                    itemList.add(getResources().getString(R.string.mx_storage_save));
                                    final CharSequence[] itemTitles = itemList.toArray(new CharSequence[itemList.size()]);
                                    // The dialog has to be built on the main thread, hence the
                                    // post from this worker.
                                    Handler handler = new Handler(getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new MXDialog.Builder(ImageDetailsActivity.this).setItems(itemTitles, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Item 0 saves the normal image to the album on a
                                                    // new thread, because this callback runs on the main
                                                    // thread. Item 1 opens the cloud drive app for
                                                    // mFileId.
                                                    if (which == 0) {
                                                        new Thread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                storeImage(selectedImageUrl.getNormalUrl());
                                                            }
                                                        }).start();
                                                        savedList.add(selectedImageUrl);
                                                    } else {
                                                        UrlAppLaunchHelper.getInstance().launchCloudDriveApp(ImageDetailsActivity.this, mFileId);
                                                    }
                                                }
                                            }).setCancelable(true).show();
                                        }
                                    });

                                }
                            } else {
                                storeImage(selectedImageUrl.getNormalUrl());
                                savedList.add(selectedImageUrl);
                            }
                        } else {
                            WBSysUtils.toast(ImageDetailsActivity.this,
                                    getString(R.string.mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
                        }
                    }
                });

            }
        });
        String load_url = selectedImageUrl.getOrignalUrl();

        final String originalImageUrl = MXUrlUtils.inspectUrl(load_url);

        boolean exist = originalImageIsLocalFile(selectedImageUrl);

        MXLog.log("glide", "ImageDetailsUI#onPageSelected original image exist: {}", exist);

        // For an original image that is not local, GlideDiskCacheAsyncTask is asked for a file for
        // the inspected URL. The button appears only when no existing file comes back.
        if (selectedImageUrl.isOriginal_image()) {
            if (exist) {
                load_org_btn.setVisibility(View.GONE);
            } else {
                GlideDiskCacheAsyncTask task = new GlideDiskCacheAsyncTask(this, new MXCommonCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        File result = ((File) o);
                        if (null != result && result.exists()) {
                            load_org_btn.setVisibility(View.GONE);
                            return;
                        } else {
                            load_org_btn.setVisibility(View.VISIBLE);
                            load_org_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Pages are found by id because instantiateItem sets each
                                    // FrameLayout's id to its position. A null result means the
                                    // page is not attached, and the click then does nothing.
                                    FrameLayout frameLayout = (FrameLayout) viewPager.findViewById(currentPage);
                                    if (null == frameLayout)
                                        return;
                                    // Child 0 is the PhotoView and child 1 is the ProgressBar, the
                                    // same layout order that instantiateItem relies on.
                                    final PhotoView photoView = (PhotoView) frameLayout.getChildAt(0);
                                    final ProgressBar progressView = (ProgressBar) frameLayout.getChildAt(1);

                                    // Listeners are attached again so that the long-press listener
                                    // rebuilt for this page applies.
                                    preConfigPhotoView(photoView);
                                    progressView.setVisibility(View.VISIBLE);

                                    final String originalImage = MXUrlUtils.inspectUrl(selectedImageUrl.getOrignalUrl());
                                    // Downloads the original for display. On success it replaces
                                    // the page's current drawable, and either outcome hides both
                                    // the spinner and the button.
                                    Glide.with(ImageDetailsActivity.this)
                                            .asDrawable()
                                            .listener(new LoggerRequestListener<Drawable>("SourceImage"))
                                            .load(ImageLoader.checkModel(originalImage))
                                            .apply(mOptions)
                                            .into(new SimpleTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                    loadedImage = true;
                                                    progressView.setVisibility(View.GONE);
                                                    load_org_btn.setVisibility(View.GONE);
                                                    photoView.setImageDrawable(resource);
                                                    imageLoadedCallback(selectedImageUrl, true);
                                                }

                                                @Override
                                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                    progressView.setVisibility(View.GONE);
                                                    load_org_btn.setVisibility(View.GONE);
                                                    imageLoadedCallback(selectedImageUrl, true);
                                                }
                                            });
                                }
                            });
                        }
                    }

                    // Errors are ignored, so the button keeps its current visibility.
                    @Override
                    public void mxError(Object o) {

                    }
                });
                task.execute(originalImageUrl);

            }
        } else {
            // Non-original images never show the load-original button.
            load_org_btn.setVisibility(View.GONE);
        }
    }

    /**
     * On a long press, the listener takes the bitmap from the pressed view and runs QR detection
     * on it. If the bitmap is not recycled, the dialog opens, with the QR item only when a
     * non-empty string was decoded. A recycled bitmap opens nothing. An exception still opens the
     * dialog, without the QR item. Returning true consumes the long press, so no click follows it.
     */
    protected void initLongPressListener() {
        mLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                boolean isQRcode = false;
                String qrcodeString = null;
                try {
                    Bitmap bitmap = ImageUtil.getBitmapFromImageView(v, 0);
                    if (!bitmap.isRecycled()) {
                        qrcodeString = ZXUtil.identifyQRCodeImage(bitmap);
                        if (!TextUtils.isEmpty(qrcodeString)) {
                            isQRcode = true;
                        }
                        showLongPressDialog(selectedImageUrl, isQRcode, qrcodeString);
                    }

                } catch (Exception e) {
                    MXLog.log("glide", "SubScaleImage#getImage() error {}", e);
                    showLongPressDialog(selectedImageUrl, isQRcode, qrcodeString);
                }

                return true;
            }
        };
    }

    public boolean storeImage(String url) {
        final String orignalUrl = MXUrlUtils.inspectUrl(url);
        File sourceTemp = GlideDiskCacheSyncTask.getImageCacheFile(this, orignalUrl);

        // The name has one-second resolution, so two saves in the same second get the same file
        // name.
        final String imgSavedName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";

        final File desTemp = new File(MXKit.getInstance().getKitConfiguration().getCameraroot(), imgSavedName);
        String sourche = null;
        try {
            if (orignalUrl.startsWith("file://")) {
                sourche = orignalUrl.replaceFirst("file://", "");
            }
            if (sourche == null) {
                if (sourceTemp == null || !sourceTemp.exists()) {
                    // Glide starts a load on the main thread only; the callers save on a worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(ImageDetailsActivity.this)
                                    .asFile()
                                    .load(orignalUrl)
                                    .into(new SimpleTarget<File>() {
                                        @Override
                                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                                            saveImage(resource, desTemp);
                                        }
                                    });
                        }
                    });
                    // Returns true as soon as the download is queued, before any file exists; only
                    // onResourceReady is handled.
                    return true;
                }
                sourche = sourceTemp.getAbsolutePath();
            }
            if (null != sourche) {
                File file = new File(sourche);
                // A missing or empty source file falls through to false without a toast; only an
                // exception shows the failure toast.
                if (file.exists() && file.length() > 0) {
                    saveImage(file, desTemp);
                    return true;
                }
            }
        } catch (Exception e) {
            WBSysUtils.toast(this, getString(R.string.mx_toast_pic_save_fail), Toast.LENGTH_SHORT);
        }
        return false;
    }

    /**
     * After a successful copy, it broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the destination so
     * the gallery indexes the new file, then shows a success toast. A failed copy shows the
     * failure toast and skips the scan. It is called on a worker thread from storeImage, or on the
     * main thread from the Glide file callback.
     */
    private void saveImage(File file, File desTemp) {
        if (!WBSysUtils.copyFile(file, desTemp)) {
            WBSysUtils.toast(this, R.string.mx_toast_pic_save_fail, Toast.LENGTH_SHORT);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(desTemp);
        intent.setData(uri);
        sendBroadcast(intent);

        WBSysUtils.toast(this, R.string.mx_toast_pic_have_save_to_album, Toast.LENGTH_SHORT);
    }


    public boolean originalImageIsLocalFile(ImageUrl imageUrl) {
        String load_url = imageUrl.getOrignalUrl();
        if (!TextUtils.isEmpty(load_url)) {
            if (load_url.startsWith("file://")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A tap on any PhotoView closes the viewer; preConfigPhotoView registers this listener.
     */
    @Override
    public void onClick(View v) {
        finish();

    }

    /**
     * 是否支持保存到相册
     */
    public boolean save2AlbumEnable() {
        // All three must hold: the chat manager allows file download, the kit configuration allows
        // saving, and the intent did not turn saving off.
        return MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled() && isSaveEnable && saveToLocalEnabled;
    }

    /**
     * 是否支持保存到云盘
     */
    public boolean save2PanEnable() {
        // Needs both the cloud-disk option and a non-zero file id. Because mFileId follows the
        // selected page, the result can change on a swipe.
        return WBSysUtils.isDisplaySaveToCloudDiskOption(this) && mFileId != 0;
    }

    /**
     * Empty here; onPageSelected calls it for every newly selected page.
     */
    public void markReadMessage(final int currentPage) {

    }

    /**
     * Each page is a freshly inflated FrameLayout that also serves as the page key, hence the
     * identity check in isViewFromObject.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return getImagesCount();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((FrameLayout) object);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            Log.i(TAG, "[instantiateItem]position:" + position);
            View convertView = getLayoutInflater().inflate(R.layout.mx_big_image_layout, container, false);
            FrameLayout frameLayout = (FrameLayout) convertView;
            // The id equals the position so that the load-original button can find this page with
            // viewPager.findViewById.
            frameLayout.setId(position);
            final PhotoView photoView = (PhotoView) frameLayout.getChildAt(0);
            final ProgressBar progressView = (ProgressBar) frameLayout.getChildAt(1);

            preConfigPhotoView(photoView);
            container.addView(frameLayout);
            final ImageUrl imageUrl = getCurrentImage(position);

            // A null entry gives a page that shows nothing and starts no load.
            if (imageUrl == null)
                return frameLayout;
            // Loading is queued on the same global single-thread pool that the save button uses.
            ThreadPoolManager.getGlobalSingleThreadPool().execute(new ItemLoadImageRunnable(imageUrl, photoView, progressView));
            return frameLayout;
        }
    }

    /**
     * Requires a current user with an identity, and otherwise returns silently. If a stored
     * message exists for the image, the list starts with Forward and Collect, followed by the
     * album and cloud-disk items that save2AlbumEnable and save2PanEnable allow. Without a stored
     * message, the dialog opens only for a QR code, with just the QR item. Example: message found,
     * album allowed, mFileId 0 gives Forward, Collect and Save to album, plus the QR item if one
     * was decoded.
     */
    private void showLongPressDialog(final ImageUrl imageUrl, boolean isQrcode, final String qrcodeUrl) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        final ConversationMessage cm = DBStoreHelper.getInstance(this).queryMessageByID(String.valueOf(imageUrl.getMessage_id()), currentUser.getCurrentIdentity().getId());
        if (itemList != null) {
            itemList.clear();
        } else {
            itemList = new ArrayList<>();
        }
        if (cm != null) {
            itemList.add(getString(R.string.mx_forward));
            itemList.add(getString(R.string.mx_collection));
            if (save2AlbumEnable() && save2PanEnable()) {
                itemList.add(getString(R.string.mx_save_album));
                itemList.add(getString(R.string.mx_storage_save));
            } else if (!save2AlbumEnable() && save2PanEnable()) {
                itemList.add(getString(R.string.mx_storage_save));
            } else if (save2AlbumEnable() && !save2PanEnable()) {
                itemList.add(getString(R.string.mx_save_album));
            }
        } else {
            if (!isQrcode) {
                return;
            }
        }
        if (isQrcode) {
            itemList.add(getString(R.string.mx_identify_qrcode));
        }
        final CharSequence[] itemTitles = itemList != null && !itemList.isEmpty() ?
                new CharSequence[itemList.size()] : null;
        if (itemTitles != null) {
            for (int i = 0; i < itemList.size(); i++) {
                itemTitles[i] = itemList.get(i);
            }
        }
        // Choices are matched by their display text rather than by index, because the makeup of
        // the list varies.
        new MXDialog.Builder(this).setItems(itemTitles, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String cmpString = itemTitles[which].toString();
                if (TextUtils.equals(cmpString, getString(R.string.mx_forward))) {
                    forwardSingleMessage(cm);
                } else if (TextUtils.equals(cmpString, getString(R.string.mx_collection))) {
                    new CollectionService().addCollectionForConversation(imageUrl.getMessage_id(), new WBViewCallBack(ImageDetailsActivity.this, true,
                            getResources().getString(R.string.mx_warning_dialog_title),
                            getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                        @Override
                        public void success(Object o) {
                            WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                        }

                    });
                } else if (TextUtils.equals(cmpString, getString(R.string.mx_save_album))) {
                    // Uses the same original-then-normal order as the save button, but it does not
                    // consult mFileId, does not disable the button, and does not add normal-image
                    // saves to savedList.
                    ThreadPoolManager.getGlobalSingleThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (imageUrl.isOriginal_image() && !TextUtils.isEmpty(imageUrl.getOrignalUrl())) {
                                boolean isSuccess = storeImage(imageUrl.getOrignalUrl());
                                if (isSuccess) {
                                    savedList.add(imageUrl);
                                    return;
                                }
                            }
                            if (loadedImage) {
                                storeImage(imageUrl.getNormalUrl());
                            } else {
                                WBSysUtils.toast(ImageDetailsActivity.this,
                                        getString(R.string.mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                } else if (TextUtils.equals(cmpString, getString(R.string.mx_storage_save))) {
                    UrlAppLaunchHelper.getInstance().launchCloudDriveApp(ImageDetailsActivity.this, mFileId);
                } else if (TextUtils.equals(cmpString, getString(R.string.mx_identify_qrcode))) {

                    boolean flag2 = URLUtil.isValidUrl(qrcodeUrl);
                    if (!flag2) {
                        if (qrcodeUrl.startsWith("native://")) {
                            NativeOperation operation = new NativeOperation();
                            operation.construct(qrcodeUrl);
                            boolean handled = NativeOperationInvoker.getInstance().handleNativeInvoke(ImageDetailsActivity.this, operation, null);
                            if (handled) {
                                finish();
                            }
                            return;
                        } else {
                            String url = "";
                            boolean flag = flag2;
                            if (!flag) {
                                url = qrcodeUrl;
                                if (qrcodeUrl.startsWith(File.separator)) {
                                    url = MXKit.getInstance().getKitConfiguration().getServerHost() + qrcodeUrl;
                                }
                                flag = URLUtil.isValidUrl(url);
                            }
                            if (flag) {
                                final Intent intent = new Intent(ImageDetailsActivity.this, MXWebActivity.class);
                                intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(ImageDetailsActivity.this, QRIdentifyResultActivity.class);
                                intent.putExtra("qr_identify_result", true);
                                intent.putExtra("result", qrcodeUrl);
                                startActivity(intent);
                            }
                        }
                    } else {
                        if (qrcodeUrl.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrcodeUrl));
                            // Passes the package name under the key that Android's
                            // Browser.EXTRA_APPLICATION_ID uses.
                            intent.putExtra("com.android.browser.application_id", getPackageName());
                            startActivity(intent);
                            finish();
                        } else {
                            final Intent intent = new Intent(ImageDetailsActivity.this, MXWebActivity.class);
                            intent.putExtra("MXKIT_WEB_LAUNCH_URL", qrcodeUrl);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        }).setCancelable(true).show();
    }

    /**
     * Gives the message read from the database a new local id, "a_" plus a generated value, before
     * forwarding; this changes that object.
     */
    private void forwardSingleMessage(ConversationMessage conversationMessage) {
        conversationMessage.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
        List<ConversationMessage> list = new ArrayList<>();
        list.add(conversationMessage);
        forwardMessage(list);
    }

    /**
     * Opens the conversation picker in single-choice mode, with the messages passed as a
     * Serializable extra; the ArrayList built by the caller satisfies the cast.
     */
    private void forwardMessage(List<ConversationMessage> messages_to_forward) {
        Intent intent = new Intent(this, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 5);
        intent.putExtra("ismultichoice", false);
        Bundle bundle = new Bundle();
        bundle.putSerializable("forward_messages", (Serializable) messages_to_forward);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Always false in this class, so the save button's cloud-disk path shows the chooser. A
     * subclass returning true saves straight to the album instead.
     */
    protected boolean isSecretResource() {
        return false;
    }

}
