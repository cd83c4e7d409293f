package com.garvanix.office.myokhttp;

/**
 * The outcome of a MyOKHttp call, on the main thread: the reply read as T, or the reason it
 * failed.
 */
public abstract class OKHttpCallBack<T> {

    public abstract void onSucess(T data);

    public abstract void onFailure(String error);
}
