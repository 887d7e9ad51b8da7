/*
 * LoginChecker reads USER_TOKEN by its toString, which is the constant's name, so renaming a
 * constant changes the stored key.
 */
package com.quarero.carnet.m.main.sns.constant;

/**
 * The keys the signed-in user is kept under in PreferenceHelper (the names transition.UserEnum
 * gives the same fields).
 */
public enum UserPrefKey {
    GENDER,
    INTRODUCTION,
    LOGO_URL,
    USER_NICK_NAME,
    REAL_NAME,
    USER_ID,
    USER_NAME,
    USER_TOKEN
}
