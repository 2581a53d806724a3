/*
 * Reads and writes login records held by another app's content provider, so accounts saved there
 * can be reused here. The shared instance needs attach first, which sets the resolver and the
 * token cipher. Until then every operation finds no provider and returns null, false or nothing.
 * Each operation first calls prepareProvider to check that the provider exists, then queries,
 * inserts, updates or deletes through the login URI. Tokens are encrypted with the cipher's
 * default key before insert and decrypted on read.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obbedex.services.data.bean.LoginInfo;

import java.util.ArrayList;

public class ShareLoginManager {
    /**
     * The one shared instance. AccountStore reaches it through this field, so all callers share
     * one resolver and one cipher.
     */
    public static final ShareLoginManager instance = new ShareLoginManager();
    private ContentResolver resolver;
    private Uri loginUri;
    private Uri loginUriCache;
    private DesCipher cipher;

    /**
     * Acquires an unstable client only to test that the provider is installed, then releases it;
     * the URIs are parsed once and reused. Returns false without a resolver or when the provider
     * is absent, and that false makes each public method return early.
     */
    private boolean prepareProvider() {
        if (this.resolver != null) {
            ContentProviderClient client = this.resolver
                    .acquireUnstableContentProviderClient("com.obbedex.store.login.provider");
            if (client == null) {
                SdkLog.logErrorAll("ShareLoginMgr",
                        "targetProviderClient is null, return");
                return false;
            }
            if (this.loginUri == null) {
                this.loginUri = Uri
                        .parse("content://com.obbedex.store.login.provider/login");
            }
            if (this.loginUriCache == null) {
                this.loginUriCache = Uri
                        .parse("content://com.obbedex.store.login.provider/login");
            }
            client.release();
            return true;
        }
        return false;
    }

    /**
     * Reads the first row whose user_id matches; a column missing from the cursor leaves that
     * account field unset. A token that fails to decrypt is logged and left unset, yet the account
     * is still returned, unlike in queryAllLogins, which drops such rows. A query error returns
     * null, and the cursor is closed on every path.
     */
    public UserAccount queryByUserId(int userId) {
        if (!prepareProvider()) {
            return null;
        }
        Cursor cursorQuery = null;
        try {
            cursorQuery = this.resolver.query(this.loginUri, null, "user_id = ?",
                    new String[]{String.valueOf(userId)}, null);
            if (cursorQuery == null) {
                return null;
            }
            // Only the first matching row is read
            if (!cursorQuery.moveToNext()) {
                return null;
            }
            UserAccount userAccount = new UserAccount();
            int columnIndex = cursorQuery.getColumnIndex("game_user_id");
            if (columnIndex >= 0) {
                userAccount.setGameUserId(cursorQuery.getString(columnIndex));
            }
            int columnIndex2 = cursorQuery.getColumnIndex("user_id");
            if (columnIndex2 >= 0) {
                userAccount.setUserId(cursorQuery.getInt(columnIndex2));
            }
            int columnIndex3 = cursorQuery.getColumnIndex("mobile");
            if (columnIndex3 >= 0) {
                userAccount.setMobile(cursorQuery.getString(columnIndex3));
            }
            int columnIndex4 = cursorQuery.getColumnIndex("timestamp");
            if (columnIndex4 >= 0) {
                userAccount.setTimestamp(cursorQuery.getString(columnIndex4));
            }
            int columnIndex5 = cursorQuery.getColumnIndex("platform_token");
            if (columnIndex5 >= 0) {
                try {
                    userAccount.setPlatformToken(
                            this.cipher.decryptWithDefaultKey(cursorQuery.getString(columnIndex5)));
                } catch (Exception e2) {
                    SdkLog.logException(e2);
                }
            }
            return userAccount;
        } catch (Exception e) {
            SdkLog.logException(e);
            return null;
        } finally {
            if (cursorQuery != null) {
                try {
                    cursorQuery.close();
                } catch (Exception e4) {
                    SdkLog.logException(e4);
                }
            }
        }
    }

    /**
     * Must run before any other call. If the cipher constructor throws, the exception is only
     * logged, and later token work fails inside its own try blocks.
     */
    public void attach(Activity activity) {
        this.resolver = activity.getContentResolver();
        try {
            this.cipher = new DesCipher();
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Inserts only a logged-in record with a non-empty token, stamped with the current time in
     * milliseconds. If encrypting the token throws, nothing is inserted, so no row is stored with
     * a plain or missing token. Insert errors are logged as warnings.
     */
    public void saveLogin(LoginInfo loginInfo) {
        if (prepareProvider() && loginInfo.isLogin()
                && !TextUtils.isEmpty(loginInfo.getPlatformToken())) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", Integer.valueOf(loginInfo.getUid()));
            contentValues.put("mobile", loginInfo.getMobile());
            contentValues.put("timestamp", Long.valueOf(System.currentTimeMillis()));
            try {
                String platformToken = loginInfo.getPlatformToken();
                if (platformToken != null && !platformToken.isEmpty()) {
                    contentValues.put("platform_token",
                            this.cipher.encryptWithDefaultKey(platformToken));
                }
            } catch (Exception e) {
                SdkLog.logException(e);
                return;
            }
            try {
                this.resolver.insert(this.loginUri, contentValues);
            } catch (Exception unused) {
                SdkLog.logWarnAll("ShareLoginMgr", "add: update game info fail");
            }
        }
    }

    /**
     * Deletes every row with the account's user id. A null account or an id of zero or less
     * deletes nothing.
     */
    public void removeGameUser(UserAccount userAccount) {
        if (prepareProvider()) {
            if (userAccount == null) {
                return;
            }
            try {
                if (userAccount.getUserId() > 0) {
                    this.resolver.delete(this.loginUri, "user_id = ?",
                            new String[]{"" + userAccount.getUserId()});
                }
            } catch (Exception unused) {
                SdkLog.logWarnAll("ShareLoginMgr", "remove:process game info fail");
            }
        }
    }

    /**
     * Sets the mobile only on this user's rows whose mobile is null or empty, so an existing
     * number is never overwritten. A user id of zero or less skips the update.
     */
    public void updateMobile(String mobile, int userId) {
        if (prepareProvider()) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("mobile", mobile);
                if (userId > 0) {
                    this.resolver.update(this.loginUri, contentValues,
                            "user_id = ? And (mobile is NULL OR mobile = '')",
                            new String[]{"" + userId});
                }
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }
    }

    /**
     * Checks the preference first, so no provider query is made when sharing is not wanted.
     * Otherwise returns true when queryAllLogins finds at least one readable row.
     */
    public boolean canUseSavedLogins() {
        if (!SdkPrefs.isLoginShareNeeded()) {
            return false;
        }
        ArrayList<UserAccount> logins = queryAllLogins();
        return logins != null && logins.size() > 0;
    }

    /**
     * Does the same delete as removeGameUser, keyed by the login's uid and logged before deleting.
     */
    public void removeLogin(LoginInfo loginInfo) {
        if (prepareProvider()) {
            if (loginInfo == null) {
                return;
            }
            try {
                SdkLog.logDebugAll("ShareLoginMgr",
                        "remove: game user id = " + loginInfo.getUid());
                if (loginInfo.getUid() > 0) {
                    this.resolver.delete(this.loginUri, "user_id = ?",
                            new String[]{"" + loginInfo.getUid()});
                }
            } catch (Exception unused) {
                SdkLog.logWarnAll("ShareLoginMgr", "remove:process game info fail");
            }
        }
    }

    /**
     * Same as canUseSavedLogins but without the preference check.
     */
    public boolean hasSavedLogins() {
        ArrayList<UserAccount> logins = queryAllLogins();
        return logins != null && logins.size() > 0;
    }

    /**
     * Reads every row into an account; a query that throws or returns no cursor gives null. An
     * empty result also gives null rather than an empty list, so callers need to check only for
     * null. A null stored token becomes an empty string.
     */
    public ArrayList<UserAccount> queryAllLogins() {
        if (!prepareProvider())
            return null;
        Cursor cursorQuery = null;

        try {
            cursorQuery = resolver.query(loginUri, null, null, null, null);
        } catch (Exception unused) {
            SdkLog.logDebugAll("ShareLoginMgr", "queryAll: process game info fail");
        }
        if (cursorQuery == null) {
            return null;
        }
        ArrayList<UserAccount> arrayList = new ArrayList<>();
        try {
            while (cursorQuery.moveToNext()) {
                UserAccount userAccount = new UserAccount();
                int columnIndex = cursorQuery.getColumnIndex("game_user_id");
                if (columnIndex != -1) {
                    userAccount.setGameUserId(cursorQuery.getString(columnIndex));
                }
                int columnIndex2 = cursorQuery.getColumnIndex("user_id");
                if (columnIndex2 != -1) {
                    userAccount.setUserId(cursorQuery.getInt(columnIndex2));
                }
                int columnIndex3 = cursorQuery.getColumnIndex("mobile");
                if (columnIndex3 != -1) {
                    userAccount.setMobile(cursorQuery.getString(columnIndex3));
                }
                int columnIndex4 = cursorQuery.getColumnIndex("timestamp");
                if (columnIndex4 != -1) {
                    userAccount.setTimestamp(cursorQuery.getString(columnIndex4));
                }
                try {
                    int columnIndex5 = cursorQuery.getColumnIndex("platform_token");
                    if (columnIndex5 != -1) {
                        String string = cursorQuery.getString(columnIndex5);
                        userAccount.setPlatformToken(string != null ? cipher.decryptWithDefaultKey(string) : "");
                    }
                } catch (Exception exception) {
                    SdkLog.logException(exception);
                    userAccount.setPlatformToken("");
                    // Entries whose token cannot be decrypted are skipped
                    continue;
                }
                arrayList.add(userAccount);
            }
        } finally {
            // Closed even if reading a row throws. That exception then reaches the caller, since
            // only decrypt errors are caught.
            cursorQuery.close();
        }
        return arrayList.size() > 0 ? arrayList : null;
    }

    /**
     * The accounts another app of the service shared, as the login screens use them.
     */
    public static class AccountStore {
        public static final AccountStore INSTANCE = new AccountStore();

        /** Share login is still wanted here and the other app holds accounts. */
        public static boolean hasAccounts() {
            return instance.canUseSavedLogins();
        }

        public ArrayList<UserAccount> loadAll() {
            return instance.queryAllLogins();
        }

        public void remove(UserAccount account) {
            instance.removeGameUser(account);
        }
    }
}
