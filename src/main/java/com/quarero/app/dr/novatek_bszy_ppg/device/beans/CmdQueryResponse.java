package com.quarero.app.dr.novatek_bszy_ppg.device.beans;

import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

/**
 * Query command set<br>
 *
 */
public class CmdQueryResponse
        extends DeviceResponse
{
    /** Device supports CMD 8006. Command used to query the voice list */
    public boolean supportQuerySpeech;
    
    /** Device supports CMD 8007. Used to activate the voice commands */
    public boolean supportActivateSpeech;
    
    @Override
    public void parse(String result)
    {
        // Plain substring match on the raw reply, so "8006" inside any longer number also sets the
        // flag. A null result throws NullPointerException.
        supportQuerySpeech = result.contains(String.valueOf(DeviceRequest.CMD_QUERY_SPEECH));
        supportActivateSpeech = result.contains(String.valueOf(DeviceRequest.CMD_ACTIVATE_SPEECH));
    }
}
