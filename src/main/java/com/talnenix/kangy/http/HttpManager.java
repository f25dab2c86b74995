/*
 * Sends POST requests on a shared pool of daemon threads, either as a URL-encoded form or as
 * multipart with one file. The reply body is parsed with Gson into the caller's Response subclass.
 * request shows the optional loading dialog and hands the network call to a worker thread. The
 * worker posts the result to the main thread, where deliver dismisses the dialog and chooses
 * success or failure. A reply counts as success only when it parsed and its error_code is 0.
 */
package com.talnenix.kangy.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求：POST 表单或 multipart 上传，回复的 JSON 由 Gson 解析成给定的 Response 子类，
 * 回调在主线程执行。
 */
public class HttpManager {

	public interface HttpListener {
		void onSuccess(Response response);
	}

	/**
	 * Listeners that also need the failure case implement this; a plain HttpListener gets no call
	 * on failure.
	 */
	public interface HttpListener2 extends HttpListener {
		void onFailed();
	}

	private static final String NETWORK_ERROR = "网络连接失败，请稍后重试";
	private static final String BOUNDARY = "----KanGYFormBoundary7d4a6d158c9";

	/**
	 * The cached pool creates threads as needed and reuses idle ones. They are daemon threads, so
	 * they never keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpManager");
			t.setDaemon(true);
			return t;
		}
	});

	private Context mContext;
	private LoadingDialog mLoadingDialog;
	private boolean showTips = true;
	/**
	 * Bound to the main looper, so deliver and the listener always run on the UI thread, whichever
	 * thread called request.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * With showLoading false no dialog is created, and both request and deliver skip it.
	 */
	public HttpManager(Context context, boolean showLoading) {
		mContext = context;
		if (showLoading) {
			mLoadingDialog = new LoadingDialog(context);
		}
	}

	public HttpManager(Context context, String loadingText) {
		mContext = context;
		mLoadingDialog = new LoadingDialog(context, loadingText);
	}

	public void setShowTips(boolean showTips) {
		this.showTips = showTips;
	}

	public void post(final String url, final HashMap<String, String> params,
			final Class<? extends Response> responseClass, final HttpListener listener) {
		request(url, params, null, null, responseClass, listener);
	}

	public void upload(final String url, final HashMap<String, String> params, final String fieldName,
			final File file, final Class<? extends Response> responseClass, final HttpListener listener) {
		request(url, params, fieldName, file, responseClass, listener);
	}

	private void request(final String url, final HashMap<String, String> params, final String fieldName,
			final File file, final Class<? extends Response> responseClass, final HttpListener listener) {
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Response response = null;
				try {
					// A non-null file selects the multipart path. Any exception here, including a
					// non-200 status or JSON that Gson cannot parse, leaves response null.
					String json = file == null ? doPost(url, params) : doUpload(url, params, fieldName, file);
					response = new Gson().fromJson(json, responseClass);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Response result = response;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(result, listener);
					}
				});
			}
		});
	}

	private void deliver(Response response, HttpListener listener) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		// Examples: error_code 0 calls onSuccess; error_code 3 toasts that reply's error_msg; a
		// null response toasts the fixed network error text.
		if (response != null && response.getError_code() == 0) {
			if (listener != null) {
				listener.onSuccess(response);
			}
			return;
		}
		if (showTips) {
			ToastUtil.showShortToast(mContext, response == null ? NETWORK_ERROR : response.getError_msg());
		}
		// Runs after the optional toast, and also when showTips is false. A null listener fails
		// the instanceof check.
		if (listener instanceof HttpListener2) {
			((HttpListener2) listener).onFailed();
		}
	}

	/**
	 * Setup shared by both body types: 15 s to connect, 60 s read timeout, POST with output
	 * enabled and caching off.
	 */
	private static HttpURLConnection open(String url, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String doPost(String url, HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			// Entries with a null key or value are skipped. Keys and values are URL-encoded as
			// UTF-8 and joined with '&' in HashMap order, so {a=1, b=x y} becomes a=1&b=x+y.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return readReply(conn);
	}

	private static String doUpload(String url, HashMap<String, String> params, String fieldName, File file)
			throws IOException {
		HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + BOUNDARY);
		// Chunked streaming sends the body in 8192-byte pieces without knowing its length first,
		// so the connection does not buffer the whole file.
		conn.setChunkedStreamingMode(8192);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				// Each text field becomes its own part: the boundary line, a Content-Disposition
				// header naming the field, a blank line, then the raw value.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		// The file part comes after every text field. It is named by fieldName, carries the file's
		// own name and is sent as octet-stream.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName
				+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
				.getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return readReply(conn);
	}

	/**
	 * Any status other than 200 throws, and request turns that into a null response. A 200 body is
	 * read in full and decoded as UTF-8.
	 */
	private static String readReply(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs after success and after any throw, so the connection is released either way.
			conn.disconnect();
		}
	}
}
