/*
 * Base class for the callback fired when initialisation finishes, which passes an integer result
 * code.
 */
package com.tortetro.sdkcore.open;

public abstract class InitCompleteListener {
	
	private static int FLAG_NORMAL = 0; 
	
	private static int FLAG_FORCE_CLOSE = 1;
	
	public abstract void onComplete(int resultCode);

	private static void destroy() {}
}
