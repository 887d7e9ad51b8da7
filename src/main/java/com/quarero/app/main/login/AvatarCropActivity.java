/*
 * Crops an image passed in the "URI" extra to a fixed-aspect rectangle. On confirm it returns the
 * crop as a 300×300 bitmap in the "data" extra with RESULT_OK. Going back finishes without setting
 * a result, so the caller receives RESULT_CANCELED.
 */
package com.quarero.app.main.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

public class AvatarCropActivity extends BaseActivity {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_crop);

        final Uri imgUri = getIntent().getParcelableExtra("URI");

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropImageView.setScaleType(CropImageView.ScaleType.CENTER_CROP);
        cropImageView.setAutoZoomEnabled(true);
        cropImageView.setFixedAspectRatio(true);

        // Loads the image off the UI thread, so a crop may not be available right after onCreate.
        cropImageView.setImageUriAsync(imgUri);
    }

    public void clickBack(View view) {
        this.finish();
    }

    public void clickConfirm(View view) {
        Bitmap bitmap = cropImageView.getCroppedImage();
        // getCroppedImage returns null until an image is loaded, so the tap is ignored and no
        // result is set.
        if (bitmap == null) {
            return;
        }
        Intent data = new Intent();
        Bundle extras = new Bundle();
        // The image is always resized to 300×300, whatever the crop size. Passing false means no
        // bilinear filtering is applied when scaling.
        bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
        extras.putParcelable("data", bitmap);
        data.putExtras(extras);
        setResult(RESULT_OK, data);
        this.finish();
    }

}
