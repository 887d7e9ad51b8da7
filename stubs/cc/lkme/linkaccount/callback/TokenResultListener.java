package cc.lkme.linkaccount.callback;

/**
 * Stand-in for the LinkedME one-click sign-in SDK. resultType 0 is pre-login, 1 is getLoginToken.
 */
public interface TokenResultListener {
    void onSuccess(int resultType, TokenResult tokenResult, String originResult);

    void onFailed(int resultType, String info);
}
