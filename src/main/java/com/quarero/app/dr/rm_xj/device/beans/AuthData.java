/*
 * Auth-type message that keeps content and the bAuthed flag in step: through its setters and
 * boolean constructor, content ends up as "true" or "false" and bAuthed matches it.
 */
package com.quarero.app.dr.rm_xj.device.beans;

public class AuthData extends CommunicationData {
    public String ip;
    public int port;
    public boolean bAuthed = false;

    private static final String AUTH_TRUE = "true";
    private static final String AUTH_FALSE = "false";

    public AuthData() {
        this.setType(SocketCommunicationConfig.TYPE_AUTH);
    }

    /**
     * Only the exact, case-sensitive string "true" authenticates; any other non-null string, such
     * as "TRUE", stores "false". The argument must not be null.
     */
    public void setAuthed(String authed) {
        if (authed.equals(AUTH_TRUE)) {
            content = authed;
            this.bAuthed = true;
        } else {
            content = AUTH_FALSE;
            this.bAuthed = false;
        }
    }

    @Override
    public void setContent(String authed) {
        setAuthed(authed);
    }

    public AuthData(boolean authed) {
        this.setType(SocketCommunicationConfig.TYPE_AUTH);
        if (authed) {
            setContent(AUTH_TRUE);
        } else {
            setContent(AUTH_FALSE);
        }
        this.bAuthed = authed;
    }
}
