/*
 * Lets the user pick a conversation as the target for content passed in by the launching intent or
 * held in MXContext, then stores and sends that content there. Recent non-secret conversations
 * reload from the local database on every resume. The contact-picker header and the search button
 * both return a conversation through onActivityResult. A chosen conversation takes one of three
 * paths: a delayed hand-off to ConversationActivity for doc view, a PanService transfer for pan
 * forwarding, or a confirmation dialog followed by ConversationMessageSender calls. Sender results
 * come back to one MyConversationMessageSendedCallBack, which counts completions and closes the
 * screen when all are done.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ConversationParser;
import com.welbefen.kit.internal.common.util.CommonUtils;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.JsonUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.contact.adapter.GroupContactAdapter;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.PanService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen keeps its send progress in instance fields: isSendingShare, the share counters,
 * sucessForwardNum and mProgressDialog. The nested callback class reads and writes these fields
 * directly, so any new send path must set them and clear them the same way the existing paths do.
 */
public class ConversationSelecterActivity extends BaseActivity {

  private ListView list = null;

  private TextView system_titleName = null;

  private ImageButton leftButton = null;

  private ImageButton searchButton = null;

  private GroupContactAdapter adapter;

  /**
   * This list backs the adapter. The list view has one header row above it, so a click at position
   * p maps to index p - 1. loadConversationList refills the list in place instead of replacing it,
   * because the adapter was built around this same instance.
   */
  private List<Conversation> conversationList = new ArrayList<Conversation>();

  /**
   * Stays at -999 until onCreate reads the current identity id. After that it is the user id
   * written onto outgoing messages and used for last-message updates, so it must be set before any
   * send method runs.
   */
  private int currentUserID = -999;

  /**
   * Read from the intent on the non-doc-view path. Only type 4 uses it, to build the share_link
   * message in sendReplyMessage.
   */
  private ShareLink link = null;
  // 转发的消息列表
  private List<ConversationMessage> forwardMessageList = null;

  /**
   * Set to true when sendReplyMessage starts a send. While it is true, handleShareContent ignores
   * new selections and the back key does not close the screen. Cancel buttons, failures, skipped
   * files and the final completion callbacks set it back to false.
   */
  private boolean isSendingShare = false;
  /**
   * Request code for the search screen. onActivityResult accepts its result only together with
   * RESULT_OK.
   */
  private static final int SEARCH_REQUEST_CODE = 10001;

  /**
   * Created once in onCreate and passed to every sender call. The same object is also registered
   * as the sender's upload callback. It holds the activity only through a weak reference.
   */
  private ConversationMessageSender.ConversationMessageSendedCallBack shareMessageCallbBack = null;
  // 用于标识分享内容类型
  private int shareContentType = -1;

  private int shareMessageCount = 0;

  /**
   * Completions counted so far by the callback. When it equals shareMessageCount, the callback
   * ends the share. sendReplyMessage resets it to 0 before each send, and onMessageSendFail resets
   * it as well.
   */
  private int shareMessageSum = 0;

  /**
   * Starts as true, but getIntentData overwrites it with the intent extra, which defaults to
   * false. So it stays true only on the doc-view path, where no share completes here. When it is
   * true, a finished share shows confirmSharedMessageDialog instead of just finishing.
   */
  private boolean isNeedShareConfirm = true;

  private View listHeader = null;

  private TextView createConversation = null;
  /**
   * handleSendMessage compares each target against this id. It pushes the new message into
   * ConversationMessageCache only when the two match and the id is not -999.
   */
  private int currentConversationID = -999; // 当前展开会话ID

  /**
   * Read from the intent in getIntentData and again in sendReplyMessage. It only decides whether
   * the forward dialogs show the message count.
   */
  private boolean isMutiChoice = false;// 是否多选
  /**
   * One progress dialog shared by every send path and by the callback. Code that closes it also
   * sets it to null, which is why each release first checks for null and for isShowing.
   */
  private ProgressDialog mProgressDialog = null;
  /**
   * Both the count of forwarded messages and the index of the next one to send. The callback
   * increments it after each success and then calls startForwardMessagesAction with it, so the
   * messages go out one at a time and in list order.
   */
  private int sucessForwardNum = 0;

  /**
   * Receives the result of multi-user conversation creation and passes it to ShareHandler. Because
   * the handler is created in onCreate, the result is handled on the thread that created the
   * activity.
   */
  private Handler mHander = null;

  /**
   * Set only on the doc-view path. It is passed unchanged to ConversationActivity in
   * handleShareContent.
   */
  private FilePickerParcelObject filePickerParcelObject;

  /**
   * Shown in the success dialog's return button. confirmSharedMessageDialog replaces null with an
   * empty string before formatting.
   */
  private String appName;
  private Boolean isFromDocView = false;

  private MXChatPluginMessge pluginMessge;

