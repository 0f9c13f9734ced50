/*
 * Forwards request lifecycle callbacks to an NBIListener. It always reports the stored NBIRequest
 * rather than the Request passed in, and wraps errors in NBIException. Static helpers convert
 * between Java millisecond time and whole GPS seconds.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;
import com.alvatec.common.NBIException;
import com.alvatec.common.NBIListener;
import com.alvatec.common.NBIRequest;

public class RequestAdapter {
	protected NBIRequest mRequest;
	protected NBIListener mListener;

	public RequestAdapter() {}

	public RequestAdapter(NBIRequest paramNBIRequest, NBIListener paramNBIListener) {
		this.mRequest = paramNBIRequest;
		this.mListener = paramNBIListener;
	}

	// 315964800000L is the GPS epoch (1980-01-06) in Java milliseconds
	public static int getGpsServerTimeFromJavaTime(long paramLong) {
		// Subtracts the epoch constant, truncates to whole seconds and narrows to int, so
		// 315964801500 gives 1.
		return (int) ((paramLong - 315964800000L) / 1000L);
	}

	public static int getGpsServerTimeFromJavaTime(long paramLong, int paramInt) {
		return (int) ((paramLong - 315964800000L) / 1000L);
	}

	public static long getJavaTimeFromGPSTime(long paramLong) {
		return getJavaTimeFromGPSTime(paramLong, 0);
	}

	public static long getJavaTimeFromGPSTime(long paramLong, int paramInt) {
		// The int is added as extra seconds before scaling, so GPS time 10 with 2 gives
		// 315964812000.
		return 315964800000L + (paramInt + paramLong) * 1000L;
	}

	public static long getJavaTimeFromGPSTime(long paramLong1, int paramInt, long paramLong2) {
		return 315964800000L + (paramInt + paramLong1) * 1000L;
	}

	/**
	 * Each callback ignores its Request argument and reports mRequest, so the listener only ever
	 * sees the wrapped NBI request.
	 */
	public void onRequestCancelled(Request paramRequest) {
		this.mListener.onRequestCancelled(this.mRequest);
	}

	public void onRequestComplete(Request paramRequest) {
		this.mListener.onRequestComplete(this.mRequest);
	}

	public void onRequestError(NBException paramNBException, Request paramRequest) {
		this.mListener.onRequestError(new NBIException(paramNBException), this.mRequest);
	}

	public void onRequestProgress(int paramInt, Request paramRequest) {
		this.mListener.onRequestProgress(paramInt, this.mRequest);
	}

	public void onRequestStart(Request paramRequest) {
		this.mListener.onRequestStart(this.mRequest);
	}

	public void onRequestTimedOut(Request paramRequest) {
		this.mListener.onRequestTimeOut(this.mRequest);
	}
}
