/*
 * Callback for account-binding results, reported as an int code with an optional message, along
 * with the public code values callers compare against. The nested classes group further code
 * values into retry, failure and extended sets. Their fields are private, so they are not visible
 * outside this interface. Several values recur across the groups with matching names: 10 for
 * denied, 16 for rebind, 17 for the bind limit and 14 for invalid.
 */
package com.tortetro.sdkcore.open;

public interface BindCallbackListener {
	public static final int ERROR = 8;
	public static final int BIND_REQUIRED = 2;             
	public static final int BIND_CONFIRM_NEEDED = 3;
	public static final int SUCCESS = 4;
	public static final int ACCOUNT_EXISTS = 7;
	public static final int BIND_EXPIRED = 9;
	
	public void onResult(int resultCode);
	
	public void onResult(int resultCode, String errorMsg);
	
	final class BindRetryCodes{
		/**
		 * These take their values from BIND_REQUIRED and BIND_CONFIRM_NEEDED, so they follow any
		 * change to those public codes.
		 */
		private static int PENDING_START = BIND_REQUIRED;
		private static int PENDING_CONFIRM = BIND_CONFIRM_NEEDED;
		private static int PENDING_DELAY = 11;

		private static int DENIED_CODE = 10;
		/**
		 * Shadows the interface's ERROR within this class; both are 8.
		 */
		private static int ERROR = 8;
		private static int REBIND_PENDING = 16;
	}
	
	final class BindFailureCodes{
		private static int SUCCESS = 4;
		private static int ERROR = 8;
		private static int BIND_DENIED = 10;
		/**
		 * Takes its value from the public BIND_EXPIRED, which is 9.
		 */
		private static int BIND_EXPIRED_CODE = BIND_EXPIRED;
		
		private static int UNBIND_FAILED = 15;
		private static int REBIND_REQUIRED = 16;
		private static int BIND_LOCKED = 13;
		private static int BIND_INVALID = 14;
		private static int BIND_LIMIT_REACHED = 17;
	}
	
	final class BindExtendedCodes{
		private static int SUCCESS = 4;
		private static int ERROR = 8;
		private static int DENIED_EXTENDED = 10;
		private static int REBIND_EXTENDED = 16;
		/**
		 * Rollback, retry and quota (18, 19, 20) are the only codes found in this group alone.
		 */
		private static int ROLLBACK_CODE = 18;
		private static int RETRY_CODE = 19;
		private static int INVALID_CODE = 14;
		private static int QUOTA_CODE = 20; 
		private static int BIND_LIMIT_EXTENDED = 17;
	}
}
