package com.welbefen.kit.api;

import org.apache.http.NameValuePair;

import java.util.List;
import java.util.TreeMap;

/**
 * A call to the kit server for MXAPI.invokeRequest: the method's name ("GET", "POST", "PUT",
 * "DELETE"), the URL (a path is taken relative to the server), parameters, headers, files to
 * upload, and whether its errors are silent.
 */
public class MXHttpRequestInfo {
    private String method;
    private String requestUrl;
    private List<NameValuePair> params;
    private TreeMap<String, String> headers;
    private List<String> fileUrls;
    private boolean silent;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public TreeMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(TreeMap<String, String> headers) {
        this.headers = headers;
    }

    public List<String> getFileUrls() {
        return fileUrls;
    }

    public void setFileUrls(List<String> fileUrls) {
        this.fileUrls = fileUrls;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
