/*
 * Names the extras for opening a user's home page, whether the user's own or someone else's.
 */
package com.quarero.app.main.sns.keys;

public enum ExtraKey {
    /** 是否是查看别人的个人信息 */
    IS_OTHER_HOME_PAGE,
    /** 用户Id */
    USER_ID,
}
