package com.quarero.carnet.m.main.app.main.function.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarero.carnet.m.main.MainKit;
import com.quarero.carnet.m.main.StartApp;
import com.quarero.carnet.m.main.app.main.function.zxing.tools.ScanningImageTools;
import com.quarero.carnet.m.main.fake.Small;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The QR scanner (route main/qr_scan) reading a code from a picture the user picks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    /** The gallery: it tells where a picked picture lies. */
    public static class Gallery extends ContentProvider {
        /**
         * The field is static because Robolectric creates the provider itself; each test sets it
         * before registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers every query with one row whose DATA column is path, whatever the URI,
            // projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedPictureOfACodeIsRead() throws Exception {
        // matrix.get(x, y) takes the column and then the row, and each true module becomes a black
        // pixel.
        BitMatrix matrix = new QRCodeWriter().encode("https://dl.example/app/1089.html", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality of 100 has no effect and the modules survive
            // exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        Intent toScan = Small.getIntentOfUri("main/qr_scan", RuntimeEnvironment.getApplication());
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
        MainKit.tap(scanner, "相册");
        Intent toGallery = shadowOf(scanner).getNextStartedActivity();
        // Acts as the gallery returning this URI; Gallery.query then turns it into the file path.
        shadowOf(scanner).receiveResult(toGallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        // The result arrives asynchronously, so the test waits for the scanner to finish.
        assertTrue(StartApp.idleUntil(scanner::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("https://dl.example/app/1089.html", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void aPickedPictureWithoutACodeIsToldAndItsThreadEnds() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // An all-white picture holds no code.
        bitmap.eraseColor(Color.WHITE);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        Intent toScan = Small.getIntentOfUri("main/qr_scan", RuntimeEnvironment.getApplication());
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
        MainKit.tap(scanner, "相册");
        Intent toGallery = shadowOf(scanner).getNextStartedActivity();
        shadowOf(scanner).receiveResult(toGallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/2")));

        assertTrue(StartApp.idleUntil(() -> "未识别到二维码".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Any live thread with a frame in ScanningImageTools, or in a class nested in it
        // (startsWith also matches $-names), must end within the 5000 ms join.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(ScanningImageTools.class.getName())) {
                    thread.join(5000);
                    assertFalse(thread.isAlive());
                }
            }
        }
    }
}
