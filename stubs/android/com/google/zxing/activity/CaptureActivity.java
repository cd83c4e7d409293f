/*
 * Stand-in for CaptureActivity of the zxing QR scanner module (com.google.zxing.activity), which
 * is not served by any registry. The real screen scans a QR code with the camera, a device this
 * build does not have.
 *
 * This screen, built in code, says that no camera scanning is available here and has one button
 * that closes it with RESULT_CANCELED (the back key does the same). It never returns a scan
 * result; a real one would come back as the "qr_scan_result" extra, which AddMeetingInfo reads
 * only for RESULT_OK.
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(24 * density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        message.setText("此处没有相机，无法扫描二维码。\nNo camera scanning is available here.");
        message.setGravity(Gravity.CENTER);
        message.setTextSize(16);
        root.addView(message, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button close = new Button(this);
        close.setText("返回");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        root.addView(close, buttonParams);

        setContentView(root);
    }
}
