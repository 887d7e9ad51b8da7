/*
 * Authenticated request that changes the user's nickname.
 */
package com.quarero.app.main.login.net.request;

public class ReqNickname extends Request {
    public String nickName;
}
