/*
 * Hosts a Cordova web page inside a native frame made of a title bar or custom or small-program
 * header, a bottom toolbar and share or option popups, and lets both the launch intent and the
 * page URL's query parameters shape that frame. onCreate works out the start URL from intent
 * extras, app config and ext params, registers callbacks with the shared WebManager, loads the
 * page and then applies config and URL flags; setContentView wraps the Cordova view in the native
 * layout using fields that handleIntentData has already filled. Page script reaches the activity
 * through the WebManager listeners, whose view work is posted with runOnUiThread, while the popup
 * menus send numbered messages to ShareHandler for sharing, copying, zoom and similar actions.
 * Screen orientation combines three flags (app config, URL parameter, per-account setting) with
 * the system auto-rotate setting, which a ContentObserver watches from onResume until onDestroy.
 */
package com.welbefen.kit.plugin.web;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.SafeConfig.SafeConfig;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.StyleUtil;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.WebviewBottomPopMenu;
import com.welbefen.kit.internal.common.view.WebviewBottomSharePopMenu;
import com.welbefen.kit.internal.common.view.WebviewTopRightPopMenu;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.ui.widget.MXSmallProgramHeader;
import com.welbefen.kit.ui.widget.skin.base.JSInvokeThemeGroupManager;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.layoutdetector.MXDetectorManager;
import com.welbefen.kit.utils.logutils.MXLog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class MXWebActivity extends CordovaActivity {

    /**
     * Intent extra key read into isInHomeTab by handleIntentData; when set, going back to a page
     * whose URL contains "/index.html" is passed to handleBack instead of the normal history
     * handling.
     */
    public static final String IS_IN_HOME_TAB = "isInHomeTab";
    public static String MX_WEB_SELECT_USERS_COMPLETED = "select_user_completed";

    /**
     * Mirrors the latest window focus state from onWindowFocusChanged so other code can read it;
     * false until the first callback arrives.
     */
    public boolean hasFocus;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
    }

    /**
     * Shared instance taken from MXUIEngine in onCreate; this activity is attached to it with
     * setMxWebActivity in onCreate and onResume, and detached again in onPause.
     */
    protected WebManager webManager = null;
    /**
     * Start URL, rewritten in place by handleIntentData, handleExtParams and the theme-group step
     * before loading; later reused by the offline error report, the network-switch reload and the
     * header and orientation setup.
     */
    protected String      url;
    //是否弹出p层显示界面
    protected boolean isPopUpFlag = false;

    /**
     * Each launcher puts the URL into the "MXKIT_WEB_LAUNCH_URL" extra, which handleIntentData
     * reads as the lowest-priority URL source.
     */
    public static void loadUrl(Context context, String url) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        context.startActivity(intent);
    }

    /**
     * The flags are added to the intent's existing ones rather than replacing them.
     */
    public static void loadUrl(Context context, int flags, String url) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    /**
     * setFlags replaces the intent's flags with FLAG_ACTIVITY_NEW_TASK so a non-activity context
     * can start it; the debug extra makes handleDebugApp take the URL as given and switch the
     * webview cache preference on.
     */
    public static void loadDebugUrl(Context context, String url) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("debug", true);
        context.startActivity(intent);
    }

    /**
     * Passing false makes onResume report a disconnected error instead of showing the page
     * whenever the device is offline; the other launchers leave the extra unset, which
     * handleIntentData reads as true.
     */
    public static void loadUrl(Context context, String url, boolean isShowCacheIfNetError) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR", isShowCacheIfNetError);
        context.startActivity(intent);
    }

    private CallbackContext  callbackContext;
    private LinearLayout     convertView;
    private RelativeLayout   webviewTitleLayout  = null;
    private RelativeLayout   webviewFooterLayout = null;
    private TextView         webviewTitle        = null;
    private ImageButton      backButton          = null;
    private ImageButton      title_right_more    = null;
    private ImageButton      returnButton        = null;
    private ImageButton      backButtonSmall     = null;
    /**
     * Set by the page's disableBackKey request and not cleared anywhere in this class; while true,
     * onKeyDown swallows the back key.
     */
    private boolean          isBackKeyDisabled   = false;
    private Button           web_back            = null;
    private Button           web_forward         = null;
    private RelativeLayout   customHeader;
    private ProgressBar      loading;
    private Button           web_refresh;
    private LinearLayout     title_right_option_menus;
    /**
     * title holds the launch title from the intent and is re-applied after every finished page,
     * while mTitle holds the latest title the page set and becomes the share title in
     * makeShareData.
     */
    private String           title;
    private String           mTitle;
    /**
     * Together with the WebManager header view, decides which of the three header layouts
     * initHeaderView builds.
     */
    private boolean          isNeedCustomTitle   = false;
    /**
     * Top-right dropdown used when isScalablePop is false; created by the header setup or rebuilt
     * by customHeaderMenu, and required by handleRightTopMore and customPopupMenuBgColor.
     */
    private WebviewTopRightPopMenu sharePopMenu;
    /**
     * Dropdown offsets passed to showAsDropDown; both stay 0 until customPopupMenuBgColor sets
     * them to 2.
     */
    private int popWindowXOff = 0;
    private int popWindowYOff = 0;

    private WebviewBottomPopMenu      bottomPopMenu;
    private WebviewBottomSharePopMenu shareBottomPopMenu;
    private ShareHandler              handler;
    /**
     * Runs popup-menu actions by message code on the looper of the thread that built it, the main
     * thread in initView or setContentView; the activity is held through a SoftReference so queued
     * messages do not hold it strongly. Codes 0 and 1 call the share listeners, 2 copies the URL,
     * 3 opens it externally, 4 shows the zoom menu, 5 sets text zoom, 6 calls the collection
     * listener and 7 to 11 share through the share library.
     */
    static  class                     ShareHandler extends Handler {
        final Reference<MXWebActivity> mActivityRef;

        ShareHandler(MXWebActivity activity) {
            mActivityRef = new SoftReference<MXWebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MXWebActivity activity = mActivityRef.get();
            // Codes reach this switch from the popup menus given this handler through setHandler,
            // and code 4 also from the page's showZoomPanel request; unknown codes fall through
            // with no effect.
            switch (msg.what) {
                case 0:
                    if (activity.getWebManager().getOnShareClickListener() != null) {
                        activity.getWebManager().getOnShareClickListener().onShareToChatClick();
                    }
                    break;
                case 1:
                    if (activity.getWebManager().getOnShareClickListener() != null) {
                        activity.getWebManager().getOnShareClickListener().onShareToCircleClick();
                    }
                    break;
                case 2:
                    if (activity.appView != null) {
                        // Copies the page's current URL, not the launch URL, and confirms with a
                        // toast.
                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(activity.appView.getUrl());
                        WBSysUtils.toast(activity, activity.getString(R.string.mx_toast_have_copy_link_to_clipboard), Toast.LENGTH_SHORT);
                    }
                    break;
                case 3:
                    if (!TextUtils.isEmpty(activity.appView.getUrl())) {
                        if (activity.appView != null) {
                            // ACTION_VIEW on the current URL lets the system choose an outside
                            // handler for it; the "direct" extra is passed along to whatever
                            // receives the intent.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(activity.appView.getUrl());
                            intent.setData(content_url);
                            intent.putExtra("direct", true);
                            activity.startActivity(intent);
                        }
                    }
                    break;
                case 4:
                    if (activity.appView != null) {
                        activity.showWebviewBottomPopMenu();
                    }
                    break;
                case 5:
                    // msg.obj must be a String holding an integer, for example "120" becomes 120,
                    // which setTextZoom applies and stores per account; a non-numeric string
                    // throws NumberFormatException.
                    int zoom = Integer.parseInt((String) msg.obj);
                    activity.setTextZoom(zoom);
                    break;
                case 6:
                    if (activity.getWebManager().getOnCollectionClickListener() != null) {
                        activity.getWebManager().getOnCollectionClickListener().onLinkCollection();
                    }
                    break;
                case 7:
                    // Codes 7 to 11 share uMweb to the SHARE_MEDIA platform named in each case;
                    // uMweb is built by makeShareData, which runs in handleRightTopMore's
                    // bottom-sheet branch before that sheet is shown.
                    new ShareAction(activity).withMedia(activity.uMweb).setCallback(activity.umShareListener).setPlatform(SHARE_MEDIA.WEIXIN).share();
                    break;
                case 8:
                    new ShareAction(activity).withMedia(activity.uMweb).setCallback(activity.umShareListener).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                    break;
                case 9:
                    new ShareAction(activity).withMedia(activity.uMweb).setCallback(activity.umShareListener).setPlatform(SHARE_MEDIA.SINA).share();
                    break;
                case 10:
                    new ShareAction(activity).withMedia(activity.uMweb).setCallback(activity.umShareListener).setPlatform(SHARE_MEDIA.QQ).share();
                    break;
                case 11:
                    new ShareAction(activity).withMedia(activity.uMweb).setCallback(activity.umShareListener).setPlatform(SHARE_MEDIA.QZONE).share();
                    break;
            }
        }
    }


    /**
     * Read from the "CustomSetting" extra in setContentView; when true it selects
     * initClientTabHeader, makes the back key consult handleBack and lets a network switch reload
     * the page.
     */
    private boolean customSetting;
    private UMWeb            uMweb;

    /**
     * Builds the share payload from the page's current URL: the latest page title or a fixed
     * fallback as title, the mx_bg_link_avatar drawable as thumbnail and the URL again as
     * description. It is rebuilt each time the bottom share sheet opens, so it follows navigation.
     */
    private void makeShareData() {
        uMweb = new UMWeb(appView.getUrl());
        uMweb.setTitle(mTitle == null ? "分享" : mTitle);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mx_bg_link_avatar);
        UMImage image = new UMImage(this, bitmap);
        uMweb.setThumb(image);
        uMweb.setDescription(appView.getUrl());
    }

    /**
     * Reports success and failure with a toast; cancel and start are deliberately silent.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MXWebActivity.this, "分享成功了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MXWebActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };

    /**
     * Binds the progress bar, refresh button and footer history buttons with findViewById, so it
     * needs the layout installed by setContentView; onCreate calls it only outside popup mode.
     */
    private void initView() {
        loading  = (ProgressBar) findViewById(R.id.pb_download);
        // With the hide-progressbar config the bar stays gone for good, because the page-load
        // callbacks return early under the same flag.
        if (appConfig != null && appConfig.isHideProgressbar()) loading.setVisibility(View.GONE);
        web_refresh = (Button) findViewById(R.id.web_refresh);
        web_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appView.reload();
            }
        });
        webviewFooterLayout = (RelativeLayout) findViewById(R.id.webview_footer);
        // Created here only if setContentView has not already done so, so header and toolbar share
        // one handler.
        if (handler == null)
            handler = new ShareHandler(this);

        // title_right_more is null unless a header path already bound it, in which case this
        // replaces its click listener with an equivalent one.
        if (title_right_more != null) {
            title_right_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting to a new main-thread Handler defers opening the popup until the
                    // click has finished dispatching.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            handleRightTopMore(title_right_more);
                        }
                    });
                }
            });
        }
        web_back = (Button) findViewById(R.id.web_back);
        // Both history buttons start disabled; onPageFinished enables each one from canGoBack or
        // canGoForward.
        web_back.setEnabled(false);
        web_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appView.canGoBack())
                    appView.backHistory();
            }
        });
        web_forward = (Button) findViewById(R.id.web_forward);
        web_forward.setEnabled(false);
        web_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private MXSmallProgramHeader mSmallProgramHeader;

    /**
     * Finds the small-program header inside the title layout and wires its buttons: exit and close
     * both finish the activity, and more opens the same menu as the title bar's more button,
     * anchored to the header.
     */
    private void initSmallHeader() {
        mSmallProgramHeader = (MXSmallProgramHeader) webviewTitleLayout.findViewById(R.id.mx_small_program_header);

        mSmallProgramHeader.setSelfVisible(isShowSmallHeader);
        mSmallProgramHeader.setMenuVisible(isShowSmallHeader);

        View.OnClickListener exit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        mSmallProgramHeader.setOnExit(exit);
        mSmallProgramHeader.setOnClose(exit);
        mSmallProgramHeader.setOnMore(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleRightTopMore(mSmallProgramHeader);
                    }
                });
            }
        });
    }

    private void hideSmallHeader() {
        if (mSmallProgramHeader != null) {
            mSmallProgramHeader.setSelfVisible(false);
        }
    }

    /**
     * Opens the menu chosen by isScalablePop: either the bottom share sheet, raised by the soft
     * button bar height, or the top-right dropdown under the anchor v. While the dropdown shows,
     * window alpha drops to 0.6; the dismiss listener attached where the dropdown is created
     * restores 1.0. The dropdown branch needs sharePopMenu to exist, which the header setup or
     * customHeaderMenu provides.
     */
    private void handleRightTopMore(View v) {
        if (bottomPopMenu == null) {
            bottomPopMenu = new WebviewBottomPopMenu(MXWebActivity.this);
        }
        if (isScalablePop) {
            // Rebuilt before showing so share codes 7 to 11 use the page's current URL and title.
            makeShareData();
            if (shareBottomPopMenu == null) {
                // No sheet means neither header setup nor customHeaderMenu has created one, so
                // nothing is shown.
                return;
            }
            shareBottomPopMenu.setHandler(handler);
            if (!shareBottomPopMenu.isShowing())
                shareBottomPopMenu.showAtLocation(convertView, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(MXWebActivity.this));
        } else {
            sharePopMenu.setHandler(handler);
            // A null anchor or an already showing dropdown leaves the window alpha untouched.
            if (!sharePopMenu.isShowing() && v != null) {
                sharePopMenu.showAsDropDown(v, popWindowXOff, popWindowYOff);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.alpha = 0.6f;
                getWindow().setAttributes(attrs);
            }
        }
    }

    /**
     * Registers the activity's reactions to page-script requests, page-load progress, URL loads
     * and history navigation with the shared WebManager. The UI-change listener is keyed by this
     * instance's hashCode so onDestroy removes exactly this registration; the other listeners are
     * set or added without a key.
     */
    protected void initWebListener() {
        getWebManager().addOnWebViewUIChangeListener(String.valueOf(hashCode()), new WebManager.OnWebViewUIChangeListener() {
            @Override
            public void hideOptionMenu() {
                MXWebActivity.this.hideOptionMenu();
            }

            @Override
            public void showOptionMenu() {
                MXWebActivity.this.showOptionMenu();
            }

            @Override
            public void hideWebViewTitle() {
                MXWebActivity.this.hideWebViewTitle();
            }

            @Override
            public void showWebViewHeader() {
                MXWebActivity.this.showWebViewHeader();
            }

            @Override
            public void showWebViewTitle(String title) {
                MXWebActivity.this.showWebViewTitle(title);
            }

            @Override
            public void setWebViewTitle(String title) {
                // Stored before the view update so the share title follows the page even when no
                // title view exists.
                mTitle = title;
                MXWebActivity.this.setWebViewTitle(title);
            }

            @Override
            public void hideToolbar() {
                MXWebActivity.this.hideToolbar();
            }

            @Override
            public void showToolbar() {
                MXWebActivity.this.showToolbar();
            }

            @Override
            public void closeWindow() {
                MXWebActivity.this.finish();
            }

            @Override
            public void disableBackKey() {
                // Turns off both this activity's back handling and the web view's own.
                MXWebActivity.this.isBackKeyDisabled = true;
                appView.setBackKeyEnable(false);
            }

            @Override
            public void setHeaderColor(final String json) {
                MXWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customHeaderByColor(json);
                    }
                });
            }

            @Override
            public void customHeaderMenu(final String json) {
                // The menu is rebuilt from the page's JSON on each call, replacing any earlier
                // instance; a new dropdown gets the same alpha-restoring dismiss listener as in
                // initHeaderView.
                if (isScalablePop) {
                    MXWebActivity.this.shareBottomPopMenu = new WebviewBottomSharePopMenu(MXWebActivity.this,json);
                } else {
                    sharePopMenu = new WebviewTopRightPopMenu(MXWebActivity.this,json);
                    sharePopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                            attrs.alpha = 1.0f;
                            getWindow().setAttributes(attrs);
                        }
                    });
                }
                // refreshMenuItem changes views, so it is posted to the UI thread; it may turn one
                // or two of the JSON entries into title-bar buttons.
                MXWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMenuItem(json);
                    }
                });
            }

            @Override
            public void showZoomPanel() {
                if (appView != null) {
                    // Message 4 makes ShareHandler open the bottom zoom menu on the main thread.
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void setPopupMenuBgColor(final String json) {
                MXWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customPopupMenuBgColor(json);
                    }
                });
            }

            @Override
            public void openUrlPage(String url) {
                // Opens the URL in a new instance of this activity with the title and option menu
                // shown and the toolbar hidden; because the config's launch URL outranks the plain
                // URL extra in handleIntentData, it becomes the start URL.
                Intent intent = new Intent(MXWebActivity.this, MXWebActivity.class);
                AppPluginConfig config = new AppPluginConfig();
                config.setHideOptionMenu(false);
                config.setHideToolbar(true);
                config.setHideWebViewTitle(false);
                config.setLaunchUrl(url);
                intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", config);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void closeWindowForResult(JSONArray args) {
                // Ends a contact-selection page: the first element of args is a JSON array of
                // login names, which are resolved to users asynchronously; the result is returned
                // to the caller and the activity finishes in the success callback.
                ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
                if (args != null) {
                    // The full args are also handed to the contact manager as the original
                    // selection.
                    contactManager.setOriginalSelectedUsers(args);
                }
                try {
                    JSONArray addUsers = args.getJSONArray(0);
                    String[] loginNames = new String[addUsers.length()];
                    for (int i = 0; i < addUsers.length(); ++i) {
                        loginNames[i] = addUsers.getString(i);
                    }
                    new WBUserService().getSyncUserIdsFromLoginnames(new WBViewCallBack(MXWebActivity.this) {
                        @Override
                        public void success(Object object) {
                            super.success(object);
                            PluginResult r = new PluginResult(PluginResult.Status.OK);
                            r.setKeepCallback(true);
                            StringBuffer userid_sb = new StringBuffer();
                            StringBuffer deptid_sb = new StringBuffer();
                            List<WBPersonPO> personres = (List<WBPersonPO>) object;
                            for (int i = 0; i < personres.size(); i++) {
                                WBPersonPO po = personres.get(i);
                                // A single user gives a bare id; with more users every id gets a
                                // trailing comma, so ids 7 and 9 give "7,9,".
                                if (personres.size() == 1) {
                                    userid_sb.append(po.getId());
                                } else {
                                    userid_sb.append(po.getId()).append(",");
                                }
                            }
                            // No departments are chosen on this path, so the department string
                            // stays empty.
                            deptid_sb.append("");

                            ContactsResult result = new ContactsResult();
                            result.setPersonResult(personres);
                            result.setDeptidSB(deptid_sb);
                            result.setUseridSB(userid_sb);

                            Intent intent = new Intent();
                            intent.putExtra("result_for_choice", result);
                            // The callback index from the launching intent's contact params, when
                            // present, is echoed so the caller can match the result to its
                            // request.
                            ContactsParams params = (ContactsParams) MXWebActivity.this.getIntent().getSerializableExtra("mxkit_contact_params");

                            String callerIndex = null;
                            if (params != null) {
                                callerIndex = params.getCallbackIndex();
                            }
                            if (callerIndex != null) {
                                intent.putExtra("callbackIndex", callerIndex);
                            }
                            MXWebActivity.this.setResult(RESULT_OK, intent);
                            MXWebActivity.this.finish();
                        }

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }
                    }, loginNames);

                } catch (JSONException e) {
                    MXLog.e(TAG, e);
                }
            }
        });

        // Page-load callbacks toggle the progress bar, menu buttons, refresh button and history
        // buttons; under the hide-progressbar config each callback returns first, so none of the
        // other toggles run either.
        getWebManager().setOnWebkitStateChangeListener(new WebManager.OnWebkitStateChangeListener() {
            @Override
            public void onPageStarted() {
                Log.d(TAG, "onPageStarted() called");
                if (appConfig != null && appConfig.isHideProgressbar()) {
                    return;
                }
                if (loading != null) {
                    loading.setVisibility(View.VISIBLE);
                    // Progress starts at 1 so the bar appears at once; onProgressChanged then
                    // moves it.
                    loading.setProgress(1);
                }
                if (title_right_more != null)
                    title_right_more.setEnabled(false);
                if (mSmallProgramHeader != null) {
                    mSmallProgramHeader.setMenuEnable(false, true);
                }
                if (title_right_option_menus != null)
                    title_right_option_menus.setEnabled(false);
                if (web_refresh != null)
                    web_refresh.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(int progress) {
                if (appConfig != null && appConfig.isHideProgressbar()) {
                    return;
                }
                if (loading != null)
                    loading.setProgress(progress);
            }

            @Override
            public void onPageFinished() {
                Log.d(TAG, "onPageFinished() called");
                if (appConfig != null && appConfig.isHideProgressbar()) {
                    return;
                }
                if (loading != null)
                    loading.setVisibility(View.GONE);
                if (title_right_more != null)
                    title_right_more.setEnabled(true);
                if (mSmallProgramHeader != null) {
                    mSmallProgramHeader.setMenuEnable(true, true);
                }
                if (title_right_option_menus != null)
                    title_right_option_menus.setEnabled(true);
                if (web_back != null) {
                    // History buttons are re-evaluated only after a page finishes, so they reflect
                    // the web view's back and forward stacks after each load.
                    if (appView.canGoBack()) {
                        web_back.setEnabled(true);
                    } else {
                        web_back.setEnabled(false);
                    }
                }
                if (web_forward != null) {
                    if (appView.canGoForward()) {
                        web_forward.setEnabled(true);
                    } else {
                        web_forward.setEnabled(false);
                    }
                }
                if (web_refresh != null)
                    web_refresh.setVisibility(View.VISIBLE);
                // Puts the launch title from the intent back on every finished page, replacing any
                // title the page set earlier; setWebViewTitle turns the loading placeholder into
                // blank text.
                setWebViewTitle(title);
            }
        });

        getWebManager().setMxWebviewListener(new WebManager.MXWebviewListener() {

            // Returns false for every URL after letting its autoScreenOrientation parameter adjust
            // rotation.
            @Override
            public boolean shouldOverrideUrlLoading(Context context, String url) {
                handleAutoScreenOrientation(url);
                return false;
            }

            @Override
            public Object onMessage(Context context, String id, Object data) {
                return null;
            }
        });

        getWebManager().addWebViewPageEventListener(new WebManager.WebViewPageEventListener() {

            // Decides what going back to url means: a document-viewer URL closes the activity, the
            // fixed sentinel URL or, in a home tab, an index.html page goes to handleBack, and any
            // other page re-applies its orientation and mxLayout parameters so the frame matches
            // the page returned to.
            @Override
            public void onGoBack(String url) {
                Log.d("TAG","MXWebActivity onGoBack url:"+url);
                if (url != null && url.contains("docview/view/url?")) {
                    MXWebActivity.this.finish();
                } else if ((url != null && url.equals("http://myback.com")) || (isInHomeTab && url != null && url.contains("/index.html"))) {
                    handleBack();
                } else {
                    handleAutoScreenOrientation(url);
                    handleWebViewLayout(url);
                }
            }

            @Override
            public void finish() {

            }

        });
    }


    /**
     * Hides both the default title bar and the custom header; callable from any thread because
     * runOnUiThread posts the work, or runs it at once when already on the UI thread.
     */
    private void hideWebViewTitle() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webviewTitleLayout != null)
                    webviewTitleLayout.setVisibility(View.GONE);
                if(customHeader!=null)
                    customHeader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The hide-title config outranks page requests; otherwise the bar is shown and its text
     * replaced only by a non-empty title, so an empty one keeps the current text.
     */
    private void showWebViewTitle(final String title) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appConfig != null && appConfig.isHideWebViewTitle()) {
                    hideWebViewTitle();
                    return;
                }
                if (webviewTitleLayout != null && webviewTitle != null) {
                    webviewTitleLayout.setVisibility(View.VISIBLE);
                    if (title != null && !"".equals(title))
                        webviewTitle.setText(title);
                }
            }
        });
    }

    private void showSmallHeader() {
        if (mSmallProgramHeader != null) {
            mSmallProgramHeader.setSelfVisible(true);
        }
    }

    /**
     * Shows the title text, mapping null and the loading placeholder set in initHeaderView to
     * blank; mTitle is updated only when the title view exists.
     */
    private void setWebViewTitle(final String title) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webviewTitle != null) {
                    mTitle = title;
                    webviewTitle.setText(title != null && !title.equals("加载中...") ? title : "");
                }
            }
        });
    }

    /**
     * Shows the bar without touching its text and, unlike the overload with a title, ignores the
     * hide-title config.
     */
    private void showWebViewTitle() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webviewTitleLayout != null)
                    webviewTitleLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Public so outside code can bring the footer back; a popup-mode activity has no footer and
     * the call does nothing.
     */
    public void showToolbar() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webviewFooterLayout != null)
                    webviewFooterLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Launch config from the intent, or looked up by app name in handleIntentData; null for plain
     * URL launches, so readers check it before use.
     */
    private AppPluginConfig appConfig;
    /**
     * Applies the launch config once from onCreate after initView: title, option menu and toolbar
     * visibility, header and popup colors, the rotation flag and zoom. handleWebViewLayout runs
     * right after it in onCreate, so an mxLayout parameter in the URL overrides the visibility set
     * here.
     */
    private void handleAppConfig(AppPluginConfig appConfig) {
        if (appConfig == null) {
            return;
        }
        if (appConfig.isHideWebViewTitle()) {
            hideWebViewTitle();
        } else {
            showWebViewTitle();
        }
        if (appConfig.isHideOptionMenu()) {
            hideOptionMenu();
        } else {
            showOptionMenu();
        }
        if (appConfig.isHideToolbar()) {
            hideToolbar();
        } else {
            showToolbar();
        }
        String navBarColor = appConfig.getNavBarColor();
        if (!TextUtils.isEmpty(navBarColor))
            customHeaderByColor(navBarColor);
        String popUpMenuBgColor = appConfig.getPopUpMenuBgColor();
        if (!TextUtils.isEmpty(popUpMenuBgColor))
            customPopupMenuBgColor(popUpMenuBgColor);
        // Only the flag changes here; it takes effect the next time handleScreenOrientation runs,
        // for example in onResume.
        if (!appConfig.isAutoScreenOrientation()){
            configAutoScreen = false;
        }else{
            configAutoScreen = true;
        }
        // Zoom can only be switched on here, never off.
        if (appConfig.isEnableZoom()){
            enableZoom = true;
            appView.setZoom();
        }
    }

    /**
     * 加载url传递进来的appConfig
     * @param urlSpecific
     */
    public void loadMXUrl(String urlSpecific) {
        if (urlSpecific.startsWith("launchApp://")) {

            init();
            String url = UrlAppLaunchHelper.generateH5PluginUrlByAppLauncher(this, urlSpecific);
            handleAutoScreenOrientation(url);
            handleWebViewLayout(url);
            loadUrl(url);
        } else if (urlSpecific.startsWith("http")) {
            loadUrl(urlSpecific);
        }
    }

    /**
     * Reads autoScreenOrientation from the decoded URL. After substring(index + 1) drops the
     * leading '?' or '&', offset 22 skips the 22 characters of "autoScreenOrientation=", so
     * "a?x=1&autoScreenOrientation=true&y=2" yields "true". Without the parameter
     * setScreenOrientation() is called instead, and a URL that fails to decode changes nothing.
     */
    private void handleAutoScreenOrientation(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String decodeURL = null;
        try {
            decodeURL = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
        if (decodeURL != null) {
            int autoScreenIndex = decodeURL.indexOf("?autoScreenOrientation=");
            if (autoScreenIndex < 0) {
                autoScreenIndex = decodeURL.indexOf("&autoScreenOrientation=");
            }
            // The test is index > 0, so a match at position 0, a URL beginning with that '?',
            // counts as absent.
            if (autoScreenIndex > 0) {
                String params = decodeURL.substring(autoScreenIndex + 1);
                String autoScreenValue;
                int andIndex = params.indexOf("&");
                if (andIndex != -1) {
                    autoScreenValue = params.substring(22, andIndex);
                } else {
                    autoScreenValue = params.substring(22);
                }
                // Boolean.valueOf gives true only for a case-insensitive "true"; any other value,
                // such as "1" or "yes", gives false.
                urlAutoScreen = (Boolean.valueOf(autoScreenValue));
                // Posted with runOnUiThread so the orientation request happens on the main thread
                // whichever thread called in.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            handleScreenOrientation();
                    }
                });
            } else {
                setScreenOrientation();
            }
        }
    }

    /**
     * With system auto-rotate off (setting 0, also the default when the setting cannot be read)
     * the activity is pinned to portrait. With it on, any one of the config, URL or per-account
     * flags switches to sensor orientation; if none is set the current request is left as it is.
     */
    private void handleScreenOrientation() {
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            if (configAutoScreen || urlAutoScreen || settingAutoScreen){
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    /**
     * Applies the mxLayout bit mask from the URL; offset 9 skips "mxLayout=" after the leading
     * separator. Bit 1 shows the header, bit 2 the toolbar and bit 4 the option menu, and a
     * cleared bit hides its part: mxLayout=5 (binary 101) shows header and menu and hides the
     * toolbar. A value that is not an integer is logged and nothing changes.
     */
    private void handleWebViewLayout(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String decodeURL = null;
        try {
            decodeURL = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
        if (decodeURL != null) {
            int index = decodeURL.indexOf("?mxLayout=");
            if (index < 0) {
                index = decodeURL.indexOf("&mxLayout=");
            }
            if (index > 0) {
                String params = decodeURL.substring(index + 1);
                String mxLayoutValue;
                int andIndex = params.indexOf("&");
                if (andIndex != -1) {
                    mxLayoutValue = params.substring(9, andIndex);
                } else {
                    mxLayoutValue = params.substring(9);
                }
                try {
                    int layoutInt = Integer.parseInt(mxLayoutValue);  //新定义的页面布局,main用第1bit标示,tools用第2bit标示,menu用第3bit来标示
                    if ((layoutInt & 1) == 0) {
                        hideWebViewTitle();
                    } else {
                        showWebViewHeader();
                    }
                    if ((layoutInt & 2) == 0) {
                        hideToolbar();
                    } else {
                        showToolbar();
                    }
                    if ((layoutInt & 4) == 0) {
                        hideOptionMenu();
                    } else {
                        showOptionMenu();
                    }
                } catch (NumberFormatException e) {
                    MXLog.e(TAG, e);
                }
            }
        }
    }

    /**
     * Shows the title bar only; unlike showWebViewTitle(String) it ignores the hide-title config.
     */
    private void showWebViewHeader() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webviewTitleLayout != null) {
                    webviewTitleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the more button, the small header's menu and the option-menu row together, so no menu
     * entry point stays visible.
     */
    private void hideOptionMenu() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (title_right_more != null) {
                    title_right_more.setVisibility(View.GONE);
                }
                if (mSmallProgramHeader != null) {
                    mSmallProgramHeader.setMenuVisible(false);
                }
                if (title_right_option_menus != null) {
                    title_right_option_menus.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * With the small header active, menu access moves to it and both title-bar entry points stay
     * hidden; otherwise the more button and option row are shown and enabled.
     */
    private void showOptionMenu() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowSmallHeader) {
                    if (mSmallProgramHeader != null) {
                        mSmallProgramHeader.setMenuEnable(true, true);
                        mSmallProgramHeader.setMenuVisible(true);
                    }
                    if (title_right_more != null) {
                        title_right_more.setVisibility(View.GONE);
                    }
                    if (title_right_option_menus != null) {
                        title_right_option_menus.setVisibility(View.GONE);
                    }
                } else {
                    if (title_right_more != null) {
                        title_right_more.setVisibility(View.VISIBLE);
                        title_right_more.setEnabled(true);
                    }
                    if (title_right_option_menus != null) {
                        title_right_option_menus.setVisibility(View.VISIBLE);
                        title_right_option_menus.setEnabled(true);
                    }
                }
            }
        });
    }

    private void hideToolbar() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webviewFooterLayout != null)
                    webviewFooterLayout.setVisibility(View.GONE);
            }
        });
    }

    //是否显示头部返回按钮
    private boolean isShowReturnBtn = false;
    //是否是允许缩放
    private boolean enableZoom = false;

    //设置横竖屏  SCREEN_ORIENTATION_PORTRAIT 竖屏 SCREEN_ORIENTATION_LANDSCAPE 横屏
    private boolean configAutoScreen = false;
    /**
     * Set from the URL's autoScreenOrientation parameter, while settingAutoScreen holds the
     * per-account setting read in each onResume; handleScreenOrientation allows sensor rotation if
     * any of these two or configAutoScreen is true.
     */
    private boolean urlAutoScreen = false;
    private boolean settingAutoScreen = false;

    private int netWorkId;

    protected void handleIntentData() {
        if (handleDebugApp()) {
            return;
        }
        showCacheIfNetError = getIntent().getBooleanExtra("MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR", true);
        isInHomeTab = getIntent().getBooleanExtra(IS_IN_HOME_TAB,false);
        url = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL");
        String appid = null;
        NativeOperation operation = new NativeOperation();
        appid = getIntent().getStringExtra("appid");
        if (!TextUtils.isEmpty(appid)) {
            url = "launchApp://" + appid;
        } else if (!TextUtils.isEmpty(url) && url.startsWith("launchApp://") && url.contains("#")) {
            operation.construct(launchUrl);

            operation.getOperation().substring("launchApp://".length());
        }
        String h5Url = UrlAppLaunchHelper.generateH5PluginUrlByAppLauncher(this, url);
        if (!TextUtils.isEmpty(h5Url)) {
            url = h5Url;

        }

        appConfig = (AppPluginConfig) getIntent().getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
        String plugin_url = null;
        if (appConfig != null) {
            plugin_url = appConfig.getLaunchUrl();
            webManager.setCurrentAppId(appConfig.getAppID());
            MXLog.log("jssdk", "===========================================================");
            MXLog.log("jssdk", "launch AppId is {}", appConfig.getAppID());
        }

        if (!TextUtils.isEmpty(plugin_url)) {
            url = plugin_url;
        }

        if (TextUtils.isEmpty(url)) {
            String app_name = getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_NAME");
            String app_home_path = getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_HOME_PATH");
            if (TextUtils.isEmpty(app_name)) {
                if (appConfig != null) {
                    app_name = appConfig.getAppID();
                }
            }

            if (!TextUtils.isEmpty(app_name)) {
                // 打开H5应用
                url = TextUtils.isEmpty(app_home_path) ? File.separator + "index.html" : app_home_path;
                if (appConfig == null) {
                    // Without a launch config the app's "html5" config is looked up by name so the
                    // base path below can be applied.
                    appConfig = AppcenterUtils.getAPPConfig(this, "html5", app_name, false);
                }
            }
        }

        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            if (appConfig != null) {
                // Avoids a double slash when joining: base "base/" and "/index.html" give
                // "base/index.html"; without a config the relative URL stays as it is.
                if (appConfig.getAppBasePath().endsWith("/") && url.startsWith("/")) {
                    url = url.replaceFirst("/", "");
                }
                url = appConfig.getAppBasePath() + url;
            }
        }
        isPopUpFlag = getIntent().getBooleanExtra("MXKIT_WEB_IS_POPUP", false);

        // Uri.encode turns the '=' into "%3D", so a URL without a query gains
        // "?ext_params=popupStyle%3Dtrue".
        if (isPopUpFlag && !TextUtils.isEmpty(url)) {
            String var = "popupStyle=true";
            String allPosition = Uri.encode(var);
            url = url + (url.contains("?") ? "&" : "?") + "ext_params=" + allPosition;
        }
        isShowSmallHeader = ResourceUtil.getConfBoolean(this, "mx_app_show_small_header", false) && (
                (null != appConfig && !TextUtils.isEmpty(appConfig.getAppID())) ||
                        (!TextUtils.isEmpty(url) && url.startsWith("launchApp://")) ||
                        getIntent().getBooleanExtra("launch_remote_web_app", false)
        );

        // Only when nothing has set the current app id yet does a "?app_id=" query supply one.
        if (TextUtils.isEmpty(webManager.getCurrentAppId()) && url != null && url.contains("?app_id=")) {
            webManager.setCurrentAppId(handleHiddenAppId(url));
        }

        title = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_TITLE");
        isNeedCustomTitle = getIntent().getBooleanExtra("MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG", false);

        // Chooses between the bottom share sheet and the top-right dropdown for every later menu
        // action.
        isScalablePop = ResourceUtil.getConfBoolean(this, "mx_share_scalable_pop", false);

    }

    /**
     * Returns the text after "?app_id=" up to the first '&': "a/b?app_id=abc&y=1" and
     * "a/b?app_id=abc" both give "abc". Without the marker the split yields a single part and the
     * result is null; an "&app_id=" parameter is not matched.
     */
    @Nullable
    private String handleHiddenAppId(@NonNull String url) {
        String[] split = url.split("\\?app_id=");
        if (split.length > 1) {
            String _appId = split[1];
            if (_appId.contains("&")) {
                StringBuilder stringBuilder = new StringBuilder(_appId);
                String substring = stringBuilder.substring(0, _appId.indexOf("&"));
                return substring;
            }
            return _appId;
        }
        return null;
    }

    /**
     * Lazily creates the bottom menu, reconnects it to the share handler and shows it at the
     * bottom above the soft button bar; a menu already showing is left alone.
     */
    public void showWebviewBottomPopMenu() {
        if (bottomPopMenu == null) {
            bottomPopMenu = new WebviewBottomPopMenu(MXWebActivity.this);
        }
        bottomPopMenu.setHandler(handler);
        if (!bottomPopMenu.isShowing())
            bottomPopMenu.showAtLocation(convertView, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(MXWebActivity.this));
    }

    /**
     * Appends launch extras to url in a fixed order: "#" plus the route, then the local H5
     * parameters verbatim, then ext_params; onCreate calls it only when url is non-empty.
     */
    protected void handleExtParams() {
        String ext_params = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS");
        String h5_local_params = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS");
        String route_url = getIntent().getStringExtra("mx_route_url");

        if (!TextUtils.isEmpty(route_url)) {
            this.url = this.url + "#" + route_url;
        }
        if (!TextUtils.isEmpty(h5_local_params)) {
            this.url = this.url + h5_local_params;
        }
        if (ext_params != null && !"".equals(ext_params) && this.url != null) {
            // For an SSO redirect, ext_params must land inside the already encoded redirect
            // target, so the part after "sso_redirect?" is decoded only to see whether the target
            // has a query. The piece gets '&' or '?' accordingly, is wrapped as ext_params=...
            // when it has no '=', and is URL-encoded: "a=1" after a target with a query becomes
            // "%26a%3D1".
            if (this.url.contains("sso_redirect?")) {
                String string;
                try {
                    String redirect = URLDecoder.decode(this.url.split("sso_redirect\\?")[1], "UTF-8");

                    if (redirect.contains("?")) {
                        if (ext_params.contains("=")) {
                            string = "&" + ext_params;
                        } else {
                            string = "&ext_params=" + ext_params;
                        }
                    } else {
                        if (ext_params.contains("=")) {
                            string = "?" + ext_params;
                        } else {
                            string = "?ext_params=" + ext_params;
                        }
                    }
                    ext_params = URLEncoder.encode(string, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    MXLog.e(TAG, e);
                }
                this.url = this.url + ext_params;
            } else if (this.url.startsWith("http")) {
                if (this.url.contains("?")) {
                    this.url = this.url + "&" + ext_params;
                } else {
                    this.url = this.url + "?" + ext_params;
                }
            } else {
                // Local H5 URLs carry parameters after the fragment: a '#' is added if missing,
                // then '?' or '&' depending on whether the URL contains a '?' anywhere, so
                // "/index.html" with "a=1" becomes "/index.html#?a=1".
                String lastAdd = "";
                if (!this.url.contains("#")) {
                    lastAdd = "#";
                }
                this.url = this.url + lastAdd;
                if (this.url.contains("?")) {
                    this.url = this.url + "&" + ext_params;
                } else {
                    this.url = this.url + "?" + ext_params;
                }
            }
        }
    }

    /**
     * Wraps the given view in the mx_activity_web layout unless in popup mode, where it is used
     * bare and no header, toolbar or keyboard listener exists. The header setup reads isPopUpFlag,
     * url, isScalablePop, isNeedCustomTitle and isShowSmallHeader, so handleIntentData has to run
     * before this. An exception is logged and may leave the content view unset.
     */
    @Override
    public void setContentView(View view) {
        try {
            if (!isPopUpFlag) {
                convertView = (LinearLayout) View.inflate(this, R.layout.mx_activity_web, null);
                LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.webview_container);
                ll.addView(view);
                // When SafeConfig disallows copying web content, long presses are consumed so no
                // selection or copy menu appears.
                if (!SafeConfig.getInstance().isAllowCircleAndWebCopyMessageEnabled()) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                }
                customHeader = (RelativeLayout) convertView.findViewById(R.id.custom_header);
                webviewTitleLayout = (RelativeLayout) convertView.findViewById(R.id.webview_title);

                Intent intent = getIntent();
                customSetting = intent.getBooleanExtra("CustomSetting", false);

                if (handler == null)
                    handler = new ShareHandler(this);
                // The launch title is read here for initHeaderView, which shows it or the loading
                // placeholder.
                title = intent.getStringExtra("MXKIT_WEB_LAUNCH_TITLE");
                if (customSetting) {
                    initClientTabHeader();
                } else {
                    initHeaderView();
                }
                initKeyboardListener(convertView);
                super.setContentView(convertView);
            } else {
                super.setContentView(view);
            }
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("MyTag","MXWebActivity onBackPressed code:");

    }

    /**
     * Back key order: a page-disabled back key is swallowed, web history is tried next, then with
     * customSetting handleBack decides and its result is returned; otherwise the activity finishes
     * and false is returned. Other keys return false without reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MyTag","MXWebActivity onKeyDown code:"+keyCode+" isBackKeyDisabled："+isBackKeyDisabled+" customSetting："+customSetting);
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(isBackKeyDisabled) {
                return true;
            }
            if(appView.canGoBack()) {
                appView.backHistory();
                return true;
            }
            if (customSetting) {
                return handleBack();
            }else {
                finish();
            }
        }
        return false;
    }

    /**
     * Delegates to the chat manager's home-screen back listener, passing this activity; returns
     * false when none is registered.
     */
    protected boolean handleBack() {
        ChatManager.HomeScreenBackListener listener = MXUIEngine.getInstance().getChatManager().getBackListener();
        if (null != listener) {
            return listener.onBack(this);
        }
        return false;
    }

    /**
     * On each layout pass, compares the root height with the bottom of the visible frame less the
     * navigation bar: with a root of 2000 px, a visible bottom of 1200 and a bar of 100 the gap is
     * 700, so the keyboard counts as shown. A gap of 0 or less reports it hidden only after 500
     * ms.
     */
    private void initKeyboardListener(View convertView) {
        convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int softNavHeight = WBSysUtils.getNavigationBarHeight(MXWebActivity.this);
                int heightDifference = screenHeight - r.bottom - softNavHeight;
                if (heightDifference > 0) {
                    webManager.setKeyboardShown(true);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webManager.setKeyboardShown(false);
                        }
                    }, 500);
                }
            }
        });
    }

    private boolean isScalablePop = false;

    /**
     * Builds the header for normal launches: creates whichever share menu isScalablePop selects,
     * then picks one of three layouts. A needed custom header with no header view hides both
     * headers; a needed one with a view shows it; otherwise the default title bar gets close,
     * title and more buttons. URL color and orientation parameters are applied last.
     */
    private void initHeaderView() {
        if (isScalablePop) {
            if (shareBottomPopMenu == null)
                shareBottomPopMenu = new WebviewBottomSharePopMenu(MXWebActivity.this, null);
        } else if (sharePopMenu == null) {
            sharePopMenu = new WebviewTopRightPopMenu(MXWebActivity.this, null);
            sharePopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.alpha = 1.0f;
                    getWindow().setAttributes(attrs);
                }
            });
        }
        View customeView = webManager.getHeaderView();
        if (customeView == null && isNeedCustomTitle) {
            customHeader.setVisibility(View.GONE);
            webviewTitleLayout.setVisibility(View.GONE);
        } else if (customeView != null && isNeedCustomTitle) {
            customHeader.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A View can have only one parent, so the shared header view is detached from any
            // earlier host before being added.
            if (customeView.getParent() != null)
                ((ViewGroup) (customeView.getParent())).removeView(customeView);
            customHeader.addView(customeView, params);
            customHeader.setVisibility(View.VISIBLE);
            webviewTitleLayout.setVisibility(View.GONE);
        } else {
            customHeader.setVisibility(View.GONE);
            webviewTitleLayout.setVisibility(View.VISIBLE);
            ImageButton appBackButton = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_button);
            appBackButton.setVisibility(View.GONE);
            backButton = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_web_button);
            backButton.setVisibility(isShowSmallHeader ? View.GONE : View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MXWebActivity.this.finish();
                }
            });
            // The return-button configuration swaps the close button for a small one and adds a
            // button that walks web history before finishing.
            if (isShowReturnBtn) {
                backButton.setVisibility(View.GONE);
                backButtonSmall = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_web_button_small);
                backButtonSmall.setVisibility(View.VISIBLE);
                backButtonSmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MXWebActivity.this.finish();
                    }
                });
                returnButton = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_button_web);
                returnButton.setVisibility(View.VISIBLE);
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appView.canGoBack()) {
                            appView.backHistory();
                        } else {
                            MXWebActivity.this.finish();
                        }
                    }
                });
            }
            webviewTitle = (TextView) webviewTitleLayout.findViewById(R.id.title_name);
            webviewTitle.setVisibility(View.VISIBLE);
            Log.d("MyTag","MXWebAc title:"+title);
            // A missing launch title shows a loading placeholder, which setWebViewTitle later maps
            // to blank.
            if (title == null || title.isEmpty()) {
                title = "加载中...";
            }
            webviewTitle.setText(title);
            title_right_more = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more);
            title_right_option_menus = (LinearLayout) webviewTitleLayout.findViewById(R.id.title_right_option_menus);
            title_right_more.setVisibility(isShowSmallHeader ? View.GONE : View.VISIBLE);
            title_right_more.setEnabled(true);

            title_right_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            handleRightTopMore(title_right_more);
                        }
                    });
                }
            });

            // The small-header choice runs last and overrides the more and back button visibility
            // set above.
            initSmallHeader();
            if (isShowSmallHeader) {
                showSmallHeader();
                title_right_more.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            } else {
                hideSmallHeader();
                title_right_more.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        }
        // Runs after every header layout, so navBarColor and popUpMenuBgColor in the URL override
        // the default look.
        handleWebHeader(url);
        handleWebPopuMenuColor(url);

        //开启横竖屏
        handleAutoScreenOrientation(url);
    }

    /**
     * Header for client-tab pages: a header view from MXUIEngine's WebManager, when present, goes
     * into the custom header while the back button, title and more button are hidden; otherwise
     * only the title view is bound and backButton stays unset.
     */
    private void initClientTabHeader(){
        if (isScalablePop) {
            if (shareBottomPopMenu == null)
                shareBottomPopMenu = new WebviewBottomSharePopMenu(MXWebActivity.this, null);
        } else if (sharePopMenu == null) {
            sharePopMenu = new WebviewTopRightPopMenu(MXWebActivity.this, null);
            sharePopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.alpha = 1.0f;
                    getWindow().setAttributes(attrs);
                }
            });
        }
        View customeView = MXUIEngine.getInstance().getWebManager().getHeaderView();
        if (customeView != null) {
            customHeader.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (customeView.getParent() != null)
                ((ViewGroup) (customeView.getParent())).removeView(customeView);
            customHeader.addView(customeView, params);
            backButton = (ImageButton) webviewTitleLayout.findViewById(R.id.title_left_button);
            backButton.setVisibility(View.GONE);
            webviewTitle = (TextView) webviewTitleLayout.findViewById(R.id.title_name);
            webviewTitle.setVisibility(View.GONE);
            title_right_more = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more);
            title_right_option_menus = (LinearLayout) webviewTitleLayout.findViewById(R.id.title_right_option_menus);
            title_right_more.setVisibility(View.GONE);
        } else {
            webviewTitle = (TextView) webviewTitleLayout.findViewById(R.id.title_name);
        }
        handleWebHeader(url);
        handleWebPopuMenuColor(url);
    }

    /**
     * Applies the zoom to the web view and stores it per account; with no current user the value
     * is applied but not saved.
     */
    private void setTextZoom(int zoom) {
        appView.setTextZoom(zoom);

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            MXPreferenceEngine.getInstance(this).saveWebZoomLevel(zoom, currentUser.getAccount_id());
        }
    }

    public int getTextZoom() {
        int level = appView.getTextZoom();
        return level;
    }

    private boolean isShowSmallHeader = false;
    private boolean showCacheIfNetError = true;
    public boolean isInHomeTab = false;

    /**
     * Applies navBarColor from the URL; offset 12 skips "navBarColor=", so
     * "a?navBarColor=%23336699" decodes to "#336699", which customHeaderByColor turns into
     * "FF336699".
     */
    private void handleWebHeader(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String decodeURL = null;
        try {
            decodeURL = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
        if (decodeURL != null) {
            int index = decodeURL.indexOf("?navBarColor=");
            if (index < 0) {
                index = decodeURL.indexOf("&navBarColor=");
            }
            if (index > 0) {
                final String params = decodeURL.substring(index + 1);
                String navBarColorValue;
                int andIndex = params.indexOf("&");
                if (andIndex != -1) {
                    navBarColorValue = params.substring(12, andIndex);
                } else {
                    navBarColorValue = params.substring(12);
                }
                final String navBgColor = navBarColorValue;
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customHeaderByColor(navBgColor);
                    }
                });
            }
        }
    }

    /**
     * Same parsing as handleWebHeader for popUpMenuBgColor, whose key and '=' take 17 characters;
     * the value goes to the dropdown's background.
     */
    private void handleWebPopuMenuColor(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String decodeURL = null;
        try {
            decodeURL = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
        if (decodeURL != null) {
            int index = decodeURL.indexOf("?popUpMenuBgColor=");
            if (index < 0) {
                index = decodeURL.indexOf("&popUpMenuBgColor=");
            }
            if (index > 0) {
                final String params = decodeURL.substring(index + 1);
                String navBarColorValue;
                int andIndex = params.indexOf("&");
                if (andIndex != -1) {
                    navBarColorValue = params.substring(17, andIndex);
                } else {
                    navBarColorValue = params.substring(17);
                }
                final String navBgColor = navBarColorValue;
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customPopupMenuBgColor(navBgColor);
                    }
                });
            }
        }
    }

    /**
     * Normalizes the color to eight hex digits before parsing: quotes and '#' are removed and six
     * digits get an "FF" prefix, so "\"#336699\"" becomes "FF336699", fully opaque. Both header
     * containers get the color and the back, more and option-menu views each get a drawable from
     * StyleUtil. A failure, such as a view not yet bound, is logged and the remaining steps are
     * skipped.
     */
    private void customHeaderByColor(String color) {
        try {
            if (color.contains("\"")) {
                color = color.replace("\"", "");
            }
            color = color.replace("#", "");
            if (color.length() == 6) {
                color = "FF" + color;
            }
            int c = StyleUtil.argbFromString(color);
            customHeader.setBackgroundColor(c);
            webviewTitleLayout.setBackgroundColor(c);
            title_right_more = (ImageButton) webviewTitleLayout.findViewById(R.id.title_right_more);
            title_right_option_menus = (LinearLayout) webviewTitleLayout.findViewById(R.id.title_right_option_menus);
            Drawable selector = StyleUtil.getCustomHeaderDrawable(color);
            Drawable header_menu_item_bg = StyleUtil.getCustomHeaderDrawable(color);
            Drawable header_menu_more_bg = StyleUtil.getCustomHeaderDrawable(color);
            // setBackground exists only from API 16 (JELLY_BEAN); older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.backButton.setBackgroundDrawable(selector);
                this.title_right_more.setBackgroundDrawable(header_menu_more_bg);
                this.title_right_option_menus.setBackgroundDrawable(header_menu_item_bg);
            } else {
                this.backButton.setBackground(selector);
                this.title_right_more.setBackground(header_menu_more_bg);
                this.title_right_option_menus.setBackground(header_menu_item_bg);
            }
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
    }

    /**
     * Same color normalization as customHeaderByColor, applied to the top-right dropdown; the 2 px
     * offsets then shift where showAsDropDown places it.
     */
    private void customPopupMenuBgColor(String color) {
        try {
            if (color.contains("\"")) {
                color = color.replace("\"", "");
            }
            color = color.replace("#", "");
            if (color.length() == 6) {
                color = "FF" + color;
            }
            sharePopMenu.setBackgroundColor(color);
            popWindowXOff = 2;
            popWindowYOff = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads enableZoom from the URL; offset 11 skips "enableZoom=". The field follows the
     * parameter, but the web view's zoom is only switched on by a true value.
     */
    private void handleWebViewZoom(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String decodeURL = null;
        try {
            decodeURL = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
        if (decodeURL != null) {
            int index = decodeURL.indexOf("?enableZoom=");
            if (index < 0) {
                index = decodeURL.indexOf("&enableZoom=");
            }
            if (index > 0) {
                String params = decodeURL.substring(index + 1);
                String enableZoomValue;
                int andIndex = params.indexOf("&");
                if (andIndex != -1) {
                    enableZoomValue = params.substring(11, andIndex);
                } else {
                    enableZoomValue = params.substring(11);
                }
                enableZoom = Boolean.valueOf(enableZoomValue);
                if (enableZoom) {
                    appView.setZoom();
                }
            }
        }

    }

    /**
     * Adds a full-window watermark view on top of the decor view, scaled by display density, when
     * the URL asks for one.
     */
    private void showWaterMark(String url) {
        if (isWaterMarkEnabled(url)){
            View waterMarkView = new View(this);
            WBSysUtils.showWatermarkBackground(waterMarkView, WindowUtils.getDisplayMetrics(this).density);
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(waterMarkView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Offset 10 skips "watermark="; "a?x=1&watermark=true" matches "&watermark=" and yields
     * "true". A missing parameter, empty URL or decoding failure gives false.
     */
    private boolean isWaterMarkEnabled(String url){
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String decodeURL = null;
        try {
            decodeURL = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decodeURL != null) {
            int index = decodeURL.indexOf("?watermark=");
            if (index < 0) {
                index = decodeURL.indexOf("&watermark=");
            }
            if (index > 0) {
                String params = decodeURL.substring(index + 1);
                String watermarkValue;
                int andIndex = params.indexOf("&");
                if (andIndex != -1) {
                    watermarkValue = params.substring(10, andIndex);
                } else {
                    watermarkValue = params.substring(10);
                }
                return Boolean.valueOf(watermarkValue);
            }
        }
        return false;
    }

    /**
     * Public hook for outside code to stop layout detection; onResume registers it again.
     */
    public void removeLayoutListener() {
        if (mDetectorManager != null)
            mDetectorManager.unregisterLayoutDetector();
    }

    /**
     * Watches the system auto-rotate setting and re-applies orientation through
     * setScreenOrientation() whenever it changes; callbacks arrive on the Handler passed in,
     * created on the main thread in onCreate.
     */
    private class RotationObserver extends ContentObserver {

        ContentResolver mResolver;

        public RotationObserver(Handler handler) {
            super(handler);
            mResolver = getContentResolver();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            setScreenOrientation();

        }

        public void startObserver() {
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void stopObserver() {
            mResolver.unregisterContentObserver(this);
        }
    }

    private MXDetectorManager mDetectorManager;
    private WebManager.OnWebViewUIChangeListener onWebViewUIChangeListener;
    private  RotationObserver rotationObserver ;

    /**
     * Builds the observer first so onResume and onDestroy can use it even if setup fails. The try
     * block wires the WebManager, resolves the URL through handleIntentData and handleExtParams,
     * registers listeners, falls back to the intent's data URI, adds theme parameters, loads the
     * page and, outside popup mode, binds the toolbar and applies config, layout, zoom and
     * watermark.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        rotationObserver = new RotationObserver(new Handler());

        try {
            WFSyncManager.getInstance().setLoadingActivity(this);

            webManager = MXUIEngine.getInstance().getWebManager();
            setWebManager(webManager);
            webManager.setMxWebActivity(this);
            MXCacheManager cacheManager = MXCacheManager.getInstance();
            UserAccount currentUser = cacheManager.getCurrentUser();
            if (currentUser != null) {
                netWorkId = currentUser.getCurrentIdentity().getNetwork_id();
            }
            isShowReturnBtn = ResourceUtil.getConfBoolean(this, "mx_web_show_header_return_btn");

            handleIntentData();
            if (url != null && !"".equals(url)) {
                handleExtParams();
            }
            initWebListener();
            if (TextUtils.isEmpty(url)) {
                url = getIntent().getDataString();
            }

            // Theme-group parameters are added last so they sit on the final URL that is loaded
            // and kept in url.
            url = JSInvokeThemeGroupManager.getInstance(this).jointThemeGroupParameterIntoUrl(url);
            loadUrl(url);

            if (!isPopUpFlag) {
                initView();
                handleAppConfig(appConfig);
                handleWebViewLayout(url);
                handleWebViewZoom(url);
                showWaterMark(url);//显示水印
            }
        } catch (Exception e) {
            MXLog.e(TAG, e);
        }
        // Built outside the try block because onResume calls mDetectorManager without a null
        // check.
        mDetectorManager = new MXDetectorManager.Builder(this)
                .setupLayoutDetector()
                .apply();
    }

    /**
     * Starts the rotation observer and layout detection, then either reports offline and stops, or
     * refreshes the per-account rotation setting and re-attaches this activity to the WebManager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        rotationObserver.startObserver();
        mDetectorManager.registerLayoutDetectorAgain();
        if (!showCacheIfNetError && !WBSysUtils.isNetworkConnected(this)) {
            // Returning here skips the orientation refresh and WebManager rebinding while offline.
            onReceivedError(-2, "ERR_INTERNET_DISCONNECTED", url);
            return;
        }
        MXCacheManager cacheManager = MXCacheManager.getInstance();
        UserAccount currAccount = cacheManager.getCurrentUser();
        if (currAccount == null) {
            // Without a logged-in user the rotation setting is read with account id 0.
            settingAutoScreen = MXAPI.getInstance(MXWebActivity.this).getScreenOrientation(this, 0);
        } else {
            settingAutoScreen = MXAPI.getInstance(MXWebActivity.this).getScreenOrientation(this, currAccount.getAccount_id());
        }
        handleScreenOrientation();

        if (webManager != null) {
            webManager.setMxWebActivity(this);
            webManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {

                @Override
                public void switchNetwork(int currentNetworkID) {
                    // A network switch reloads the start URL only for customSetting launches;
                    // other pages stay as they are.
                    if (customSetting) {
                        loadUrl(url);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Detaches from the WebManager so callbacks for the foreground activity do not reach this
        // paused one; onResume attaches again.
        if (webManager != null) {
            webManager.clearWebActivity();
            webManager.setNetworkSwitchListener(null);
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dismisses the top-right dropdown on any configuration change, such as rotation; its
        // dismiss listener restores window alpha.
        if (sharePopMenu != null) {
            sharePopMenu.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share library receives results of activities it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes onResume's observer registration and removes this instance's listener by the same
        // hashCode key used in initWebListener.
        rotationObserver.stopObserver();
        if (mDetectorManager != null) {
            mDetectorManager.destroy();
            mDetectorManager = null;
        }
        UMShareAPI.get(this).release();
        WFSyncManager.getInstance().setLoadingActivity(null);
        getWebManager().setCurrentAppId(null);
        getWebManager().removeOnWebViewUIChangeListener(String.valueOf(hashCode()));
    }

    /**
     * A debug launch turns the webview cache preference on and takes URL and config straight from
     * the intent, returning true only when a URL was given so handleIntentData skips its own
     * processing. A normal launch turns a previously enabled cache preference off.
     */
    private boolean handleDebugApp() {
        if (getIntent().getBooleanExtra("debug", false)) {
            MXPreferenceEngine.getInstance(this).saveWebviewCacheEnable(true);
            url = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL");
            appConfig = (AppPluginConfig) getIntent().getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
            if (!TextUtils.isEmpty(url)) {
                return true;
            } else {
                return false;
            }
        } else if (MXPreferenceEngine.getInstance(this).isWebviewCacheEnable()) {
            MXPreferenceEngine.getInstance(this).saveWebviewCacheEnable(false);
        }

        return false;
    }

    /**
     * Turns the page's JSON menu into title-bar buttons; each entry needs "key", "icon" and
     * "title" strings, and a missing one throws JSONException, which stops processing after the
     * items already added.
     */
    private void refreshMenuItem(final String menuItems) {

        try {
            JSONArray jsonArray = new JSONArray(menuItems);
            // Only one or two items become buttons; an empty list or more than two leaves the
            // header untouched.
            if (jsonArray.length() == 0 || jsonArray.length() > 2) {
                return;
            }

            title_right_more.setVisibility(View.GONE);
            title_right_option_menus.setVisibility(View.VISIBLE);
            title_right_option_menus.removeAllViews();

            for (int i = 0; i < jsonArray.length(); i++) {
                final String key = jsonArray.getJSONObject(i).getString("key");
                String icon = jsonArray.getJSONObject(i).getString("icon");
                String title = jsonArray.getJSONObject(i).getString("title");

                LinearLayout menuItemLayout;
                menuItemLayout = (LinearLayout) View.inflate(this, R.layout.mx_webview_header_option_menu_item, null);
                ImageView menu_item = (ImageView) menuItemLayout.findViewById(R.id.mx_web_header_option_item_icon);
                TextView menu_item_text = (TextView) menuItemLayout.findViewById(R.id.mx_web_header_option_item_text);

                // The tag carries the item's key so the shared click listener knows which item was
                // tapped.
                menuItemLayout.setTag(key);
                menuItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRightOptionMenuClick((String) v.getTag());
                    }
                });
                if (!TextUtils.isEmpty(icon)) {
                    // icon is a drawable resource name resolved at run time; an unknown name gives
                    // 0 and falls back to mx_web_menu_icon.
                    int iconId = getResources().getIdentifier(icon, "drawable", getPackageName());
                    menu_item.setImageResource(iconId != 0 ? iconId : R.drawable.mx_web_menu_icon);
                    menu_item_text.setVisibility(View.GONE);
                    menu_item.setVisibility(View.VISIBLE);
                    title_right_option_menus.addView(menuItemLayout);
                } else {
                    menu_item.setVisibility(View.GONE);
                    menu_item_text.setVisibility(View.VISIBLE);
                    menu_item_text.setText(title);
                    title_right_option_menus.addView(menuItemLayout);
                }
            }


            // A single item keyed "more" acts as the overflow entry: the small header's more
            // button is rebound to send that key instead of opening the native menu.
            if (title_right_option_menus != null && title_right_option_menus.getChildCount() == 1) {
                final String key = (String) title_right_option_menus.getChildAt(0).getTag();
                if ("more".equals(key)) {
                    title_right_more.setVisibility(View.GONE);
                    if (!isShowSmallHeader)
                        title_right_option_menus.setVisibility(View.VISIBLE);
                    else
                        title_right_option_menus.setVisibility(View.GONE);
                    mSmallProgramHeader.setMenuVisible(true);
                    mSmallProgramHeader.setMenuEnable(true, true);
                    mSmallProgramHeader.setOnMore(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleRightOptionMenuClick(key);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            MXLog.e(TAG, e);
        }
    }

    /**
     * Forwards the tapped key to each non-null pop listener registered with MXUIEngine's
     * WebManager; nothing happens when none are registered.
     */
    private void handleRightOptionMenuClick(String key) {
        WebManager webManager = MXUIEngine.getInstance().getWebManager();
        List<WebManager.WebViewPopListener> webViewPopListeners = webManager.getPopListenerList();
        if (webViewPopListeners == null || webViewPopListeners.isEmpty())
            return;
        for (WebManager.WebViewPopListener popListener : webViewPopListeners) {
            if (popListener != null) {
                popListener.onPopItemClickListener(key);
            }
        }
    }

}
