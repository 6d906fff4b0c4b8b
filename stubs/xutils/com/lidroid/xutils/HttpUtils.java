// Stand-in for xUtils 2's HttpUtils (no registry serves xUtils 2): only the calls the app makes.
// It makes the request for real through Apache HttpClient on a worker thread and answers on the
// main thread; an HTTP status other than 2xx or an I/O error reaches onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class HttpUtils {
	private int connectTimeout = 15000;
	private int soTimeout = 15000;
	private int retryCount = 0;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils configTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	public HttpUtils configRequestRetryCount(int count) {
		retryCount = count;
		return this;
	}

	/** Nothing is cached: every request goes to the server. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			public void run() {
				HttpException error = null;
				for (int attempt = 0; attempt <= retryCount; attempt++) {
					try {
						final String body = execute(method, url);
						mainHandler.post(new Runnable() {
							public void run() {
								callBack.onSuccess(new ResponseInfo<String>(body));
							}
						});
						return;
					} catch (HttpException e) {
						error = e;
						break;
					} catch (IOException e) {
						error = new HttpException(String.valueOf(e), e);
					}
				}
				final HttpException failure = error;
				mainHandler.post(new Runnable() {
					public void run() {
						callBack.onFailure(failure, failure.getMessage());
					}
				});
			}
		}).start();
	}

	private String execute(HttpRequest.HttpMethod method, String url) throws IOException, HttpException {
		HttpGet request = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), connectTimeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), soTimeout);
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		if (status < 200 || status >= 300) {
			throw new HttpException(response.getStatusLine().toString(), null);
		}
		return body;
	}
}
