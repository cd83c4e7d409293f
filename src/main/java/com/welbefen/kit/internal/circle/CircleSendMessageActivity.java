/*
 * Lets the user write a circle message with optional text and at most one picture. Tapping the
 * picture asks the gallery for a single image, and its path is kept for sending. Sending needs
 * text or a picture and disables the send button. A picture is uploaded first and its keys go with
 * the message; the message is then sent to the current circle group. Success returns the new
 * MessagePO as extra "message" and closes the screen, while either failure re-enables the button.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writing a circle message: its text and a picture from the gallery. Sending uploads the picture,
 * posts the message to the circle's group and hands the new message back (extra "message").
 */
public class CircleSendMessageActivity extends BaseActivity {
    public static final String TITLE = "title";
    /**
     * Marks the gallery request, so onActivityResult acts only on that request's result.
     */
    private static final int REQUEST_CODE_IMAGE = 1;

    private EditText text;
    private ImageView image;
    private View send;
    /**
     * Stays null until a picture is chosen; send() reads null as no picture. A later pick replaces
     * the path, and no step clears it.
     */
    private String imagePath;
    /**
     * One service instance both uploads the picture and sends the message.
     */
    private final WBMessageService service = new WBMessageService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_circle_send_message_activity);
        ((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra(TITLE));
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text = (EditText) findViewById(R.id.mx_circle_send_text);
        image = (ImageView) findViewById(R.id.mx_circle_send_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleSendMessageActivity.this, GalleryActivity.class);
                // Asks for a single pick; the gallery's answer is read back as "single_path".
                intent.putExtra("is_multi_select", false);
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        });
        send = findViewById(R.id.title_right_save_button);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a path are ignored, so any
        // earlier choice is kept.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK && data != null
                && !TextUtils.isEmpty(data.getStringExtra("single_path"))) {
            imagePath = data.getStringExtra("single_path");
            ImageLoader.getInstance().displayImage("file://" + imagePath, image, new RequestOptions().centerCrop());
        }
    }

    private void send() {
        // The text is trimmed, so whitespace alone counts as empty: "  " with no picture gets the
        // empty toast.
        final String body = text.getText().toString().trim();
        if (TextUtils.isEmpty(body) && imagePath == null) {
            WBSysUtils.toast(this, R.string.mx_circle_send_empty, Toast.LENGTH_SHORT);
            return;
        }
        // The button is disabled before any network work so that a second tap can't send twice. It
        // comes back only on upload or send failure; on success the screen closes.
        send.setEnabled(false);
        if (imagePath == null) {
            // Without a picture there is nothing to upload, so the message goes out at once with
            // no attachment keys.
            post(body, Collections.<String>emptyList());
            return;
        }
        // The chosen file is marked as an image, and its file URI serves as both the image and the
        // thumbnail.
        UploadFile file = new UploadFile(new File(imagePath));
        file.setFileType(FileType.IMAGE);
        file.setImageUris("file://" + imagePath);
        file.setImageThumbnailUris("file://" + imagePath);
        UploadFileWrapper wrapper = new UploadFileWrapper(file);
        wrapper.setSync_transform(true);
        List<UploadFileWrapper> files = new ArrayList<UploadFileWrapper>();
        files.add(wrapper);
        service.uploadAttachments(this, files, new HttpFileUploader.UploadUiCallback() {
            @Override
            public void onComplete(ArrayList<String> doneKeyList, List<UploadFileWrapper> uploadfiles) {
                // The keys of the uploaded files become the message's attachment keys.
                post(body, doneKeyList);
            }

            @Override
            public void onFail(UploadFileWrapper wrapper, MXError error) {
                send.setEnabled(true);
                // The error's message is toasted whether or not the error is marked silent.
                WBSysUtils.toast(CircleSendMessageActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onProgress(UploadFileWrapper wrapper, int position, String response) {
            }
        });
    }

    private void post(String body, List<String> attachmentKeys) {
        // Only a positive group id is passed on; 0 or a negative id is sent as -1.
        int groupId = MXUIEngine.getInstance().getCircleManager().getCurrentGroupID();
        service.sendMessage(body, groupId > 0 ? groupId : -1, attachmentKeys,
                new WBViewCallBack(this, true, getString(R.string.mx_warning_dialog_title),
                        getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object result) {
                        // The base handling runs first, before the result is returned and the
                        // screen finishes.
                        super.success(result);
                        Intent data = new Intent();
                        // The result is cast to MessagePO, so a result of any other type throws
                        // ClassCastException here.
                        data.putExtra("message", (MessagePO) result);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        // The button is re-enabled so the user can retry; imagePath is kept, so a
                        // retry uploads the picture again.
                        send.setEnabled(true);
                    }
                });
    }
}
