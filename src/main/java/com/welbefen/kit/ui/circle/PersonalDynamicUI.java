/*
 * Shows one conversation's messages from the local database as a paged list, with clear-all,
 * per-message delete and article opening. onCreate reads the Conversation and unread count from
 * the launching Intent, falls back to the signed-in identity when no user id came with them,
 * builds the views, then loads the first page; scrolling to the last row appends further pages.
 * The messages list is shared by the adapter and the loaders, which rebuild or extend it under
 * mLock and then notify the adapter. Taps in the adapter reach the activity through
 * MessageHandler, which dispatches deletes, article opens and the request to page past the unread
 * block.
 */
package com.welbefen.kit.ui.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.adapter.PersonalMessageAdapter;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.view.wheel.Common;
import com.welbefen.kit.internal.common.view.wheel.TimeRange;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PersonalDynamicUI extends BaseActivity {
    public static final    String                         CONVERSATION_KEY      = "conversation_object";
    public static final    String                         SHOW_MORE_BUTTON      = "show_more_button";
    public static final    String                         UNREAD_MESSAGE_COUNT  = "conversation_unread";
    private static final   String                         TAG                   = "PersonalDynamicUI";
    /**
     * Prefix that handleFileDownload looks for at the start of an article's app_url and strips
     * off.
     */
    private static final   String                         NATIVE_DOWNLOAD_FILE  = "downloadFile://";
    /**
     * Rows per database page; a page returning fewer than 10 rows sets hasMoreData to false and
     * stops scroll paging.
     */
    private static final   int                            PAGE_SIZE             = 10;
    /**
     * Guards the rebuild in loadMessageList and the append in appendConversationMessageList, so
     * one does not interleave with the other on the list and its adapter notifications.
     */
    private final          Object                         mLock                 = new Object();
    private            PersonalMessageAdapter adapter = null;
    private            ProgressBar            loadingView;
    private            TextView               noMessage;
    private            RecyclerView           recyclerView;
    protected          Conversation           mConversation;
    private            ConversationService    service               = null;
    /**
     * -999 is the "no user known" sentinel: handleIntentData leaves it when the Intent has no
     * Conversation, and onCreate then replaces it with the cached identity id.
     */
    private int                        currentUserID           = -999;
    /**
     * The list given to the adapter at construction; the loaders and the delete handler change it
     * and then tell the adapter which rows changed.
     */
    private          List<ConversationMessage> messages            = new ArrayList<ConversationMessage>();
    /**
     * Cleared once a page comes back shorter than PAGE_SIZE; while false, reaching the last row
     * loads nothing more.
     */
    private          boolean                   hasMoreData         = true;
    /**
     * True when the Intent reported unread messages; while true, scroll paging is suspended and
     * the first load fetches exactly the unread count.
     */
    private          boolean                   showMoreButton      = false;
    private          int                       unreadMsgCount      = 0;
    private          Button                    cleanupButton;
    protected        MXVariableTextView        titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_personal_dynamic_activity);
        service = new ConversationService();
        // Must run before the sentinel check below, because it is what sets currentUserID from the
        // Conversation.
        handleIntentData();
        if (currentUserID == -999) {
            currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        }
        // initView has to come before loadMessageList, which uses the adapter, buttons and
        // empty-state view it creates.
        initView();
        loadMessageList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the Conversation under a package-prefixed key, whereas handleIntentData reads the
        // Intent extra under the bare CONVERSATION_KEY.
        outState.putSerializable(getPackageName() + "." + CONVERSATION_KEY, mConversation);
        super.onSaveInstanceState(outState);
    }

    /**
     * 处理数据
     */
    protected void handleIntentData() {
        mConversation = (Conversation) this.getIntent().getSerializableExtra(PersonalDynamicUI.CONVERSATION_KEY);
        // With no Conversation extra the id drops back to the -999 sentinel, so onCreate fills it
        // from the cache.
        currentUserID = mConversation == null ? -999 : mConversation.getCurrent_user_id();
        unreadMsgCount = getIntent().getIntExtra(UNREAD_MESSAGE_COUNT, 0);
        // For example, an unread count of 3 makes showMoreButton true and the first load fetches 3
        // rows instead of 10.
        showMoreButton = unreadMsgCount != 0;
    }

    private void initView() {
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (MXVariableTextView) findViewById(R.id.title_name);
        titleView.setText(getResources().getString(R.string.mx_xxx_dynamic_title, getResources().getString(R.string.mx_personal_circle)));
        cleanupButton = (Button) findViewById(R.id.title_right_save_button);
        cleanupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        loadingView = (ProgressBar) findViewById(R.id.firstloading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PersonalMessageAdapter(this, messages);
        // The adapter posts its tap events to this handler; the handler holds the activity only
        // through a soft reference.
        adapter.setHandler(new MessageHandler(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging stays off until MessageHandler receives code 4, which clears the flag and
                // appends the next page itself.
                if (showMoreButton) {
                    return;
                }
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // With 10 rows shown, positions run 0 to 9, so seeing position 9 while hasMoreData
                // is true triggers the next page.
                if (hasMoreData && lastVisiblePosition == (messages.size() - 1)) {
                    Log.d(TAG, "load data from db -> " + newState);
                    appendConversationMessageList();
                }
            }
        });
        noMessage = (TextView) findViewById(R.id.noMessage);
    }

    private void showConfirmDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle("清空所有消息");
        builder.setMessage(null);
        builder.setPositiveButton(R.string.mx_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.cleanUp();
                recyclerView.setVisibility(View.GONE);
                DBStoreHelper storeHelper = DBStoreHelper.getInstance(PersonalDynamicUI.this);
                // Queries up to 9999 rows from offset 0 for this conversation and user, then
                // deletes that whole result from the database.
                storeHelper.deleteMessages(storeHelper.queryMessageList(mConversation.getConversation_id(), currentUserID, 0, 9999), currentUserID);
                cleanupButton.setEnabled(false);
                // The disabled grey is set by hand and reused wherever the list turns out empty.
                cleanupButton.setTextColor(Color.parseColor("#c9c9c9"));
                noMessage.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.mx_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * 从数据库读取下一页消息并追加到列表
     */
    private void appendConversationMessageList() {
        // Without a Conversation there is no id to query, so paging is a no-op.
        if (mConversation == null)
            return;
        DBStoreHelper storeHelper = DBStoreHelper.getInstance(this);
        // The local name shadows the field; the field's current size is passed as the starting
        // point, e.g. 10 after the first page, with PAGE_SIZE as the page length.
        List<ConversationMessage> messages = storeHelper.queryMessageList(mConversation.getConversation_id(), currentUserID, this.messages.size(), PAGE_SIZE);
        // An empty or null page returns here before hasMoreData is touched, so the flag keeps its
        // previous value.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Example: 10 rows returned keeps paging on; 7 rows turns it off.
        hasMoreData = messages.size() >= PAGE_SIZE ? true : false;
        // Orders the page by descending id: comparing ids 5 and 9 gives 9 - 5 = 4, so 9 sorts
        // ahead of 5.
        Collections.sort(messages, new Comparator<ConversationMessage>() {
            @Override
            public int compare(ConversationMessage lhs, ConversationMessage rhs) {
                return rhs.getId() - lhs.getId();
            }
        });
        // The page is also added to the shared message cache so that other users of the cache see
        // the same rows.
        ConversationMessageCache.getInstance().addConversationMessage(messages);
        synchronized (mLock) {
            int start = this.messages.size();
            // Rows go on after the existing ones, and only that inserted range is announced, e.g.
            // start 10 and count 10.
            this.messages.addAll(start, messages);
            adapter.notifyItemRangeInserted(start, messages.size());
        }
    }

    /**
     * 加载消息列表
     */
    private void loadMessageList() {
        // No conversation means nothing can be queried, so the empty state is shown and clear-all
        // is disabled.
        if (mConversation == null) {
            recyclerView.setVisibility(View.GONE);
            cleanupButton.setEnabled(false);
            cleanupButton.setTextColor(Color.parseColor("#c9c9c9"));
            noMessage.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        DBStoreHelper storeHelper = DBStoreHelper.getInstance(this);
        // This overload takes only a count: the unread count when showMoreButton is set, otherwise
        // PAGE_SIZE.
        List<ConversationMessage> tempmsgFrmDB = storeHelper.queryMessageList(mConversation.getConversation_id(), currentUserID, showMoreButton ? unreadMsgCount : PAGE_SIZE);
        // The length check uses PAGE_SIZE even when the unread count was the limit, so 12 unread
        // rows leave paging on and 4 turn it off.
        hasMoreData = tempmsgFrmDB.size() >= PAGE_SIZE ? true : false;
        Collections.sort(tempmsgFrmDB, new Comparator<ConversationMessage>() {
            @Override
            public int compare(ConversationMessage lhs, ConversationMessage rhs) {
                return rhs.getId() - lhs.getId();
            }
        });
        // The conversation's cache entry is emptied and refilled with this page, and the list
        // below is then read back from the cache rather than taken from the query result directly.
        ConversationMessageCache.getInstance().clearConversationMessages(mConversation.getConversation_id());
        ConversationMessageCache.getInstance().addConversationMessage(tempmsgFrmDB);
        List<ConversationMessage> _msgFrmDB = ConversationMessageCache.getInstance().getConversationMessage(mConversation.getConversation_id());
        synchronized (mLock) {
            this.messages.clear();
            if (_msgFrmDB != null && !_msgFrmDB.isEmpty()) {
                for (int i = 0; i < _msgFrmDB.size(); i++) {
                    // Each message has convertPluginInfo called on it before it enters the
                    // displayed list.
                    _msgFrmDB.get(i).convertPluginInfo();
                    this.messages.add(_msgFrmDB.get(i));
                }
            }
            // In unread mode, the message_id of the list's last entry is handed to the adapter as
            // the point at which its "new" marker is shown.
            if (showMoreButton) {
                if (messages != null && messages.size() >= 1) {
                    adapter.setShowNewMaskMessageId(messages.get(messages.size() - 1).getMessage_id());
                }
            }
            // A non-empty list refreshes every row and enables clear-all; an empty one hides the
            // list and shows the no-message text.
            if (this.messages.size() != 0) {
                adapter.notifyDataSetChanged();
                cleanupButton.setEnabled(true);
            } else {
                cleanupButton.setEnabled(false);
                cleanupButton.setTextColor(Color.parseColor("#c9c9c9"));
                recyclerView.setVisibility(View.GONE);
                noMessage.setVisibility(View.VISIBLE);
            }
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Replaces the localized "today" word in a date string with today's date formatted by
     * Common.dateToStr; other strings come back unchanged.
     */
    private String handleSelectedDateStr(String dateStr) {
        if (dateStr.contains(getString(R.string.mx_time_today))) {
            String todayStr = Common.dateToStr(Calendar.getInstance().getTime());
            dateStr = dateStr.replace(getString(R.string.mx_time_today), todayStr);
        }
        return dateStr;
    }

    /**
     * Builds a range starting one hour from now and ending 180 days from now.
     */
    private TimeRange getTimeRange() {
        Calendar calendarTomorrow = Calendar.getInstance();
        calendarTomorrow.add(Calendar.HOUR_OF_DAY, 1);
        Calendar calendarMaxDay = Calendar.getInstance();
        calendarMaxDay.add(Calendar.DAY_OF_YEAR, 180);// 加半年时间
        TimeRange timeRange = new TimeRange();
        timeRange.setStart_time(calendarTomorrow.getTime());
        timeRange.setEnd_time(calendarMaxDay.getTime());
        return timeRange;
    }

    /**
     * 删除一条消息
     *
     * @param message
     */
    private void deleteMessageNotRefresh(ConversationMessage message, int current_user_id) {
        // Deletes through deleteMessagesForth, moves the conversation's last-message pointer to
        // whatever message is now newest, and drops the message from the cache and from any
        // pending upload; it does not touch the displayed list or the adapter.
        DBStoreHelper storeHelper = DBStoreHelper.getInstance(this);
        List<ConversationMessage> deleteMsgs = new ArrayList<ConversationMessage>();
        deleteMsgs.add(message);
        storeHelper.deleteMessagesForth(deleteMsgs, current_user_id);
        ConversationMessage lastMessage = storeHelper.queryLastMessageByConversation(message.getConversation_id(), current_user_id);
        if (lastMessage != null) {
            storeHelper.updateConversationLastMessage(lastMessage, message.getConversation_id(), current_user_id);
        }
        ConversationMessageCache.getInstance().removeConversationMessage(message);
        ConversationMessageSender.getInstance().removeUploadFile(message);
    }

    /**
     * 处理消息中的URL
     *
     * @param messageArticle
     */
    private void handleArticle(ConversationMessageArticle messageArticle) {
        // A listener registered on the chat manager gets the article first; if it returns true the
        // click counts as handled and nothing else runs.
        ChatManager.OnArticleMessageClickLstener onArticleMessageClickLstener = MXUIEngine.getInstance().getChatManager().getOnArticleMessageClickLstener();
        if (onArticleMessageClickLstener != null) {
            if (onArticleMessageClickLstener.onClick(messageArticle.getUrl(),
                    messageArticle.getApp_url(), String.valueOf(mConversation.getConversation_id()))) {
                return;
            }
        }
        // A non-empty app_url is treated as a native operation; otherwise the plain url is opened
        // in the web view.
        if (messageArticle.getApp_url() != null && !"".equals(messageArticle.getApp_url())) {
            //是系统消息或系统Plugin
            NativeOperation nativeOperation = new NativeOperation();
            // Draft conversations do not get a conversation_id parameter added to the operation.
            if (!mConversation.isDraft()) {
                nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(mConversation.getConversation_id()));
            }
            nativeOperation.construct(messageArticle.getApp_url());
            // If the URL launcher does not take the operation, it falls through to the native
            // invoker in handleAppUrl; if it does, the app_url is also passed to
            // handleFileDownload.
            boolean launched = UrlAppLaunchHelper.getInstance().launch(PersonalDynamicUI.this, nativeOperation, null);
            if (!launched) {
                handleAppUrl(messageArticle);
            } else {
                handleFileDownload(messageArticle);
            }
        } else {
            // For a conversation id of 42 this yields "conversation_id=42", passed to the web
            // activity as extra parameters.
            String extParams = "conversation_id=" + mConversation.getConversation_id();
            handleWEBUrl(messageArticle.getUrl(), extParams);
        }
    }

    private boolean handleWEBUrl(final String url, final String extParams) {
        if (url == null || "".equals(url)) {
            return false;
        } else {
            if (url.startsWith("launchApp://")) {
                ChatController.getInstance().launchPluginByUrl(PersonalDynamicUI.this, url);
            } else {
                final UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                // Returns false with nothing opened when no user is cached.
                if (currentUser == null)// 未登录
                    return false;
                AppInfo appName = null;
                // Only conversations with a positive ocu_id are looked up in the app center, and
                // only those can require app authentication.
                if (mConversation.getOcu_id() > 0) {
                    ConversationOcuInfo conversationOcuInfo = service.getOcuInfoByOcuId(this, mConversation.getOcu_id(), currentUserID);
                    if (conversationOcuInfo != null) {
                        appName = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(this, conversationOcuInfo.getOcu_id());
                    }
                }
                // An auth-enabled app needs the user's screen-lock password before the page opens;
                // every other case opens it directly.
                if (appName != null && appName.isAuth_enable()) {
                    // A nonzero entry type means a password is set, so the password prompt is
                    // shown and the page launches only from onSuccess; a failure leaves the user
                    // where they are.
                    if (PasswordEntryHelper.getInstance().getPwdEntryType(PersonalDynamicUI.this, currentUser.getLogin_name()) != 0) {
                        PasswordEntryHelper.getInstance().showAppAuthPasswordEntry(PersonalDynamicUI.this, currentUser.getLogin_name(), MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE, -1, new AppCenterManager.AppAuthRequestListener() {
                            @Override
                            public void onSuccess() {
                                launchWebBuUrl(url, extParams);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    } else {
                        // With no password set, the user is offered the gesture-password settings
                        // screen instead, and the page is not opened in this call.
                        MXDialog.Builder builder = new MXDialog.Builder(PersonalDynamicUI.this);
                        builder.setTitle(getResources().getString(R.string.mx_system_tip));
                        builder.setCancelable(false);
                        builder.setMessage(R.string.mx_appcenter_password_setting_dialog_description);
                        builder.setPositiveButton(R.string.mx_appcenter_password_setting_dialog_positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(PersonalDynamicUI.this, SystemSettingGesturePasswordActivity.class);
                                PersonalDynamicUI.this.startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Any exception from creating or showing the dialog is caught and printed,
                        // so a failed dialog does not end the click handling.
                        AlertDialog dialog = null;
                        try {
                            dialog = builder.create();
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    launchWebBuUrl(url, extParams);
                }
            }

            // True means the URL was dispatched to one of the branches above, including a pending
            // password prompt or the settings dialog, not that a page was opened.
            return true;
        }
    }

    private void launchWebBuUrl(String url, String extParams) {
        // The URL and extra parameters travel to the web activity as Intent extras under these two
        // keys.
        Intent intent = new Intent(PersonalDynamicUI.this, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", extParams);
        PersonalDynamicUI.this.startActivity(intent);
    }

    private boolean handleFileDownload(ConversationMessageArticle messageArticle) {
        {
            String nativeUrl = messageArticle.getApp_url();
            if (TextUtils.isEmpty(nativeUrl)) {
                return false;
            }
            if (!nativeUrl.startsWith(NATIVE_DOWNLOAD_FILE)) {
                return false;
            }
            // The prefix is removed, leaving the rest of the URL in nativeUrl; the method then
            // returns false on this path too.
            nativeUrl = nativeUrl.replace(NATIVE_DOWNLOAD_FILE, "");

            return false;
        }

    }

    private boolean handleAppUrl(final ConversationMessageArticle messageArticle) {
        if (messageArticle == null)
            return false;
        final NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(messageArticle.getApp_url());
        // The operation carries the message id and, below, whether the article came from a
        // conversation topic, as the string "true" or "false".
        nativeOperation.setMessageId(messageArticle.getMessageID());
        if (nativeOperation.getExtParamMap() != null) {
            nativeOperation.getExtParamMap().put("isConversationTopicMessage", "" + messageArticle.isConversationTopic());
        }

        // The invoker's return value becomes this method's result; the listener below only runs
        // its refresh when the operation reports it was invoked.
        return NativeOperationInvoker.getInstance().handleNativeInvoke(this, nativeOperation, new NativeOperationInvoker.NativeOperationInvokerListener() {
            @Override
            public void onNativeOperationInvoked() {
                DBStoreHelper storeHelper = DBStoreHelper.getInstance(PersonalDynamicUI.this);
                List<ConversationMessage> messages = storeHelper.queryMessageList(mConversation.getConversation_id(), currentUserID, PAGE_SIZE);
                // If the conversation still has messages, its last-message pointer is moved to the
                // newest one.
                if (messages != null && messages.size() > 0) {
                    ConversationMessage lastMessage = DBStoreHelper.getInstance(PersonalDynamicUI.this).queryLastMessageByConversation(messageArticle.getConversationID(), currentUserID);
                    if (lastMessage != null) {
                        DBStoreHelper.getInstance(PersonalDynamicUI.this).updateConversationLastMessage(lastMessage, messageArticle.getConversationID(), currentUserID);
                    }
                } else {
                    // With none left, a blank system_message with no articles is stored as the
                    // conversation's last message.
                    ConversationMessage message = new ConversationMessage();
                    message.setBody_text("");
                    message.setArticles_json(null);
                    message.setConversation_id(messageArticle.getConversationID());
                    message.setMessage_type("system_message");
                    DBStoreHelper.getInstance(PersonalDynamicUI.this).updateConversationLastMessage(message, messageArticle.getConversationID(), currentUserID);
                }
                // The list is reloaded from the database, and a conversation refresh mark is saved
                // in the shared context.
                loadMessageList();
                MXContext.getInstance().saveConversationRefreshMark();
            }

            @Override
            public void onNativeViewPlugin(View pluginView) {

            }

            @Override
            public void onNativeOperationCallBack(Object result) {

            }
        });
    }

    private void handleDeleteMessage(final ConversationMessage message) {
        // A single-entry menu; choosing the entry removes the message from the screen, the
        // database and the cache.
        new MXDialog.Builder(PersonalDynamicUI.this).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is taken before removal because notifyItemRemoved needs the old
                // position; it is only used when remove actually found the message.
                int index = messages.indexOf(message);
                boolean remove = messages.remove(message);
                if (remove) {
                    adapter.notifyItemRemoved(index);
                }
                DBStoreHelper storeHelper = DBStoreHelper.getInstance(PersonalDynamicUI.this);
                // The database delete runs even when the message was not in the displayed list.
                storeHelper.deleteMessages(Collections.singletonList(message), currentUserID);
                // The conversation's last message is then recomputed so its preview matches what
                // remains after the delete.
                ConversationMessage lastMessage = storeHelper.queryLastMessageByConversation(message.getConversation_id(), currentUserID);
                if (lastMessage != null) {
                    storeHelper.updateConversationLastMessage(lastMessage, message.getConversation_id(), currentUserID);
                }
                ConversationMessageCache.getInstance().removeConversationMessage(message);
            }
        }).setCancelable(true).show();
    }

    /**
     * Static with a soft reference, so a pending message does not hold the activity strongly;
     * messages that arrive after the activity is collected are dropped.
     */
    static class MessageHandler extends Handler {
        final Reference<PersonalDynamicUI> mRefActivity;

        MessageHandler(PersonalDynamicUI cxt) {
            mRefActivity = new SoftReference<PersonalDynamicUI>(cxt);
        }

        public void handleMessage(Message msg) {
            PersonalDynamicUI theActivity = mRefActivity.get();
            if (theActivity == null) {
                return;
            }
            // Code 2 opens the delete menu, code 3 handles an article, code 4 leaves unread mode
            // and appends the next page; any other code is ignored.
            switch (msg.what) {
                case 2:
                    theActivity.handleDeleteMessage((ConversationMessage) msg.obj);
                    break;
                case 3:
                    theActivity.handleArticle((ConversationMessageArticle) msg.obj);
                    break;
                case 4:
                    // Clearing the flag first also turns scroll paging back on for later scrolls.
                    theActivity.showMoreButton = false;
                    theActivity.appendConversationMessageList();
                    break;
            }
        }
    }
}
