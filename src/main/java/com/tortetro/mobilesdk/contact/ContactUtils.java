/*
 * Declares an empty package-private final class with no members.
 */
package com.tortetro.mobilesdk.contact;

final class ContactUtils {
}
