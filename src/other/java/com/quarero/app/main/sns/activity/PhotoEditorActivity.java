/*
 * Opens a photo from a path for drawing on, then saves the edit as a new JPEG and returns its
 * path. startEdit launches it with the "ext_photo" path; onCreate loads a scaled bitmap into
 * PhotoEditorView or closes with an error toast. The colour buttons and undo act on that view, and
 * clickDone writes its result beside the original and returns the new path under "ext_new_photo"
 * with RESULT_OK.
 */
package com.quarero.app.main.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.util.SnsUtils;
import com.quarero.app.main.sns.view.PhotoEditorView;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.FilenameUtils;

public class PhotoEditorActivity extends BaseActivity {

    private PhotoEditorView editorView;

    private View colorPicker;

    private String photoPath;

    private Toast toast;

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty or missing path, or one that cannot be decoded, finishes at once before any
        // layout is set, so the button handlers below never run in that case.
        photoPath = getIntent().getStringExtra("ext_photo");
        if (TextUtils.isEmpty(photoPath)) {
            showToast("照片错误！");
            finish();
        } else {
            // Loaded through the helper with 1024 by 1024 passed as the size limits, to keep large
            // camera photos within the editor's memory budget.
            Bitmap srcBitmap = SnsUtils.loadBitmap(photoPath, 1024, 1024);
            if (srcBitmap == null) {
                showToast("照片错误！");
                finish();
            } else {
                setContentView(R.layout.sns_activity_photo_editor, 0xFF000000);
                colorPicker = findViewById(R.id.color_picker_view);
                editorView = (PhotoEditorView) findViewById(R.id.photo_editor);
                editorView.setBitmap(srcBitmap);
            }
        }

    }

    private void showToast(String text) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The caller receives the new path under "ext_new_photo" in onActivityResult for the given
     * request id.
     */
    public static void startEdit(Activity context, String photoPath, int requestId) {
        Intent it = new Intent(context, PhotoEditorActivity.class);
        it.putExtra("ext_photo", photoPath);
        context.startActivityForResult(it, requestId);
    }

    public void clickUndo(View v) {
        editorView.undo();
    }

    /**
     * A null result from the editor does nothing; otherwise the file goes in the same folder as
     * the source, for example /x/a.png becomes /x/<current millis>.jpg, so the original is never
     * overwritten.
     */
    public void clickDone(View v) {
        Bitmap result = editorView.getResult();
        if (result != null) {
            String newPath = FilenameUtils.getFullPath(photoPath) + System.currentTimeMillis() + ".jpg";
            try {
                // Quality 100 is maximum JPEG quality; only a successful compress sets RESULT_OK,
                // and a false return or a missing folder shows the failure toast and keeps the
                // screen open.
                if (result.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(newPath))) {
                    showToast("编辑完成");
                    Intent it = new Intent();
                    it.putExtra("ext_new_photo",newPath);
                    setResult(RESULT_OK,it);
                    finish();
                } else {
                    showToast("保存失败");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showToast("保存失败");
            }
        }
    }

    public void clickBack(View view){
        onBackPressed();
    }

    /**
     * Toggles the colour palette between shown and hidden.
     */
    public void clickChangeColor(View v) {
        if(colorPicker.getVisibility() == View.VISIBLE){
            colorPicker.setVisibility(View.GONE);
        }else {
            colorPicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each palette button maps to a fully opaque ARGB colour; an id not listed changes nothing.
     */
    public void clickColors(View v) {
        switch (v.getId()) {
            case R.id.color_red:
                editorView.setColor(0xFFFF0000);
                break;
            case R.id.color_green:
                editorView.setColor(0xFF00FF00);
                break;
            case R.id.color_blue:
                editorView.setColor(0xFF0000FF);
                break;
            case R.id.color_black:
                editorView.setColor(0xFF000000);
                break;
            case R.id.color_white:
                editorView.setColor(0xFFFFFFFF);
                break;
            case R.id.color_gray:
                editorView.setColor(0xFF888888);
                break;
        }
        // The palette stays open after a pick, so more than one colour can be tried without
        // reopening it.
        colorPicker.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
