// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack: the callbacks of a FinalHttp request,
// all run on the main thread.
package net.tsz.afinal.http;

/**
 * Has no onStart, which afinal's class has.
 */
public abstract class AjaxCallBack<T> {

	/** count: total bytes, current: bytes so far */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo: the HTTP status, or 0 when there was none */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
