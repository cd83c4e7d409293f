/*
 * Wraps the registration and password-reset endpoints around MXAPI.invokeRequest, each method
 * building a list of form name/value pairs and passing the method and path. Every method supplies
 * its own MXRequestCallBack that forwards onSuccess and onFailure to the caller's callback.
 * requestSMSCode also transforms the result, handing back only the response's "desc" field. The
 * path constants are relative and are used both here and by callers such as the SMS screen, which
 * passes a validate or send path in as url.
 */
package com.welbefen.client.regist.service;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.regist.AttrsParams;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiRequest {
	/**
	 * Relative paths given to MXAPI.invokeRequest as the request target.
	 */
	public static final String FORGET_PASSWORD_RESET = "/api/v1/forget_password/reset_password";
	public static final String REGIST_MOBILE_EXISTS = "/api/v1/registers/mobile_exists";
	public static final String REGIST = "/api/v1/registers";
	public static final String REGIST_VALIDATE_AUTH_CODE = "/api/v1/registers/validate_auth_code";
	public static final String REGIST_SEND_AUTH_CODE = "/api/v1/registers/send_auth_code";
	public static final String REGIST_FILL_OUT_ATTRS = "/api/v1/registers/fillout_attrs";
	public static final String REGIST_EMAIL_EXISTS = "/api/v1/registers/mobile_exists";
	public static final String FORGET_PASSWORD_VALIDATE_CODE = "/api/v1/forget_password/validate_auth_code";
	public static final String FORGET_PASSWORD_SEND_CODE = "/api/v1/forget_password/send_auth_code";
	
	public static final String VALIDATE_PASSWORD="/api/v1/password/strength";
	
	/**
	 * HTTP method names passed as the first argument of invokeRequest.
	 */
	public static final String REQUEST_GET="GET";
	public static final String REQUEST_POST="POST";
	public static final String REQUEST_PUT="PUT";
	
	private List<AttrsParams> attrsParamsList=new ArrayList<AttrsParams>();
	
	
	/**
	 * Sends a GET with no parameters and passes the raw response string through unchanged.
	 */
	public void getRegistAttrs(Context context,final MXRequestCallBack callBack){
		MXAPI.getInstance(context).invokeRequest(REQUEST_GET, REGIST_FILL_OUT_ATTRS,null,
				null,
				null,new MXRequestCallBack(context){

					@Override
					public void onSuccess(String result) {
						callBack.onSuccess(result);

					}

					@Override
					public void onFailure(MXError error) {
						callBack.onFailure(error);
					}});
	}
	/**
	 * Posts the number under "mobile" to the given url, so the same method serves both the
	 * registration and forget-password send paths.
	 */
	public void requestSMSCode(Context context,String phoneNumber,String url,final MXRequestCallBack callBack){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", phoneNumber));
		MXAPI.getInstance(context).invokeRequest(REQUEST_POST, url,params,
				null, 
				null,new MXRequestCallBack(context){
					@Override
					public void onSuccess(String result) {
						JSONObject object=JSONObject.parseObject(result);
						// The caller's onSuccess is called only when the body parses to a
						// non-empty JSON object, and it then receives the "desc" value rather than
						// the whole body.
						if(object!=null){
							if(object.size()>0){
								String desc=object.getString("desc");
								callBack.onSuccess(desc);
							}
						}
						
					}

					@Override
					public void onFailure(MXError error) {
						callBack.onFailure(error);
					}
				} );
					
	}
	
	/**
	 * Posts the number under "mobile" to REGIST_MOBILE_EXISTS and passes the raw result back.
	 */
	public void checkRegisted(Context context,String phoneNumber,final MXRequestCallBack callBack){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", phoneNumber));
		MXAPI.getInstance(context).invokeRequest(REQUEST_POST, REGIST_MOBILE_EXISTS,params,
				null, 
				null, new MXRequestCallBack(context){

			@Override
			public void onSuccess(String result) {
				callBack.onSuccess(result);
			}

			@Override
			public void onFailure(MXError error) {
				callBack.onFailure(error);
			}});
	}
	
	/**
	 * Sends the given value under the "mobile" key to REGIST_MOBILE_EXISTS.
	 */
	public void checkEmailExists(Context context,String email,final MXRequestCallBack callBack){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", email));
		MXAPI.getInstance(context).invokeRequest(REQUEST_POST, REGIST_MOBILE_EXISTS,params,
				null, 
				null, new MXRequestCallBack(context){

			@Override
			public void onSuccess(String result) {
				callBack.onSuccess(result);
			}

			@Override
			public void onFailure(MXError error) {
				callBack.onFailure(error);
			}});
	}
	
	/**
	 * Posts "mobile" and "auth_code" to the given url; any success response counts as a valid code
	 * to the caller.
	 */
	public void checkSMSCode(Context context,String smsCode,String phoneNumber,String url,final MXRequestCallBack callBack){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", phoneNumber));
		params.add(new BasicNameValuePair("auth_code", smsCode));
		MXAPI.getInstance(context).invokeRequest(REQUEST_POST, url,
				params, null, null, new MXRequestCallBack(context){

					@Override
					public void onSuccess(String result) {
						callBack.onSuccess(result);
					}

					@Override
					public void onFailure(MXError error) {
						callBack.onFailure(error);
					}});
	}
	
	/**
	 * Posts mobile, password and confirm_password, then one extra pair per attribute map entry
	 * using the key as the field name.
	 */
	public void register(Context context,String phoneNumber,String password,String confirmPassword,Map<String,String> attrsParams,final MXRequestCallBack callBack){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", phoneNumber));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("confirm_password", confirmPassword));
		// A null attribute map adds nothing; entry order follows the map's keySet iteration.
		if(attrsParams!=null){
			for (String key : attrsParams.keySet()) {
				String keyName = key;
			    params.add(new BasicNameValuePair(keyName, attrsParams.get(key)));
			}
		}
		MXAPI.getInstance(context).invokeRequest(REQUEST_POST, REGIST, params,
				null, null, new MXRequestCallBack(context){

			@Override
			public void onSuccess(String result) {
				callBack.onSuccess(result);
			}

			@Override
			public void onFailure(MXError error) {
				callBack.onFailure(error);
			}});
	}
	
	/**
	 * Uses PUT on FORGET_PASSWORD_RESET with the same three fields as register, without
	 * attributes.
	 */
	public void setPassWord(Context context,String phoneNumber,String password,String confirmPassword,final MXRequestCallBack callBack){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", phoneNumber));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("confirm_password", confirmPassword));
		MXAPI.getInstance(context).invokeRequest(REQUEST_PUT, FORGET_PASSWORD_RESET,params,
				null,null,new MXRequestCallBack(context){

					@Override
					public void onSuccess(String result) {
						callBack.onSuccess(result);
					}

					@Override
					public void onFailure(MXError error) {
						callBack.onFailure(error);
					}});

	}
	/**
	 * Posts only the password to the strength endpoint and returns the raw response.
	 */
	public void validatePassword(Context context,String password,final MXRequestCallBack callBack){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("password", password));
		MXAPI.getInstance(context).invokeRequest(REQUEST_POST,VALIDATE_PASSWORD,params,
				null,null,new MXRequestCallBack(context){

					@Override
					public void onSuccess(String result) {
						callBack.onSuccess(result);
					}

					@Override
					public void onFailure(MXError error) {
						callBack.onFailure(error);
					}});

	}
}
