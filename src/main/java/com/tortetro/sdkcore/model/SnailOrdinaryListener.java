/*
 * Single-method callback that reports the outcome of an operation as an integer error code.
 */
package com.tortetro.sdkcore.model;

public interface SnailOrdinaryListener {
	public void result(int errorCode);
}