  /**
   * Intent extra key. When the extra is true, every selection path calls panForwardToChat instead
   * of handleShareContent.
   */
  public static final String PAN_FORWARD = "pan_forward";
  private boolean isPanForward = false;
  /**
   * Id of the file that PanService.sendToChat transfers. It is -1 when the intent has no "file_id"
   * extra.
   */
  private long panFileId = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mx_select_conversation);
    // The user id must be read before getIntentData and before any listener can fire, because
    // every send path writes it onto messages.
    currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    this.currentConversationID = MXContext.getInstance().getCurrentConversationID();

    // This call fills shareContentType, which the title choice just below depends on, so the two
    // steps cannot swap places.
    getIntentData();

    // ShareHandler holds the activity only through a SoftReference. A message that arrives after
    // that reference is cleared is dropped.
    mHander = new ShareHandler(this);

    system_titleName = (TextView) findViewById(R.id.title_name);
    // The title follows shareContentType: 5, 4 and 9 each have their own title, and every other
    // value, including the doc-view default of -1, uses the fallback title.
    if (shareContentType == 5) {
      system_titleName.setText(R.string.mx_forward);
    } else if (shareContentType == 4) {
      system_titleName.setText(R.string.mx_share);
    }else if(shareContentType == 9){
      system_titleName.setText(getString(R.string.mx_ocu_setting_recommend_ocu_title));
    }else{
      system_titleName.setText(R.string.mx_red_packet_choose_conversation);
    }
    leftButton = (ImageButton) findViewById(R.id.title_left_button);
    leftButton.setVisibility(View.VISIBLE);
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The title back button follows the same rule as the hardware back key, so it does nothing
        // while a send is in progress.
        handleBackKey();
      }
    });

    searchButton = (ImageButton) findViewById(R.id.mx_search_btn);
    searchButton.setVisibility(View.VISIBLE);
    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ConversationSelecterActivity.this, ConversationSelecterSearchActivity.class);
        // The search screen returns a "search_result" conversation. onActivityResult then handles
        // it exactly like a row click.
        startActivityForResult(intent, SEARCH_REQUEST_CODE);
      }
    });

    list = (ListView) findViewById(R.id.list);
    // The header is added before setAdapter. It takes position 0, which shifts every conversation
    // row down by one.
    listHeader = LayoutInflater.from(this).inflate(R.layout.mx_select_conversation_header, null);
    createConversation = (TextView) listHeader.findViewById(R.id.more_contact);
    adapter = new GroupContactAdapter(ConversationSelecterActivity.this, conversationList);
    list.addHeaderView(listHeader);
    list.setAdapter(adapter);

    createConversation.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the contact picker with request code 18883. The chosen people and departments come
        // back in onActivityResult, where they are turned into a one-to-one or multi-user
        // conversation.
        ContactsParams contactsParams = new ContactsParams.Builder()
            .setMode(101)
            .setDeptSelectAble(true)
            .setJudgeImPermission(true)
            .setSelectDeptContainChild(true)
            .build(ConversationSelecterActivity.this);
        ContactIntentAdapter.getInstance().startContactActivityForResult(ConversationSelecterActivity.this, contactsParams, 18883);

      }
    });

    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent,View view, int pos, long id) {
        // Position 0 is the header, which has its own click listener. Row positions are mapped
        // back by one: a click at position 3 uses conversationList index 2.
        if(pos==0){
          return;
        }
        Conversation c = conversationList.get(pos-1);
        if(isPanForward){
          panForwardToChat(c,false);
        }else {
          handleShareContent(c);
        }
      }
    });

    // The callback must exist before any send path can run, because sendReplyMessage and the
    // forward paths pass it to the sender.
    shareMessageCallbBack = new MyConversationMessageSendedCallBack(this);

    // Image uploads in sendShareImageContent call uploadAttachments without a callback argument.
    // They reach this activity only through this registration. handleSendFile repeats the
    // registration before each upload.
    ConversationMessageSender.getInstance().setUploadCallBack((ConversationMessageSender.ConversationMessageFileUploadCallBack) shareMessageCallbBack);
  }

  /**
   * Intent extras come in two exclusive sets. The doc-view launch carries only a
   * FilePickerParcelObject. Every other launch carries the share or forward data and the content
   * type. The pan-forward flag and file id are read in both cases.
   */
  private void getIntentData() {
    Intent intent = getIntent();
    isFromDocView = intent.getBooleanExtra("from_docview", false);
    if(!isFromDocView){
      isMutiChoice = getIntent().getBooleanExtra("ismultichoice", false);

      forwardMessageList = (ArrayList<ConversationMessage>) getIntent().getExtras().getSerializable("forward_messages");
      link = (ShareLink) getIntent().getSerializableExtra("MXKIT_WEB_SHARE_GRAPH");
      pluginMessge = (MXChatPluginMessge) getIntent().getSerializableExtra("MXKIT_PLUGIN_MESSAGE");
      // When the extra is missing this defaults to 0, and sendReplyMessage then treats the held
      // share content as plain text.
      shareContentType = getIntent().getIntExtra("app2app_data_type", 0);
      isNeedShareConfirm = getIntent().getBooleanExtra("is_need_share_confirm", false);
      appName = getIntent().getStringExtra("com.welbefen.intent.share.APP_NAME");
    }else {
      filePickerParcelObject = (FilePickerParcelObject) intent.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
    }
    isPanForward = getIntent().getBooleanExtra(PAN_FORWARD, false);
    panFileId = getIntent().getLongExtra("file_id",-1);
  }

  /**
   * The conversation can come from a row click, a search result, the contact picker or
   * ShareHandler. Every one of those routes passes through this guard, so a second pick during an
   * active send is dropped.
   */
  private void handleShareContent(Conversation conversation) {
    if (isSendingShare)
      return;

    if(conversation!=null) {
      if(isFromDocView){
        mProgressDialog = ProgressDialog.show(ConversationSelecterActivity.this, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_dialog_sending), true);
        // After a 500 ms delay with a progress dialog showing, this path opens
        // ConversationActivity with the conversation and the picked file, then closes itself. No
        // message is stored or sent from this screen on this path.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override public void run() {
            mProgressDialog.dismiss();

            Intent intent = new Intent(ConversationSelecterActivity.this,ConversationActivity.class);

            intent.putExtra("conversation_object",conversation);

            intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), filePickerParcelObject);
            intent.putExtra("from_docview",true);
            ConversationSelecterActivity.this.startActivity(intent);
            finish();
          }
        }, 500);
      }else {
        sendReplyMessage(conversation);
      }
    }
  }

  /**
   * The insert returns the local row key, which is written back as the message id before the
   * conversation's last message is updated. The last-message row therefore points at the stored
   * copy. A conversation in state 2 is moved to state 3 and saved.
   */
  private void handleLocalMessage(ConversationMessage message, Conversation conversation) {
    DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationSelecterActivity.this);
    long message_key = dbStoreHelper.insertLocalMessage(message);
    message.setId(message_key);
    dbStoreHelper.updateConversationLastMessage(message, conversation.getConversation_id(), currentUserID);
    if (conversation.getState() == 2) {
      conversation.setState(3);
      dbStoreHelper.updateConversationState(conversation);
    }
  }

  /**
   * Every case reads its payload and sets the completion counters before any dialog opens. Types 0
   * and 7 read a String from MXContext, type 1 a single Uri, and types 2 and 8 a List of Uri whose
   * size becomes the expected count. Types 5 and 6 leave the counters as they are, because their
   * callbacks finish by other rules.
   */
  private void sendReplyMessage(Conversation conversation) {
    isSendingShare = true;
    isMutiChoice = getIntent().getBooleanExtra("ismultichoice", false);
    ConversationMessage message;
    Object content;
    List<Uri> shareList;
    switch (shareContentType) {
      case 0:
        content = (String) MXContext.getInstance().getHoldedShareContent();
        shareMessageCount = 1;
        shareMessageSum = 0;
        confirmShareDialog(conversation, content, 0);
        break;
      case 1:
        Uri shareUri = (Uri) MXContext.getInstance().getHoldedShareContent();
        shareMessageCount = 1;
        shareMessageSum = 0;
        confirmShareDialog(conversation, shareUri, 1);
        break;
      case 2:
        shareList = (List<Uri>) MXContext.getInstance().getHoldedShareContent();
        shareMessageCount = shareList.size();
        shareMessageSum = 0;
        confirmShareDialog(conversation, shareList, 2);
        break;
      case 4:
        message = new ConversationMessage();
        message.setShareLink(link);
        message.convertShareGraphJson();
        message.setMessage_type("share_link");
        confirmShareDialog(conversation, message, 4);
        break;
      case 5:
        comfirmForwardDialog(conversation);
        break;
      case 6:
        // Type 6 sends the plugin message at once, with no confirmation dialog and no progress
        // dialog. Success or failure arrives in the callback.
        message = ChatController.getInstance().createNewPluginMessage(pluginMessge.toJsonString(), conversation.getConversation_id(), currentUserID);
        ConversationMessageSender.getInstance().sendTextMessage(ConversationSelecterActivity.this, conversation, message, shareMessageCallbBack);
        break;
      case 7:
        content = (String) MXContext.getInstance().getHoldedShareContent();
        shareMessageCount = 1;
        shareMessageSum = 0;
        confirmShareDialog(conversation, content, 7);
        break;
      case 8:
        shareList = (List<Uri>) MXContext.getInstance().getHoldedShareContent();
        shareMessageCount = shareList.size();
        shareMessageSum = 0;
        confirmShareDialog(conversation,shareList,8);
        break;
      case 9:
        shareMessageCount = 1;
        shareMessageSum = 0;
        // Type 9 has no content to pass. The confirm handler builds the plugin message from
        // pluginMessge when the user presses send.
        confirmShareDialog(conversation, null, 9);
        break;
      default:
        break;
    }
  }

  /**
   * Wraps outside text as a share_link card. The description is the full text, the URL is the
   * first link found in it, and the thumbnail URL is built from the configured server host plus
   * the app version as a query value.
   */
  private ConversationMessage handleSharedTextFromOuterApp(String content) {
    ShareLink link = new ShareLink();
    link.setTitle(ConversationSelecterActivity.this.getString(R.string.mx_share_from_outerapp));
    link.setDesc(content);
    link.setThumbnail(MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/update.png?vc=" + MXKit.getInstance().getAppVersionName());
    link.setUrl(CommonUtils.getFirstURLFromTextContent(content));
    ConversationMessage message = new ConversationMessage();
    message.setShareLink(link);
    message.convertShareGraphJson();
    message.setMessage_type("share_link");
    return message;
  }

  /**
   * Fills in the sender fields, sets send state 1, and uses hashCode as a message_id until the
   * server assigns one. It then stores the message locally. If either argument is null, nothing
   * happens at all. The in-memory cache is updated only for the conversation open in the chat
   * screen.
   */
  private void handleSendMessage(ConversationMessage message, Conversation conversation) {
    if (message != null && conversation != null) {
      message.setConversation_id(conversation.getConversation_id());
      message.setCurrent_user_id(conversation.getCurrent_user_id());
      message.setSender_id(conversation.getCurrent_user_id());
      message.setCreated_at(String.valueOf(System.currentTimeMillis()));
      message.setMessageSendState(1);
      message.setMessage_id(message.hashCode());
      handleLocalMessage(message, conversation);
      if (currentConversationID != -999) {
        if (conversation.getConversation_id() == currentConversationID) {
          // The cache follows the conversation's message order. With "DESC" the newest message
          // goes to the top; with any other order it is appended.
          if ("DESC".equalsIgnoreCase(conversation.getMessage_order())) {
            ConversationMessageCache.getInstance().addConversationMessageToTop(message);
          } else {
            ConversationMessageCache.getInstance().addConversationMessage(message);
          }
        }
      }
    }
  }

  private void sendShareImageContent(Uri shareImage, Conversation conversation) {
    String imagePath = null;

    if (shareImage.toString().startsWith("file://")) {
      String localPath = shareImage.toString().replace("file://", "");
      if (!isInPrivateDataDir(localPath)) {
        imagePath = WBSysUtils.prepareSmallBitmap(localPath);
      }
    } else if (shareImage.toString().startsWith("content://")) {
      MXLog.i("mxdebug", "[sendShareImageContent] share to chat uri: " + shareImage.toString());
      Uri fileUri = Uri.parse(shareImage.toString());
      try {
        // managedQuery ties the cursor's lifecycle to the activity, which is why it is not closed
        // here.
        Cursor cursor = this.managedQuery(fileUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        int column_index;
        if (cursor.moveToFirst()) {
          column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
          imagePath = cursor.getString(column_index);
        }
      } catch (Exception ex) {
        // Fall back to the path carried in the decoded content uri
        imagePath = Uri.parse(Uri.decode(shareImage.toString())).getPath();
        // The fallback keeps only the part after "raw" plus four characters. For
        // "/x/raw/storage/a.jpg", indexOf("raw") is 3, so the substring starts at 7 and gives
        // "storage/a.jpg".
        if (imagePath != null && imagePath.startsWith("/") && imagePath.indexOf("raw") >= 0) {
          imagePath = imagePath.substring(imagePath.indexOf("raw") + 4, imagePath.length());
        }
      }
      // A path that is empty, missing or inside private app storage becomes null, which sends the
      // method into the reset branch below.
      if (imagePath != null && !"".equals(imagePath) && !isInPrivateDataDir(imagePath)) {
        imagePath = WBSysUtils.prepareSmallBitmap(imagePath);
      } else {
        imagePath = null;
      }
    }
    if (imagePath != null) {
      // A nonzero result means the file is over the upload limit. A toast is shown, the send
      // state is reset, and nothing is stored or uploaded.
      int oversize = WBSysUtils.checkAttachementSize(this, imagePath);
      if (oversize != 0) {
        int sizeM = WBSysUtils.uploadFileMaxSize();
        WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize), sizeM), Toast.LENGTH_SHORT, true);
        isSendingShare = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
          mProgressDialog = null;
        }
      } else {
        ConversationMessage message = new ConversationMessage();
        message.setThumbnail_url("file://" + imagePath);
        message.setOpen_preview_url("file://" + imagePath);
        message.setLocalFileUrl("file://" + imagePath);
        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        UploadFile uploadFile = new UploadFile(new File(imagePath));
        uploadFile.setFileName(System.currentTimeMillis() + ".jpg");
        uploadFiles.add(uploadFile);
        message.setUploadFiles(uploadFiles);
        message.setMessage_type("image");
        handleSendMessage(message, conversation);
        ConversationMessageSender.getInstance().uploadAttachments(ConversationSelecterActivity.this, conversation, message);
      }
    } else {
      isSendingShare = false;
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    }
  }

  /**
   * The dialog title uses the conversation name. If that is empty, it uses the other person's
   * name, which is computed and saved to the database first when it is also missing. The dialog
   * cannot be cancelled, so the user must press send or cancel, and both clear their own state.
   */
  private void confirmShareDialog(final Conversation conversation, final Object content, final int type) {
    String conversation_name;
    if (conversation.getConversation_name() == null || "".equals(conversation.getConversation_name())) {
      if (conversation.getInterlocutor_user_name() == null || "".equals(conversation.getInterlocutor_user_name())) {
        conversation.convertInterlocutor_user_name(getApplication());
        DBStoreHelper.getInstance(getApplication()).updateConversationInterlocutorUserName(conversation);
      }
      conversation_name = conversation.getInterlocutor_user_name();
    } else {
      conversation_name = conversation.getConversation_name();
    }
    String titleMsg = String.format(getString(R.string.mx_share_to), conversation_name);
    // Type 9 uses a recommend title in place of the share title. The rest of the dialog is the
    // same.
    if(type==9) {
      titleMsg = String.format(getString(R.string.mx_ocu_setting_recommend_to), conversation_name);
    }
    new MXDialog.Builder(this).setTitle(titleMsg).setCancelable(false).setPositiveButton(getResources().getString(R.string.mx_sendmessage), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // The progress dialog is shown before any send starts. Each send path dismisses it later,
        // through a completion callback or its own reset.
        mProgressDialog = ProgressDialog.show(ConversationSelecterActivity.this, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_dialog_sending), true);
        if (!mProgressDialog.isShowing()) {
          mProgressDialog.show();
        }

        switch (type) {
          case 1: {
            sendShareImageContent((Uri) content, conversation);
          }
          break;
          case 2: {
            // Each image is sent separately. Every successful upload triggers one callback, and
            // the share ends when shareMessageSum reaches the list size set in sendReplyMessage.
            List<Uri> sharedImageList = (List<Uri>) content;
            for (int i = 0; i < sharedImageList.size(); i++) {
              Uri shareImage = sharedImageList.get(i);
              sendShareImageContent(shareImage, conversation);
            }
          }
          break;
          case 4: {
            final ConversationMessage message = (ConversationMessage) content;
            handleSendMessage(message, conversation);
            ConversationMessageSender.getInstance().sendGraphMessage(getApplication(), conversation, message, shareMessageCallbBack);
          }
          break;
          case 7:
            handleSendFile(conversation, (String) content);
            break;
          case 8:
            List<Uri> fileList = (List<Uri>) content;
            for (Uri uri : fileList) {
              if (uri.toString().startsWith("file://")) {
                String url = uri.toString().replaceFirst("file://", "");
                handleSendFile(conversation, url);
              } else {
                shareMessageCount--;
              }
            }
            // If every URI was skipped, the count is now 0 and no callback will ever come, so the
            // send state is cleared here.
            if (shareMessageCount == 0) {
              isSendingShare = false;
              if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
              }
            }
            break;
          case 9:
            ConversationMessage m = ChatController.getInstance().createNewPluginMessage(pluginMessge.toJsonString(), conversation.getConversation_id(), currentUserID);
            // The plugin message gets an "a_"-prefixed local id from getConversationMsgLocalId(15)
            // before it is sent.
            m.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
            ConversationMessageSender.getInstance().sendTextMessage(ConversationSelecterActivity.this, conversation, m, shareMessageCallbBack);
            break;
          default:

            // This covers type 0 and any type without its own case. The held text is turned into a
            // share_link card, stored, and sent as a graph message.
            final ConversationMessage textMessage = handleSharedTextFromOuterApp((String) content);
            handleSendMessage(textMessage, conversation);
            ConversationMessageSender.getInstance().sendGraphMessage(getApplication(), conversation, textMessage, shareMessageCallbBack);
            break;
        }
        dialog.dismiss();
      }
    }).setNegativeButton(getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Cancelling removes a conversation that has no last message, such as the draft one-to-one
        // conversation created from the contact picker, so an empty conversation is not left
        // behind.
        if (TextUtils.isEmpty(conversation.getLast_msg_text())) {
          DBStoreHelper.getInstance(ConversationSelecterActivity.this).deleteConversationInChat(conversation);
        }
        isSendingShare = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
          mProgressDialog = null;
        }
        dialog.dismiss();
      }
    }).show();
  }

  /**
   * Uses the same name rules as confirmShareDialog. In multi-choice mode the dialog also shows how
   * many messages will be forwarded. Confirming sends only index 0; the callback sends each later
   * message after the previous one succeeds.
   */
  private void comfirmForwardDialog(final Conversation c) {
    String conversation_name;
    if (c.getConversation_name() == null || "".equals(c.getConversation_name())) {
      if (c.getInterlocutor_user_name() == null || "".equals(c.getInterlocutor_user_name())) {
        c.convertInterlocutor_user_name(this);
        DBStoreHelper.getInstance(ConversationSelecterActivity.this).updateConversationInterlocutorUserName(c);
      }
      conversation_name = c.getInterlocutor_user_name();
    } else {
      conversation_name = c.getConversation_name();
    }
    String titleMsg = String.format(getString(R.string.mx_conversation_select_forward_to), conversation_name);
    String showMsg = "";
    if (isMutiChoice) {
      showMsg = getResources().getString(R.string.mx_forward_before_cnn) + forwardMessageList.size() + getResources().getString(R.string.mx_forward_after_cnn);
    }
    new MXDialog.Builder(this).setTitle(titleMsg).setCancelable(false).setMessage(showMsg).setPositiveButton(getResources().getString(R.string.mx_sendmessage), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        mProgressDialog = ProgressDialog.show(ConversationSelecterActivity.this, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_dialog_sending), true);
        if (!mProgressDialog.isShowing()) {
          mProgressDialog.show();
        }
        startForwardMessagesAction(c, 0);

        dialog.dismiss();
      }
    }).setNegativeButton(getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (TextUtils.isEmpty(c.getLast_msg_text())) {
          DBStoreHelper.getInstance(ConversationSelecterActivity.this).deleteConversationInChat(c);
        }
        isSendingShare = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
          mProgressDialog = null;
        }
        dialog.dismiss();
      }
    }).show();
  }

  /**
   * Sends forwardMessageList[num] according to its type. Messages that already have a server file
   * reuse it through a local attach string such as "uploaded_file:42" for file id 42. Files
   * without an id are uploaded again. An empty or null list sends nothing, and an unsupported type
   * shows a toast and clears the send state.
   */
  private void startForwardMessagesAction(Conversation c, int num) {
    if (forwardMessageList != null && forwardMessageList.size() > 0) {
      ConversationMessage mm = forwardMessageList.get(num);
      if (mm == null) {
        return;
      }
      String messageType = mm.getMessage_type();
      if (messageType.equals("text_message") || messageType.equals("plugin_message")) {
        if (messageType.equals("text_message")) {
          // Text bodies are reduced to their plain copy text, so any styled spans are not carried
          // into the forwarded message.
          mm.setBody_text(SpannableTextView.getCopyText(mm.getBody_text()));
        }
        handleSendMessage(mm, c);
        ConversationMessageSender.getInstance().sendTextMessage(this, c, mm, shareMessageCallbBack);
      } else if (messageType.equals("notice_message")) {
        mm.setBody_text(SpannableTextView.getCopyText(mm.getBody_text()));
        handleSendMessage(mm, c);
        // The type is changed after handleSendMessage, so the local copy keeps the
        // "notice_message" type while the sender receives a text_message.
        mm.setMessage_type("text_message");
        ConversationMessageSender.getInstance().sendTextMessage(this, c, mm, shareMessageCallbBack);
      } else if (messageType.equals("voice_file")) {
        mm.setLocalAttach_json(String.format("voice_file:%d", mm.getFile_id()));
        handleSendMessage(mm, c);
        ConversationMessageSender.getInstance().sendAttachmentsMessage(this, c, mm, shareMessageCallbBack);
      } else if (mm.getMessageMode() == ConversationMessage.Mode.SENDER_FILE || mm.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE) {
        // A file id above zero means the file is already on the server and only a reference is
        // sent. Otherwise the attachments are uploaded with the shared callback.
        if (mm.getFile_id() > 0) {
          mm.setLocalAttach_json(String.format("uploaded_file:%d", mm.getFile_id()));
          handleSendMessage(mm, c);
          ConversationMessageSender.getInstance().sendAttachmentsMessage(this, c, mm, shareMessageCallbBack);
        } else {
          handleSendMessage(mm, c);
          ConversationMessageSender.getInstance().uploadAttachments(this, c, mm, shareMessageCallbBack);
        }

      } else if (messageType.equals("image")) {
        // Original images and normal images use different attach prefixes with the same file id,
        // for example "original_image:42" or "uploaded_file:42".
        if (mm.isOriginal_image()) {
          mm.setLocalAttach_json(String.format("original_image:%d", mm.getFile_id()));
        } else {
          mm.setLocalAttach_json(String.format("uploaded_file:%d", mm.getFile_id()));
        }

        handleSendMessage(mm, c);
        ConversationMessageSender.getInstance().sendAttachmentsMessage(this, c, mm, shareMessageCallbBack);
      } else if (messageType.equals("video")) {
        mm.setLocalAttach_json(String.format("uploaded_file:%d", mm.getFile_id()));
        handleSendMessage(mm, c);
        ConversationMessageSender.getInstance().sendAttachmentsMessage(this, c, mm, shareMessageCallbBack);
      } else if (messageType.equals("share_link")) {
        mm.convertShareGraphJson();
        handleSendMessage(mm, c);
        ConversationMessageSender.getInstance().sendGraphMessage(this, c, mm, shareMessageCallbBack);
      } else {
        WBSysUtils.toast(this, getString(R.string.mx_toast_msg_type_not_support_forward), Toast.LENGTH_SHORT);
        isSendingShare = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
          mProgressDialog = null;
        }
      }
    }
  }

  /**
   * Shown after a share has been sent. It cannot be cancelled, so one of its two buttons must
   * close the screen. The return button only finishes this screen. The stay button sets the
   * conversation refresh mark, switches to the kit's main screen, and reports success to any
   * ChatManager share listener.
   */
  private void confirmSharedMessageDialog() {
    Dialog dialog = null;
    MXDialog.Builder localBuilder = new MXDialog.Builder(this);
    localBuilder.setMessage(getString(R.string.mx_share_message_success));
    if (appName == null) {
      appName = "";
    }
    localBuilder.setPositiveButton(getString(R.string.mx_share_message_success_app2app_return, appName), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        isSendingShare = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
          mProgressDialog = null;
        }
        ConversationSelecterActivity.this.finish();
        dialog.dismiss();
      }
    });
    localBuilder.setNegativeButton(getString(R.string.mx_share_message_success_stay, getString(R.string.mx_app_name)), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        MXContext.getInstance().saveConversationRefreshMark();
        isSendingShare = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
          mProgressDialog = null;
        }
        MXKit.getInstance().switchToMainScreen(ConversationSelecterActivity.this);
        ChatManager.ShareListener shareListener = MXUIEngine.getInstance().getChatManager().getShareListener();
        if (shareListener != null) {
          shareListener.onSuccess();
        }
        ConversationSelecterActivity.this.finish();
        dialog.dismiss();
      }
    });
    dialog = localBuilder.create();
    dialog.setCancelable(false);
    dialog.show();
  }

  /**
   * Reloads recent conversations from the local database and leaves out secret chats. It runs from
   * onResume, so the list also refreshes after the search screen or the contact picker closes.
   */
  private void loadConversationList() {
    conversationList.clear();
    DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationSelecterActivity.this);
    List<Conversation> tempList = dbStoreHelper.queryRecentConversationList(currentUserID);
    List<Conversation> list = new ArrayList<Conversation>();
    if (tempList != null && !tempList.isEmpty()) {
      for (int i = 0; i < tempList.size(); i++) {
        if (!tempList.get(i).isSecretChat()) {
          list.add(tempList.get(i));
        }
      }
      conversationList.addAll(list);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Writes the forward-finished flag to the "msg_state" preferences. commit() writes synchronously
   * before returning, so the value is saved before the screen finishes.
   */
  private void setForwardMessageCompleteState(Boolean isComplete) {
    SharedPreferences preference = getSharedPreferences("msg_state", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preference.edit();
    editor.putBoolean("msg_sendstate_end", isComplete);
    editor.commit();
  }

  @Override
  protected void onResume() {
    super.onResume();
    loadConversationList();
  }

  /**
   * The back key is not passed to the base class. During a send, handleBackKey returns false and
   * does not finish, so the screen stays open.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        return handleBackKey();
    }
    return super.onKeyDown(keyCode, event);
  }

  private boolean handleBackKey() {
    if (!isSendingShare) {
      this.finish();
      return true;
    }
    return false;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result without data is ignored for both request codes, so a cancelled picker or search has
    // no effect.
    if (data == null) {
      return;
    }
    if (requestCode == SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
      Conversation c = (Conversation) data.getSerializableExtra("search_result");
      if(isPanForward){
        panForwardToChat(c,false);
      }else {
        handleShareContent(c);
      }
    } else if (requestCode == 18883) {
      UserAccount account = MXCacheManager.getInstance().getCurrentUser();
      ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
      boolean isChoseMyself = false;
      // A one-to-one conversation is used when exactly one person was picked, or when two were
      // picked and one of them is the current user. For example, with [me(7), bob(12)] and current
      // id 7, index 0 is removed and only bob remains.
      if (contactsResult.getPersonResult().size() == 1) {
        isChoseMyself = true;
      } else if (contactsResult.getPersonResult().size() == 2) {
        List<WBPersonPO> personPOList = contactsResult.getPersonResult();
        if (personPOList.get(0).getId() == account.getCurrentIdentity().getId()) {
          contactsResult.getPersonResult().remove(0);
          isChoseMyself = true;
        } else if (personPOList.get(1).getId() == account.getCurrentIdentity().getId()) {
          contactsResult.getPersonResult().remove(1);
          isChoseMyself = true;
        }
      }
      // Departments always force the multi-user path, even when only one person was picked.
      if (isChoseMyself && (contactsResult.getDepartmentResult() == null || contactsResult.getDepartmentResult().isEmpty())) {
        DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationSelecterActivity.this);
        WBPersonPO personPO = contactsResult.getPersonResult().get(0);
        // An existing one-to-one conversation is reused. Otherwise a draft is built with hashCode
        // as a temporary conversation_id and saved, and its row key becomes its local id.
        Conversation conversation = dbStoreHelper.queryConversationByInterlocutor(personPO.getId(), account.getCurrentIdentity().getId(), null, false);
        if (conversation == null) {
          conversation = new Conversation();
          conversation.setDraft("true");
          conversation.setTop_at("");
          conversation.setInterlocutor_user_ids(String.valueOf(personPO.getId()));
          conversation.setMulti_user("false");
          conversation.setCreator_id(account.getCurrentIdentity().getId());
          conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
          conversation.setCurrent_user_id(account.getCurrentIdentity().getId());
          conversation.setConversation_id(conversation.hashCode());
          long conversationKey = dbStoreHelper.insertLocalConversation(conversation);
          conversation.setId(conversationKey);
          MXContext.getInstance().saveConversationRefreshMark();
        }
        // A conversation found or created here is a one-to-one conversation, so the pan forward
        // targets the user rather than the conversation id.
        if(isPanForward){
          panForwardToChat(conversation,true);
        }else{
          handleShareContent(conversation);
        }
      }
      // 生成多人会话的接口
      else {
        // Multi-user creation needs the network. The success callback posts the new conversation
        // to mHander, and ShareHandler then sends it down the same pan or share path.
        if (WBSysUtils.isNetworkConnected(this)) {
          String user_ids = contactsResult.getUseridSB().toString();
          String dept_ids = contactsResult.getDeptidSB().toString();
          ConversationService service = new ConversationService();
          service.createNewMultiConversation(user_ids, dept_ids, new WBViewCallBack(ConversationSelecterActivity.this) {

            @Override
            public void success(Object obj) {
              super.success(obj);
              if (obj != null) {
                Message msg = Message.obtain();
                msg.what = CREATE_MUTICONVERSATION;
                msg.obj = obj;
                mHander.sendMessage(msg);
              } else {
                WBSysUtils.toast(ConversationSelecterActivity.this, getString(R.string.mx_toast_conversation_creat_fail), Toast.LENGTH_SHORT);
              }
            }

            @Override
            public void failure(MXError error) {
              super.failure(error);
            }
          });
        } else {
          WBSysUtils.toast(ConversationSelecterActivity.this, getString(R.string.mx_toast_network_unavaliable_pls_try_later), Toast.LENGTH_SHORT);
        }
      }
    }
  }

  /**
   * Only ShareHandler checks for this message code, and it ignores any message with another code.
   */
  private static final int CREATE_MUTICONVERSATION = 291;

  /**
   * Being nested, the handler can read isPanForward and call private methods after casting the
   * activity it recovers from the SoftReference.
   */
  private static final class ShareHandler extends Handler {
    final Reference<Activity> mRefActivity;

    ShareHandler(Activity activity) {
      mRefActivity = new SoftReference<Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      Activity activity = mRefActivity.get();
      if (activity == null)
        return;
      if (msg.what == CREATE_MUTICONVERSATION) {
        Conversation conversation = (Conversation) (msg.obj);
        if (((ConversationSelecterActivity) activity).isPanForward) {
          ((ConversationSelecterActivity) activity).panForwardToChat(conversation, false);
        } else {
          ((ConversationSelecterActivity) activity).handleShareContent(conversation);
        }
      }
    }
  }

  /**
   * Compares canonical paths, so symbolic links and ".." are resolved first. With dataDir
   * "/data/app/pkg", "/data/app/pkg/files/a" matches but "/data/app/pkgX/a" does not, because a
   * separator is added before the prefix test. A null path returns false, and a failure to resolve
   * returns true, which blocks the send.
   */
  private boolean isInPrivateDataDir(String path) {
    if (path == null) {
      return false;
    }
    try {
      String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    } catch (IOException e) {
      return true;
    }
  }

  /**
   * Builds and stores a file message for one local path, then uploads it. A path inside private
   * storage stops the method before anything is stored and clears the send state.
   */
  private void handleSendFile(Conversation conversation, String url) {
    if (isInPrivateDataDir(url)) {
      isSendingShare = false;
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
      return;
    }
    String fileName = FileUtils.getFileNameByUrl(url);
    ConversationMessage message = new ConversationMessage();
    message.setMessage_type("file");
    // A draft that has no row yet (id -999) is inserted first, so the message's conversation
    // exists locally.
    if (conversation.isDraft() && conversation.getId() == -999l) {
      long conversation_key = DBStoreHelper.getInstance(this).insertLocalConversation(conversation);
      conversation.setId(conversation_key);
      MXContext.getInstance().saveConversationRefreshMark();
    }
    message.setConversation_id(conversation.getConversation_id());
    List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
    File file = new File(url);
    // The upload name starts as the file's own name and is replaced by the name taken from the URL
    // when that name is not empty.
    UploadFile uploadFile = new UploadFile(file.getName(), file);
    if (fileName != null && !"".equals(fileName)) {
      uploadFile.setFileName(fileName);
    }
    message.setDownload_url("file://" + url);
    message.setContent_type(FileUtils.guessContentTypeFromName(fileName));
    uploadFiles.add(uploadFile);
    message.setName(fileName);
    // The size is the file length cast to int.
    message.setSize((int) file.length());
    message.setUploadFiles(uploadFiles);
    message.convertUploadFilesJson();
    message.setCurrent_user_id(currentUserID);
    message.setSender_id(currentUserID);
    message.setCreated_at(String.valueOf(System.currentTimeMillis()));
    message.setMessageSendState(1);
    message.setMessage_id(message.hashCode());

    DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationSelecterActivity.this);
    long message_key = dbStoreHelper.insertLocalMessage(message);
    message.setId(message_key);
    dbStoreHelper.updateConversationLastMessage(message, conversation.getConversation_id(), currentUserID);
    MXContext.getInstance().saveConversationRefreshMark();
    // The upload callback is registered again just before each upload, because the sender reports
    // uploads through the registered callback rather than through a callback argument.
    ConversationMessageSender.getInstance().setUploadCallBack((ConversationMessageSender.ConversationMessageFileUploadCallBack) shareMessageCallbBack);
    ConversationMessageSender.getInstance().uploadAttachments(this, conversation, message);
  }

  /**
   * Sends a stored pan file into a chat through PanService and stores the resulting message
   * locally. Unlike the share dialogs, this dialog can be cancelled, and isSendingShare is never
   * set, so back stays active.
   */
  private void panForwardToChat(final Conversation conversation, final boolean isSendToUser) {
    String conversation_name;
    if (conversation.getConversation_name() == null || "".equals(conversation.getConversation_name())) {
      if (conversation.getInterlocutor_user_name() == null || "".equals(conversation.getInterlocutor_user_name())) {
        conversation.convertInterlocutor_user_name(this);
        DBStoreHelper.getInstance(ConversationSelecterActivity.this).updateConversationInterlocutorUserName(conversation);
      }
      conversation_name = conversation.getInterlocutor_user_name();
    } else {
      conversation_name = conversation.getConversation_name();
    }
    String titleMsg = String.format(getString(R.string.mx_conversation_select_forward_to), conversation_name);
    String showMsg = "";
    if (isMutiChoice) {
      showMsg = getResources().getString(R.string.mx_forward_before_cnn) + forwardMessageList.size() + getResources().getString(R.string.mx_forward_after_cnn);
    }
    new MXDialog.Builder(this).setTitle(titleMsg).setMessage(showMsg).setPositiveButton(getResources().getString(R.string.mx_sendmessage), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // The target is normally the conversation id. For a one-to-one draft from the contact
        // picker it is the other user's id string, and the server replies with the conversation as
        // well as the message.
        String targetId = String.valueOf(conversation.getConversation_id());
        if(isSendToUser){
          targetId = conversation.getInterlocutor_user_ids();
        }

        mProgressDialog = ProgressDialog.show(ConversationSelecterActivity.this, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_dialog_sending), true);
        if (!mProgressDialog.isShowing()) {
          mProgressDialog.show();
        }
        new PanService().sendToChat(panFileId, targetId, isSendToUser, new WBViewCallBack(ConversationSelecterActivity.this){
          @Override public void success(Object result) {
            super.success(result);
            if(!isSendToUser){
              // For an existing conversation the response is a single message, stored locally
              // before the screen closes.
              JSONObject jsonObject = (JSONObject) result;
              ConversationParser conversationParser = new ConversationParser();

              ConversationMessage message = conversationParser.parseMessage(jsonObject);
              DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationSelecterActivity.this);
              long messageKey = dbStoreHelper.insertLocalMessage(message);
              message.setId(messageKey);
              dbStoreHelper.updateConversationLastMessage(message, conversation.getConversation_id(), currentUserID);
              MXContext.getInstance().saveConversationRefreshMark();
              if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
              }
              ConversationSelecterActivity.this.finish();
            }else{

              List<ConversationMessage> items = new ArrayList<>();
              ConversationCatalog updateCatalog = null;

              ConversationParser parser = new ConversationParser();
              Conversation updateConversation = null;
              JSONObject jsonObject = (JSONObject) result;
              // The references array can hold the conversation and a catalog entry. A catalog is
              // cached only when its id is above 0 and not 1.
              JSONArray referencesArray = (JSONArray) jsonObject.get("references");
              for (int i = 0; i < referencesArray.size(); i++) {
                JSONObject objectValue = (JSONObject) referencesArray.get(i);
                String type = objectValue.getString("type");
                if ("conversation".equals(type)) {
                  updateConversation = parser.parseConversation(mContext, objectValue);
                  updateConversation.setUnread_messages_count(0);
                }else if ("category".equals(type)){
                  int conversationId = objectValue.getIntValue("id");
                  if(conversationId>0 && conversationId!=1 ){
                    updateCatalog = parser.parseConversationCatalog(objectValue);
                  }
                }
              }
              if(updateCatalog!=null){
                MXCacheManager.getInstance().cacheCatalog(updateCatalog);
              }
              JSONArray itemsArray = (JSONArray) jsonObject.get("items");
              for (int i = 0; i < itemsArray.size(); i++) {
                JSONObject objectValue = (JSONObject) itemsArray.get(i);
                ConversationMessage message = parser.parseMessage(objectValue);
                if(message !=null){
                  items.add(message);
                }
              }
              if(!items.isEmpty()){
                ConversationMessage message = items.get(0);

                DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationSelecterActivity.this);

                long messageKey = dbStoreHelper.insertLocalMessage(message);
                message.setId(messageKey);
                dbStoreHelper.updateConversationLastMessage(message, conversation.getConversation_id(), currentUserID);

                // The server conversation keeps the local row id, overwrites the local record, and
                // saves its draft text. This step expects a "conversation" entry among the
                // references.
                updateConversation.setId(conversation.getId());
                dbStoreHelper.updateLocalConversation(conversation.getConversation_id(),updateConversation);
                dbStoreHelper.updateConversationDraftText(updateConversation);
                MXContext.getInstance().saveConversationRefreshMark();
                if(mProgressDialog.isShowing()){
                  mProgressDialog.dismiss();
                }
                ConversationSelecterActivity.this.finish();
              }
            }
            // The success toast uses the callback's context and is shown on both branches,
            // including the case where the response has no items and the screen stays open.
            WBSysUtils.toast(context, context.getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
          }

          @Override public void failure(MXError error) {
            super.failure(error);
            if(mProgressDialog.isShowing()){
              mProgressDialog.dismiss();
            }
          }
        });

      }
    }).setNegativeButton(getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

      }
    }).create().show();
  }

  /**
   * Receives both send results and upload results from ConversationMessageSender. Every handler
   * reads and writes the activity's fields through the weak reference, and what counts as done
   * depends on shareContentType.
   */
  static class MyConversationMessageSendedCallBack implements ConversationMessageSender.ConversationMessageFileUploadCallBack {
    private WeakReference<ConversationSelecterActivity> weakReference;

    public MyConversationMessageSendedCallBack(ConversationSelecterActivity activity) {
      weakReference = new WeakReference<ConversationSelecterActivity>(activity);
    }

    @Override
    public void onNewConversationSuccess(final Conversation conversation) {
      MXContext.getInstance().saveConversationRefreshMark();
      // For type 5, a new conversation is handled like a normal reply: the count goes up and
      // either the batch ends or the next message is queued.
      switch (weakReference.get().shareContentType) {
        case 5:
          weakReference.get().sucessForwardNum++;
          // With three messages: after the first success the count is 1, so index 1 is sent after
          // 300 ms. After the third success the count is 3, which equals the list size, so the
          // screen closes and the count goes back to 0.
          if (weakReference.get().sucessForwardNum == weakReference.get().forwardMessageList.size()) {
            WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
            if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
              weakReference.get().mProgressDialog.dismiss();
              weakReference.get().mProgressDialog = null;
            }
            weakReference.get().finish();
            weakReference.get().sucessForwardNum = 0;
            weakReference.get().setForwardMessageCompleteState(true);
          } else {
            new Handler().postDelayed(new Runnable() {
              public void run() {
                try {
                  weakReference.get().startForwardMessagesAction(conversation, weakReference.get().sucessForwardNum);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }, 300);

          }
          break;
        case 6:
          WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
          if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
            weakReference.get().mProgressDialog.dismiss();
            weakReference.get().mProgressDialog = null;
          }
          weakReference.get().finish();
          break;
        case 4:
          // Type 4 reports the conversation to the web share JS listener as JSON and closes the
          // screen without a confirmation dialog.
          MXJsonCallBack shareJSListener = MXUIEngine.getInstance().getWebManager().getShareJSListener();
          if (shareJSListener != null) {
            shareJSListener.onResult(JsonUtils.toJson(ChatService.getInstance().convertMXConversation(weakReference.get(), conversation)));
          }
          weakReference.get().finish();
          break;
        default:
          // Other types count completions against shareMessageCount in the same way as the reply
          // callback, but without sending the update broadcast.
          weakReference.get().shareMessageSum++;
          if (weakReference.get().shareMessageSum == weakReference.get().shareMessageCount) {
            weakReference.get().isSendingShare = false;
            if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
              weakReference.get().mProgressDialog.dismiss();
              weakReference.get().mProgressDialog = null;
            }
            if (weakReference.get().isNeedShareConfirm) {
              weakReference.get().confirmSharedMessageDialog();
            } else {
              weakReference.get().finish();
            }
            WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_share_success), Toast.LENGTH_SHORT);
          }
          break;
      }
    }

    @Override
    public void onFileProgressUpdate(ConversationMessage message, UploadFileWrapper fileWrapper) {

    }

    /**
     * A single failure ends the whole share or forward. A non-blank error message is shown, both
     * counters are reset, the forward-finished flag is saved, and the screen closes.
     */
    @Override
    public void onMessageSendFail(MXError error) {
      if(error!=null && error.getMessage()!=null && error.getMessage().trim().length()>0) {
        WBSysUtils.toast(weakReference.get(), String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
      }
      weakReference.get().isSendingShare = false;
      if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
        weakReference.get().mProgressDialog.dismiss();
        weakReference.get().mProgressDialog = null;
      }
      weakReference.get().shareMessageSum = 0;
      weakReference.get().shareMessageCount = 0;
      weakReference.get().setForwardMessageCompleteState(true);
      weakReference.get().finish();
    }

    @Override
    public void onMessageReplySuccess(final Conversation conversation, ConversationMessage message) {
      MXContext.getInstance().saveConversationRefreshMark();
      // The broadcast carries the updated conversation and a forced-refresh flag. It is sent only
      // on branches that close the screen without showing the success dialog.
      Intent intent=  new Intent("com.welbefen.action.conversation.update");
      switch (weakReference.get().shareContentType) {
        case 5:
          weakReference.get().sucessForwardNum++;
          if (weakReference.get().sucessForwardNum == weakReference.get().forwardMessageList.size()) {
            WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
            if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
              weakReference.get().mProgressDialog.dismiss();
              weakReference.get().mProgressDialog = null;
            }
            weakReference.get().setForwardMessageCompleteState(true);
            intent.putExtra("updatedConversation",conversation);
            intent.putExtra("com.welbefen.action.message.refresh.force",true);
            weakReference.get().sendBroadcast(intent);
            weakReference.get().finish();
          } else {
            new Handler().postDelayed(new Runnable() {
              public void run() {
                try {
                  weakReference.get().startForwardMessagesAction(conversation, weakReference.get().sucessForwardNum);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }, 300);
          }
          break;
        // Type 9 counts against a shareMessageCount of 1, so the first reply finishes it. It shows
        // the recommend-success toast in place of the share toast.
        case 9:
          weakReference.get().shareMessageSum++;
          if (weakReference.get().shareMessageSum == weakReference.get().shareMessageCount) {
            weakReference.get().isSendingShare = false;
            if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
              weakReference.get().mProgressDialog.dismiss();
              weakReference.get().mProgressDialog = null;
            }
            if (weakReference.get().isNeedShareConfirm) {
              weakReference.get().confirmSharedMessageDialog();
            } else {
              intent.putExtra("updatedConversation",conversation);
              intent.putExtra("com.welbefen.action.message.refresh.force",true);
              weakReference.get().sendBroadcast(intent);
              weakReference.get().finish();
            }
            WBSysUtils.toast(weakReference.get(),weakReference.get().getString(R.string.mx_ocu_setting_recommend_succeed), Toast.LENGTH_SHORT);
          }
          break;
        // A type 7 file share finishes on its first reply without counting, because it sends
        // exactly one file.
        case 7:
          if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
            weakReference.get().mProgressDialog.dismiss();
            weakReference.get().mProgressDialog = null;
          }
          WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_send_success), Toast.LENGTH_SHORT);
          intent.putExtra("updatedConversation",conversation);
          intent.putExtra("com.welbefen.action.message.refresh.force",true);
          weakReference.get().sendBroadcast(intent);
          weakReference.get().finish();
          break;
        case 6:
          WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
          if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
            weakReference.get().mProgressDialog.dismiss();
            weakReference.get().mProgressDialog = null;
          }
          // Type 6 asks ConversationActivity to reload its messages and updates the conversation's
          // last message before closing.
          ConversationActivity.reloadMessages(weakReference.get(), true);
          ChatController.getInstance().updateConversationLastMessageByConversationID(weakReference.get(), conversation.getConversation_id(), weakReference.get().currentUserID);
          weakReference.get().finish();
          break;
        case 4:
          MXJsonCallBack shareJSListener = MXUIEngine.getInstance().getWebManager().getShareJSListener();
          if (shareJSListener != null) {
            shareJSListener.onResult(JsonUtils.toJson(ChatService.getInstance().convertMXConversation(weakReference.get(), conversation)));
          }
          // Type 4 reports to the JS listener first. It then shows the success dialog when
          // confirmation is required, or closes straight away otherwise.
          if (weakReference.get().isNeedShareConfirm) {
            if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
              weakReference.get().mProgressDialog.dismiss();
              weakReference.get().mProgressDialog = null;
            }
            weakReference.get().confirmSharedMessageDialog();
          } else {
            weakReference.get().finish();
          }
          WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_share_success), Toast.LENGTH_SHORT);
          break;
        default:
          // The default case counts completions against shareMessageCount. For example, with two
          // shared images the first reply makes the sum 1 and does nothing more, and the second
          // makes it 2 and ends the share.
          weakReference.get().shareMessageSum++;
          if (weakReference.get().shareMessageSum == weakReference.get().shareMessageCount) {
            weakReference.get().isSendingShare = false;
            if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
              weakReference.get().mProgressDialog.dismiss();
              weakReference.get().mProgressDialog = null;
            }
            if (weakReference.get().isNeedShareConfirm) {
              weakReference.get().confirmSharedMessageDialog();
            } else {
              intent.putExtra("updatedConversation",conversation);
              intent.putExtra("com.welbefen.action.message.refresh.force",true);
              weakReference.get().sendBroadcast(intent);
              weakReference.get().finish();
            }
            WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_share_success), Toast.LENGTH_SHORT);
          }
          break;
      }
    }
  }
}
