package com.welbefen.kit.internal.upload;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends files to the kit server one after another (POST /api/v1/uploads, multipart). The server
 * answers each with the file's id; the file's key is then "uploaded_file:<id>", which a message
 * names its files by. The callback hears of each file sent, of the first that fails (the rest are
 * not sent) and, once all are there, of their keys in order.
 */
public class HttpFileUploader {
    static final String UPLOADS = "/api/v1/uploads";
    public static final String KEY_PREFIX = "uploaded_file:";

    private final Context context;
    private final List<UploadFileWrapper> files;
    private final UploadUiCallback callback;
    private final ArrayList<String> doneKeys = new ArrayList<String>();

    public interface UploadUiCallback {
        void onComplete(ArrayList<String> doneKeyList, List<UploadFileWrapper> uploadfiles);

        void onFail(UploadFileWrapper wrapper, MXError error);

        /** The file at the position is on the server; response is the server's answer. */
        void onProgress(UploadFileWrapper wrapper, int position, String response);
    }

    public HttpFileUploader(Context context, List<UploadFileWrapper> files, UploadUiCallback callback) {
        this.context = context;
        this.files = files;
        this.callback = callback;
    }

    public void start() {
        upload(0);
    }

    private void upload(final int position) {
        if (position >= files.size()) {
            callback.onComplete(doneKeys, files);
            return;
        }
        final UploadFileWrapper wrapper = files.get(position);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sync_transform", String.valueOf(wrapper.isSync_transform())));
        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.POST);
        request.setWbinterface(MXInterface.CUSTOM_REQUEST);
        request.setHttpUrl(UPLOADS);
        request.setParams(params);
        request.setFiles(Collections.singletonList(wrapper.getUploadFile()));
        new MXHttpClientAsync(context, new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                String reply = (String) obj;
                String key = KEY_PREFIX + JSON.parseObject(reply).getIntValue("id");
                wrapper.setDoneKey(key);
                doneKeys.add(key);
                callback.onProgress(wrapper, position, reply);
                upload(position + 1);
            }

            @Override
            public void failure(MXError error) {
                callback.onFail(wrapper, error);
            }
        }).execute(request);
    }
}
