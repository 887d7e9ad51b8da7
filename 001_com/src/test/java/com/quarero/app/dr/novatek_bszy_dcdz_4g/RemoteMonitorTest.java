package com.quarero.app.dr.novatek_bszy_dcdz_4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quarero.app.dr.Camera4gRule;
import com.quarero.app.dr.Remote4g;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.RemoteMainActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities.VehicleLocationActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager.DeviceListActivity;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.payment.PaymentKit;
import com.quarero.standin.backend.Backend;
import com.amap.api.maps.model.LatLng;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.devicemanager.BindGuideActivity;
import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The 4G remote monitor of the novatek_bszy_dcdz_4g package, from the device tab's remote entry. */
@RunWith(RobolectricTestRunner.class)
public class RemoteMonitorTest {
    @Rule
    public Camera4gRule camera = new Camera4gRule("1012", "novatek_bszy_dcdz_4g");
    private final Remote4g remote = new Remote4g(camera);

    @Test
    public void aNewUsersCameraIsBoundByScanningItsCode() throws Exception {
        remote.signedInWithRegisteredCamera();

        Activity guide = remote.openRemote();
        assertTrue(MainKit.toasted("请先绑定设备"));
        assertEquals(BindGuideActivity.class, guide.getClass());
        Intent scan = shadowOf(guide).getNextStartedActivityForResult().intent;
        shadowOf(guide).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "imei=" + Remote4g.SERIAL));
        assertEquals("绑定成功", Remote4g.message());
        Remote4g.answer(true);

        assertTrue(StartApp.idleUntil(guide::isFinishing, 5000));
        Map<String, Object> binding = camera.backend.table("monitor_bindings").get(0);
        assertEquals(Remote4g.SERIAL, binding.get("deviceSeriesNo"));
        assertEquals(Remote4g.USER, ((Number) binding.get("userId")).longValue());
    }

    @Test
    public void withoutAPackageTheRemoteScreensStayClosedAndPaymentIsNotTaken() throws Exception {
        remote.signedInWithRegisteredCamera().bound();

        remote.openRemote();
        assertEquals("没有有效的云空间服务套餐", Remote4g.message());
        Remote4g.answer(true);
        DeviceListActivity devices = (DeviceListActivity) Remote4g.next(remote.main);
        StartApp.idleUntil(() -> devices.findViewById(R.id.packagePayLayout).isShown(), 5000);
        devices.findViewById(R.id.tvToPay).performClick();

        assertTrue(MainKit.toasted(PaymentKit.UNPAID));
        assertTrue(camera.backend.table("monitor_packages").isEmpty());
        assertNull(shadowOf(remote.main).getNextStartedActivity());
    }

    @Test
    public void aFreePackageOfferedForTheCameraIsClaimedInTheDeviceList() throws Exception {
        remote.signedInWithRegisteredCamera().bound();
        camera.backend.table("monitor_free_offers").add(Backend.map("deviceSeriesNo", Remote4g.SERIAL, "name", "免费体验月卡"));

        remote.openRemote();
        assertEquals("没有有效的云空间服务套餐，点击“去查看”领取免费套餐或购买套餐", Remote4g.message());
        Remote4g.answer(true);
        DeviceListActivity devices = (DeviceListActivity) Remote4g.next(remote.main);
        StartApp.idleUntil(() -> devices.findViewById(R.id.tvGetPackage).isShown(), 5000);
        devices.findViewById(R.id.tvGetPackage).performClick();

        assertTrue(StartApp.idleUntil(() -> devices.findViewById(R.id.packageDetailLayout).isShown(), 5000));
        Map<String, Object> claimed = camera.backend.table("monitor_packages").get(0);
        assertEquals("免费体验月卡", claimed.get("name"));
        assertTrue(MainKit.toasted("领取套餐成功"));
    }

    @Test
    public void thePaidCamerasPlaceIsShownFromTheCloud() throws Exception {
        remote.signedInWithRegisteredCamera().bound().paid();

        RemoteMainActivity home = (RemoteMainActivity) remote.openRemote();
        home.clickCarLocate(null);
        VehicleLocationActivity place = (VehicleLocationActivity) Remote4g.next(home);

        TextView time = place.findViewById(R.id.location_time);
        assertTrue(StartApp.idleUntil(() -> time.getText().toString().contains("2分钟前"), 10000));
        LatLng shown = Remote4g.mapCenter(place);
        assertEquals(31.2304, shown.latitude, 0.01);
        assertEquals(121.4737, shown.longitude, 0.01);
    }
}
