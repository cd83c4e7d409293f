package com.welbefen.kit.mail.k9.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The kit's mail composer, which a mailto: link opens when the kit's mail app is on (it is off
 * here, so the system's mail app takes such links). The kit's mail comes with its own issue; this
 * screen shows only whom the link writes to.
 */
public class MessageCompose extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView to = new TextView(this);
        Uri uri = getIntent().getData();
        to.setText(uri == null ? "" : uri.getSchemeSpecificPart());
        setContentView(to);
    }
}
