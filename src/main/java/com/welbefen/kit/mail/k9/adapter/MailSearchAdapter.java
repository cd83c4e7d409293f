/*
 * Renders mail search hits as list rows, each with an avatar letter, a sender or recipient name, a
 * subject, a preview, a date and status icons, and colours the first case-insensitive match of the
 * query in the theme colour. getView reads each SearchResult's packed address lists, flags and
 * counts. It also loads the stored Message through getMessageAtPosition to get its BCC list and
 * uid. The folder-specific is*Box checks and getDisplayContentByFolderName then decide whose name
 * the row shows. The query words, the result list and the threading mode are plain fields, so they
 * must be set before the list draws, and the setters do not refresh the view themselves.
 */
package com.welbefen.kit.mail.k9.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.FontSizes;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.helper.MessageHelper;
import com.welbefen.kit.mail.k9.helper.StringUtils;
import com.welbefen.kit.mail.k9.helper.Utility;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtility;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.preferences.MessageListAvatarColorPreference;
import com.welbefen.kit.mail.k9.search.SearchResult;
import com.welbefen.kit.mail.util.PreferenceUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class MailSearchAdapter extends BaseAdapter {

    /**
     * Rows come from this list, which is held by reference: whatever list the constructor or
     * setmSearchResult receives is the one that clear() empties.
     */
    private List<SearchResult> mSearchResult = new ArrayList<>();

    private Drawable mAnsweredIcon;

    private Drawable mForwardedIcon;

    private Drawable mForwardedAnsweredIcon;

    private Context mContext;

    /**
     * When false, getView forces each thread count to 0, so the thread badge is hidden and
     * subjects are never stripped.
     */
    private boolean mThreadedList;

    /**
     * Read once when the adapter is built. When it is 0 the preview text is skipped and only the
     * recipient sigil stays, but the preview view still keeps one line.
     */
    private int mPreviewLines = MXMail.messageListPreviewLines();

    private FontSizes mFontSizes = MXMail.getFontSizes();

    String mStrAccountUuid;

    /**
     * Compared with lowercase subject, name, preview and attachment text in every getView, so it
     * must be set before the first row is drawn.
     */
    private String mStrQueryWords;

    private Account mAccount;

    private int mTab;

    /**
     * The folder the search runs in. It decides the display name for unflagged messages and hides
     * the unread dot when it equals "Draft".
     */
    private String mStrFolderName;

    private AdapterView.OnItemClickListener onContentClicklListener;

    public void setmStrQueryWords(String mStrQueryWords) {
        this.mStrQueryWords = mStrQueryWords;
    }

    public void setmThreadedList(boolean mThreadedList) {
        this.mThreadedList = mThreadedList;
    }

    public int getmTab() {
        return mTab;
    }

    public void setmTab(int mTab) {
        this.mTab = mTab;
    }

    /**
     * Only swaps the reference; call notifyDataSetChanged afterwards so that getCount and getView
     * see the new list.
     */
    public void setmSearchResult(List<SearchResult> mSearchResult) {
        this.mSearchResult = mSearchResult;
    }

    /**
     * The three status icons are loaded once here and shared by all rows, because getView only
     * chooses among them.
     */
    public MailSearchAdapter(Context context, Account account, List<SearchResult> searchResult, String uuid, String folderName) {
        this.mContext = context;
        this.mStrFolderName = folderName;
        this.mSearchResult = searchResult;
        this.mStrAccountUuid = uuid;
        this.mAccount = account;
        mAnsweredIcon = context.getResources().getDrawable(R.drawable.mx_mail_ic_email_answered_small);
        mForwardedIcon = context.getResources().getDrawable(R.drawable.mx_mail_ic_email_forwarded_small);
        mForwardedAnsweredIcon = context.getResources().getDrawable(R.drawable.mx_mail_ic_email_forwarded_answered_small);

    }

    @Override
    public int getCount() {
        return mSearchResult.size();
    }

    @Override
    public Object getItem(int position) {
        return mSearchResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The annotation is needed because the layout resource id is reused as the view id below.
     */
    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // Row views are recycled: a new view is inflated and its children are cached in a
        // ViewHolder only when none is passed in. Every field is then set again on each call, so
        // stale data from an earlier position cannot remain.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.mx_mail_messages_list_item, null);
            view.setId(R.layout.mx_mail_messages_list_item);
            holder.date = (TextView) view.findViewById(R.id.date);
            mFontSizes.setViewTextSize(holder.date, mFontSizes.getMessageListDate());

            holder.avatar = (TextView) view.findViewById(R.id.tv_mail_message_list_item_avatar);
            holder.avatarDefault = (ImageView) view.findViewById(R.id.tv_mail_message_list_item_avatar_default);
            holder.flagged = (ImageView) view.findViewById(R.id.iv_mail_list_flagged);
            holder.attachmentFlag = (ImageView) view.findViewById(R.id.mx_mail_attachment_flag);
            holder.subject_unread_flag = (TextView) view.findViewById(R.id.subject_unread_flag);
            holder.mail_status_flag = (TextView) view.findViewById(R.id.mail_status_flag);
            holder.from = (TextView) view.findViewById(R.id.from);
            mFontSizes.setViewTextSize(holder.from, mFontSizes.getMessageListSender());
            holder.threadCount = (TextView) view.findViewById(R.id.thread_count);
            mFontSizes.setViewTextSize(holder.threadCount, mFontSizes.getMessageListSubject());
            holder.preview = (TextView) view.findViewById(R.id.preview);
            // Math.max keeps at least one line, so the row height stays stable when previews are
            // turned off.
            holder.preview.setLines(Math.max(mPreviewLines, 1));
            mFontSizes.setViewTextSize(holder.preview, mFontSizes.getMessageListPreview());
            holder.subject = (TextView) view.findViewById(R.id.subject);
            holder.selectedCheckbox = (CheckBox) view.findViewById(R.id.selected_checkbox);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        Account account = getAccountFromCursor(position);

        String sender_list = mSearchResult.get(position).getSender_list();
        String toAddressList = mSearchResult.get(position).getTo_list();
        String ccAddressList = mSearchResult.get(position).getCc_list();
        // The sender, To and CC lists are stored packed in the search row and unpacked here. toMe
        // on the senders later swaps the name for "me" in the inbox and hides the unread dot,
        // while the To and CC results only choose the sigil.
        Address[] senders = Address.unpack(sender_list);
        Address[] tos = Address.unpack(toAddressList);
        Address[] ccs = Address.unpack(ccAddressList);
        final boolean toMe = MessageHelper.getInstance(mContext).toMe(account, senders);
        final boolean toMeTo = MessageHelper.getInstance(mContext).toMe(account, tos);
        final boolean toMeCc = MessageHelper.getInstance(mContext).toMe(account, ccs);
        CharSequence displayName = MessageHelper.getInstance(mContext).getDisplayName(account, senders, tos);

        long datetime = mSearchResult.get(position).getData();
        String date = SystemDateUtils.formateTime(mContext, datetime);
        int threadCount = mSearchResult.get(position).getThread_count();
        // Without threading the count is cleared here, so the subject stripping below and the
        // badge near the end both see 0.
        if (!mThreadedList) {
            threadCount = 0;
        }

        String subject = mSearchResult.get(position).getSubject();
        if (StringUtils.isNullOrEmpty(subject)) {
            subject = mContext.getString(R.string.mx_mail_general_no_subject);
        } else if (threadCount > 1) {
            subject = Utility.stripSubject(subject);
        }

        // The database stores these flags as integers, and only the value 1 counts as set.
        boolean read = (mSearchResult.get(position).getRead() == 1) ? true : false;
        boolean flagged = (mSearchResult.get(position).getFlagged() == 1) ? true : false;
        boolean answered = (mSearchResult.get(position).getAnswer() == 1) ? true : false;

        Address[] bcc = null;
        String uid = null;
        // The full message is loaded only for its BCC recipients and uid. If loading fails, both
        // stay null and the row is still drawn from the search fields.
        Message message = getMessageAtPosition(position);
        if (message != null) {
            try {
                bcc = message.getRecipients(Message.RecipientType.BCC);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            uid = message.getUid();
        }

        boolean hasAttachment = (mSearchResult.get(position).getAttachment_count() > 0) ? true : false;
        boolean hasForwardedFlag = PreferenceUtils.isHasForwardedFlag(mContext, uid);
        // The message's own folder is used only when the message is flagged; otherwise the search
        // folder name applies. For example, an unflagged hit from the Sent folder, found while
        // searching the inbox, is named as if it were in the inbox.
        String folderName = (message != null && message.getFolder() != null) ? message.getFolder().getName() : mStrFolderName;
        if (message == null || !message.isSet(Flag.FLAGGED)) {
            folderName = mStrFolderName;
        }
        holder.position = position;
        holder.selectedCheckbox.setVisibility(View.GONE);
        // The sigil for "sent to me" wins over "CC me". The preview is appended after it, and both
        // are later trimmed together into previewBuilder.
        String recipientSigil = recipientSigil(toMeTo, toMeCc);
        SpannableStringBuilder messageStringBuilder = new SpannableStringBuilder(recipientSigil);
        if (mPreviewLines > 0) {
            String preview = mSearchResult.get(position).getPreview();
            String previewLink = mContext.getResources().getString(R.string.mx_mail_preview_link);
            String previewLinkButton = mContext.getResources().getString(R.string.mx_mail_preview_link_button);
            // The two link strings are removed from the preview so they never appear in the row or
            // take part in matching.
            if (!TextUtils.isEmpty(preview)) {
                preview = preview.replace(previewLink, "").replace(previewLinkButton, "");
            }
            if (preview != null) {
                messageStringBuilder.append(" ").append(preview);
            }
        }

        // Only a name that was fully resolved is kept when the avatar text fails to be set
        String display_Name = null;
        try {
            String trimmedName = displayName.toString().trim();

            // The avatar letter depends on the first character. A digit gives that digit. A
            // Chinese name gives its last character, and for a name such as "X_Y" it gives the
            // last character before the first underscore. The "no recipient" text or an empty
            // string clears display_Name, which shows the default avatar. Any other name gives its
            // first character.
            display_Name = getDisplayContentByFolderName(toMe, trimmedName, senders, tos, ccs, bcc, folderName);
            if (!TextUtils.isEmpty(display_Name) && MimeUtility.isNumeric(display_Name.subSequence(0, 1))) {
                holder.avatar.setText(display_Name.subSequence(0, 1).toString().toUpperCase());
            } else if (!TextUtils.isEmpty(display_Name) && TextUtils.isDigitsOnly(display_Name.subSequence(0, 1))) {
                holder.avatar.setText(display_Name.subSequence(0, 1));
            } else if (!TextUtils.isEmpty(display_Name) && MimeUtility.isChinese(display_Name.subSequence(0, 1))) {
                if (display_Name.contains("_")) {
                    String[] display_name_arr = display_Name.split("_");
                    holder.avatar.setText(display_name_arr[0].subSequence(display_name_arr[0].length() - 1, display_name_arr[0].length()));
                } else {
                    holder.avatar.setText(display_Name.subSequence(display_Name.length() - 1, display_Name.length()));
                }
            } else if (mContext.getResources().getString(R.string.mx_mail_message_list_display_name_without_person).equals(display_Name) || "".equals(display_Name)) {
                display_Name = null;
            } else {
                holder.avatar.setText(display_Name.subSequence(0, 1));
            }

        } catch (Exception ex) {
            MXLog.log("mxmail", "display avatar error {} ", sender_list);
        }

        // The colour is cached per display name. The first time a name appears, it takes the
        // current default avatar colour and saves it, so later rows with the same name keep that
        // colour. Both the text and a 4-pixel stroke on the round background use it.
        if (display_Name == null) {
            holder.avatarDefault.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.GONE);
        } else {
            holder.avatarDefault.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            String userColor = MessageListAvatarColorPreference.getInstance().getFromAvatarColor(mContext, display_Name);
            if (userColor != null) {
                holder.avatar.setTextColor(Color.parseColor(userColor));
                ((GradientDrawable) holder.avatar.getBackground()).setStroke(4, Color.parseColor(userColor));
            } else {
                userColor = MessageListAvatarColorPreference.getInstance().getDisplayAvatarColor();
                holder.avatar.setTextColor(Color.parseColor(userColor));
                ((GradientDrawable) holder.avatar.getBackground()).setStroke(4, Color.parseColor(userColor));
                MessageListAvatarColorPreference.getInstance().saveFromAvatarColor(mContext, display_Name, userColor);
            }
        }
        String previewBuilder = messageStringBuilder.toString().trim();
        //过滤content中包含搜索内容
        if (subject.toLowerCase().contains(mStrQueryWords.toLowerCase())) {
            SpannableString notifyContent = new SpannableString(subject);
            ForegroundColorSpan orangeSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(mContext));
            int index = subject.toLowerCase().indexOf(mStrQueryWords.toLowerCase());
            notifyContent.setSpan(orangeSpan, index, index + mStrQueryWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.subject.setText(notifyContent);
        } else {
            holder.subject.setText(subject);
        }

        // The name is worked out again from the untrimmed display name, because display_Name above
        // may have been set to null for the avatar. For a name in a recognised folder, this null
        // check means no highlighting is tried.
        String fromContent = getDisplayContentByFolderName(toMe, displayName.toString(), senders, tos, ccs, bcc, folderName);

        if (fromContent != null && fromContent.toLowerCase().contains(mStrQueryWords.toLowerCase())) {
            SpannableString notifyContent = new SpannableString(fromContent);
            ForegroundColorSpan orangeSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(mContext));
            int index = fromContent.toLowerCase().indexOf(mStrQueryWords.toLowerCase());
            notifyContent.setSpan(orangeSpan, index, index + mStrQueryWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.from.setText(notifyContent);

        } else {
            holder.from.setText(fromContent);
        }


        // The match test uses the untrimmed builder, but the index comes from the trimmed
        // previewBuilder. Both start with the sigil, so the search text lines up apart from
        // leading spaces.
        if (messageStringBuilder.toString().toLowerCase().contains(mStrQueryWords.toLowerCase())) {

            int index = previewBuilder.toLowerCase().indexOf(mStrQueryWords.toLowerCase());
            // A match past index 50 could fall outside the visible lines, so the preview is cut to
            // start at the match with "..." in front. For example, a match at 60 becomes
            // "...report…" with the span at index 3.
            if (index > 50) {
                ForegroundColorSpan orangeSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(mContext));
                StringBuilder stringBuilder = new StringBuilder();
                String subPreview = previewBuilder.substring(index, previewBuilder.length());
                stringBuilder.append("...");
                stringBuilder.append(subPreview);
                SpannableString notifyContent = new SpannableString(stringBuilder.toString().trim());
                int mindex = stringBuilder.toString().trim().toLowerCase().indexOf(mStrQueryWords.toLowerCase());
                notifyContent.setSpan(orangeSpan, mindex, mindex + mStrQueryWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.preview.setText(notifyContent);
            } else {
                SpannableString notifyContent = new SpannableString(previewBuilder);
                ForegroundColorSpan orangeSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(mContext));
                int mindex = previewBuilder.toLowerCase().indexOf(mStrQueryWords.toLowerCase());
                notifyContent.setSpan(orangeSpan, mindex, mindex + mStrQueryWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.preview.setText(notifyContent);
            }

        } else {
            holder.preview.setText(previewBuilder, TextView.BufferType.SPANNABLE);
        }

        //是否有附件名称相匹配的
        String attachmentName = mSearchResult.get(position).getAttachment_name();
        // A match in an attachment name takes priority over the preview highlight set above, and
        // replaces the preview with "..." followed by the attachment name.
        if (!TextUtils.isEmpty(attachmentName) && attachmentName.toLowerCase().contains(mStrQueryWords.toLowerCase())) {
            String contentForSearch = "..." + mSearchResult.get(position).getAttachment_name();
            SpannableString notifyContent = new SpannableString(contentForSearch);
            ForegroundColorSpan orangeSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(mContext));
            int index = contentForSearch.toLowerCase().indexOf(mStrQueryWords.toLowerCase());
            notifyContent.setSpan(orangeSpan, index, index + mStrQueryWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.preview.setText(notifyContent);
        }
        if (threadCount > 1) {
            holder.threadCount.setText(Integer.toString(threadCount));
            holder.threadCount.setVisibility(View.VISIBLE);
        } else {
            holder.threadCount.setVisibility(View.GONE);
        }
        holder.date.setText(date);
        if (hasAttachment) {
            holder.attachmentFlag.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentFlag.setVisibility(View.GONE);
        }
        // The unread dot is hidden for read mail, for mail whose sender is the account, and for
        // the "Draft" search folder. It is also hidden below whenever a status icon is shown.
        if (read || toMe || (this.mStrFolderName != null && this.mStrFolderName.equals("Draft"))) {
            holder.subject_unread_flag.setVisibility(View.GONE);
        } else {
            holder.subject_unread_flag.setVisibility(View.VISIBLE);
        }
        Drawable statusHolder = null;
        // Answered comes from the search row, while forwarded is looked up in preferences by the
        // uid, which is null when the message failed to load. If both are set, the combined icon
        // is used.
        if (hasForwardedFlag && answered) {
            statusHolder = mForwardedAnsweredIcon;
        } else if (answered) {
            statusHolder = mAnsweredIcon;
        } else if (hasForwardedFlag) {
            statusHolder = mForwardedIcon;
        }
        if (statusHolder != null) {
            holder.mail_status_flag.setVisibility(View.VISIBLE);
            holder.subject_unread_flag.setVisibility(View.GONE);
            // The icon is cleared in the else branch as well, so a recycled row cannot keep an
            // icon from another message.
            holder.mail_status_flag.setCompoundDrawablesRelativeWithIntrinsicBounds(statusHolder, null, null, null);
        } else {
            holder.mail_status_flag.setVisibility(View.GONE);
            holder.mail_status_flag.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }

        if (flagged) {
            holder.flagged.setVisibility(View.VISIBLE);
        } else {
            holder.flagged.setVisibility(View.GONE);

        }
        return view;
    }

    /**
     * Chooses whose name a row shows from the folder kind. Inbox: "me" when toMe, otherwise the
     * name passed in. Sent, outbox and drafts: the first entry of the first non-empty list among
     * To, CC and BCC, preferring its personal name over its address, or the "no recipient" text
     * when all three are empty. Trash, unread and spam: "me" when toMe, otherwise the first
     * sender. Any other folder returns the name passed in unchanged.
     */
    public String getDisplayContentByFolderName(boolean toMe, String displayName, Address[] senders, Address[] tos, Address[] ccs, Address[] bcc, String folderName) {
        // The checks run in this order, so a folder that matches more than one account folder name
        // is handled by the first match.
        if (isInBox(folderName)) {
            if (toMe) {
                displayName = mContext.getResources().getString(R.string.mx_mail_message_list_display_name_me);
            }
        } else if (isSentBox(folderName) || isOutbox(folderName) || isDraftBox(folderName)) {
            // A first entry with neither a personal name nor an address gives null, not a
            // fall-through to the next list.
            if (tos != null && tos.length > 0) {
                if (tos[0].getPersonal() != null) {
                    displayName = tos[0].getPersonal();
                } else if (tos[0].getAddress() != null) {
                    displayName = tos[0].getAddress();
                } else {
                    displayName = null;
                }
            } else if (ccs != null && ccs.length > 0) {
                if (ccs[0].getPersonal() != null) {
                    displayName = ccs[0].getPersonal();
                } else if (ccs[0].getAddress() != null) {
                    displayName = ccs[0].getAddress();
                } else {
                    displayName = null;
                }
            } else if (bcc != null && bcc.length > 0) {
                if (bcc[0].getPersonal() != null) {
                    displayName = bcc[0].getPersonal();
                } else if (bcc[0].getAddress() != null) {
                    displayName = bcc[0].getAddress();
                } else {
                    displayName = null;
                }
            } else {
                displayName = mContext.getResources().getString(R.string.mx_mail_message_list_display_name_without_person);
            }
        } else if (isDeleteBox(folderName) || isUnreadBox(folderName) || isSpamBox(folderName)) {
            if (toMe) {
                displayName = mContext.getResources().getString(R.string.mx_mail_message_list_display_name_me);
            } else {
                if (senders != null && senders.length > 0) {
                    if (senders[0].getPersonal() != null) {
                        displayName = senders[0].getPersonal();
                    } else if (senders[0].getAddress() != null) {
                        displayName = senders[0].getAddress();
                    } else {
                        displayName = null;
                    }
                } else {
                    displayName = null;
                }
            }
        }

        return displayName;

    }

    /**
     * These folder checks compare against the account given to the constructor. The rows
     * themselves use the account looked up from mStrAccountUuid.
     */
    public boolean isInBox(String folderName) {
        if (folderName == null) {
            return false;
        }

        return folderName.equals(mAccount.getInboxFolderName());
    }


    public boolean isSentBox(String folderName) {
        if (folderName == null) {
            return false;
        }

        return folderName.equals(mAccount.getSentFolderName());
    }

    public boolean isDraftBox(String folderName) {
        if (folderName == null) {
            return false;
        }
        return folderName.equals(mAccount.getDraftsFolderName());
    }


    public boolean isOutbox(String folderName) {
        if (folderName == null) {
            return false;
        }

        return folderName.equals(mAccount.getOutboxFolderName());
    }

    public boolean isDeleteBox(String folderName) {
        if (folderName == null) {
            return false;
        }
        // Matches the account's trash folder, its delete folder, or any folder named "Deleted
        // Messages" regardless of case.
        return ((folderName.equals(mAccount.getTrashFolderName())) || (folderName.equals(mAccount.getDeleteFolderName()))) || ("Deleted Messages".equalsIgnoreCase(folderName));
    }

    public boolean isUnreadBox(String folderName) {
        // The unread folder is recognised by its localised label, not by an account setting.
        String unread = mContext.getString(R.string.mx_mail_folder_unread);
        if (folderName == null) {
            return false;
        }
        return unread.equals(folderName);
    }

    public boolean isSpamBox(String folderName) {
        if (folderName == null) {
            return false;
        }
        return folderName.equals(mAccount.getSpamFolderName());
    }

    /**
     * Returns an empty string when neither flag is set, so the preview then starts with just the
     * space added before it.
     */
    private String recipientSigil(boolean toMe, boolean ccMe) {
        if (toMe) {
            return mContext.getString(R.string.mx_mail_messagelist_sent_to_me_sigil);
        } else if (ccMe) {
            return mContext.getString(R.string.mx_mail_messagelist_sent_cc_me_sigil);
        } else {
            return "";
        }
    }

    /**
     * Returns null for position -1, for an empty list, when the folder cannot be opened, or when
     * fetching fails. Callers must handle null, as getView does. A position past the end of a
     * non-empty list is not guarded here.
     */
    public Message getMessageAtPosition(int position) {

        if (position == -1)
            return null;

        if (mSearchResult != null && mSearchResult.size() == 0)
            return null;

        String uid = mSearchResult.get(position).getUid();
        Folder folder = getFolderById(getAccountFromCursor(position), mSearchResult.get(position).getFolder_id());
        if (folder == null) {
            return null;
        }
        try {
            Message message = folder.getMessage(uid);
            return message;
        } catch (MessagingException e) {
            MXLog.e("MXMail", "Something went wrong while fetching a message", e);
        }
        return null;
    }

    /**
     * Looks up the account by the uuid stored in the adapter.
     */
    private Account getAccountFromCursor(int position) {
        return Preferences.getPreferences(mContext).getAccount(mStrAccountUuid);
    }

    /**
     * Opens the local folder by its database id before returning it, so the caller can fetch
     * messages from it straight away. Any failure is logged and gives null.
     */
    private Folder getFolderById(Account account, long folder_id) {
        try {
            LocalStore localStore = account.getLocalStore();
            LocalStore.LocalFolder localFolder = localStore.getFolderById(folder_id);
            localFolder.open(1);
            return localFolder;
        } catch (Exception ex) {
            MXLog.e("MXMail", "getFolderNameById() failed.", ex);
        }
        return null;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById. position records which row
     * last bound this holder.
     */
    class ViewHolder {
        public int position = -1;

        public TextView date;

        public TextView time;

        public TextView avatar;

        public ImageView avatarDefault;

        public ImageView flagged;

        public ImageView attachmentFlag;

        public TextView subject_unread_flag;

        public TextView mail_status_flag;

        public TextView from;

        public TextView threadCount;

        public TextView preview;

        public TextView subject;

        public CheckBox selectedCheckbox;

        public LinearLayout mLlBg;

    }

    /**
     * Empties the shared result list in place and redraws, so the list owned by the caller is
     * emptied too.
     */
    public void clear() {
        mSearchResult.clear();
        notifyDataSetChanged();
    }
}
