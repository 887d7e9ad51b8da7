/*
 * Gives the forum tests their shared setup and view lookups. startBackend opens the backend on the
 * community host's port; signIn, otherUser and post seed its tables as lists of row maps; start
 * and next bring up activities and idle the main looper. shows, texts and withText walk a view
 * tree depth-first and look only at visible views. currentPage narrows a ViewPager to the page in
 * front, so a check cannot match a page that is off screen. idleUntil is the wait that every test
 * wraps its asserts in.
 */
package com.quarero.app.main.sns2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.user.User;
import com.quarero.carnet.user.UserManage;
import com.quarero.standin.backend.Backend;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the forum tests share: a signed-in user on the stand-in backend, and finding views by text. */
public class ForumTestKit {

    /** The stand-in backend on the port of the host TimaConfig names. */
    public static Backend startBackend() throws java.io.IOException {
        // The port comes from the HOST_COMMUNITY URL, so the backend listens on the same port that
        // the app's community host names.
        return Backend.start(java.net.URI.create(com.quarero.carnet.m.main.kit.TimaConfig.hosts().HOST_COMMUNITY).getPort());
    }

    /**
     * A user the backend knows, signed in on the phone as the login screen leaves it after the
     * backend's reply: UserManage holds the reply's user.
     */
    public static User signIn(Backend backend, long userId, String nickName) {
        // The token follows the user id, so user 1001 gets "token-1001". The users row's userName
        // is "1380000" plus the id, giving "13800001001".
        String token = "token-" + userId;
        backend.table("users").add(Backend.map("userId", userId, "userName", "1380000" + userId, "nickName", nickName));
        // The user_tokens row pairs the token with the id. The same token is saved on the User
        // below, so the phone and the backend hold the same value.
        backend.table("user_tokens").add(Backend.map("userToken", token, "userId", userId));
        User user = new User();
        user.userId = userId;
        user.userToken = token;
        user.nickName = nickName;
        // Saved only after both rows exist, so the app finds a signed-in user whose token the
        // backend already has.
        UserManage.getInstance().saveUser(user);
        return user;
    }

    /** Another user the backend knows, with a token for calls made in that user's name. */
    public static String otherUser(Backend backend, long userId, String nickName) {
        // Writes the same rows as signIn but with the userName prefix "1390000", so 1002 gets
        // "13900001002". Nothing is saved on the phone, so the signed-in user stays whoever signIn
        // saved.
        backend.table("users").add(Backend.map("userId", userId, "userName", "1390000" + userId, "nickName", nickName));
        backend.table("user_tokens").add(Backend.map("userToken", "token-" + userId, "userId", userId));
        return "token-" + userId;
    }

    /** A photo post the backend holds, as its publish endpoint would have stored it. */
    public static Map<String, Object> post(Backend backend, long id, long userId, String title) {
        // Every post gets exactly one media row, with id 1 and a size of 320 by 240.
        Map<String, Object> media = Backend.map("id", 1L, "topicId", id, "qiniuurl", "http://127.0.0.1/none.jpg", "width", 320, "height", 240);
        // The lists are ArrayList copies rather than List.of results, so tests can still change
        // them. The map itself is returned, so a test can override fields such as preference,
        // mediaType or labelList after the row is in the table.
        Map<String, Object> post = Backend.map("id", id, "title", title, "comment", "", "mediaType", "PICTURE", "mediaCount", 1,
                "mediaList", new ArrayList<>(List.of(media)), "labelList", new ArrayList<>(), "goodList", new ArrayList<>(),
                "userId", userId, "publishDate", "2024-05-01 10:00", "accessCount", "0", "preference", false, "deleted", false);
        backend.table("topics").add(post);
        return post;
    }

