/*
 * Each startDownload call runs one blocking HTTP GET. It resolves relative addresses against the
 * kit's server host and adds the bearer token from stored preferences, an optional cookie and any
 * extra headers. It then streams the body into a .part file and renames that file to the final
 * name. The listener hears of the start once the name, type and size are known, of each
 * whole-percent change while writing, and of the finished file. The progress counters and the
 * error kind are fields reset at the start of each call, so they describe only the latest
 * download.
 */
package com.welbefen.kit.internal.common.assist;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.downloader.AndroidHttpClient;
import com.welbefen.kit.internal.core.downloader.DownloadException;
import com.welbefen.kit.utils.logutils.MXLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Downloads one file from the kit server (or any address) into a folder, with the signed-in
 * user's token, and tells its listener when it starts, how far it is (in percent) and the file it
 * wrote. The file keeps the given name, else the one the server names, else the address's last
 * part.
 *
 * A failure throws DownloadException. isCustomError() tells a failure here (connection, storage:
 * its message is technical) from one the server reported (its message is meant for the user).
 */
public class DefaultDownloader {

    public interface DownloadListener {
        void onDownloadStart(FilePO downloadFile);

        /** progress is a percentage; acceptRanges tells whether the server serves parts. */
        void onDownloading(long progress, boolean acceptRanges);

        void onDownloadComplete(File downloadedFile);
    }

    private final File dir;
    private final String fileName;
    private final DownloadListener listener;
    private Context context;
    private RequestParams requestParams;
    /**
     * Stays true unless the server answered with an error status.
     */
    private boolean customError;
    /**
     * Counts the bytes written so far in the current call; totalSize is the announced length, or 0
     * when unknown.
     */
    private long downloadSize;
    private long totalSize;

    public DefaultDownloader(File dir, String fileName, DownloadListener listener) {
        this.dir = dir;
        this.fileName = fileName;
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Extra headers for the request (may be null). */
    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public boolean isCustomError() {
        return customError;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public File startDownload(String url, String cookie) throws DownloadException {
        // Each call starts as a local failure with empty counters; only the error-status branch
        // sets customError to false.
        customError = true;
        downloadSize = 0;
        totalSize = 0;
        if (TextUtils.isEmpty(url)) {
            throw new DownloadException("no download address");
        }
        // The file keeps the address it was asked for by (its record is found by it).
        String address = url;
        // Any address that does not start with http gets the server host put in front, so /files/9
        // becomes the host followed by /files/9.
        if (!url.startsWith("http")) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }
        AndroidHttpClient client = AndroidHttpClient.newInstance(MXKit.getInstance().getUseragent(), context);
        try {
            HttpGet get = new HttpGet(url);
            // Without a context no token is read, and the request goes out without Authorization.
            UserToken token = context == null ? null : MXPreferenceEngine.getInstance(context).getUserToken();
            if (token != null && token.getAccess_token() != null) {
                get.addHeader("Authorization", "Bearer " + token.getAccess_token());
            }
            if (!TextUtils.isEmpty(cookie)) {
                get.addHeader("Cookie", cookie);
            }
            // Extra headers are added after the token and cookie, so a repeated header name ends
            // up on the request with both values.
            if (requestParams != null && requestParams.getHeaders() != null) {
                for (Map.Entry<String, String> header : requestParams.getHeaders().entrySet()) {
                    get.addHeader(header.getKey(), header.getValue());
                }
            }
            HttpResponse response = client.execute(get);
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // Any status of 400 or more counts as a failure reported by the server, and its
            // message is meant for the user.
            if (status >= 400) {
                customError = false;
                throw new DownloadException(serverMessage(status, entity));
            }
            if (entity == null) {
                throw new DownloadException("empty reply");
            }
            FilePO filePO = new FilePO();
            filePO.setDownload_url(address);
            filePO.setName(nameOf(response, url));
            filePO.setContent_type(entity.getContentType() == null ? null : entity.getContentType().getValue());
            // A missing length (-1) or a zero length is stored as 0, which keeps the progress at 0
            // percent.
            totalSize = entity.getContentLength() > 0 ? entity.getContentLength() : 0;
            filePO.setSize(totalSize);
            // This is true only when the server declares byte ranges. It is passed on to the
            // listener and does not change how the body is read.
            boolean acceptRanges = response.getFirstHeader("Accept-Ranges") != null
                    && "bytes".equals(response.getFirstHeader("Accept-Ranges").getValue());
            // onDownloadStart fires before the folder is checked, so a listener can hear of a
            // start and the call can still fail afterwards.
            if (listener != null) {
                listener.onDownloadStart(filePO);
            }
            if (!dir.exists() && !dir.mkdirs()) {
                throw new DownloadException("can not write to " + dir);
            }
            File target = new File(dir, filePO.getName());
            // Because the body is written to a side file, the final name only ever holds a
            // complete body.
            File part = new File(dir, filePO.getName() + ".part");
            write(entity.getContent(), part, acceptRanges);
            // An older file with the same name is replaced.
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                throw new DownloadException("can not write to " + target);
            }
            if (listener != null) {
                listener.onDownloadComplete(target);
            }
            return target;
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            // A null exception message becomes the text "null" instead of failing here.
            throw new DownloadException(String.valueOf(e.getMessage()), e);
        } finally {
            // The client is closed on every path, whether the download succeeds or fails.
            client.close();
        }
    }

