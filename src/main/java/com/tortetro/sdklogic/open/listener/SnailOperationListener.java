/*
 * Inherits both callbacks from SnailGeneralListener unchanged, as a separate callback type.
 */
package com.tortetro.sdklogic.open.listener;

public interface SnailOperationListener extends SnailGeneralListener {
}
