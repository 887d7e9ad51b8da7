/*
 * Contract shared by commands, plus the protocol constants. CMD_PT_ values are payload types that
 * pick how a frame is handled, CMD_TYPE_ values pick the command class in CmdFactory, and
 * CMD_CATEGORY_ values fill the c field of outgoing text.
 */
package com.quarero.carnet.p2p.m.cmd;

import java.util.Map;

public interface ICmd {

    final static int CMD_PT_CMD_R2S = 0x65;
    final static int CMD_PT_CMD_S2R = 0x66;
    final static int CMD_PT_AUDIO = 0x67;
    final static int CMD_PT_VIDEO = 0x68;
    final static int CMD_PT_DIR = 0x69;
    final static int CMD_PT_FILE = 0x6a;

    final static int CMD_TYPE_DIR = 1;
    final static int CMD_TYPE_PULL = 2;
    final static int CMD_TYPE_LIVE = 3;
    final static int CMD_TYPE_INTERCOM = 4;

    final static int CMD_CATEGORY_REQ = 1;
    final static int CMD_CATEGORY_ACK = 2;
    final static int CMD_CATEGORY_RES = 3;
    final static int CMD_CATEGORY_CANCEL = 4;


    int getId();

    int getType();

    String makeData() throws Exception;

    String makeCancelData();

    void setParams(Map<String, Object> params);

    Map<String, Object> getParams();

    void onFrame(int pt, byte[] frame);
}
