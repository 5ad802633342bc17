/*
 * Static slots that hold one login listener and one pay listener. Setting a listener replaces the
 * previous one. The finish methods forward a result to whichever listener is currently set and do
 * nothing when none is.
 */
package com.tortetro.sdkcore.open;

public final class ProcessListenerHolder {

	private static LoginProcessListener loginListener;
	
	private static PayProcessListener payListener;
	
	public static void setLoginProcessListener(LoginProcessListener listener){
		loginListener = listener;
	}
	
	public static void finishLoginProcess(int result){
		// The null check makes a finish call before any registration a silent no-op.
		if(loginListener != null) loginListener.finishLoginProcess(result);
	}

	/**
	 * Passing null clears the slot, after which finishPayProcess drops its results.
	 */
	public static void setPayProcessListener(PayProcessListener listener){
		payListener = listener;
	}
	
	public static PayProcessListener getPayProcessListener(){
		return payListener;
	}
	
	public static void finishPayProcess(int result){
		if(payListener != null) payListener.finishPayProcess(result);
	}
}
