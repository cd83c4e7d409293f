/*
 * Lets the user pick members of a conversation and returns the pick to the caller through
 * setResult. The pick is either one person (for an @ mention or, after a confirm dialog, a new
 * group admin), everyone at once, or several people in multiple-choice mode. onCreate reads the
 * intent and turns the conversation's comma-separated interlocutor ids into ContactPeople through
 * the person cache, leaving out the current user, then builds the views and wires the click
 * handlers. Multiple picks live in the static selectedPeople list, mirrored by a row of avatar
 * views at the bottom that selectedViewsMap keys by person id. That list outlives this instance,
 * so onResume rebuilds the bottom row from it, and it is emptied when the screen is left by back
 * or by a multiple result.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.adapter.ConversationAtPersonAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConversationAtPersonActivity extends BaseActivity {

    public static final String CONTACT_DATA_KEY = "contact_peoples";

    public static final String CONTACT_DATA_TITLE_KEY = "contact_peoples_title";

    public static final String SELECT_RESULT_KEY = "conversation_at_result";

    /**
     * Result extra holding the picked ContactPeople for a single pick, or the whole selected list
     * for a multiple pick.
     */
    public static final String SELECT_PEOPLE_RESULT_KEY = "conversation_people_result";

    /**
     * Copied unchanged from the launch intent into single and multiple results, with -1 when the
     * launch intent lacks it.
     */
    public static final String CONTACT_AT_INDEX_KEY = "contact_at_index";

    public static final String CONTACT_USER_ID = "contact_user_id";

    public static final String CONTACT_AT_ALL_KEY = "contact_at_all";

    public static final String CHOICE_MODE_MULTIPLE = "choice_mode_multiple";

    public static final String CONTACT_VIP_DATA_ID_KEY = "contact_vip_data_id";

    public static final String SELECT_NEW_ADMIN = "new_admin";

    public static final String CONVERSATION_AT_CONVERSATION = "conversation_at_conversation";

    /**
     * Request code for the search screen; onActivityResult acts only when this code comes back
     * with RESULT_OK.
     */
    public static final int SEARCH_REQUEST_CODE = 10001;

    /**
     * Rows the adapter shows; prepareViewData refills it from orgData, so list positions line up
     * with orgData indexes.
     */
    private List<ContactPeople> adapterData = new ArrayList<ContactPeople>();

    /**
     * Conversation members found in the person cache, minus the current user, built once in
     * handleIntentData.
     */
    private List<ContactPeople> orgData = new ArrayList<ContactPeople>();

    private LinearLayout atAllContainer;

    private HorizontalScrollView selectdScroll;

    private LinearLayout selectedPersonContainer;

    private View selectedPersonFooterRoot;

    private View viewDivider;

    private MXThemeButton btnOk;

    /**
     * Bottom-row avatar views keyed by String.valueOf(person id); a key already present stops the
     * same person being shown twice.
     */
    private Map<String, View> selectedViewsMap = new HashMap<String, View>();

    private Map<String, ContactPeople> dataMap = new HashMap<String, ContactPeople>();

    public static List<ContactPeople> selectedPeople = new ArrayList<ContactPeople>();

    /**
     * Person ids as strings that the adapter marks as selected and that can't be toggled in
     * multiple mode; null when the launch intent has no such extra.
     */
    private ArrayList<String> orgVipID = new ArrayList<String>();

    private ListView listView = null;

    private LinearLayout searchParentLayout = null;

    private ImageButton leftbutton = null;

    private ImageView removeIcon = null;

    private ImageView nodata = null;

    /**
     * Stays 0 (RESULT_CANCELED) until a pick path sets RESULT_OK before calling setResult.
     */
    private int resultCode = 0;

    private Intent resultIntent = new Intent();

    private Handler searchHandler = null;

    private Handler searchResultHandler = null;

    private ConversationAtPersonAdapter adapter = null;

    private boolean isMultipleChoiceMode;

    private boolean isSelectNewAdmin;

    private Conversation mConversation;

    private boolean isAtRemind = true;

    /**
     * Raw count of ids in the conversation, including ids missing from the cache; stays -1 when
     * there is no current user or the id string is empty.
     */
    private int allPersonSize = -1;

    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * Glide options that show the default avatar both while loading and on error.
     */
    private RequestOptions options = new RequestOptions().skipMemoryCache(false).error(R.drawable.mx_default_icon_avatar)
            .placeholder(R.drawable.mx_default_icon_avatar);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which happens inside initView, or
        // the platform throws.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Intent data must be read first, because initView sizes the @all label from allPersonSize
        // and fills the list from orgData.
        handleIntentData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only multiple mode has a bottom row to rebuild, since single picks finish at once.
        if (isMultipleChoiceMode) {
            reHandleSelectedPeople();
        }
    }

    private void reHandleSelectedPeople() {
        // 刷新直接提及的人员
        selectedViewsMap.clear();
        selectedPersonContainer.removeAllViews();

        for (int i = 0; i < selectedPeople.size(); i++) {
            handleSelectedBottomView(selectedPeople.get(i), true);
        }
        changeSelectedLayoutNum();
        changeSelectedLayoutVisible();
        adapter.notifyDataSetChanged();
    }

    private void setListItemClickListener() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMutilResult(selectedPeople);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isMultipleChoiceMode) {
                    // footer item
                    if (position >= adapterData.size())
                        return;
                    ContactPeople contactData = adapterData.get(position);
                    // Locked ids are compared as strings, so the int person id is converted before
                    // the lookup; a click on a locked person is ignored.
                    if (null != orgVipID && orgVipID.contains(String.valueOf(contactData.getPerson_id())))
                        return;
                    handleMultipleChoice(contactData);
                } else {
                    // Single mode resolves the position against orgData, which matches adapterData
                    // row for row.
                    handleSingleChoice(position);
                }
            }
        });
    }

    private void handleSingleChoice(int position) {
        // Index orgData.size() is the footer row, one past the last member.
        if (position == orgData.size()) {
            // footer item
            return;
        }
        if (isSelectNewAdmin) {
            showChangeNewAdminDialog(orgData.get(position));
        } else {
            ContactPeople people = orgData.get(position);
            resultCode = RESULT_OK;
            sendSingleResult(people);
        }
    }// handleSingleChoice

    /**
     * Toggles a person in or out of the selection; both list rows and bottom-row avatars call it,
     * then the count, footer visibility and checkboxes are refreshed.
     */
    private void handleMultipleChoice(ContactPeople people) {
        if (hasSelected(people)) {
            // 已在多选队列中存在，需要取消
            handleSelectedBottomView(people, false);
        } else {
            // 放到多选队列中
            handleSelectedBottomView(people, true);
        }
        changeSelectedLayoutNum();
        changeSelectedLayoutVisible();
        adapter.notifyDataSetChanged();
    }// handleMultipleChoice

    private void handleIntentData() {
        Intent dataIntent = getIntent();
        isSelectNewAdmin = dataIntent.getBooleanExtra(SELECT_NEW_ADMIN, false);
        isMultipleChoiceMode = getIntent().getBooleanExtra(CHOICE_MODE_MULTIPLE, false);
        orgVipID = getIntent().getStringArrayListExtra(CONTACT_VIP_DATA_ID_KEY);
        // The conversation extra is required, since its id string is read below with no null
        // check.
        mConversation = (Conversation) getIntent().getSerializableExtra(CONVERSATION_AT_CONVERSATION);
        String interlocutorUserIds = mConversation.getInterlocutor_user_ids();
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        int selfId = 0;
        if (null != currentUser && null != currentUser.getCurrentIdentity()) {
            selfId = currentUser.getCurrentIdentity().getId();
            if (null != interlocutorUserIds && !"".equals(interlocutorUserIds)) {
                List<ContactPeople> people = new ArrayList<>();
                String[] strArr = interlocutorUserIds.split(",");
                // For ids "12,34,56" where 34 is not cached and 56 is the current user,
                // allPersonSize is 3 but orgData ends up holding only 12.
                allPersonSize = strArr.length;
                for (int i = 0; i < strArr.length; i++) {
                    String personId = strArr[i];
                    // Ids that are absent from the cache are skipped silently, so orgData can be
                    // shorter than allPersonSize.
                    CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, personId);
                    if (null != cachePerson) {
                        ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                        contactPeople.setPerson_id(cachePerson.getPersonID());
                        contactPeople.setPerson_name(cachePerson.getName());
                        contactPeople.setLogin_name(cachePerson.getLogin_name());
                        contactPeople.setAvatar_url(cachePerson.getAvatarUrlForDB());
                        contactPeople.setPinyin(cachePerson.getPinyin());
                        contactPeople.setShort_pinyin(cachePerson.getShort_pinyin());
                        people.add(contactPeople);
                    }
                }// for

                for (ContactPeople contactPeople : people) {
                    if (null == contactPeople)
                        continue;
                    // Leaves the current user out, so nobody can mention or pick themself.
                    if (contactPeople.getPerson_id() == selfId) {
                        // 排除自己
                        continue;
                    }
                    orgData.add(contactPeople);
                }
            }
        }
    }// handleIntentData

    private void initView() {

        setContentView(R.layout.mx_conversation_at_people);
        searchParentLayout = (LinearLayout) this.findViewById(R.id.people_search_view_parent);
        nodata = (ImageView) this.findViewById(R.id.nodata);
        listView = (ListView) this.findViewById(R.id.contact_list);
        atAllContainer = (LinearLayout) this.findViewById(R.id.ll_mx_conversation_at_people_at_all);
        TextView atAllText = (TextView) this.findViewById(R.id.tv_mx_conversation_at_people_all);

        // 底部布局元素
        selectedPersonContainer = (LinearLayout) findViewById(R.id.selected_person_container);
        selectedPersonFooterRoot = findViewById(R.id.footer);
        btnOk = (MXThemeButton) findViewById(R.id.btn_ok);
        selectdScroll = (HorizontalScrollView) findViewById(R.id.selectd_scroll);
        viewDivider = findViewById(R.id.view_divider);

        // Subtracts one for the current user from the raw id count, so three ids show "(2)"; when
        // no ids were parsed it falls back to the size of orgData.
        final int size = (allPersonSize == -1) ? orgData.size() : allPersonSize - 1;
        atAllText.setText("@" + getString(R.string.mx_conversation_person_at_all) + "(" + size + ")");
        atAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAtAllResult();
            }
        });
        // The search screen gets the same mode, locked ids and conversation, and its result comes
        // back through onActivityResult.
        searchParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationAtPersonActivity.this, ConversationPersonSearchActivity.class);
                intent.putExtra(CHOICE_MODE_MULTIPLE, isMultipleChoiceMode);
                intent.putStringArrayListExtra(CONTACT_VIP_DATA_ID_KEY, orgVipID);
                intent.putExtra(CONVERSATION_AT_CONVERSATION, mConversation);
                startActivityForResult(intent, SEARCH_REQUEST_CODE);
            }
        });

        initSystemTitle();

        adapter = new ConversationAtPersonAdapter(this, adapterData);
        adapter.setShowCheckbox(isMultipleChoiceMode);
        adapter.setSelectedPeopleIds(orgVipID);

        // The footer is added before setAdapter, which older platform versions require; it also
        // adds the extra position that the click handlers guard against.
        View emptyFooter = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
        listView.addFooterView(emptyFooter);

        listView.setAdapter(adapter);
        // Runs after the adapter exists, because it calls notifyDataSetChanged on it.
        prepareViewData();
        setListItemClickListener();
    }// initView

    private void initSystemTitle() {
        String titleName = getIntent().getStringExtra(CONTACT_DATA_TITLE_KEY);
        if (null == titleName || "".equals(titleName)) {
            this.isAtRemind = true;
            TextView systemTitle = ((TextView) this.findViewById(R.id.title_name));
            systemTitle.setText(R.string.mx_conversation_at_person);
        } else {
            this.isAtRemind = false;
            TextView systemTitle = ((TextView) this.findViewById(R.id.title_name));
            systemTitle.setText(titleName);
            atAllContainer.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        }
        leftbutton = (ImageButton) this.findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackKey();
            }
        });
    }

    // 刷新列表数据，为空时显示空视图
    private void prepareViewData() {
        adapterData.clear();
        if (!orgData.isEmpty()) {
            nodata.setVisibility(View.GONE);
            adapterData.addAll(orgData);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            nodata.setVisibility(View.VISIBLE);
            // With no members, @all has no meaning, so its row is hidden too.
            atAllContainer.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the all-members label in SELECT_RESULT_KEY, which a single pick would fill with a
     * person's name instead.
     */
    private void sendAtAllResult() {
        resultCode = RESULT_OK;
        resultIntent.putExtra(CONTACT_AT_ALL_KEY, true);
        resultIntent.putExtra(SELECT_RESULT_KEY, getString(R.string.mx_conversation_person_at_all));
        setResult(resultCode, resultIntent);
        finish();
    }// sendAtAllResult

    private void sendMutilResult(List<ContactPeople> people) {
        resultCode = RESULT_OK;
        // Passes the shared static list as the Serializable result.
        resultIntent.putExtra(SELECT_PEOPLE_RESULT_KEY, (Serializable) people);
        resultIntent.putExtra(CONTACT_AT_INDEX_KEY, getIntent().getIntExtra(CONTACT_AT_INDEX_KEY, -1));
        setResult(resultCode, resultIntent);
        finish();
        // Empties the shared selection after finishing, so the next opening starts with nothing
        // selected.
        selectedPeople.clear();
    }// sendMutilResult

    /**
     * Uses the resultCode field, so callers must set RESULT_OK first, as every caller here does.
     */
    private void sendSingleResult(ContactPeople people) {
        resultIntent.putExtra(CONTACT_USER_ID, people.getPerson_id());
        resultIntent.putExtra(SELECT_RESULT_KEY, people.getPerson_name());
        resultIntent.putExtra(SELECT_PEOPLE_RESULT_KEY, people);
        resultIntent.putExtra(CONTACT_AT_INDEX_KEY, getIntent().getIntExtra(CONTACT_AT_INDEX_KEY, -1));
        setResult(resultCode, resultIntent);
        finish();
    }// sendSingleResult

    /**
     * Picking a new admin needs confirmation; OK sends the single result, while cancel only
     * dismisses the dialog and leaves the list open.
     */
    private void showChangeNewAdminDialog(final ContactPeople people) {
        new MXDialog.Builder(this)
                .setMessage(String.format(getResources().getString(R.string.mx_label_group_select_new_admin_detail),
                        people.getPerson_name()))
                .setPositiveButton(getResources().getString(R.string.mx_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultCode = RESULT_OK;
                        sendSingleResult(people);
                    }
                }).setNegativeButton(getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }// showChangeNewAdminDialog

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key; because setResult is never called on this path, the caller
            // gets RESULT_CANCELED.
            return handleBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }// onKeyDown

    /**
     * Shared by the hardware back key and the title's back button; it also empties the static
     * selection.
     */
    private boolean handleBackKey() {
        finish();
        selectedPeople.clear();
        return true;
    }// handleBackKey

    private void handleSelectedBottomView(ContactPeople people, boolean show) {
        if (show) {
            // The item view is inflated before the duplicate check, so a duplicate discards it and
            // returns before the scroll below.
            View view = LayoutInflater.from(this).inflate(R.layout.mx_contact_list_selected_item, null);
            ImageView avatar = (ImageView) view.findViewById(R.id.seleced_avatar);
            TextView name = (TextView) view.findViewById(R.id.seleced_name);
            view.setTag(people);
            if (selectedViewsMap.keySet().contains(String.valueOf(people.getPerson_id())))
                return;
            ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(people.getAvatar_url()), avatar, options);
            name.setText(people.getPerson_name());
            // reHandleSelectedPeople passes people who are already in the list, so they must not
            // be added again.
            if (!hasSelected(people)) {
                selectedPeople.add(people);
            }
            selectedViewsMap.put(String.valueOf(people.getPerson_id()), view);
            selectedPersonContainer.addView(view);
            // Tapping an avatar in the bottom row deselects that person through the same toggle
            // the list uses.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactPeople contactPeople = (ContactPeople) v.getTag();
                    handleMultipleChoice(contactPeople);
                }
            });
        } else {
            // Removal updates the list first, then drops the view only if one was registered under
            // that id.
            selectedRemovePeople(people);
            View view = selectedViewsMap.get(String.valueOf(people.getPerson_id()));
            if (null != view) {
                selectedPersonContainer.removeView(view);
                selectedViewsMap.remove(String.valueOf(people.getPerson_id()));
            }
        }

        // The delay lets the new item be laid out first; the large x value makes the scroll clamp
        // to the right end, so the latest pick is visible.
        selectedPersonContainer.postDelayed(new Runnable() {
            public void run() {
                selectdScroll.smoothScrollTo(9999, 0);
            }
        }, 500l);
    }

    private void changeSelectedLayoutVisible() {
        // The bottom bar with the OK button shows only while at least one person is selected.
        if (selectedPeople.isEmpty()) {
            selectedPersonFooterRoot.setVisibility(View.GONE);
        } else {
            selectedPersonFooterRoot.setVisibility(View.VISIBLE);
        }
    }

    private void changeSelectedLayoutNum() {
        // Writes the selection count into the OK button through a format string resource.
        btnOk.setText(String.format(getResources().getString(R.string.mx_common_ok_number), selectedPeople.size()));
    }

    /**
     * 判断此员工是否在选择的人员队列中
     */
    private boolean hasSelected(ContactPeople data) {
        // Matches by person id, not by object, so different ContactPeople instances for the same
        // person count as selected.
        int pid = data.getPerson_id();
        int size = selectedPeople.size();
        for (int i = 0; i < size; i++) {
            if (pid == selectedPeople.get(i).getPerson_id()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 从选择队列中移除该人员
     */
    private void selectedRemovePeople(ContactPeople data) {
        // Keeps the last entry with a matching id and removes that exact object; since hasSelected
        // blocks duplicates on add, normally at most one entry matches.
        int pid = data.getPerson_id();
        int size = selectedPeople.size();
        ContactPeople people = null;
        for (int i = 0; i < size; i++) {
            ContactPeople p = selectedPeople.get(i);
            if (pid == p.getPerson_id()) {
                people = p;
            }
        }

        if (null != people) {
            selectedPeople.remove(people);
        }
    }// selectedRemovePeople

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConversationAtPersonActivity.SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
            // Multiple mode finishes straight away with whatever the static selection now holds.
            if (isMultipleChoiceMode) {
                sendMutilResult(selectedPeople);
            } else {
                // Single mode reads the pick under the "sing_selected_result" key; a null pick
                // leaves this screen open.
                ContactPeople people = (ContactPeople) data.getSerializableExtra("sing_selected_result");
                if (null != people) {
                    if (isSelectNewAdmin) {
                        showChangeNewAdminDialog(people);
                    } else {
                        this.resultCode = RESULT_OK;
                        sendSingleResult(people);
                    }
                }
            }

        }
    }
}// ConversationAtPersonActivity