    /** A request to the backend as another user's phone makes it; returns the reply's body. */
    public static String call(String method, String path, String token, String json) throws java.io.IOException {
        // Each call builds its own OkHttpClient and sends the given token in the userToken header.
        okhttp3.Request.Builder request = new okhttp3.Request.Builder()
                .url(com.quarero.carnet.m.main.kit.TimaConfig.hosts().HOST_COMMUNITY + path).header("userToken", token);
        // With no JSON, the builder keeps OkHttp's default GET and sends no body. With JSON, the
        // given method carries it as application/json.
        if (json != null) {
            request.method(method, okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json));
        }
        // try-with-resources closes the response once its body has been read into a string.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** A short test-pattern video made with the machine's ffmpeg, as a clip from the camera. */
    public static File video(String path, int seconds) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // lavfi's testsrc draws the frames, so 2 seconds at rate 10 gives 20 frames of 320 by 240.
        // -y overwrites any file already at the path.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=10",
                "-pix_fmt", "yuv420p", file.getAbsolutePath()).redirectErrorStream(true).start();
        // stderr is merged into stdout and read to its end before waitFor, so ffmpeg never stalls
        // on a full output pipe.
        p.getInputStream().readAllBytes();
        // A non-zero exit stops the test here, rather than later on a missing clip.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg could not make " + path);
        }
        return file;
    }

    /** A small JPEG at the path, as a photo the app finds there. */
    public static File photo(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // A 320 by 240 bitmap filled with one colour and written as a JPEG at quality 90. The
        // mkdirs above creates any missing folders first.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Runs the activity through setup to resumed and visible, then idles the main looper so work
     * posted during startup has run before the test looks.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts what the activity started last, as Android would: with a copy of the intent. */
    public static Activity next(Activity from) throws Exception {
        // Reads the intent the shadow recorded for the activity's last startActivity; when none
        // was recorded, next returns null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Loads the component's class and checks that it is an Activity. It then starts it from a
        // parcelled copy, so Parcelable extras are rebuilt as the receiving screen would get them.
        return intent == null ? null : start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), parceled(intent));
    }

    /** The intent as another screen receives it: written to a parcel and read back. */
    public static Intent parceled(Intent intent) {
        // A null intent passes straight through, so callers can hand on whatever they received.
        if (intent == null) {
            return null;
        }
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; reading from where the write left off would find no data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Recycled only after the copy has been read out of it.
        parcel.recycle();
        return copy;
    }

    public static boolean shows(View root, String text) {
        // A substring match over every visible text, so "夜路" matches a view that shows "夜路行车记录".
        return texts(root).stream().anyMatch(t -> t.contains(text));
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Depth-first, in child order. A view that is not VISIBLE, whether GONE or INVISIBLE, is
     * skipped along with its whole subtree.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views that are neither TextViews nor ViewGroups add nothing.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the main screen's bottom tab with that label. */
    public static void tab(Activity main, String label) throws InterruptedException {
        ((View) withText(main.findViewById(com.quarero.carnet.m.main.R.id.custom_tab_container), label).getParent().getParent()).performClick();
        // The click above goes to the label's grandparent, the tab item. The condition here never
        // holds, so only the limit of 300 ends the wait, which gives the tab switch time to run.
        StartApp.idleUntil(() -> false, 300);
    }

    /** The page a ViewPager shows now (where it is scrolling to). */
    public static View currentPage(androidx.viewpager.widget.ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, with page n at a left of n times the width. With a width of
            // 480 and current item 2, the page whose left is 960 is returned.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // When no child lines up, as during layout, the whole pager is returned, so a check then
        // searches every page.
        return pager;
    }

    /** The first shown view whose text contains the given text. */
    public static View withText(View root, String text) {
        // The same walk as collect, but it stops at the first match and returns the view itself,
        // so a test can click it or climb its parents.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The limit of 10000 applies to every wait the tests make. The tests assert the result,
     * expecting true once the condition holds.
     */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return StartApp.idleUntil(condition, 10000);
    }

    public static Map<String, Object> row(Backend backend, String table, int index) {
        return backend.table(table).get(index);
    }
}
