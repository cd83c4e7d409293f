/*
 * Receives a link Uri and forwards it to a screen chosen from its query parameters, then closes
 * itself. A non-empty "url" takes priority: a PDF link goes to PdfActivity unchanged, and any
 * other path is prefixed with the server address and opened in LoadingActivity. Without a url,
 * "worktaskId" opens the task detail screen. "leaderappointId" opens the appointment screen when
 * the user is logged in, and otherwise passes the id through LoadingActivity. Any exception,
 * including a link with no data Uri, is only logged.
 */
package com.garvanix.office.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.client.AppApplication;
import com.welbefen.client.LoadingActivity;
import com.garvanix.office.common.Config;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String url = getIntent().getData().getQueryParameter("url");
            // 通用跳转页面
            if (!TextUtils.isEmpty(url)) {

                Intent intent = null;
                String fullUrl = url;
                // The suffix check ignores case. For example, "/doc/a.PDF" goes to PdfActivity as
                // is, while "/page" goes to LoadingActivity as server + "/page".
                if (url.toLowerCase().endsWith("pdf")) {
                    intent = new Intent(TestActivity.this, PdfActivity.class);
                } else {
                    intent = new Intent(TestActivity.this, LoadingActivity.class);

                    fullUrl = Config.getServer() + url;
                }


                if (!TextUtils.isEmpty(fullUrl)) {
                    Log.i("TestActivity", fullUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", fullUrl);
                }
                startActivity(intent);
                finish();
            } else {

                // 待办单子
                String worktaskId = getIntent().getData().getQueryParameter("worktaskId");

                if (!TextUtils.isEmpty(worktaskId)) {

                    // No parcel is passed, so RwDetailActivity loads the record itself using this
                    // id.
                    Intent intent = new Intent(TestActivity.this, RwDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("worktaskId", worktaskId);
                    startActivity(intent);
                    finish();
                }

                // 约谈通知
                String leaderappointId = getIntent().getData().getQueryParameter("leaderappointId");

                String pushType = getIntent().getData().getQueryParameter("pushType");

                if (!TextUtils.isEmpty(leaderappointId)) {
                    AppApplication.getCurProcessName(TestActivity.this);
                    // For a logged-in user, the id and click mode go into static AppApplication
                    // fields, not intent extras, before YuYueActivity starts.
                    if (AppApplication.IS_LOGIN == true) {

                        AppApplication.leaderappointId =leaderappointId;

                        // A pushType of "2" sets 0; any other value, including a missing one, sets
                        // 1.
                        AppApplication.CLICK = "2".equals(pushType) ? 0 : 1;

                        Intent intentT = new Intent(TestActivity.this, YuYueActivity.class);
                        intentT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentT.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intentT);
                    } else {

                        // When not logged in, the raw pushType and id travel as extras so
                        // LoadingActivity can carry them on.
                        Intent intent = new Intent(TestActivity.this, LoadingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.putExtra("pushType", pushType);
                        intent.putExtra("leaderappointId", leaderappointId);
                        startActivity(intent);

                    }
                    finish();
                } else if (TextUtils.isEmpty(worktaskId)) {
                    finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
