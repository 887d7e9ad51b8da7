package com.quarero.standin.camera;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the MStar dash cam of the novatek_bszy_dcdz_ruishenkeji package (a device; plain
 * Java, no Android): an MStarCamera that also keeps that firmware's cross lines (Horizon), battery
 * voltage detection and WDR settings, and answers its "UIMode" (PLAYBACK while the app browses
 * the card, VIDEO otherwise).
 */
public class RuishenkejiCamera extends MStarCamera {
    private static final String[][] DEFAULTS = {{"Horizon", "OFF"}, {"VoltageDetect", "OFF"}, {"WDR", "ON"}};

    private boolean playback;

    public RuishenkejiCamera(File root) {
        super(root);
    }

    @Override
    synchronized String command(List<String[]> query) throws IOException {
        String action = null;
        String property = null;
        String value = null;
        for (String[] kv : query) {
            if (kv[0].equals("action")) action = kv[1];
            else if (kv[0].equals("property")) property = kv[1];
            else if (kv[0].equals("value")) value = kv[1];
        }
        if ("set".equals(action) && "Playback".equals(property)) {
            playback = "enter".equals(value);
        }
        if ("get".equals(action) && "UIMode".equals(property)) {
            return "0\nOK\nUIMode=" + (playback ? "PLAYBACK" : "VIDEO") + "\n";
        }
        String reply = super.command(query);
        if ("get".equals(action) && property != null && ("*".equals(property) || "Camera.Menu.*".equals(property))) {
            StringBuilder sb = new StringBuilder(reply);
            for (String[] d : DEFAULTS) {
                if (setting("Camera.Menu." + d[0]) == null) sb.append("Camera.Menu.").append(d[0]).append('=').append(d[1]).append('\n');
            }
            reply = sb.toString();
        }
        return reply;
    }
}
