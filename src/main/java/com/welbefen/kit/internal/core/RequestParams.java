/*
 * Holds one request as plain fields that callers fill through the setters and read back through
 * the getters. Values are stored as given, with no checks; the headers map and the lists are kept
 * as the same objects the caller passed. Unless set, a request is a GET with no call, URL,
 * headers, parameters or files.
 */
package com.welbefen.kit.internal.core;

import com.welbefen.kit.internal.common.bean.UploadFile;

import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

/**
 * One request for MXHttpClient: the call (or a URL of its own), method, headers, parameters and
 * files, and how the reply is to be handled.
 */
public class RequestParams {
    /**
     * GET unless setRequestType is called.
     */
    private MXMethod requestType = MXMethod.GET;
    /**
     * The server call, which gives the path and the class the reply is read into.
     */
    private MXInterface wbinterface;
    private String httpUrl;
    /**
     * A TreeMap keeps the headers sorted by name.
     */
    private TreeMap<String, String> headers;
    private List<NameValuePair> params;
    private List<UploadFile> files;
    private boolean silent;
    private boolean ajax;
    private String parameters;
    private String contentType;
    private String boundary;
    /** -999: no network given, the current identity's is used. */
    private int requestNetWorkID = -999;

    public MXMethod getRequestType() {
        return requestType;
    }

    public void setRequestType(MXMethod requestType) {
        this.requestType = requestType;
    }

    public MXInterface getWbinterface() {
        return wbinterface;
    }

    public void setWbinterface(MXInterface wbinterface) {
        this.wbinterface = wbinterface;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    /**
     * Returns the map itself, so changes to it change this request's headers.
     */
    public TreeMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(TreeMap<String, String> headers) {
        this.headers = headers;
    }

    /**
     * The list itself, not a copy.
     */
    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public List<UploadFile> getFiles() {
        return files;
    }

    public void setFiles(List<UploadFile> files) {
        this.files = files;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isAjax() {
        return ajax;
    }

    public String getParameters() {
        return parameters;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBoundary() {
        return boundary;
    }

    public int getRequestNetWorkID() {
        return requestNetWorkID;
    }
}
