package cc.lkme.linkaccount.callback;

/**
 * Stand-in for the LinkedME one-click sign-in SDK: the carrier's answer, a masked phone number
 * after pre-login and an access token after getLoginToken.
 */
public class TokenResult {
    /**
     * Nothing here sets these fields, so both getters give null, unlike the SDK's filled results.
     */
    private String mobile;
    private String accessToken;

    public String getMobile() {
        return mobile;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
