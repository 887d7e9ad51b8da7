package com.quarero.app.dr;

import com.quarero.app.common.dr.CameraRule;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.standin.camera.NovatekCamera;
import com.quarero.standin.camera.NovatekVendorCamera;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * CameraRule for a novatek_* package: its stand-in camera answers that package's extra commands,
 * and the package opens from the device tab under its code from bundle.json.
 */
public class VendorCameraRule extends CameraRule {
    private final String pkg;
    private final String code;

    public VendorCameraRule(String pkg, String code) {
        this.pkg = pkg;
        this.code = code;
    }

    @Override
    protected NovatekCamera newCamera(File sd) {
        return new NovatekVendorCamera(sd, pkg);
    }

    @Override
    public void openPackage() throws Exception {
        StartApp.follow(Small.getIntentOfUri("device." + code + "?code=" + code, RuntimeEnvironment.getApplication()));
    }

    /** The value the camera keeps for a setting command, or null. */
    public String setting(int cmd) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file("SETTINGS.properties"))) {
            p.load(in);
        }
        return p.getProperty(String.valueOf(cmd));
    }
}
