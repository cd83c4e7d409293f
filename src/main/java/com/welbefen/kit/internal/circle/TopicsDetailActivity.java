package com.welbefen.kit.internal.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;

/**
 * A topic of the circle, as a "#topic#" link in a text opens it (extras topic_id and topic_name).
 * The circle's topic pages come with the circle; this screen names the topic.
 */
public class TopicsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_topics_detail);
        String name = getIntent().getStringExtra("topic_name");
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_topic_title);
        ((TextView) findViewById(R.id.topic_name)).setText("#" + name + "#");
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
