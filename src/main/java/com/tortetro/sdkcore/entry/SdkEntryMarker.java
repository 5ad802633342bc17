/*
 * Empty package-private final class with no fields or methods.
 */
package com.tortetro.sdkcore.entry;

final class SdkEntryMarker {

}
