/*
 * Drives the phone screens end to end under Robolectric, with PhoneBook as the data source. The
 * first test reaches the phone screen from the home tile and checks the recent-calls tab, then the
 * contacts tab and its search box. The second test opens the quick-dial tab and starts a contact
 * pick for a slot. It rebuilds the phone activity while the picker is open, then checks that the
 * result still fills the slot. Both tests grant the contact, call and call-log permissions first.
 * Lists are read only after polling StartApp.idleUntil until they hold the expected rows.
 */
package com.quarero.app.vt.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quarero.app.vt.plugin.VtScreens;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneScreenTest {

    @Test
    public void thePhoneTileShowsRecentCallsNewestFirstAndContactsFoundByPinyin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
        // Resets the shared rows before adding this test's two contacts and two calls.
        PhoneBook.install();
        PhoneBook.contact(1, "李四", "LI 李 SI 四", "13900000002");
        PhoneBook.contact(2, "张三", "ZHANG 张 SAN 三", "13800000001");
        PhoneBook.call("13800000001", CallLog.Calls.MISSED_TYPE, 1700000000000L, "张三");
        // This call is newer and has no cached name, so its row should show the bare number and
        // come first.
        PhoneBook.call("10086", CallLog.Calls.OUTGOING_TYPE, 1700000900000L, null);
        Activity home = VtScreens.openHome();
        home.findViewById(R.id.rlPhone).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Tapping the phone tile must start MainPhoneActivity; follow then runs that intent to get
        // the activity.
        assertEquals(MainPhoneActivity.class.getName(), next.getComponent().getClassName());
        Activity phone = StartApp.follow(next);

        ListView recent = phone.findViewById(R.id.listView);
        assertTrue(StartApp.idleUntil(() -> recent.getChildCount() == 2, 5000));
        // The newer outgoing call shows its number, and the older missed call shows its cached
        // name.
        assertEquals(List.of("10086", "张三"), names(recent));

        // The tab strip is the first child of the tab layout; its child 1 is the contacts tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) phone.findViewById(R.id.tabLayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // The condition is never true, so this just waits the full 200 ms for the tab switch to
        // settle.
        StartApp.idleUntil(() -> false, 200);
        EditText search = phone.findViewById(R.id.etSearch);
        // The search box and its list share a container two levels up. Searching there avoids the
        // recent-calls list, which also has the id listView.
        ListView contacts = ((View) search.getParent().getParent()).findViewById(R.id.listView);
        assertTrue(StartApp.idleUntil(() -> contacts.getChildCount() == 2, 5000));
        // Contacts appear in the provider's sort-key order.
        assertEquals(List.of("李四", "张三"), names(contacts));
        // "zs" is the initials of contact 2's name, so only that contact should remain.
        search.setText("zs");
        assertTrue(StartApp.idleUntil(() -> names(contacts).equals(List.of("张三")), 5000));
    }

    @Test
    public void aSlotTappedBeforeThePhoneScreenIsRebuiltGetsTheChosenContact() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
        PhoneBook.install();
        PhoneBook.contact(2, "张三", "ZHANG 张 SAN 三", "13800000001");
        // Builds the phone screen directly; child 2 of the tab strip is the quick-dial tab.
        ActivityController<MainPhoneActivity> phone = Robolectric.buildActivity(MainPhoneActivity.class).setup();
        ((ViewGroup) ((ViewGroup) phone.get().findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(2).performClick();
        StartApp.idleUntil(() -> false, 200);
        ListView slots = slots(phone.get());
        // Tapping the first slot starts the contact picker for a result. The intent is kept both
        // to build the picker and to deliver the result later.
        slots.performItemClick(slots.getChildAt(0), 0, 0);
        Intent select = shadowOf(phone.get()).getNextStartedActivityForResult().intent;

        // Recreating replaces the activity's fragments, so slots() is called again below instead
        // of reusing the old list.
        phone.recreate();
        Activity picker = Robolectric.buildActivity(ContactSelectActivity.class, select).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        assertTrue(StartApp.idleUntil(() -> list.getChildCount() == 1, 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        picker.findViewById(R.id.tvFinish).performClick();
        // Delivers RESULT_OK for the original request to the rebuilt activity. The data intent is
        // empty, so the chosen contact cannot come from the result's extras.
        shadowOf(phone.get()).receiveResult(select, Activity.RESULT_OK, new Intent());

        assertTrue(StartApp.idleUntil(() -> names(slots(phone.get())).get(0).equals("张三"), 5000));
    }

    /**
     * Finds the list inside whichever CallSetFragment the activity currently holds; returns null
     * if none is attached.
     */
    private static ListView slots(FragmentActivity phone) {
        for (Fragment fragment : phone.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CallSetFragment) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /**
     * Reads tvName from each child row, so only rows already laid out are counted.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }
}
