/*
 * Declares short string constants used as keys for account-related values across the SDK.
 */
package com.tortetro.sdkcore.util;

public interface AccountKeys {
    String ACCOUNT_ID_KEY = "a_i";
    String CA_USER_KEY = "ca_u";
    String PASSWORD = "n_n_u";
    String ACCOUNT = "p_n";
    String REG_KEY = "i_f_r_r";
    String ALIAS_KEY = "alias";
    String OK_KEY = "o_k";
}
