/*
 * Holds int constants for numeric error codes, each named after its own value, so callers compare
 * results against these names instead of literals.
 */
package com.tortetro.sdkcore.util;

public interface ErrorCodes {
    int CODE_101 = 101;
    int CODE_102 = 102;
    int CODE_103 = 103;
    int CODE_104 = 104;
    int CODE_105 = 105;
    int CODE_106 = 106;
    int CODE_107 = 107;
    int CODE_108 = 108;
    int CODE_109 = 109;
    int CODE_110 = 110;
    int CODE_111 = 111;
    int CODE_113 = 113;
    int CODE_114 = 114;
    int CODE_115 = 115;
    int CODE_1071 = 1071;
    int CODE_1121 = 1121;
    int CODE_1122 = 1122;
}
