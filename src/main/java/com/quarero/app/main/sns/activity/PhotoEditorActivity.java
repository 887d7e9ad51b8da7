/*
 * Lets the user draw over a photo and save the result as a new JPEG. startEditor launches it for a
 * result with the source path, and onCreate loads a size-bounded bitmap into the PhotoEditorView.
 * The colour buttons and undo act on that view. clickDone writes the edited bitmap next to the
 * original and returns its path under EXT_NEW_PHOTO with RESULT_OK. A missing or unreadable photo
 * shows a toast and ends the activity at once without a result.
 */
package com.quarero.app.main.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.app.main.sns.view.PhotoEditorView;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.FilenameUtils;

public class PhotoEditorActivity extends BaseActivity {

	private static final String TAG = "PhotoEditorActivity";

	/**
	 * Upper bounds handed to SnsUtils.loadBitmap when decoding the source photo.
	 */
	private static final int MAX_WIDTH = 1024;
	private static final int MAX_HEIGHT = 1024;

	private String photoPath;
	private PhotoEditorView editorView;

	public static final String EXT_PHOTO = "ext_photo";
	public static final String EXT_NEW_PHOTO = "ext_new_photo";

	private ImageButton toolButton;
	private View colorPicker;

	private Toast toast;

	/**
	 * The caller receives the saved file path in onActivityResult under EXT_NEW_PHOTO, together
	 * with the same requestCode.
	 */
	public static void startEditor(Activity act, String photo, int requestCode) {
		Intent intent = new Intent(act, PhotoEditorActivity.class);
		intent.putExtra(EXT_PHOTO, photo);
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * Cancels the previous toast first so rapid messages replace one another instead of queuing.
	 */
	private void toast(String hint) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(this, hint, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void clickBack(View v) {
		onBackPressed();
	}

	/**
	 * Toggles the colour palette between shown and gone.
	 */
	public void clickChangeColor(View v) {
		if (colorPicker.getVisibility() == View.VISIBLE) {
			colorPicker.setVisibility(View.GONE);
		} else {
			colorPicker.setVisibility(View.VISIBLE);
		}
	}

	public void clickColors(View v) {
		switch (v.getId()) {
			case R.id.color_black:
				editorView.setColor(Color.BLACK);
				break;
			case R.id.color_red:
				editorView.setColor(Color.RED);
				break;
			case R.id.color_blue:
				editorView.setColor(Color.BLUE);
				break;
			case R.id.color_green:
				editorView.setColor(Color.GREEN);
				break;
			case R.id.color_gray:
				editorView.setColor(Color.GRAY);
				break;
			case R.id.color_white:
				editorView.setColor(Color.WHITE);
				break;
		}
		// Keeps the palette visible after a pick; only clickChangeColor hides it.
		colorPicker.setVisibility(View.VISIBLE);
	}

	public void clickDone(View v) {
		Bitmap result = editorView.getResult();
		// A null result from the editor view leaves the screen open with no message.
		if (result != null) {

			// The new file goes in the original's directory under a millisecond timestamp name, so
			// the original file is kept. For example, /a/b/photo.jpg leads to /a/b/ followed by
			// the current millis and .jpg.
			String path = FilenameUtils.getFullPath(photoPath) + System.currentTimeMillis() + ".jpg";
			try {
				// Quality 100 keeps maximum JPEG quality. A false return from compress counts as a
				// failed save, and the screen stays open.
				if (result.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(path))) {
					toast("编辑完成");
					Intent data = new Intent();
					data.putExtra(EXT_NEW_PHOTO, path);
					setResult(RESULT_OK, data);
					finish();
				} else {
					toast("保存失败");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				toast("保存失败");
			}
		}
	}

	public void clickUndo(View v) {
		editorView.undo();
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		photoPath = getIntent().getStringExtra(EXT_PHOTO);
		if (TextUtils.isEmpty(photoPath)) {
			toast("照片错误！");
			finish();
			return;
		}

		Bitmap bmp = SnsUtils.loadBitmap(photoPath, MAX_WIDTH, MAX_HEIGHT);
		if (bmp == null) {
			toast("照片错误！");
			finish();
			return;
		}

		setContentView(R.layout.sns_activity_photo_editor, Color.BLACK);

		colorPicker = findViewById(R.id.color_picker_view);
		editorView = (PhotoEditorView) findViewById(R.id.photo_editor);
		editorView.setBitmap(bmp);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
