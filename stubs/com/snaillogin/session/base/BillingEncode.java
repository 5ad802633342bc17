package com.snaillogin.session.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * Stand-in for the maker's login SDK (not available here): the text encoder whose output the
 * callers only log.
 */
public final class BillingEncode {

    private BillingEncode() {
    }

    /**
     * URL-encodes {@code text} in {@code charset}; null gives "", an unknown charset gives the
     * text unchanged.
     */
    public static String enCode(String text, String charset) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
