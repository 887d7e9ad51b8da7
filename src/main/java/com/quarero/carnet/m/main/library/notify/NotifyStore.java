/*
 * Stores one NotifyState per account as Gson JSON; each save replaces the whole state, so callers
 * read, change and save it back.
 */
package com.quarero.carnet.m.main.library.notify;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Per account, what the "mine" tab still has to point out: something new, a new version, an
 * unread about page (preferences file "notify_store").
 */
public class NotifyStore {
    private static final Gson GSON = new Gson();

    public static class NotifyState {
        public boolean hasNew;
        public boolean hasNewVersion;
        public boolean unreadAbout;
    }

    public static NotifyState getState(Context context, String account) {
        // String.valueOf turns a null account into the key "null".
        String json = context.getSharedPreferences("notify_store", Context.MODE_PRIVATE).getString(String.valueOf(account), null);
        // An account with no saved state gets a fresh state with every flag false.
        return json == null ? new NotifyState() : GSON.fromJson(json, NotifyState.class);
    }

    public static void saveState(Context context, String account, NotifyState state) {
        context.getSharedPreferences("notify_store", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(account), GSON.toJson(state)).apply();
    }
}
