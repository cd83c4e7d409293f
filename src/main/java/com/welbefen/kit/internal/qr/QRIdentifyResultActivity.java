package com.welbefen.kit.internal.qr;

import android.os.Bundle;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;

/**
 * Shows the text of a QR code that is no address (extra "result"; "qr_identify_result" says it
 * was read from a picture). The text can be selected and copied.
 */
public class QRIdentifyResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_qr_identify_result);
        TextView title = findViewById(R.id.qr_result_title);
        title.setText(getIntent().getBooleanExtra("qr_identify_result", false)
                ? R.string.mx_qr_identify_result_from_image : R.string.mx_qr_identify_result);
        TextView result = findViewById(R.id.qr_result_text);
        result.setText(getIntent().getStringExtra("result"));
    }
}
