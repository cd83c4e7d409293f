/*
 * Sends a GET request to the configured server host plus the interface path and returns the
 * gzip-decoded response body as one string. requestServer builds the query string and adds the
 * caller's headers, then network, domain, bearer-token, per-URL custom and tunnel headers. It
 * executes through AndroidHttpClient with a fresh cookie store, keeps the status code in errorCode
 * and reads the body with toString. Request types other than GET send nothing and return null.
 */
package com.welbefen.kit.internal.core.http;

import android.net.Uri;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.downloader.AndroidHttpClient;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

public class MXGzipHttpClient extends MXHttpClient {

	/**
	 * GET request that accepts a gzip response
	 */
	@Override
	protected String requestServer(RequestParams requestParams) throws Exception {

		String rs = null;
		MXMethod requestType = requestParams.getRequestType();
		TreeMap<String, String> headers = requestParams.getHeaders();
		List<NameValuePair> params = requestParams.getParams();
		MXInterface wbinterface = requestParams.getWbinterface();
		String host = MXKit.getInstance().getKitConfiguration().getServerHost();
		String instance_url = wbinterface.getFormatFace();
		String url = host + instance_url;

		// A new client per call; the finally block closes it whether the request succeeds, throws
		// or is skipped.
		AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance(MXKit.getInstance().getUseragent(), this.mContext);
		try {
		Uri uri = Uri.parse(url);
		int proxyHost = uri.getPort() != -1 ? uri.getPort() : (url.startsWith("https") ? 443 : 80);
		if (MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)) {
			MXKit.getInstance().setHttpClientProxy(androidHttpClient, url);
		}

		if (MXMethod.GET == requestType) {
			if (params != null) {
				// Names are appended raw and only values are percent-encoded; the last character,
				// the trailing '&' or the '?' of an empty list, is dropped. Example: a=1 and b=x y
				// give url?a=1&b=x%20y.
				StringBuilder urlSB = new StringBuilder(url + "?");
				for (NameValuePair param : params) {
					urlSB.append(param.getName() + "=" + Uri.encode(param.getValue()) + "&");
				}
				urlSB.deleteCharAt(urlSB.length() - 1);
				url = urlSB.toString();
			}
			HttpUriRequest request = new HttpGet(url);
			if (headers != null && headers.size() > 0) {
				final Set<Map.Entry<String, String>> entrys = headers.entrySet();

				for (final Iterator<Map.Entry<String, String>> it = entrys.iterator(); it.hasNext();) {
					Map.Entry<String, String> item = it.next();
					request.addHeader(item.getKey(), item.getValue());
				}

			}

			MXCacheManager cacheManager = MXCacheManager.getInstance();
			// Identity and message-sync endpoints get no NETWORK-ID or DOMAIN-ID header.
			if (!url.endsWith(MXInterface.USER_IDENTIFY.getFormatFace()) && url.indexOf(MXInterface.CONVERSATION_MESSAGE_SYNC.getFormatFace()) == -1) {
				// -999 means the request names no network, so the current user's identity network
				// is used; with no current user the header is left out.
				if (requestParams.getRequestNetWorkID() != -999) {
					request.addHeader("NETWORK-ID", String.valueOf(requestParams.getRequestNetWorkID()));
				} else {
					UserAccount ua = cacheManager.getCurrentUser();
					if (ua != null) {
						request.addHeader("NETWORK-ID", String.valueOf(ua.getCurrentIdentity().getNetwork_id()));
					}
				}
				int domainID = MXKit.getInstance().getCurrentDomainId(this.mContext);
				// Only positive domain IDs are sent.
				if (domainID > 0) {
					request.addHeader("DOMAIN-ID", String.valueOf(domainID));
				}
			}

			UserToken token = MXPreferenceEngine.getInstance(this.mContext).getUserToken();

			// The OAuth2 endpoint goes without Authorization; elsewhere a non-empty access token
			// is sent as a Bearer header.
			if (!url.endsWith(MXInterface.OAUTH2.getFormatFace())) {
				if (token != null && token.getAccess_token() != null && !"".equals(token.getAccess_token())) {
					MXLog.e("MXGzipHttpClient", "add header key Authorization");
					request.addHeader("Authorization", "Bearer " + token.getAccess_token());
				}
			}
			HashMap<String, String> customheaders = MXKit.getInstance().getCustomHeaders(url);
			if (customheaders != null && customheaders.size() > 0) {
				Iterator<String> keys = customheaders.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					// addHeader appends, so a key already set above is sent twice rather than
					// replaced.
					request.addHeader(key, customheaders.get(key));
				}
			}

			UserAccount ua = MXCacheManager.getInstance().getCurrentUser();

			// Tunnel-Use carries the login name only when VPN is enabled and a user is logged in.
			if (MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext) && ua != null) {
				request.addHeader("Tunnel-Use", ua.getLogin_name());
			}
			boolean debug = MXSharePreferenceEngine.isDebugEnable(this.mContext);
			if (debug) {
				MXLog.e("MXGzipHttpClient", "url=" + url);
			}

			// A fresh cookie store per request, so no cookies carry over between calls.
			BasicHttpContext httpContext = new BasicHttpContext();
			BasicCookieStore cookieStore = new BasicCookieStore();
			httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			androidHttpClient.modifyRequestToAcceptGzipResponse(request);
			HttpResponse response = androidHttpClient.execute(request, httpContext);

			// errorCode, a field of MXHttpClient, keeps this status; the body is read and returned
			// whatever the status.
			errorCode = response.getStatusLine().getStatusCode();
			if (debug) {
				MXLog.v("MXGzipHttpClient", "code=" + errorCode);
			}
			HttpEntity entity = response.getEntity();
			rs = toString(entity);

			if (debug) {
				MXLog.v(wbinterface.getInsType(), "json=" + rs);
			}
			entity.consumeContent();
			androidHttpClient.close();
		}
		} finally {
			androidHttpClient.close();
		}
		return rs;
	}

	/**
	 * Decodes the ungzipped entity with the platform default charset and joins lines with their
	 * line breaks removed, so multi-line text comes back on one line; an empty body yields an
	 * empty string.
	 */
	private String toString(HttpEntity entity) throws IOException {
		InputStream inputStream = AndroidHttpClient.getUngzippedContent(entity);
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String line = reader.readLine();
		String rs = "";
		while (line != null) {
			rs += line;
			line = reader.readLine();
		}
		reader.close();
		return rs;

	}
}
