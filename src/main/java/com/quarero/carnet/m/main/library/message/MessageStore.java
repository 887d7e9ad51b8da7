/*
 * Stores each record as Gson JSON under a key with a prefix and the id: policy_, message_, read_
 * and deleted_. Saving the same id overwrites the entry. deleteMessage leaves a deleted_ marker
 * that saveMessages checks, so a message the user deleted is not stored again when it arrives in a
 * later pull.
 */
package com.quarero.carnet.m.main.library.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quarero.carnet.m.main.library.message.bean.MessageDeployPolicy;
import com.quarero.carnet.m.main.library.message.bean.MessageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the pulled messages and their deploy policies on the phone (preferences file
 * "message_store"), one entry per id: a newer copy replaces the older one; and which of them the
 * user has read or deleted.
 */
public class MessageStore {
    private static final Gson GSON = new Gson();
    private final SharedPreferences sp;

    public MessageStore(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("message_store", Context.MODE_PRIVATE);
    }

    public void savePolicies(List<MessageDeployPolicy> policies) {
        SharedPreferences.Editor editor = sp.edit();
        for (MessageDeployPolicy policy : policies) {
            editor.putString("policy_" + policy.id, GSON.toJson(policy));
        }
        // One editor for the whole list, so all policies go out in a single apply.
        editor.apply();
    }

    public void saveMessages(List<MessageInfo> messages) {
        SharedPreferences.Editor editor = sp.edit();
        for (MessageInfo message : messages) {
            // Reads the stored marker, not the editor's pending edits; nothing in this class
            // clears a deleted_ marker.
            if (sp.getBoolean("deleted_" + message.id, false)) {
                continue;
            }
            editor.putString("message_" + message.id, GSON.toJson(message));
        }
        editor.apply();
    }

    /** The kept messages, the newest (last updated) first. */
    public List<MessageInfo> getMessages() {
        List<MessageInfo> messages = new ArrayList<>();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            // Only message_ keys; policy and flag entries in the same file are skipped.
            if (entry.getKey().startsWith("message_")) {
                messages.add(GSON.fromJson((String) entry.getValue(), MessageInfo.class));
            }
        }
        // Sorts updatedTime as text, descending; this is time order only when every value has the
        // same fixed-width format (as text "9" sorts ahead of "10"), and a null becomes the text
        // "null".
        Collections.sort(messages, (a, b) -> String.valueOf(b.updatedTime).compareTo(String.valueOf(a.updatedTime)));
        return messages;
    }

    public void deleteMessage(int id) {
        // Drops the message and its read flag, and sets the marker in the same apply.
        sp.edit().remove("message_" + id).remove("read_" + id).putBoolean("deleted_" + id, true).apply();
    }

    public boolean isRead(int id) {
        // Unknown ids read as unread.
        return sp.getBoolean("read_" + id, false);
    }

    public void setRead(int id, boolean read) {
        sp.edit().putBoolean("read_" + id, read).apply();
    }
}
