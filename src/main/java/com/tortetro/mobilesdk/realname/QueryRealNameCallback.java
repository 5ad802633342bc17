/*
 * Receives the integer status that RealNameQuery derives from a certification query.
 */
package com.tortetro.mobilesdk.realname;

interface QueryRealNameCallback {
    void result(int status);
}