    private void write(InputStream in, File part, boolean acceptRanges) throws IOException, DownloadException {
        OutputStream out = new FileOutputStream(part);
        boolean written = false;
        try {
            byte[] buffer = new byte[8192];
            long lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // A cancel is an interrupt of the downloading thread, checked once for each chunk
                // read.
                if (Thread.currentThread().isInterrupted()) {
                    throw new DownloadException("download cancelled");
                }
                out.write(buffer, 0, n);
                downloadSize += n;
                // Integer division gives whole percents: for a 200000-byte body, 8192 bytes read
                // give 4 and 16384 give 8. The listener is called only when the value changes.
                long percent = totalSize > 0 ? downloadSize * 100 / totalSize : 0;
                if (percent != lastPercent && listener != null) {
                    lastPercent = percent;
                    listener.onDownloading(percent, acceptRanges);
                }
            }
            written = true;
        } finally {
            out.close();
            in.close();
            // Any failure, an interrupt included, deletes the partial file; both streams are
            // closed either way.
            if (!written) {
                part.delete();
            }
        }
    }

    /** The server's message ({"errors":{"message":...}}), else the usual one for the status. */
    private String serverMessage(int status, HttpEntity entity) {
        try {
            // Reads the error body as UTF-8 and looks for errors.message; an empty or non-JSON
            // body falls through to the text for the status.
            String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
            if (!TextUtils.isEmpty(body)) {
                org.json.JSONObject errors = new org.json.JSONObject(body).optJSONObject("errors");
                if (errors != null && !TextUtils.isEmpty(errors.optString("message"))) {
                    return errors.optString("message");
                }
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return ErrorHandler.handleException(context, status).getMessage();
    }

    private String nameOf(HttpResponse response, String url) {
        // A name given to the constructor takes priority over anything the server sends.
        if (!TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        Header disposition = response.getFirstHeader("Content-Disposition");
        if (disposition != null) {
            String value = disposition.getValue();
            try {
                int star = value.indexOf("filename*=");
                if (star != -1) {
                    // Takes the encoded value of the filename* parameter, up to the next
                    // semicolon.
                    String encoded = value.substring(star + "filename*=".length()).split(";")[0].trim();
                    int quote = encoded.indexOf('\'');
                    // For UTF-8''report%20final.pdf the quotes are at 5 and 6, the charset is
                    // UTF-8 and the decoded name is "report final.pdf". Without quotes, the whole
                    // value is decoded as UTF-8.
                    int tag = quote == -1 ? -1 : encoded.indexOf('\'', quote + 1);
                    String charset = quote > 0 ? encoded.substring(0, quote) : "UTF-8";
                    String decoded = safeName(URLDecoder.decode(encoded.substring(tag + 1), charset));
                    if (decoded != null) {
                        return decoded;
                    }
                }
                int plain = value.indexOf("filename=");
                if (plain != -1) {
                    String name = value.substring(plain + "filename=".length()).split(";")[0].trim();
                    // The plain filename parameter has its double quotes stripped and is
                    // URL-decoded as well.
                    String decoded = safeName(URLDecoder.decode(name.replace("\"", ""), "UTF-8"));
                    if (decoded != null) {
                        return decoded;
                    }
                }
            } catch (Exception e) {
                // An unknown charset or a bad encoding is logged, and the name then comes from the
                // address.
                MXLog.e("mx_app_warning", e);
            }
        }
        // As a last resort the name is the address path without its query: /files/a.pdf?x=1 gives
        // a.pdf, and a path ending in a slash gives download.
        String path = url;
        int query = path.indexOf('?');
        if (query != -1) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? "download" : name;
    }

    /** The last part of a server-given name, or null if nothing usable is left. */
    private static String safeName(String name) {
        // Keeps only the last path segment, so ../docs/a.txt gives a.txt. An empty name, . and ..
        // are refused, and the caller then tries the next source.
        String base = new File(name).getName();
        if (TextUtils.isEmpty(base) || ".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }
}
