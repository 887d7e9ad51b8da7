/*
 * Turns text notifications pushed by the device over UDP into app state. Recording messages set
 * the recording flag through DrHelper, and stream messages switch the rear camera in the shared
 * settings. Anything else is offered to DrHelper's custom handler. A view-refresh notify follows
 * unless that handler reports that it took the message.
 */
package com.quarero.app.dr.mstar_oli.device;

import android.text.TextUtils;

import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.NotifyKit;

public class OliErrorKit {

   public boolean isRecording;

   /**
    * Error code
    */
   public int code;
   /**
    * Error msg
    */
   public String msg;
   public boolean refresh;

   /**
    * An empty or null message sends a notify with both flags false. A message matched by a prefix
    * below sends it with sdCard true.
    */
   public static void parse(String message) {
      boolean sdCard = false;
      boolean record = false;
      boolean custom = false;
      if (TextUtils.isEmpty(message) == false) {
         sdCard = true;
         // These are prefix matches, so for example "action=record\nstatus=1" with further lines
         // still sets recording to 1.
         if (message.startsWith("action=sd_status\nstatus=0") || message.startsWith("action=record\nstatus=0")) {
            DrHelper.get().isRecording(0);
         } else if (message.startsWith("action=sd_status\nstatus=1") || message.startsWith("action=record\nstatus=1")) {
            DrHelper.get().isRecording(1);
         }  else if (message.equals("set_stream=f")) {
            DeviceKit.settings.isMultCam = false;
            if (DeviceKit.settings.switchCams.contains("rear")) DeviceKit.settings.switchCams.remove("rear");
            if ("rear".equalsIgnoreCase(DeviceKit.camId)) {
               record = true;
            }
         } else if (message.equals("set_stream=sec_in")) {
            DeviceKit.settings.isMultCam = true;
            if (!DeviceKit.settings.switchCams.contains("rear")) DeviceKit.settings.switchCams.add("rear");
         } else {
            // When the custom handler returns true, it has taken the message and no notify is
            // sent.
            custom = DrHelper.get().handleCustomNotify(0);
            sdCard = false;
         }
      }
      //刷新视图
      if (!custom) NotifyKit.sendDrNotify(sdCard, record, null);
   }
}
