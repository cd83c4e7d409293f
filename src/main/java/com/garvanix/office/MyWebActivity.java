/*
 * Hosts an Apache Cordova web view inside a native frame with a header, an optional footer toolbar
 * with back, forward and refresh buttons, and share or option menus. onCreate resolves the launch
 * URL from intent extras, plugin config and extra parameters, then loads it. Query parameters on
 * that URL (navBarColor, popUpMenuBgColor, autoScreenOrientation, mxLayout, enableZoom) restyle
 * the frame. While resumed, the activity registers itself with the shared WebManager, so page
 * scripts can drive the header, menus, title and result. Menu taps arrive as numbered messages on
 * ShareHandler, which copies links, opens viewers, zooms text or hands a share to the Umeng SDK.
 */
package com.garvanix.office;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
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
import com.welbefen.kit.internal.common.view.WebviewBottomPopMenu;
import com.welbefen.kit.internal.common.view.WebviewBottomSharePopMenu;
import com.welbefen.kit.internal.common.view.WebviewTopRightPopMenu;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import quadaVan.GlobalParameter;

public class MyWebActivity extends CordovaActivity {
	public static String MX_WEB_SELECT_USERS_COMPLETED = "select_user_completed";

	private AppPluginConfig appConfig;

	/**
	 * Mirrors the latest window focus state passed to onWindowFocusChanged.
	 */
	public boolean hasFocus;

	/**
	 * Launch URL after handleIntentData and handleExtParams have rewritten it; onResume and the
	 * network switch listener reload this same value.
	 */
	protected String url;

	private RelativeLayout webviewTitleLayout = null;

	private RelativeLayout webviewFooterLayout = null;

	private TextView webviewTitle = null;

	private ImageButton backButton = null;

	private ImageButton title_right_more = null;

	private LinearLayout title_right_option_menus;

	private LinearLayout convertView;

	private ImageButton returnButton = null;

	private ImageButton backButtonSmall = null;

	private boolean isBackKeyDisabled = false;

	private ProgressBar loading;

	private Button web_back = null;

	private Button web_forward = null;
	private Button web_refresh = null;

	protected WebManager webManager = null;

	private RelativeLayout customHeader;
	/**
	 * Set from the MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG extra; initHeaderView uses it to choose
	 * between the WebManager header view and the standard title bar.
	 */
	private boolean isNeedCustomTitle = false;

	private String title;

	private int netWorkId;

	/**
	 * From the CustomSetting extra; true selects initClientTabHeader, and it also makes a network
	 * switch reload the page.
	 */
	private boolean customSetting;

	private WebviewTopRightPopMenu sharePopMenu;
	private WebviewBottomPopMenu bottomPopMenu;
	private WebviewBottomSharePopMenu shareBottomPopMenu;
	/**
	 * Drop-down offsets for the top-right menu; both stay 0 until customPopupMenuBgColor sets them
	 * to 2.
	 */
	private int popWindowXOff = 0;
	private int popWindowYOff = 0;

	/**
	 * True for pages opened with MXKIT_WEB_IS_POPUP; such pages skip the wrapping layout and all
	 * header and toolbar setup.
	 */
	protected boolean isPopUpFlag = false;
	/**
	 * Sensor-driven rotation is enabled if any one of these three flags is true: the plugin
	 * config, the current URL, or the per-user setting read in onResume.
	 */
	private boolean configAutoScreen = false;
	private boolean urlAutoScreen = false;
	private boolean settingAutoScreen = false;

	/**
	 * Receives the numbered menu actions; it is created both in setContentView and in initView.
	 */
	private ShareHandler handler;

	private boolean isShowReturnBtn = false;

	/**
	 * Set from the plugin config or the enableZoom URL parameter; when true, appView.setZoom() is
	 * called.
	 */
	private boolean enableZoom = false; // 是否开启缩放功能

	private CallbackContext callbackContext;

	/**
	 * Latest page title reported through setWebViewTitle; makeShareData uses it as the share
	 * title.
	 */
	private String mTitle;

	private boolean isScalablePop = false; // 高度可变的Pop窗口

	/**
	 * Share payload used by ShareHandler cases 7 to 11; only makeShareData builds it.
	 */
	private UMWeb uMweb;
	/**
	 * Reports the outcome of a Umeng share with a short toast on success or failure; start and
	 * cancel are ignored.
	 */
	private UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			Toast.makeText(MyWebActivity.this, "分享成功了", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Toast.makeText(MyWebActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {

		}
	};

	/**
	 * Listener that was registered under this activity's key before initWebListener replaced it;
	 * onPause puts it back.
	 */
	WebManager.OnWebViewUIChangeListener webViewUIChangeListener = null;
	WebManager.OnWebkitStateChangeListener webkitStateChangeListener = null;

	/**
	 * Ensures the page event listener is added once per instance, even though initWebListener runs
	 * on every resume.
	 */
	private boolean pageEventListenerAdded = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.hasFocus = hasFocus;
	}

	/**
	 * Starts this activity for the given URL; handleIntentData reads it back from the
	 * MXKIT_WEB_LAUNCH_URL extra.
	 */
	public static void loadUrl(Context context, String url) {
		Intent it = new Intent(context, MyWebActivity.class);
		it.putExtra("MXKIT_WEB_LAUNCH_URL", url);
		context.startActivity(it);
	}

