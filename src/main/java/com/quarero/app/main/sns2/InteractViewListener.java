/*
 * Callback pair through which views ask their host to show or hide its loading dialog.
 */
package com.quarero.app.main.sns2;

public interface InteractViewListener {
    void interactHideLoading();

    void interactShowLoading();
}
