/*
 * Broadcast receiver that watches Bluetooth discovery and pairing for one target device, given by
 * name and address, and answers that device's pairing request without user input. A device counts
 * as the target when either its name or its address matches. On a pairing request it confirms
 * pairing, stops the ordered broadcast, sets the PIN through BluetoothUtils, and reports the
 * outcome to the supplied Handler. Discovery events are only logged.
 */
package com.quarero.carnet.m.main.app.main.function.mirror;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.app.main.utils.BluetoothUtils;

public class BluetoothReceiver extends BroadcastReceiver {
    private String deviceName;
    private String deviceAddress;
    /**
     * Fallback PIN, kept when the constructor gets a null or empty pin.
     */
    private String pin = "0000";

    private Handler handler;

    /**
     * The handler may be null; pairing then still runs but nothing is reported.
     */
    public BluetoothReceiver(String btName, String btAddress, String pin, Handler mHandler) {
        this.deviceName = btName;
        this.deviceAddress = btAddress;
        if (!TextUtils.isEmpty(pin)) {
            this.pin = pin;
        }
        this.handler = mHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        LogUtils.e("xxx", "action1=" + action);

        // The device rides in the intent extra; when it is absent, name and address stay empty
        // strings and cannot match the target.
        BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        String remoteDevice = "";
        String remoteName = "";
        if (btDevice != null) {
            remoteDevice = btDevice.getAddress();
            remoteName = btDevice.getName();
        }

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            LogUtils.e("xxx", "发现设备: name: " + remoteName + " addr: [" + remoteDevice + "] BondState : " + btDevice.getBondState());
            // Returns only when neither field matches: an empty or differing name and an empty or
            // differing address. For example, a device with the right address but no name still
            // passes.
            if ((TextUtils.isEmpty(remoteName) || !remoteName.equals(deviceName)) && (TextUtils.isEmpty(remoteDevice) || !remoteDevice.equals(deviceAddress))) {
                LogUtils.e("xxx", "not found bt device");
                return;
            }
            // An unbonded target is only logged here; bonding is not started from this branch.
            if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                LogUtils.e("xxx", "attemp to bond:[" + remoteDevice + "]");
            }
        } else if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
            LogUtils.e("xxx", "action2=" + action);

            // Same match rule as for discovery, so requests from other devices are left for the
            // system to handle.
            if ((TextUtils.isEmpty(remoteName) || !remoteName.equals(deviceName)) && (TextUtils.isEmpty(remoteDevice) || !remoteDevice.equals(deviceAddress))) {
                return;
            }
            LogUtils.e("xxx", "PAIRING---");
            // 1.确认配对 2.终止有序广播 3.调用setPin方法进行配对
            try {
                // Confirmation goes first, before the broadcast is aborted and the PIN is set.
                BluetoothUtils.setPairingConfirmation(btDevice.getClass(), btDevice, true);
                LogUtils.e("xxx", "isOrderedBroadcast:" + isOrderedBroadcast() + ",isInitialStickyBroadcast:" + isInitialStickyBroadcast());
                // Aborting an ordered broadcast keeps lower-priority receivers from getting this
                // pairing request.
                abortBroadcast();
                boolean returnPin = BluetoothUtils.setPin(btDevice.getClass(), btDevice, pin);
                LogUtils.e("xxx", "setPin result : " + returnPin);
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    // The receiver tags its report with what 2, sets arg1 to 1 when setPin
                    // succeeded and 0 when it failed, and puts the BluetoothDevice in obj.
                    msg.what = 2;
                    if (returnPin) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = 0;
                    }
                    msg.obj = btDevice;
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                // Any failure in the reflective pairing steps is only printed, so no message is
                // sent to the handler.
                e.printStackTrace();
            }
        }


    }


}
