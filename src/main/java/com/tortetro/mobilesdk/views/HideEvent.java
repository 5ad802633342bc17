/*
 * Declares one no-argument callback, onHide, for hide notifications.
 */
package com.tortetro.mobilesdk.views;

interface HideEvent {
	void onHide();
	
}
