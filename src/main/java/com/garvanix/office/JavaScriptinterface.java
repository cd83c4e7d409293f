/*
 * Exposes showToast to web page JavaScript; it shows the given text as a long toast using the
 * context passed at construction.
 */
package com.garvanix.office;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import org.apache.cordova.CordovaPlugin;

public class JavaScriptinterface extends CordovaPlugin{
	Context context;
	
	public JavaScriptinterface(Context context) {
		super();
		this.context = context;
	}
	
	
	@JavascriptInterface//供网页中的 JavaScript 调用
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
    }
}
