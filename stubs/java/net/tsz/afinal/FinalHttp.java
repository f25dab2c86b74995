// Stand-in for afinal's net.tsz.afinal.FinalHttp: download() fetches a URL into a file on a
// background thread, reporting progress, then success or failure, on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, whereas afinal's download returns an HttpHandler that lets the caller stop
	 * the download; the thread here cannot be stopped from outside.
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				int status = 0;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(60000);
					status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + status + " for " + url);
					}
					final long count = conn.getContentLengthLong();
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long current = 0;
					long lastPercent = -1;
					int len;
					try {
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
							current += len;
							// 每增加 1% 报告一次进度
							if (count > 0 && current * 100 / count != lastPercent) {
								lastPercent = current * 100 / count;
								postLoading(callBack, count, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					file.delete();
					final int errorNo = status;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}, "FinalHttp-download");
		thread.setDaemon(true);
		thread.start();
	}

	private void postLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
}
