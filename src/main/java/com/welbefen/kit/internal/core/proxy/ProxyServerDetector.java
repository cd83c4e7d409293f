package com.welbefen.kit.internal.core.proxy;

import android.util.Log;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ProxyServerDetector {

    //代理服务巡检URL
    public static final String CHECK_PROXY_SERVER_URL = "http://www.mx.check.proxy.server.virtual.com";

	//代理服务巡检时间（毫秒）
	public static final long PROXY_SERVER_CHECK_TIME = 5 * 1000;
    private final static String Tag = "apptunnel";
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile ProxyServerDetector instance;
	private Object lock = new Object();
	private Executor singleExecutor = null;

    public ProxyServerDetector(){
		singleExecutor = Executors.newSingleThreadExecutor();
	}
	
	public static ProxyServerDetector getInstance(){

        if(instance == null){
			synchronized(ProxyServerDetector.class) {
	            if (instance == null){
	            	instance = new ProxyServerDetector();
	            }
			}
        }

        return instance;
    }


	//巡检代理服务是否正常运行。
	//出现异常情况则重启代理服务。
	public void checkProxyServer(){
		
		boolean isVpnOpen = MXKit.getInstance().getKitConfiguration().isVpnEnable(ContextProvider.getContext());
		if(!isVpnOpen)
			return;

		singleExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL server = new URL(CHECK_PROXY_SERVER_URL);

					MXLog.log(Tag,"[ProxyServerDetector] start check proxy status");

					// The port is read on every probe, so a changed proxy port is used by the next
					// check.
					InetSocketAddress inetSocketAddress = new InetSocketAddress("127.0.0.1", MXKit.getInstance().getProxyPort());
					Proxy proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
					conn = (HttpURLConnection) server.openConnection(proxy);
					// Connect and read are each limited to 3 seconds, so a hung proxy fails the
					// probe by exception and triggers a restart instead of blocking the worker
					// thread.
					conn.setConnectTimeout(3 * 1000);
					conn.setReadTimeout(3 * 1000);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.addRequestProperty("Connection", "Keep-Alive");

					MXLog.log(Tag,"[ProxyServerDetector] start check proxy status, start connect ...");

					conn.connect();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						MXLog.log(Tag,"[ProxyServerDetector] check proxy status, result is 200 OK");
					} else {
						MXLog.log(Tag,"[ProxyServerDetector] check proxy status, result is " + conn.getResponseCode());
						reStartProxyServer();
					}
				} catch (Exception e) {
					// Refused connections, timeouts and bad responses all end here and are handled
					// like a non-200 answer.
					Log.e(Tag, "[ProxyServerDetector] check proxy status, result is Exception, resetProxyServer ...");
					reStartProxyServer();
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});

	}
	
	/**
	 * Synchronized so that restarts from the probe thread and from other callers do not overlap.
	 * Loads the class by name, creates it with its no-argument constructor and invokes its public
	 * no-argument reStartProxyServer; if any step throws, the error is only logged.
	 */
	public synchronized void reStartProxyServer(){

		try {
			Class<?> clazz = Class.forName("com.welbefen.mxsocks.manager.MXVPNKit");
			if (clazz != null) {
				Method resetMethod = clazz.getMethod("reStartProxyServer");
				Object obj = clazz.newInstance();
				if (resetMethod != null) {
					resetMethod.invoke(obj);
				}
			}
		} catch (Exception ex) {
			MXLog.log(Tag,"check proxy server error, {}",ex);
		}
	}
}
