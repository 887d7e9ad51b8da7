/*
 * Counts 3016 commands and answers 8012 with NovatekCamera's 8101 reply retagged as 8012; all
 * other commands pass through unchanged.
 */
package com.quarero.standin.camera;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for an ARK Wi-Fi dash cam (a device; plain Java): the Novatek-style camera of
 * NovatekCamera ("?custom=1&cmd=N" with XML replies, files, "3020" notices on TCP 3333, the
 * motion-JPEG picture on 8192), which also answers the card size as 8012 and counts the app's
 * 3016 heartbeats. Start with new ArkCamera(dir).start("127.0.0.1", 80, 3333, 8192).
 */
public class ArkCamera extends NovatekCamera {
    private int heartbeats;

    public ArkCamera(File root) {
        super(root);
    }

    public synchronized int heartbeats() {
        return heartbeats;
    }

    @Override
    synchronized String command(int cmd, String par, String str) throws IOException {
        if (cmd == 3016) {
            heartbeats++;
        }
        if (cmd == 8012) {
            return super.command(8101, par, str).replace("<Cmd>8101</Cmd>", "<Cmd>8012</Cmd>");
        }
        return super.command(cmd, par, str);
    }
}
