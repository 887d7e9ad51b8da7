package com.quarero.carnet.m.main.library.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quarero.carnet.m.main.library.message.bean.MessageDeployPolicy;
import com.quarero.carnet.m.main.library.message.bean.MessageInfo;

import java.util.List;

/**
 * Keeps the pulled messages and their deploy policies on the phone (preferences file
 * "message_store"), one entry per id: a newer copy replaces the older one.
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
        editor.apply();
    }

    public void saveMessages(List<MessageInfo> messages) {
        SharedPreferences.Editor editor = sp.edit();
        for (MessageInfo message : messages) {
            editor.putString("message_" + message.id, GSON.toJson(message));
        }
        editor.apply();
    }
}
