/*
 * Signs in a new number, whose login opens the vehicle form, then picks a brand and series seeded
 * into the catalogue. The complete button works only after picking, and the backend must store
 * both names.
 */
package com.quarero.app.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarero.carnet.m.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FansInfoActivityTest extends LoginSteps {

    @Test
    public void aNewUserIsAskedForTheVehicleAndTheBackendKeepsIt() throws Exception {
        catalogue(3, "大众", 31, "朗逸");
        FansInfoActivity fans = open(signIn("13600000001"));
        assertFalse(fans.findViewById(R.id.btn_complete).isEnabled());

        click(fans, R.id.tv_brand_info);
        pickVehicle(fans, "大众", "朗逸");
        // The label joins brand and series with " - ".
        assertEquals("大众 - 朗逸", text(fans, R.id.tv_brand_info));
        click(fans, R.id.btn_complete);

        assertTrue(waitFor(fans::isFinishing));
        assertEquals("大众", backendUser("13600000001").get("vehicleBrandName"));
        assertEquals("朗逸", backendUser("13600000001").get("vehicleSeriesName"));
    }
}
