/*
 * Checks quick-dial slot one on the car-mode home end to end. Tapping the empty slot opens the
 * contact picker. The chosen contact's name must then show on the slot, and a second tap must call
 * that contact's number. The home is paused while the picker runs and resumed afterwards. No
 * result is handed back to it, so the slot shows the choice after nothing more than resuming.
 */
package com.quarero.app.vt.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.vt.plugin.MainVTActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.fake.Small;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuickDialTest {

    @Test
    public void aContactChosenForSlotOneIsShownThereAndTappingTheSlotCallsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
        PhoneBook.install();
        PhoneBook.contact(1, "李四", "LI 李 SI 四", "13900000002");
        PhoneBook.contact(2, "张三", "ZHANG 张 SAN 三", "13800000001");
        // Opens the home through its route intent, as the device tab does.
        ActivityController<MainVTActivity> home = Robolectric.buildActivity(MainVTActivity.class,
                Small.getIntentOfUri("device.2000?code=2000", RuntimeEnvironment.getApplication())).setup();
        // Waits the full 200 ms so the home's tiles are ready.
        StartApp.idleUntil(() -> false, 200);

        home.get().findViewById(R.id.rlPhoneQuick1).performClick();
        Intent select = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ContactSelectActivity.class.getName(), select.getComponent().getClassName());
        // The picker runs in front of the home, so the home is paused meanwhile.
        home.pause();
        Activity picker = Robolectric.buildActivity(ContactSelectActivity.class, select).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        assertTrue(StartApp.idleUntil(() -> list.getChildCount() == 2, 5000));
        // Rows follow sort-key order, so contact 2 ("ZHANG…") is row 1, after contact 1 ("LI…").
        assertEquals("张三", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        picker.findViewById(R.id.tvFinish).performClick();
        // Pressing finish must close the picker.
        assertTrue(picker.isFinishing());

        home.resume();
        // Resuming alone must bring the chosen name onto the slot.
        assertEquals("张三", ((TextView) home.get().findViewById(R.id.tvPhoneQuick1)).getText().toString());
        home.get().findViewById(R.id.rlPhoneQuick1).performClick();
        Intent call = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes straight to the contact's first stored number as a tel: URI.
        assertEquals("tel:13800000001", call.getDataString());
    }
}
