/*
 * Callback contract between the screen-mirroring logic and the app screen hosting it: the host
 * hands over its activity and inflates the views laid over the app, then receives pairing,
 * address, authentication, connection, screen-size and start/stop events, and a request for the
 * alert permission.
 */
package com.quarero.carnet.mr.a.v;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * What the screen mirroring to a head unit reports to the app's screen, and the views it shows
 * over the app while mirroring.
 */
public interface IRecordView {

    Activity getContext();

    View inflateTopView();

    ImageView inflateImageView();

    /**
     * The head unit asks to pair over Bluetooth as name btName with pin.
     */
    void onBT(String btName, String pin);

    void onIpOk(String ip);

    void onIpFail();

    void onMrAuthBegin();

    void onMrAuthResult(boolean pass);

    void onMrConnected();

    void onMrDisconnected();

    /**
     * The size of the head unit's screen.
     */
    void onMrParams(int w, int h);

    void onMrStart();

    void onMrStop();

    void onRequestAlertPermission();
}
