package com.quarero.standin.backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in backend's car-mode endpoints: plugin sign-in (the VT home), vehicle sign-in (sent
 * on by the phone for the car) and the mobile ad that the phone passes to the car, with the ad's
 * media file. Ads are what table "mobileAd" holds (records shaped as the app's VtAdInfo); media
 * files are table "vtAdFile" records {name, bytes}, served under /vtAd/name.
 */
public class VtEndpoints {

    public static void register(Backend b) {
        b.on("POST", "/carNet/sc/mg/signIn4Plugin", r -> {
            for (JsonElement plugin : r.json().getAsJsonArray("plugDtoList")) {
                b.table("pluginSignIn").add(Backend.GSON.fromJson(plugin, Map.class));
            }
            return Backend.ok();
        });
        b.on("POST", "/carNet/sc/vg/signIn4Vehicle", r -> {
            Map<String, Object> vehicle = Backend.GSON.fromJson(r.body(), Map.class);
            String token = UUID.randomUUID().toString();
            vehicle.put("token", token);
            b.table("vehicleSignIn").add(vehicle);
            return Backend.ok(Backend.map("token", token));
        });
        b.on("GET", "/carNet/sc/mg/mobileAd", r -> {
            Map<String, Object> ad = null;
            for (Map<String, Object> candidate : new ArrayList<>(b.table("mobileAd"))) {
                if (forPartner(candidate, r.param("partnerCode"))) {
                    ad = candidate;
                }
            }
            return Backend.ok(Backend.map("data", ad));
        });
        b.on("GET", "/vtAd/*", r -> {
            String name = r.path.substring("/vtAd/".length());
            for (Map<String, Object> file : new ArrayList<>(b.table("vtAdFile"))) {
                if (name.equals(file.get("name"))) {
                    return file.get("bytes");
                }
            }
            return null;
        });
    }

    /** An ad with no partner list is for every partner; otherwise the code must be on it. */
    private static boolean forPartner(Map<String, Object> ad, String partnerCode) {
        List<?> partners = (List<?>) ad.get("partnerSet");
        if (partners == null || partners.isEmpty()) {
            return true;
        }
        for (Object partner : partners) {
            if (partner instanceof Map && String.valueOf(((Map<?, ?>) partner).get("code")).equals(partnerCode)) {
                return true;
            }
        }
        return false;
    }
}