	/**
	 * The new-task flag lets a non-activity context start this, and the debug extra makes
	 * handleDebugApp take the URL as given.
	 */
	public static void loadDebugUrl(Context context, String url) {
		Intent it = new Intent(context, MyWebActivity.class);
		it.putExtra("MXKIT_WEB_LAUNCH_URL", url);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("debug", true);
		context.startActivity(it);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first so the Cordova base class is ready before the web manager
		// is attached.
		super.onCreate(savedInstanceState);
		try {
			WFSyncManager.getInstance().setLoadingActivity(this);
			webManager = MXUIEngine.getInstance().getWebManager();
			this.setWebManager(webManager);

			UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
			if (userAccount != null) {
				netWorkId = userAccount.getCurrentIdentity().getNetwork_id();
			}
			isShowReturnBtn = ResourceUtil.getConfBoolean(this, "mx_web_show_header_return_btn");
			// Builds url from the intent; extra parameters are appended only when a URL was found.
			handleIntentData();
			if (url != null && !"".equals(url)) {
				handleExtParams();
			}

			Log.d("MyTag", "MyWebAc url01:" + url);

			StringBuilder builder = new StringBuilder();
			builder.append("file://");
			builder.append(GlobalParameter.getAlbumPath(this));
			builder.append("apps/www/index.html");
			builder.append("?mxLayout=0");

			String url2 = builder.toString();

			// With no launch URL the activity acts as a tab host: it loads the local index page
			// under the album path with mxLayout=0, which handleWebViewLayout reads as hiding the
			// title, toolbar and option menu, and the back key goes to the home screen.
			if (TextUtils.isEmpty(url)){
				isInTabs = true;

				Intent intent = getIntent();
				String scheme = intent.getDataString();

				url = scheme;
				url = url2;
				hideWebViewTitle();
			}

			Log.d("MyTag", "MyWebAc url:" + url);

			loadUrl(url);

			// initView uses title_right_more without a null check, so it depends on setContentView
			// having already built the header; popup pages have no header and skip all of this.
			if (!isPopUpFlag) {
				initView();
				handleAppConfig(appConfig);
				handleWebViewLayout(url);
				handleWebViewZoom(url);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Builds the share payload from the web view's current URL (used as both link and
	 * description), the latest page title and a bundled thumbnail; it runs just before the share
	 * menu opens so the data matches the visible page.
	 */
	private void makeShareData(){
		uMweb = new UMWeb(appView.getUrl());
		uMweb.setTitle(mTitle);//标题
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mx_bg_link_avatar);
		UMImage image = new UMImage(MyWebActivity.this, bitmap);//资源文件
		uMweb.setThumb(image);  //缩略图
		uMweb.setDescription(appView.getUrl());//描述
	}

	private void initView() {

		loading = (ProgressBar) findViewById(R.id.pb_download);
		// The progress bar stays hidden when the plugin config asks for it; the page listeners
		// check the same flag before showing it again.
		if (appConfig != null && appConfig.isHideProgressbar()) {
			loading.setVisibility(View.GONE);
		}
		web_refresh = (Button) findViewById(R.id.web_refresh);
		web_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appView.reload();
			}
		});
		webviewFooterLayout = (RelativeLayout) findViewById(R.id.webview_footer);

		handler = new ShareHandler();
		// Replaces the listener that initHeaderView put on this button, so taps go through
		// handleRightTopMore, which applies the configured offsets and dims the window. Posting to
		// a Handler delays the menu until the click has finished.
		this.title_right_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Handler().post(new Runnable() {
					public void run() {
						MyWebActivity.this.handleRightTopMore(MyWebActivity.this.title_right_more);
					}
				});
			}
		});
		web_back = (Button) findViewById(R.id.web_back);
		// Back and forward start disabled; onPageFinished enables them from the web view's
		// history.
		web_back.setEnabled(false);
		web_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appView.canGoBack()) {
					appView.backHistory();
				}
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

	/**
	 * Opens the share sheet at the bottom when the scalable menu is configured; otherwise it opens
	 * the top-right drop-down under the given view. It returns early if the share sheet was never
	 * created, and it does nothing if the drop-down is already showing.
	 */
	private void handleRightTopMore(View view) {
		if(bottomPopMenu == null) {
			bottomPopMenu = new WebviewBottomPopMenu(this);
		}
		if(isScalablePop) {  // 可以分享的是shareBottomPopMenu
			makeShareData();
			if(shareBottomPopMenu == null){
				return;
			}
			shareBottomPopMenu.setHandler(handler);
			if (!shareBottomPopMenu.isShowing()) {
				// The sheet's bottom offset is the soft-button bar height, so it sits above the
				// on-screen navigation buttons.
				shareBottomPopMenu.showAtLocation(convertView, Gravity.BOTTOM
						, 0, WBSysUtils.getSoftButtonsBarSizePort(this));
			}
		} else {
			sharePopMenu.setHandler(this.handler);
			if ((!sharePopMenu.isShowing()) && (view != null)) {
				sharePopMenu.showAsDropDown(view, this.popWindowXOff,
						this.popWindowYOff);

				// The window is dimmed to 0.6 alpha while the drop-down shows; the dismiss
				// listener set with the menu restores 1.0.
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 0.6F;
				getWindow().setAttributes(params);
			}
		}
	}
	/**
	 * Called on every resume. It first saves whatever listeners the manager holds, for onPause to
	 * restore, then routes page script requests, page load state, URL overrides and back
	 * navigation to this activity.
	 */
	protected void initWebListener() {

		webViewUIChangeListener = getWebManager().getOnWebViewUIChangeListener(String.valueOf(hashCode()));
		webkitStateChangeListener = getWebManager().getOnWebkitStateChangeListener();

		getWebManager().addOnWebViewUIChangeListener(String.valueOf(hashCode()),new WebManager.OnWebViewUIChangeListener() {
					@Override
					public void hideOptionMenu() {
						MyWebActivity.this.hideOptionMenu();
					}

					@Override
					public void showOptionMenu() {
						MyWebActivity.this.showOptionMenu();
					}

					@Override
					public void hideWebViewTitle() {
						MyWebActivity.this.hideWebViewTitle();
					}

					@Override
					public void showWebViewHeader() {
						MyWebActivity.this.showWebViewHeader();
					}

					@Override
					public void showWebViewTitle(String title) {
						MyWebActivity.this.showWebViewTitle(title);
					}

					@Override
					public void setWebViewTitle(String title) {
						mTitle = title;
						MyWebActivity.this.setWebViewTitle(title);
					}

					@Override
					public void hideToolbar() {
						MyWebActivity.this.hideToolbar();
					}

					@Override
					public void showToolbar() {
						MyWebActivity.this.showToolbar();
					}

					@Override
					public void closeWindow() {
						MyWebActivity.this.finish();
					}

					@Override
					public void disableBackKey() {
						isBackKeyDisabled = true;
						// Stops the Cordova view from handling the back key; onKeyDown does not
						// read isBackKeyDisabled.
						appView.setBackKeyEnable(false);
					}

					@Override
					public void setHeaderColor(String color) {
						final String tmpColor = color;
						// Header colouring changes views, so it is posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								customHeaderByColor(tmpColor);
							}
						});
					}

					@Override
					public void setPopupMenuBgColor(String color) {
						final String tmpColor = color;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								customPopupMenuBgColor(tmpColor);
							}
						});

					}

					@Override
                    public void customHeaderMenu(final String menuJson) {
						// Rebuilds the menu of the configured kind from the JSON for every call;
						// the drop-down also gets a dismiss listener that undims the window.
						if (isScalablePop) {
							shareBottomPopMenu = new WebviewBottomSharePopMenu(
									MyWebActivity.this, menuJson);
						} else {
							sharePopMenu = new WebviewTopRightPopMenu(
									MyWebActivity.this, menuJson);

							sharePopMenu
									.setOnDismissListener(new PopupWindow.OnDismissListener() {
										@Override
										public void onDismiss() {
											WindowManager.LayoutParams params = MyWebActivity.this
													.getWindow()
													.getAttributes();
											params.alpha = 1.0F;
											MyWebActivity.this.getWindow()
													.setAttributes(params);
										}
									});
						}
						// refreshMenuItem also turns one or two entries into inline header
						// buttons, and it changes views, so it runs on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyWebActivity.this.refreshMenuItem(menuJson);
							}
						});
					}

					@Override
					public void showZoomPanel() {
						if (appView != null) {
							// Message 4 makes ShareHandler open the bottom menu.
							handler.sendEmptyMessage(4);
						}

					}

					@Override
					public void openUrlPage(String url) {
						// Opens the URL in a separate web activity in a new task, with the title
						// and option menu shown and the toolbar hidden.
						Intent intent = new Intent(MyWebActivity.this,
								MXWebActivity.class);
						AppPluginConfig config = new AppPluginConfig();
						config.setHideOptionMenu(false);
						config.setHideToolbar(true);
						config.setHideWebViewTitle(false);
						config.setLaunchUrl(url);
						intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG",
								config);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MyWebActivity.this.startActivity(intent);
					}

					@Override
					public void closeWindowForResult(JSONArray array) {
						// The whole array is stored as the original selection; element 0 must be
						// an array of login names, which are turned into user IDs before the
						// result is returned.
						ContactManager contactManager = MXUIEngine
								.getInstance().getContactManager();
						if (array != null) {
							contactManager.setOriginalSelectedUsers(array);
						}

						try {
							JSONArray loginnameJSON = array.getJSONArray(0);
							final String[] logins = new String[loginnameJSON
									.length()];
							for (int i = 0, len = loginnameJSON.length(); i < len; i++) {
								logins[i] = loginnameJSON.getString(i);
							}
							WBUserService service = new WBUserService();

							service.getSyncUserIdsFromLoginnames(
									new WBViewCallBack(MyWebActivity.this) {
										@SuppressWarnings("unchecked")
										@Override
										public void success(Object response) {
											super.success(response);
											PluginResult pluginResult = new PluginResult(
													PluginResult.Status.OK);
											pluginResult.setKeepCallback(true);
											// IDs are joined with a comma after each one unless
											// there is only one, so persons 7 and 9 give "7,9,"
											// and a single person 7 gives "7".
											StringBuffer useridSB = new StringBuffer();
											StringBuffer deptidSB = new StringBuffer();

											List<WBPersonPO> personResult = (List<WBPersonPO>) response;
											for (int i = 0; i < personResult
													.size(); i++) {
												WBPersonPO person = (WBPersonPO) personResult
														.get(i);
												if (personResult.size() == 1) {
													useridSB.append(person
															.getId());
												} else {
													useridSB.append(
															person.getId())
															.append(",");
												}
											}
											deptidSB = deptidSB.append("");
											ContactsResult result = new ContactsResult();
											result.setPersonResult(personResult);
											result.setDeptidSB(deptidSB);
											result.setUseridSB(useridSB);

											Intent it = new Intent();
											it.putExtra(
													"result_for_choice",
													result);
											// A callbackIndex passed in with the contact
											// parameters is copied to the result so the caller can
											// match it to its request.
											ContactsParams contactsParams = (ContactsParams) MyWebActivity.this.getIntent()
													.getSerializableExtra(
															"mxkit_contact_params");
											String callbackIndex = null;

											if (contactsParams != null) {
												callbackIndex = contactsParams
														.getCallbackIndex();
											}
											if (callbackIndex != null)
												it.putExtra(
														"callbackIndex",
														callbackIndex);
											MyWebActivity.this.setResult(Activity.RESULT_OK, it);
											MyWebActivity.this.finish();
										}

										@Override
										public void failure(MXError error) {
											super.failure(error);
										}
									}, logins);

						} catch (JSONException e) {
							MXLog.e(TAG, e);
						}
					}
				});

		getWebManager().setOnWebkitStateChangeListener(
				new WebManager.OnWebkitStateChangeListener() {
					@Override
					public void onPageStarted() {
						// Progress bar and header buttons change only when the config does not
						// hide the progress bar; menus are disabled while a page loads.
						if (appConfig != null && appConfig.isHideProgressbar()) {

						} else {
							if (MyWebActivity.this.loading != null) {
								MyWebActivity.this.loading
										.setVisibility(View.VISIBLE);
								// Starting at 1 shows a sliver of progress straight away, before
								// the first progress callback.
								MyWebActivity.this.loading.setProgress(1);
							}

							if (MyWebActivity.this.title_right_more != null) {
								MyWebActivity.this.title_right_more
										.setEnabled(false);
							}
							if (MyWebActivity.this.title_right_option_menus != null) {
								MyWebActivity.this.title_right_option_menus
										.setEnabled(false);
							}
							if (MyWebActivity.this.web_refresh != null) {
								MyWebActivity.this.web_refresh
										.setVisibility(View.GONE);
							}
						}

					}

					@Override
					public void onProgressChanged(int progress) {
						if (appConfig == null || !appConfig.isHideProgressbar()) {
							if (MyWebActivity.this.loading != null) {
								MyWebActivity.this.loading.setProgress(progress);
							}
						}
					}

					@Override
					public void onPageFinished() {
						if (appConfig != null && appConfig.isHideProgressbar()) {

						} else {
							if (MyWebActivity.this.loading != null) {
								MyWebActivity.this.loading.setVisibility(8);
							}
							if (MyWebActivity.this.title_right_more != null) {
								MyWebActivity.this.title_right_more
										.setEnabled(true);
							}
							if (MyWebActivity.this.title_right_option_menus != null) {
								MyWebActivity.this.title_right_option_menus
										.setEnabled(true);
							}


							if (MyWebActivity.this.web_back != null) {

									// Back and forward follow the web view's history once each
									// page finishes loading.
									if (appView.canGoBack()) {
										MyWebActivity.this.web_back
												.setEnabled(true);
									} else {
										MyWebActivity.this.web_back
												.setEnabled(false);
									}

							}

							if (MyWebActivity.this.web_forward != null) {

								if (appView.canGoForward()) {
									MyWebActivity.this.web_forward
											.setEnabled(true);
								} else {
									MyWebActivity.this.web_forward
											.setEnabled(false);
								}

							}

							if (MyWebActivity.this.web_refresh != null) {
								MyWebActivity.this.web_refresh
										.setVisibility(View.VISIBLE);
							}
						}
					}

				});
		getWebManager().setMxWebviewListener(
				new WebManager.MXWebviewListener() {

					@Override
					public boolean shouldOverrideUrlLoading(Context context,
							String url) {

						// Each navigated URL may carry autoScreenOrientation; returning false
						// leaves the load to the web view.
						handleAutoScreenOrientation(url);
						return false;
					}

					@Override
					public Object onMessage(Context context, String type,
							Object extras) {
						return null;
					}

				});
		if (!pageEventListenerAdded) {
			pageEventListenerAdded = true;
		getWebManager()
				.addWebViewPageEventListener(
						new WebManager.WebViewPageEventListener() {
							@Override
							public void finish() {
							}

							@Override
							public void onGoBack(String url) {
								// Going back to a document-viewer URL closes the activity; any
								// other URL has its orientation and layout parameters applied
								// again.
								if (url != null && url.contains("docview/view/url?")) {
									MyWebActivity.this.finish();
								}else {
									handleAutoScreenOrientation(url);
									handleWebViewLayout(url);
								}
							}
						});
		}
	}

	/**
	 * Hides both the standard title bar and the custom header; both are null-checked because popup
	 * pages never create them.
	 */
	private void hideWebViewTitle() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (MyWebActivity.this.webviewTitleLayout != null) {
					MyWebActivity.this.webviewTitleLayout.setVisibility(View.GONE);
				}
				if (MyWebActivity.this.customHeader != null) {
					MyWebActivity.this.customHeader.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showWebViewHeader() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (MyWebActivity.this.webviewTitleLayout != null) {
					MyWebActivity.this.webviewTitleLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void hideOptionMenu() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (MyWebActivity.this.title_right_more != null) {
					MyWebActivity.this.title_right_more
							.setVisibility(View.GONE);
				}
				if (MyWebActivity.this.title_right_option_menus != null) {
					MyWebActivity.this.title_right_option_menus
							.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Showing the menu also re-enables it, since onPageStarted disables it during loads.
	 */
	private void showOptionMenu() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (MyWebActivity.this.title_right_more != null) {
					MyWebActivity.this.title_right_more
							.setEnabled(true);
					MyWebActivity.this.title_right_more
							.setVisibility(View.VISIBLE);
				}
				if (MyWebActivity.this.title_right_option_menus != null) {
					MyWebActivity.this.title_right_option_menus
							.setEnabled(true);
					MyWebActivity.this.title_right_option_menus
							.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void hideToolbar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (MyWebActivity.this.webviewFooterLayout != null) {
					MyWebActivity.this.webviewFooterLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Makes the title bar visible and replaces the text only for a non-empty title, so an empty
	 * title keeps the current text.
	 */
	private void showWebViewTitle(final String title) {
		runOnUiThread(new Runnable() {
			public void run() {
				if ((MyWebActivity.this.webviewTitleLayout == null)
						|| (MyWebActivity.this.webviewTitle == null)) {
					return;
				}
				MyWebActivity.this.webviewTitleLayout.setVisibility(View.VISIBLE);
				if ((title != null) && (!"".equals(title))) {
					MyWebActivity.this.webviewTitle.setText(title);
				}
			}
		});
	}

	/**
	 * Unlike showWebViewTitle, this sets the text even when it is null or empty and does not
	 * change visibility.
	 */
	private void setWebViewTitle(final String title) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (MyWebActivity.this.webviewTitle != null) {
					MyWebActivity.this.webviewTitle.setText(title);
				}
			}
		});
	}

	private void showWebViewTitle() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (MyWebActivity.this.webviewTitleLayout != null) {
					MyWebActivity.this.webviewTitleLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}


	public void showToolbar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (MyWebActivity.this.webviewFooterLayout != null) {
					MyWebActivity.this.webviewFooterLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 处理应用配置
	 *
	 * @param appPluginConfig
	 */
	private void handleAppConfig(AppPluginConfig appPluginConfig) {
		// Each setting is applied in both directions, so a config always sets the title, menu and
		// toolbar state explicitly.
		if (appPluginConfig == null)
			return;

		if (appPluginConfig.isHideWebViewTitle()) {
			hideWebViewTitle();
		} else {
			showWebViewTitle();
		}

		if (appPluginConfig.isHideOptionMenu()) {
			hideOptionMenu();
		} else {
			showOptionMenu();
		}

		if (appPluginConfig.isHideToolbar()) {
			hideToolbar();
		} else {
			showToolbar();
		}
		String dynamicNavBarColor = appPluginConfig.getNavBarColor();
		if (!TextUtils.isEmpty(dynamicNavBarColor))
			customHeaderByColor(dynamicNavBarColor);

		String navBarColor = appPluginConfig.getPopUpMenuBgColor();
		if (!TextUtils.isEmpty(navBarColor))
			customPopupMenuBgColor(navBarColor);

		// Only records the flag; handleScreenOrientation in onResume applies it.
		if (!appPluginConfig.isAutoScreenOrientation()) {
			configAutoScreen = false;
		} else {
			configAutoScreen = true;
		}
		if (appPluginConfig.isEnableZoom()) {
			enableZoom = true;
			appView.setZoom();
		}
	}
	boolean isInTabs = false;
	boolean isReload = false;

	/**
	 * Resolves url in order of precedence: the debug URL, then the URL extra, an appid launch URL,
	 * a generated H5 plugin URL, then the plugin config's launch URL. Without any of these it
	 * falls back to app name and home path. Relative results get the app base path in front, and
	 * popup pages get popupStyle appended.
	 */
	protected void handleIntentData() {

		if (!handleDebugApp()) {
			url = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL");
			new NativeOperation();
			String launchAppID = getIntent().getStringExtra("appid");
			if (!TextUtils.isEmpty(launchAppID)) {
				url = "launchApp://" + launchAppID;
			}
			String h5Url = UrlAppLaunchHelper.generateH5PluginUrlByAppLauncher(
					this, url);
			if (!TextUtils.isEmpty(h5Url)) {
				url = h5Url;
			}

			appConfig = (AppPluginConfig) getIntent().getSerializableExtra(
					"MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
			String plugUrl = null;
			if (appConfig != null) {
				plugUrl = appConfig.getLaunchUrl();
				webManager.setCurrentAppId(appConfig.getAppID());
			}
			if (!TextUtils.isEmpty(plugUrl)) {
				url = plugUrl;
			}
			if (TextUtils.isEmpty(url)) {
				String appName = getIntent().getStringExtra(
						"MXKIT_WEB_APP_LAUNCH_NAME");
				String homePath = getIntent().getStringExtra(
						"MXKIT_WEB_APP_LAUNCH_HOME_PATH");
				// The app name comes from the intent or else from the plugin config's app id; the
				// home path defaults to "/index.html".
				if (TextUtils.isEmpty(appName) && appConfig != null) {
					appName = appConfig.getAppID();
				}
				// 检测appName 和homePath
				if (!TextUtils.isEmpty(appName)) {
					if (TextUtils.isEmpty(homePath)) {
						homePath = File.separator + "index.html";
					}
					// 根据appname和homePath
					url = homePath;
					if (appConfig == null) {

						appConfig = AppcenterUtils.getAPPConfig(this,
								"html5", appName, false);
					}
				}
			}
			if (!TextUtils.isEmpty(url)){
				// Non-http URLs are made relative to the app base path; with base "/data/app/" and
				// url "/index.html", the leading slash is dropped so the result is
				// "/data/app/index.html".
				if (!url.startsWith("http")) {

					if (appConfig != null) {
						if (appConfig.getAppBasePath().endsWith("/")
								&& url.startsWith("/")) {
							url = url.replaceFirst("/", "");
						}
						url = appConfig.getAppBasePath() + url;
					}
				}
			}

			isPopUpFlag = getIntent().getBooleanExtra(
					"MXKIT_WEB_IS_POPUP", false);

			if (isPopUpFlag && !TextUtils.isEmpty(url)) {
				String ext_params = "popupStyle=true";
				String enExt_params = Uri.encode(ext_params);

				// Popup pages get "popupStyle=true" encoded as a single ext_params value,
				// "&ext_params=popupStyle%3Dtrue". '?' is used instead of '&' when the URL has no
				// '?' yet.
				url = url + (url.indexOf("?") != -1 ? "&" : "?") + "ext_params=" + enExt_params;
			}

			title = getIntent().getStringExtra(
					"MXKIT_WEB_LAUNCH_TITLE");
			isNeedCustomTitle = getIntent().getBooleanExtra(
					"MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG", false);
			// Defaults to false when the resource flag is absent; it decides which share menu is
			// built.
			isScalablePop = ResourceUtil.getConfBoolean(this,
					"mx_share_scalable_pop", false);
		}
	}

	/**
	 * Creates the bottom menu on first use and shows it above the soft-button bar unless it is
	 * already showing.
	 */
	public void showWebviewBottomPopMenu(){
		if (bottomPopMenu == null) {
			bottomPopMenu = new WebviewBottomPopMenu(this);
		}
		bottomPopMenu.setHandler(handler);
		if (!bottomPopMenu.isShowing()) {
			bottomPopMenu.showAtLocation(convertView, Gravity.BOTTOM
					, 0, WBSysUtils.getSoftButtonsBarSizePort(this));
		}
	}

	protected void handleExtParams() {
		String ext_params = getIntent().getStringExtra(
				"MXKIT_WEB_LAUNCH_EXT_PARAMS");
		String localH5Params = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS");
		if (!TextUtils.isEmpty(localH5Params)){
			url = url + localH5Params;
		}
		if (ext_params != null && !"".equals(ext_params) && url != null) {
			if (url.indexOf("sso_redirect?") != -1) {
				try {
					ext_params = URLEncoder.encode(ext_params, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = url + "&ext_params=" + ext_params;
			} else {
				if (url.startsWith("http")) {
					if (url.indexOf("?") != -1) {
						url += "&" + ext_params;
					} else {
						url += "?" + ext_params;
					}
				} else {
					if (url.indexOf("#") == -1) {
						url += "#";
					}
					if (url.indexOf("?") != -1) {
						url += "&" + ext_params;
					} else {
						url += "?" + ext_params;
					}
				}
			}
		}
	}

	/**
	 * Cordova passes its web view here; unless this is a popup, it is placed in the
	 * webview_container of the mx_activity_web layout and the header views are located and set up
	 * before the layout is installed.
	 */
	@Override
	public void setContentView(View view) {
		try{
			if(!isPopUpFlag){
				convertView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.mx_activity_web, null);
				((LinearLayout)convertView.findViewById(R.id.webview_container)).addView(view);
				customHeader = (RelativeLayout)convertView.findViewById(R.id.custom_header);
				webviewTitleLayout = (RelativeLayout)convertView.findViewById(R.id.webview_title);

				Intent intent = getIntent();
				customSetting = intent.getBooleanExtra("CustomSetting", false);
				handler = new ShareHandler();
				title = intent.getStringExtra("MXKIT_WEB_LAUNCH_TITLE");

				// The client tab header comes from the web manager's header view; otherwise the
				// standard title bar is built.
				if(customSetting){
					initClientTabHeader();
				}else{
					this.initHeaderView();
				}

				initKeyboardListener(convertView);
				super.setContentView(convertView);
			}else{
				super.setContentView(view);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * The soft keyboard is treated as shown when the root height minus the visible frame bottom
	 * minus the navigation bar height is positive, for example 1920 - 1100 - 0 = 820. A hidden
	 * state is reported after 500 ms, so brief layout passes do not flip the flag.
	 */
	private void initKeyboardListener(View mainView) {
		mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				MyWebActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				int screenHeight = MyWebActivity.this.getWindow().getDecorView().getRootView().getHeight();
				int heightDifference = screenHeight - (r.bottom) - WBSysUtils.getNavigationBarHeight(MyWebActivity.this);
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


	/**
	 * Builds the share menu of the configured kind, then picks a header mode and applies the
	 * colour and orientation parameters from the URL.
	 */
	private void initHeaderView(){
		if (isScalablePop) {
			if (shareBottomPopMenu == null) {
				shareBottomPopMenu = new WebviewBottomSharePopMenu(this, null);
			}
		} else {
			if (sharePopMenu == null) {
				sharePopMenu = new WebviewTopRightPopMenu(this, null);
				sharePopMenu
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams params = MyWebActivity.this
										.getWindow().getAttributes();
								params.alpha = 1.0F;
								MyWebActivity.this.getWindow().setAttributes(
										params);
							}
						});
			}
		}
		View contentHeaderView = webManager.getHeaderView();

		// With a custom title requested but no header view supplied, both headers are hidden.
		if (contentHeaderView == null && isNeedCustomTitle) {
			customHeader.setVisibility(View.GONE);
			webviewTitleLayout.setVisibility(View.GONE);
		} else if (contentHeaderView != null && isNeedCustomTitle) {
			customHeader.removeAllViews();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A view can have only one parent, so the shared header view is detached from any
			// previous parent before it is added.
			if (contentHeaderView.getParent() != null) {
				((ViewGroup) contentHeaderView.getParent())
						.removeView(contentHeaderView);
			}
			customHeader.addView(contentHeaderView, params);
			customHeader.setVisibility(View.VISIBLE);
			webviewTitleLayout.setVisibility(View.GONE);
		} else {
			customHeader.setVisibility(View.GONE);
			webviewTitleLayout.setVisibility(View.VISIBLE);

			ImageButton _backButton = (ImageButton) this.webviewTitleLayout
					.findViewById(R.id.title_left_button);
			_backButton.setVisibility(View.GONE);

			backButton = (ImageButton) this.webviewTitleLayout
					.findViewById(R.id.title_left_web_button);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyWebActivity.this.finish();
				}
			});

			// With the return button configured, the large back button is swapped for a small
			// close button and a return button; return steps back in history and finishes only
			// when there is no history left.
			if (isShowReturnBtn) {
				backButton.setVisibility(View.GONE);

				backButtonSmall = (ImageButton) this.webviewTitleLayout
						.findViewById(R.id.title_left_web_button_small);
				backButtonSmall.setVisibility(View.VISIBLE);
				backButtonSmall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyWebActivity.this.finish();
					}
				});
				returnButton = (ImageButton) this.webviewTitleLayout
						.findViewById(R.id.title_left_button_web);
				returnButton.setVisibility(View.VISIBLE);
				returnButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (appView.canGoBack()) {
							appView.backHistory();
						} else {
							MyWebActivity.this.finish();
						}
					}
				});
			}
			webviewTitle = (TextView) this.webviewTitleLayout
					.findViewById(R.id.title_name);
			webviewTitle.setVisibility(View.VISIBLE);
			webviewTitle.setText(title);

			title_right_more = (ImageButton) this.webviewTitleLayout
					.findViewById(R.id.title_right_more);
			title_right_option_menus = (LinearLayout) this.webviewTitleLayout
					.findViewById(R.id.title_right_option_menus);

			title_right_more.setVisibility(View.VISIBLE);
			title_right_more.setEnabled(true);
			// Initial tap handler; initView later replaces it with one that goes through
			// handleRightTopMore.
			title_right_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (isScalablePop) {
								makeShareData();
								if(shareBottomPopMenu == null){
									return;
								}
								shareBottomPopMenu
										.setHandler(handler);
								if (!shareBottomPopMenu.isShowing()) {
									shareBottomPopMenu.showAtLocation(
											convertView, Gravity.BOTTOM,
											0, WBSysUtils
													.getSoftButtonsBarSizePort(MyWebActivity.this));
								}
							} else {
								sharePopMenu.setHandler(handler);
								if (!sharePopMenu.isShowing()) {
									sharePopMenu
											.showAsDropDown(title_right_more);
								}
							}
						}
					});
				}
			});
		}
		handleWebHeader(this.url);
		handleWebPopuMenuColor(this.url);
		handleAutoScreenOrientation(this.url);
	}

	/**
	 * Used when CustomSetting is set: it embeds the web manager's header view and hides the title
	 * text, left button and more button of the standard bar; without a header view only the URL
	 * colours apply.
	 */
	private void initClientTabHeader(){
		if (isScalablePop) {
			if (shareBottomPopMenu == null) {
				shareBottomPopMenu = new WebviewBottomSharePopMenu(this, null);
			}
		} else {
			if (sharePopMenu == null) {
				sharePopMenu = new WebviewTopRightPopMenu(this, null);
				sharePopMenu
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams params = MyWebActivity.this
										.getWindow().getAttributes();
								params.alpha = 1.0F;
								MyWebActivity.this.getWindow().setAttributes(
										params);
							}
						});
			}
		}
		View contentHeaderView = MXUIEngine.getInstance().getWebManager().getHeaderView();
		if(contentHeaderView != null){
			customHeader.removeAllViews();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (contentHeaderView.getParent() != null) {
				((ViewGroup) contentHeaderView.getParent())
						.removeView(contentHeaderView);
			}
			customHeader.addView(contentHeaderView, params);

			backButton = (ImageButton) this.webviewTitleLayout.findViewById(R.id.title_left_button);
			backButton.setVisibility(View.GONE);

			webviewTitle = (TextView) this.webviewTitleLayout
					.findViewById(R.id.title_name);
			webviewTitle.setVisibility(View.GONE);

			title_right_more = (ImageButton) this.webviewTitleLayout
					.findViewById(R.id.title_right_more);
			title_right_option_menus = (LinearLayout) this.webviewTitleLayout
					.findViewById(R.id.title_right_option_menus);
			title_right_more.setVisibility(View.GONE);
		}
		handleWebHeader(this.url);
		handleWebPopuMenuColor(this.url);
	}

	/**
	 * Hands the back press to the chat manager's home-screen listener if one is set; with none it
	 * reports the press as not handled.
	 */
	protected boolean handleBack(){
		ChatManager chatManager = MXUIEngine.getInstance()
				.getChatManager();
		ChatManager.HomeScreenBackListener backListener = chatManager
				.getBackListener();
		if (backListener != null) {
			return backListener
					.onBack(MyWebActivity.this);
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		Log.d("TAG","appView.getUrl():"+appView.getUrl()+" code:"+keyCode+" getAction:"+keyEvent.getAction());
		// The back key always returns true: it goes back in web history, or goes to the home
		// screen in tab mode, or else finishes. Any other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("TAG","canGoBack:"+((WebView)appView.getView()).canGoBack());
			if (((WebView) (this.appView.getView())).canGoBack()) {
				((WebView) (this.appView.getView())).goBack();
			}else if (isInTabs){
				// 在标签页中按返回键时回到桌面
				Intent intent= new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}else {
				this.finish();
			}
			return true;
		}
		Log.d("TAG","9 goBack 88888888");
		return false;
	}

	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		// Refuses the move when only the root activity may be moved and this one is not the task
		// root; otherwise the platform decides.
		if (!nonRoot && !isTaskRoot()) {
			return false;
		}
		return super.moveTaskToBack(nonRoot);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d("TAG","requestCode:"+requestCode+" resultCode:"+resultCode+" Intent:"+intent);
		// Forwards results to the Umeng share API so that share flows started from this activity
		// can finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Applies the text zoom and saves it per account id; with no current user the level is applied
	 * but not saved.
	 */
	private void setTextZoom(int level) {
		appView.setTextZoom(level);

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount != null) {
			int account_id = userAccount.getAccount_id();
			MXPreferenceEngine.getInstance(MyWebActivity.this).saveWebZoomLevel(level, account_id);
		}

	}

	public int getTextZoom() {
		return appView.getTextZoom();
	}


	/**
	 * Reads navBarColor from the decoded URL. The value starts 12 characters after the separator,
	 * the length of "navBarColor=", and runs to the next "&". For "...?a=1&navBarColor=ff0000&b=2"
	 * it yields "ff0000". A match at index 0 is ignored because start must be positive.
	 */
	private void handleWebHeader(String url2) {
		if (TextUtils.isEmpty(url2))
			return;
		String url = null;
		try {
			url = URLDecoder.decode(url2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (url != null) {
			int start = url.indexOf("?navBarColor=");
			if (start < 0) {
				start = url.indexOf("&navBarColor=");
			}
			if (start > 0) {
				String tmpUrl = url.substring(start + 1);
				String param = null;
				int end = tmpUrl.indexOf("&");
				if (end != -1) {
					param = tmpUrl.substring(12, end);
				} else
					param = tmpUrl.substring(12);
				final String color = param;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						customHeaderByColor(color);
					}
				});
			}
		}
	}

	/**
	 * Same parsing as handleWebHeader for popUpMenuBgColor; 17 is the length of
	 * "popUpMenuBgColor=".
	 */
	private void handleWebPopuMenuColor(String url2) {
		if (TextUtils.isEmpty(url2))
			return;
		String url = null;
		try {
			url = URLDecoder.decode(url2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (url != null) {
			int start = url.indexOf("?popUpMenuBgColor=");
			if (start < 0) {
				start = url.indexOf("&popUpMenuBgColor=");
			}
			if (start > 0) {
				String tmpUrl = url.substring(start + 1);
				String param = null;
				int end = tmpUrl.indexOf("&");
				if (end != -1) {
					param = tmpUrl.substring(17, end);
				} else
					param = tmpUrl.substring(17);
				final String color = param;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						customPopupMenuBgColor(color);
					}
				});
			}
		}
	}
	/**
	 * Parses autoScreenOrientation (22 characters including "=") into urlAutoScreen.
	 * Boolean.valueOf is true only for "true" in any case, so any other value turns it off. URLs
	 * without the parameter fall through to setScreenOrientation.
	 */
	private void handleAutoScreenOrientation(String url2) {
		if (TextUtils.isEmpty(url2))
			return;
		String url = null;
		try {
			url = URLDecoder.decode(url2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (url != null) {
			int start = url.indexOf("?autoScreenOrientation=");
			if (start < 0) {
				start = url.indexOf("&autoScreenOrientation=");
			}
			if (start > 0) {
				String tmpUrl = url.substring(start + 1);
				String param = null;
				int end = tmpUrl.indexOf("&");
				if (end != -1) {
					param = tmpUrl.substring(22, end);
				} else
					param = tmpUrl.substring(22);

				urlAutoScreen = Boolean.valueOf(param);
				runOnUiThread(new Runnable() {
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
	 * Normalises the colour by removing quotes and "#", then adds an opaque alpha to six-digit
	 * values: "#1A2B3C" becomes "FF1A2B3C". It colours both headers and the header buttons.
	 * Exceptions are only logged.
	 */
	private void customHeaderByColor(String color) {
		try {
			if (color.contains("\"")) {
				color = color.replace("\"", "");
			}
			color = color.replace("#", "");
			if(color.length() == 6)
				color = "FF"+color;
			int customColor = StyleUtil.argbFromString(color);
			customHeader.setBackgroundColor(customColor);
			webviewTitleLayout.setBackgroundColor(customColor);
			title_right_more = (ImageButton) this.webviewTitleLayout
					.findViewById(R.id.title_right_more);
			title_right_option_menus = (LinearLayout) this.webviewTitleLayout
					.findViewById(R.id.title_right_option_menus);
			StyleUtil.getCustomHeaderDrawable(color);

			// setBackground exists only from API 16 (JELLY_BEAN), so older versions use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				this.backButton.setBackgroundDrawable(StyleUtil
						.getCustomHeaderDrawable(color));
				this.title_right_more.setBackgroundDrawable(StyleUtil
						.getCustomHeaderDrawable(color));
				this.title_right_option_menus.setBackgroundDrawable(StyleUtil
						.getCustomHeaderDrawable(color));
			} else {
				this.backButton.setBackground(StyleUtil
						.getCustomHeaderDrawable(color));
				this.title_right_more.setBackground(StyleUtil
						.getCustomHeaderDrawable(color));
				this.title_right_option_menus.setBackground(StyleUtil
						.getCustomHeaderDrawable(color));
			}
		} catch (Exception e) {
			MXLog.e(TAG, e);
		}
	}

	/**
	 * Colour normalisation is the same as in customHeaderByColor; it also sets the drop-down
	 * offsets to 2, and any exception is printed and ignored.
	 */
	private void customPopupMenuBgColor(String color) {// 自定义Popu菜单背景
		try {
			if (color.contains("\"")) {
				color = color.replace("\"", "");
			}
			color = color.replace("#", "");
			if(color.length() == 6)
				color = "FF"+color;
			sharePopMenu.setBackgroundColor(color);
			popWindowXOff = 2;
			popWindowYOff = 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mxLayout is a bit mask parsed as a decimal integer: 0x01 shows the title bar, 0x02 the
	 * toolbar and 0x04 the option menu. For example 5 shows the title and menu and hides the
	 * toolbar, and 0 hides all three. A non-numeric value changes nothing.
	 */
	private void handleWebViewLayout(String url2) {
		if (TextUtils.isEmpty(url2))
			return;
		String url = null;
		try {
			url = URLDecoder.decode(url2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (url != null) {
			int start = url.indexOf("?mxLayout=");
			if (start < 0) {
				start = url.indexOf("&mxLayout=");
			}
			if (start > 0) {
				String tmpUrl = url.substring(start + 1);
				String param = null;
				int end = tmpUrl.indexOf("&");
				if (end != -1) {
					param = tmpUrl.substring(9, end);
				} else
					param = tmpUrl.substring(9);
				try {
					int flag = Integer.parseInt(param);
					// 0X01: 是否显示标题栏,
					// 0隐藏 1显示
					if ((flag & 0x01) == 0) {
						hideWebViewTitle();
					} else {
						showWebViewHeader();
					}
					// 0X02: 是否显示底部,
					// 0隐藏 2显示
					if ((flag & 0x02) == 0) {
						hideToolbar();
					} else {
						showToolbar();
					}
					// 0x04:是否显示右上角菜单按钮
					// 0隐藏 4显示
					if ((flag & 0x04) == 0) {
						hideOptionMenu();
					} else {
						showOptionMenu();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Parses enableZoom (11 characters including "="); a true value calls setZoom, while false
	 * only clears the field and does not undo an earlier setZoom.
	 */
	private void handleWebViewZoom(String url2) {
		if (TextUtils.isEmpty(url2))
			return;
		String url = null;
		try {
			url = URLDecoder.decode(url2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (url != null) {
			int start = url.indexOf("?enableZoom=");
			if (start < 0) {
				start = url.indexOf("&enableZoom=");
			}
			if (start > 0) {
				String tmpUrl = url.substring(start + 1);
				String param = null;
				int end = tmpUrl.indexOf("&");
				if (end != -1) {
					param = tmpUrl.substring(11, end);
				} else
					param = tmpUrl.substring(11);
				enableZoom = Boolean.valueOf(param);
				if (enableZoom) {
					appView.setZoom();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Dismisses the drop-down on configuration changes such as rotation, since it was placed
		// against the old layout.
		super.onConfigurationChanged(newConfig);
		if(this.sharePopMenu != null)
			this.sharePopMenu.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TAG","onResume  执行...");
		MobclickAgent.onResume(this);
		// Runs on each resume so this activity takes over the shared WebManager callbacks from any
		// other web activity.
		initWebListener();
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		int userId = 0;
		if (userAccount != null) {
			userId = userAccount.getAccount_id();
		}
		// The per-user orientation setting is read with user id 0 when no one is signed in.
		settingAutoScreen = MXAPI.getInstance(this).getScreenOrientation(MyWebActivity.this,userId);
		handleScreenOrientation();
		// isReload is consumed once: set, it reloads url on the next resume and is then cleared.
		if(isReload){
			loadUrl(url);
			isReload = false;
		}
		if (webManager != null) {
			webManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
				@Override
				public void switchNetwork(int networkID) {
					if (customSetting) {
						MyWebActivity.this.loadUrl(MyWebActivity.this.url);
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		Log.d("TAG","MyWebAc onPause webViewUIChangeListener:"+webViewUIChangeListener);
		// When no listener was registered under this key before the last resume, the manager's web
		// activity and network listener are cleared; otherwise the saved listeners are put back.
		if (webManager != null && webViewUIChangeListener == null) {
			webManager.clearWebActivity();
			webManager.setNetworkSwitchListener(null);
		}
		if (webViewUIChangeListener != null){
			getWebManager().addOnWebViewUIChangeListener(String.valueOf(hashCode()),webViewUIChangeListener);
			getWebManager().setOnWebkitStateChangeListener(webkitStateChangeListener);
		}

		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Switches to sensor rotation if any source allows it; when none does, the requested
	 * orientation is left unchanged.
	 */
	private void handleScreenOrientation() {
		if (!configAutoScreen && !urlAutoScreen && !settingAutoScreen) {
			return;
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the share SDK and clears the loading activity that onCreate registered.
		UMShareAPI.get(this).release();
		WFSyncManager.getInstance().setLoadingActivity(null);
	}

	/**
	 * For a debug launch it enables the webview cache and returns true only when a URL was given,
	 * so a debug intent without a URL falls back to normal handling. Non-debug launches turn the
	 * cache off if it is on.
	 */
	private boolean handleDebugApp() {
		if (getIntent().getBooleanExtra("debug", false)) {
			MXPreferenceEngine.getInstance(this).saveWebviewCacheEnable(true);
			url = getIntent().getStringExtra(
					"MXKIT_WEB_LAUNCH_URL");
			appConfig = (AppPluginConfig) getIntent().getSerializableExtra(
					"MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
			if (TextUtils.isEmpty(url)) {
				return false;
			} else {
				return true;
			}

		} else {
			if (MXPreferenceEngine.getInstance(this).isWebviewCacheEnable()) {
				MXPreferenceEngine.getInstance(this).saveWebviewCacheEnable(
						false);
			}
		}
		return false;

	}


	/**
	 * Turns one or two JSON entries with key, icon and title into inline header buttons that
	 * replace the more button; an empty array or more than two entries leaves the header
	 * unchanged. Each button's key is stored as its tag and passed to the web manager's pop
	 * listener on tap.
	 */
	private void refreshMenuItem(String menuJson) {
		try {
			JSONArray array = new JSONArray(menuJson);
			if (array.length() == 0 || array.length() > 2)
				return;

			title_right_more.setVisibility(View.GONE);
			title_right_option_menus.setVisibility(View.VISIBLE);
			title_right_option_menus.removeAllViews();
			for (int i = 0; i < array.length(); i += 1) {
				String key = array.getJSONObject(i).getString("key");
				String icon = array.getJSONObject(i).getString("icon");
				String titleText = array.getJSONObject(i).getString("title");
				LinearLayout optionItem = (LinearLayout) View.inflate(this,
						R.layout.mx_webview_header_option_menu_item, null);
				ImageView optionImage = (ImageView) (optionItem
						.findViewById(R.id.mx_web_header_option_item_icon));
				TextView optionTextView = (TextView) (optionItem
						.findViewById(R.id.mx_web_header_option_item_text));
				optionItem.setTag(key);
				optionItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WebManager.WebViewPopListener listener = MXUIEngine
								.getInstance().getWebManager()
								.getPopListener();
						if (listener != null) {
							listener.onPopItemClickListener((String) v
									.getTag());
						}
					}
				});

				// A non-empty icon shows only the icon. Otherwise only the title text is shown.
				// The icon is looked up by name, as the drop-down menu does, since that menu is
				// not made when the scalable share menu is used.
				if (!TextUtils.isEmpty(icon)) {
					int iconId = getResources().getIdentifier(icon, "drawable", getPackageName());
					// getIdentifier returns 0 for an unknown drawable name, so the default menu
					// icon is used then.
					optionImage.setImageResource(iconId != 0 ? iconId : R.drawable.mx_web_menu_icon);
					optionTextView.setVisibility(View.GONE);
					optionImage.setVisibility(View.VISIBLE);

					title_right_option_menus.addView(optionItem);
				} else {
					optionImage.setVisibility(View.GONE);
					optionTextView.setVisibility(View.VISIBLE);
					optionTextView.setText(titleText);
					title_right_option_menus.addView(optionItem);

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Carries out menu actions by message code: 0 and 1 share to chat or circle, 2 copies the page
	 * URL, 3 opens it in an external viewer, 4 opens the bottom menu, 5 sets the text zoom, 6
	 * collects the link, and 7 to 11 share uMweb via Umeng to one platform each.
	 */
	class ShareHandler extends Handler {
		ShareHandler(){}
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if (MyWebActivity.this.getWebManager()
                            .getOnShareClickListener() != null) {
                        MyWebActivity.this.getWebManager()
                                .getOnShareClickListener().onShareToChatClick();
                    }
                    break;
                case 1:
                    if (MyWebActivity.this.getWebManager()
                            .getOnShareClickListener() != null) {
                        MyWebActivity.this.getWebManager()
                                .getOnShareClickListener().onShareToCircleClick();
                    }
                    break;
                case 2://copylink
                    if (MyWebActivity.this.appView != null){
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(MyWebActivity.this.appView.getUrl());
                        WBSysUtils.toast(MyWebActivity.this,
                                getString(R.string.mx_toast_have_copy_link_to_clipboard),Toast.LENGTH_SHORT);
                    }
                    break;
                case 3://opendefault
                    if (!TextUtils.isEmpty(MyWebActivity.this.appView
                                .getUrl()) && MyWebActivity.this.appView != null) {
                        Intent open = new Intent();
                        open.setAction(Intent.ACTION_VIEW);
                        open.setData(Uri.parse(MyWebActivity.this.appView
                                .getUrl()));
                        // The direct extra goes with the viewing intent to whichever app handles
                        // the URL.
                        open.putExtra("direct", true);
                        MyWebActivity.this.startActivity(open);
                    }
                    break;
                case 4://更多
                    if (MyWebActivity.this.appView != null)
                        MyWebActivity.this.showWebviewBottomPopMenu();
                    break;
                case 5:
                    // msg.obj must be a String holding a decimal zoom level; it is applied and
                    // saved through setTextZoom.
                    int changedValue = Integer.parseInt((String) msg.obj);
                    MyWebActivity.this.setTextZoom(changedValue);
                    break;
                case 6:
                    if (MyWebActivity.this.getWebManager()
                            .getOnCollectionClickListener() != null) {
                        MyWebActivity.this.getWebManager()
                                .getOnCollectionClickListener().onLinkCollection();
                    }
                    break;
                case 7://微信分享
                    // Share cases send the payload from the last makeShareData call; the outcome
                    // arrives at umShareListener.
                    new ShareAction(MyWebActivity.this)
                            .withMedia(uMweb)
                            .setCallback(umShareListener)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .share();
                    break;
                case 8://微信朋友圈分享
                    new ShareAction(MyWebActivity.this)
                            .withMedia(uMweb)
                            .setCallback(umShareListener)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .share();
                    break;
                case 9://新浪分享
                    new ShareAction(MyWebActivity.this)
                            .withMedia(uMweb)
                            .setCallback(umShareListener)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .share();
                    break;
                case 10://QQ分享
                    new ShareAction(MyWebActivity.this)
                            .withMedia(uMweb)
                            .setCallback(umShareListener)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .share();
                    break;
                case 11://QQ空间分享
                    new ShareAction(MyWebActivity.this)
                            .withMedia(uMweb)
                            .setCallback(umShareListener)
                            .setPlatform(SHARE_MEDIA.QZONE)
                            .share();
                    break;
                default:
                    break;
            }
		}
	}
}
