/*
 * Stand-in for the Google Play services token service: tokens come from Android's AccountManager,
 * stored there for the account under the scope as the token type.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * Returns the account's token for the scope. Without one, the user has to grant access first,
     * through the account chooser that asks for this token type.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        final AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                final String token = accountManager.peekAuthToken(account, scope);
                if (token != null) {
                    return token;
                }
                final Intent consent = AccountManager.newChooseAccountIntent(account, null,
                        new String[] { GOOGLE_ACCOUNT_TYPE }, true, null, scope, null, null);
                throw new UserRecoverableAuthException("NeedPermission", consent);
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
