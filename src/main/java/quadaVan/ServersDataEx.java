/*
 * Sends one request per run() and reports the outcome through the supplied Handler. The endpoint
 * is chosen from dataCode. When an AnalysisData is given, it is serialised to JSON and becomes the
 * request payload. Code 32 sends a GET with the JSON turned into a query string, and every other
 * code sends a form-encoded POST. The Message's what carries a status: 2 for POST success, 32 for
 * GET success, -1 for HTTP or IO failure, -2 for an empty or unparsable body, and 11 for no
 * network. Its obj carries jsonSend, which holds the response text after success and otherwise
 * whatever payload it held. POSTs share one static HttpClient, while each GET uses and shuts down
 * its own client.
 */
package quadaVan;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.welbefen.client.AppApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ServersDataEx implements Runnable {
	/**
	 * Assigned at the start of run(), so getInstance() returns the most recently started instance,
	 * or null before any run.
	 */
	private static ServersDataEx sInstance;
	String url = null;
	String ip = GlobalParameter.IP;
	int showNum = 50;
	int pageNumb = 1;
	int dataCode = 0;
	int fieldId = 0;
	int UserId = 1;
	String url_path = null;
	Handler dataHandler = null;
	Message msg;
	Context context;
	AppApplication app;
	/**
	 * Holds both the outgoing payload and, after a successful request, the response text that
	 * becomes msg.obj.
	 */
	String jsonSend = null;
	AnalysisData anayData = null;
	static HttpClient httpClient;
	/**
	 * The status code sent as msg.what; the request methods overwrite it.
	 */
	int verfctionCode = -1;

	public ServersDataEx(Handler dataHandler, int dataCode) {
		this.dataHandler = dataHandler;
		this.dataCode = dataCode;
	}

	public ServersDataEx(Handler dataHandler, int dataCode, String jsonSend) {
		this.dataHandler = dataHandler;
		this.dataCode = dataCode;
		this.jsonSend = jsonSend;
	}

	public ServersDataEx(Handler dataHandler, int dataCode, AnalysisData anayData) {

		this.dataHandler = dataHandler;
		this.dataCode = dataCode;
		this.anayData = anayData;

	}

	public static ServersDataEx getInstance() {
		return sInstance;
	}

	/**
	 * Lets one instance be reused for another request. jsonSend and verfctionCode are not reset
	 * here.
	 */
	public void setParms(Handler dataHandler, int dataCode, AnalysisData anayData) {

		this.dataHandler = dataHandler;
		this.dataCode = dataCode;
		this.anayData = anayData;

	}

	@Override
	public void run() {

		sInstance = this;

		try {
			// For code 32, jsonSend itself is the relative path. A code outside 32 and 34 to 39
			// leaves url_path null, so string concatenation below yields the base address followed
			// by "null".
			if (dataCode == 32) {
				url_path = URLEncoder.encode(jsonSend, "utf-8");
				url_path = jsonSend;
			} else if (dataCode == 34) {
				url_path = "xdl/addMobileCheck.do";
			} else if (dataCode == 35) {
				url_path = "xdl/updateMobileCheck.do";
			} else if (dataCode == 36) {
				url_path = "xdl/addDeviationPosition.do";
			} else if (dataCode == 37) {
				url_path = "xdl/video/addVideoNotice.do?";
			} else if (dataCode == 38) {
				url_path = "api/v1/oauth/sso_token";
			} else if (dataCode == 39) {
				url_path = "xdl/appsso/saveUserToSessionByAppLogin.do";
			}
			// A non-null anayData replaces any jsonSend given to the constructor with its JSON
			// form, filtered through GlobalParameter.getJSONStringExceptValue with "-101".
			if (anayData != null) {
				jsonSend = JSON.toJSONString(anayData);
				jsonSend = GlobalParameter.getJSONStringExceptValue(jsonSend,
						"-101");
			}

		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			jsonSend = "";
		}

		// Only code 38 uses the IP00 base; all others use the IP base.
		if (dataCode == 38) {
			url = GlobalParameter.IP00 + url_path;
		} else {
			url = ip + url_path;
		}
		// Obtaining the message from the handler sets the handler as its target. The message is
		// sent on every path, including no network.
		msg = dataHandler.obtainMessage();
		context = AppApplication.getInstance();
		app = (AppApplication) context.getApplicationContext();

		if (GlobalParameter.checkNetworkAvailable(context)) {

			if (dataCode == 32) {
				getServersData(url);
			} else {
				postData(url);
			}

		} else {
			verfctionCode = 11;
		}
		msg.what = verfctionCode;
		msg.obj = jsonSend;
		dataHandler.sendMessage(msg);
	}

	/**
	 * Reads jsonSend as a flat string-to-string JSON object and posts its entries as form fields
	 * in their original order. Any failure while building the list, such as unparsable JSON, sets
	 * -2 and skips the request. The 10-second connect and read timeouts are reapplied to the
	 * shared client on every call.
	 */
	private void postData(String s_url) {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		httpClient.getParams().setParameter("http.connection.timeout", 10000);
		httpClient.getParams().setParameter("http.socket.timeout", 10000);
		HttpPost httppost = new HttpPost(s_url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		System.out.println("\n"+"ServersDaataEx postData s_url "+s_url);
		try {
			LinkedHashMap<String, String> map = JSON.parseObject(jsonSend,
					new TypeReference<LinkedHashMap<String, String>>() {
					});
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) it.next();
				// parameter values may hold credentials, so only the key is logged
				System.out.println(entry.getKey() + ":");
				params.add(new BasicNameValuePair((String) entry.getKey(),
						(String) entry.getValue()));
			}

		} catch (Exception e) {
			e.printStackTrace();
			verfctionCode = -2;
			return;
		}
		HttpResponse response;
		try {

			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			response = httpClient.execute(httppost);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String out = EntityUtils.toString(entity);
				System.out.println("- - -获取到的原始out为::" + out);
				jsonSend = out;

				verfctionCode = 2;

				// A 200 reply whose body is empty or the text "null" becomes -2, but jsonSend
				// already holds that body.
				if (out == null || out.equals("null") || out.isEmpty()) {
					verfctionCode = -2;
					return;
				}

			} else {
				System.out.println("- -不等于200 连接失败，等于"
						+ response.getStatusLine().getStatusCode());
				verfctionCode = -1;
				if (entity != null) {
					// Consuming the body of a failed reply releases the connection back to the
					// shared client.
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			verfctionCode = -1;
		}
	}

	/**
	 * Posts jsonSend as a JSON body. On 200 it keeps the body, or only result.data when the body
	 * is an object that has it. A 404 falls back to a GET on the url field, which replaces the
	 * status with that call's result.
	 */
	private void ldVerification(String s_url) {
		HttpClient httpClient = new DefaultHttpClient();

		System.out.println("- - -jsonSend::" + jsonSend);
		try {
			HttpPost httpPost = null;
			System.out.println("- - url=" + s_url);
			httpPost = new HttpPost(new URI(s_url));
			StringEntity se = new StringEntity(jsonSend, "UTF-8");
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResp.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity);
					jsonSend = out;
					verfctionCode = 2;
					if (out == null || out.equals("null") || out.isEmpty()) {
						verfctionCode = -2;
						return;
					}
					// "[]" is kept as the result with status 2.
					if (out.equals("[]")) {
						return;
					}
					// This branch is taken when a '{' immediately follows the first '[', as in
					// [{...}]. The array is parsed only to raise JSONException on bad input, and
					// jsonSend keeps the whole body.
					if (out.indexOf('[') != -1
							&& out.indexOf('{') - out.indexOf('[') == 1) {

						JSONArray array = JSON.parseArray(out);

					} else if (out.contains("{")) {
						JSONObject object = JSON.parseObject(out);
						try {
							jsonSend = ((JSONObject) object.get("result")).get("data")
									.toString();

							JSONArray array = (JSONArray) ((JSONObject) object.get("result"))
									.get("data");
						} catch (Exception e) {
							e.printStackTrace();
							// A body without result.data, or where it is not an object, falls back
							// to the whole body.
							jsonSend = out;
						}

					}

				} else {
					verfctionCode = -2;
				}
			} else {
				System.out.println("- -不等于200 连接失败，等于"
						+ httpResp.getStatusLine().getStatusCode());
				if (httpResp.getStatusLine().getStatusCode() == 404) {
					getServersData(url);
				} else {
					verfctionCode = -1;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			verfctionCode = -1;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			verfctionCode = -1;
		} catch (IOException e) {
			e.printStackTrace();
			verfctionCode = -1;
		} catch (JSONException e) {
			e.printStackTrace();
			verfctionCode = -2;
		}
	}

	/**
	 * Uses a fresh client with 10-second timeouts, and the finally block always shuts that client
	 * down.
	 */
	private void getServersData(String s_url) {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout", 10000);
		httpClient.getParams().setParameter("http.socket.timeout", 10000);

		HttpGet httpGet = null;
		LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();

		// Object fields become a query string in order, each name and value encoded, so
		// {"a":"1","b":"x y"} gives url?a=1&b=x%20y. A parse failure here is outside the try below
		// and escapes run(), so no message is sent.
		if (jsonSend != null && jsonSend.contains("{") && jsonSend.contains("}")) {
			StringBuilder sb = new StringBuilder();
			sb.append(s_url + "?");
			LinkedHashMap<String, String> map = JSON.parseObject(jsonSend,
					new TypeReference<LinkedHashMap<String, String>>() {
					});
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) it.next();
				sb.append(Uri.encode(String.valueOf(entry.getKey())) + "=" + Uri.encode(String.valueOf(entry.getValue())) + "&");
			}
			sb.deleteCharAt(sb.length() - 1);
			s_url = sb.toString();
		}

		try {
			System.out.println("- - url=" + s_url);
			httpGet = new HttpGet(new URI(s_url));

			for (String key : headerMap.keySet()) {
				httpGet.setHeader(key, headerMap.get(key));
			}

			HttpResponse httpResp = httpClient.execute(httpGet);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResp.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity);
					// Drops a trailing empty object, so [{"a":1},{}] becomes [{"a":1}], and a lone
					// [{}] becomes [].
					if (out != null && out.contains(",{}]")) {
						out = out.replace(",{}]", "]");
					}
					if (out != null && out.equals("[{}]")) {
						out = "[]";
					}
					jsonSend = out;
					// A 200 reply with a body counts as success even when it is empty.
					verfctionCode = 32;

					if (!out.equals("[]") && out.contains("{")) {

						// A body wrapped as {"result":{"data":...}} is reduced to the data part,
						// or to "{}" when data is null. Any other body stays whole in jsonSend.
						if (out.contains("{\"result\":{\"data\":")) {

							JSONObject object = JSON.parseObject(out);

							jsonSend = ((JSONObject) object.get("result")).get("data") == null ? "{}"
									: ((JSONObject) object.get("result")).get("data")
											.toString();

						} else if (out.indexOf('[') != -1
								&& out.indexOf('{') - out.indexOf('[') == 1) {

							jsonSend = out;

						}

					}

				} else {
					verfctionCode = -2;
				}
			} else {
				System.out.println("- -不等于200 连接失败，等于"
						+ httpResp.getStatusLine().getStatusCode());
				verfctionCode = -1;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			verfctionCode = -1;
		} catch (IOException e) {
			e.printStackTrace();
			verfctionCode = -1;
		} catch (JSONException e) {
			e.printStackTrace();
			verfctionCode = -2;
		} catch (Exception e) {
			e.printStackTrace();
			verfctionCode = -2;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

	}

}
