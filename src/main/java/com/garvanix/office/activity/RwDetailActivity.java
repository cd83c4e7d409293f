/*
 * Shows the details of one task record. initUI binds the views and reads two optional intent
 * extras: a "data" parcelable RenWu and a "worktaskId" string. getData relies on initUI having run
 * first, because it reads those fields and writes into the bound views. If the parcel already has
 * a task name, getData displays it directly; otherwise it requests the record from Config.IM_RENWU
 * plus the id. fuZhi renders whichever record was chosen and decides whether the copy card for the
 * audit code is shown.
 */
package com.garvanix.office.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvanix.office.R;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.RenWu;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

/**
 * @ description:任务单详情
 */
public class RwDetailActivity extends RefreshBaseActivity implements View.OnClickListener {

    private Context context;

    /**
     * Stays null unless the intent supplies a parcel or the network request succeeds; a fetched
     * record replaces it.
     */
    private RenWu data = null;
    private TextView taskType;
    private TextView taskName;
    private TextView sourceType;
    private TextView deadLine;
    private TextView shouQuan;
    private CardView copy;

    private String worktaskId;

    @Override
    protected int getLayoutId() {
        return R.layout.rw_detail;
    }

    @Override
    protected void initUI() {
        context = this;
        ((TextView) findViewById(R.id.toolbar_title)).setText("任务详情");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);

        taskType = (TextView) findViewById(R.id.taskType);
        taskName = (TextView) findViewById(R.id.taskName);
        sourceType = (TextView) findViewById(R.id.sourceType);
        deadLine = (TextView) findViewById(R.id.deadlineDate);
        shouQuan = (TextView) findViewById(R.id.auditCode);
        copy = (CardView) findViewById(R.id.imCopy);

        // If reading the extras fails, the error is only logged, and data and worktaskId keep
        // whatever values they had.
        try {
            data = getIntent().getParcelableExtra("data");
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("worktaskId")) {
                worktaskId = getIntent().getExtras().getString("worktaskId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void getData() {

        try {
            // A parcel with an empty task name counts as incomplete. For example, a RenWu carrying
            // only an id is fetched again by worktaskId instead of being shown as is.
            if (data != null && !TextUtils.isEmpty(data.getTaskName())) {
                fuZhi();
            } else {
                MyOKHttp.getInstance(context).requestOne(Config.IM_RENWU + worktaskId, null, RenWu.class, new OKHttpCallBack<RenWu>() {
                    @Override
                    public void onSucess(RenWu renWu) {
                        // A null result leaves every view blank and shows no message.
                        if (renWu != null) {
                            data = renWu;
                            fuZhi();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Falls back to a generic failure text when the server gives no message.
                        Toast.makeText(context, TextUtils.isEmpty(msg) ? "加载失败" : msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires data to be non-null and the views to be bound; it is called only after one of those
     * two checks has passed.
     */
    private void fuZhi() {
        taskType.setText(MyUtil.handleString(data.getTaskType()));
        taskName.setText(MyUtil.handleString(data.getTaskName()));
        sourceType.setText(MyUtil.handleString(data.getSourceType()));
        deadLine.setText(MyUtil.formatTime(data.getDeadlineDate()));
        shouQuan.setText(MyUtil.handleString(data.getAuditCode()));
        // Visibility follows the displayed text after handleString, not the raw audit code.
        if (!TextUtils.isEmpty(shouQuan.getText().toString())) {
            copy.setVisibility(View.VISIBLE);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText("auditCode", shouQuan.getText().toString()));
                        Toast.makeText(context, "文本已经复制成功！", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            copy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The copy card gets its own listener in fuZhi, so nothing is done for it here.
            case R.id.imCopy:
                break;
            case R.id.toolbar_cancel:
                finish();
                break;
        }
    }
}
