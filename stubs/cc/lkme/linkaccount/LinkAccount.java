package cc.lkme.linkaccount;

import android.os.Handler;
import android.os.Looper;

import cc.lkme.linkaccount.callback.TokenResultListener;

/**
 * Stand-in for the LinkedME one-click sign-in SDK, whose carrier gateway can't be had: it never
 * signs anyone in by itself. Pre-login and token requests report, on the main thread, that the
 * carrier could not be reached, so the app offers its other sign-in ways.
 */
public class LinkAccount {
    private static final LinkAccount INSTANCE = new LinkAccount();
    private static final int TYPE_PRE_LOGIN = 0;
    private static final int TYPE_LOGIN_TOKEN = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;

    public static LinkAccount getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "stand-in";
    }

    public void setTokenResultListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /**
     * The timeout is ignored and failure is posted at once; the real SDK waits up to timeoutMillis
     * for the carrier.
     */
    public void preLogin(int timeoutMillis) {
        fail(TYPE_PRE_LOGIN);
    }

    public void getLoginToken(int timeoutMillis) {
        fail(TYPE_LOGIN_TOKEN);
    }

    private void fail(final int resultType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(resultType, "carrier gateway unavailable");
                }
            }
        });
    }
}
