/*
 * Carries an id and a mark type string; the click and display factories fill the mark type with
 * one of the two constants.
 */
package com.quarero.app.main.sns2.request;

public class InformationMarkRequest {
    public static final String CLICK = "MARK_TYPE_CLICK";
    public static final String DISPLAY = "MARK_TYPE_DISPLAY";
    public long id;
    public String markType;

    /**
     * The constructor takes any markType string, so callers that skip the factories are not
     * limited to CLICK or DISPLAY.
     */
    public InformationMarkRequest(long id, String markType) {
        this.id = id;
        this.markType = markType;
    }

    public static InformationMarkRequest click(long id) {
        return new InformationMarkRequest(id, CLICK);
    }

    public static InformationMarkRequest display(long id) {
        return new InformationMarkRequest(id, DISPLAY);
    }
}
