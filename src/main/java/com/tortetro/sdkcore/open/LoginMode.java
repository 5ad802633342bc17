/*
 * Integer constants for login modes, numbered 1 to 7 and gathered in a fixed array, inside a class
 * whose private constructor prevents instances.
 */
package com.tortetro.sdkcore.open;

public final class LoginMode {

	public static final int MODE_NONE = 1;
	
	public static final int MODE_PHONE = 2;
	
	public static final int MODE_EMAIL = 3;
	
	public static final int MODE_SMS = 4;
	
	private static int MODE_OTHER = 5;
	
	public static final int MODE_GUEST = 6;

	private static int MODE_OAUTH = 7;
	
	/**
	 * Lists all seven modes in numeric order, including the two private ones.
	 */
	private final static int[] MODES = {MODE_NONE, MODE_PHONE, 
			MODE_EMAIL, MODE_SMS, MODE_OTHER, MODE_GUEST, MODE_OAUTH};
	
	/**
	 * Returns a clone so that callers cannot change the shared MODES array.
	 */
	private static int[] copyModes(){
		 return MODES.clone();
	}
	
	private LoginMode() {
		super();
	}

}
