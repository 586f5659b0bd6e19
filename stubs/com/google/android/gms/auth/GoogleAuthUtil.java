/* Stand-in for Google sign-in (Google's servers can't be reached here): every account gets a token, made from
 * its name, that the YouTube stand-in server reads back. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /** The prefix of a stand-in token; the account name follows it. */
    public static final String TOKEN_PREFIX = "token-";

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("no account");
        }
        return TOKEN_PREFIX + accountName;
    }
}
