/*
 * Lets the user edit a photo given by file path and hands a saved copy back to the caller. start
 * launches it for a result with the path under "ext_photo". onCreate loads that path into the
 * PhotoEditorView, and finishes early if the path is empty or nothing can be decoded. Color and
 * undo buttons forward to the editor. clickNext writes the editor's result as a JPEG and replies
 * RESULT_OK with the new path under "ext_new_photo".
 */
package com.quarero.carnet.m.main.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.util.LoginChecker;
import com.quarero.carnet.m.main.sns.view.PhotoEditorView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 
 * @功能：图片编辑器Activity
 */
public class PhotoEditorActivity extends Activity
{
    /**
     * Read once in onCreate; clickNext later passes it to a_2.e to build the output file name.
     */
    private String photoPath;
    private PhotoEditorView editor;
    private View colorPickerView;
    
    /**
     * Keeps the last toast so showToast can cancel it, making a new message replace the current
     * one instead of queuing behind it.
     */
    private Toast toast;
    
    /**
     * The caller gets the edited path in onActivityResult under this request code; the extra key
     * must match the one onCreate reads.
     */
    public static void start(Activity activity, String imagePath, int request)
    {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra("ext_photo", imagePath);
        activity.startActivityForResult(intent, request);
    }
    
    private void showToast(String text)
    {
        if (toast != null)
        {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }
    
    // 返回事件
    public void clickBack(View v)
    {
        onBackPressed();
    }
    
    // 更改颜色事件
    public void clickChangeColor(View v)
    {
        // Any state other than VISIBLE, including INVISIBLE, is treated as hidden and becomes
        // VISIBLE.
        if (colorPickerView.getVisibility() == View.VISIBLE)
        {
            colorPickerView.setVisibility(View.GONE);
        }
        else
        {
            colorPickerView.setVisibility(View.VISIBLE);
        }
    }
    
    // 颜色点击事件
    public void clickColors(View v)
    {
        // An id not listed here leaves the editor color unchanged, but the picker is still shown
        // below.
        switch (v.getId())
        {
            case R.id.color_red:
                // 红
                editor.setColor(Color.RED);
                break;
            
            case R.id.color_green:
                // 绿
                editor.setColor(Color.GREEN);
                break;
            
            case R.id.color_blue:
                // 蓝
                editor.setColor(Color.BLUE);
                break;
            
            case R.id.color_black:
                // 黑
                editor.setColor(Color.BLACK);
                break;
            
            case R.id.color_white:
                // 白
                editor.setColor(Color.WHITE);
                break;
            
            case R.id.color_gray:
                // 灰
                editor.setColor(Color.GRAY);
                break;
        }
        
        // The picker stays open after a pick so another color can be chosen; only clickChangeColor
        // hides it.
        colorPickerView.setVisibility(View.VISIBLE);
    }
    
    // 下一步事件
    public void clickNext(View v)
    {
        Bitmap bitmap = editor.getResult(); // 得到编辑后的bitmap
        // A null result does nothing at all, with no toast and no reply.
        if (bitmap != null)
        {
            // With a timestamp of 1700000000000 the name ends in "1700000000000.jpg", so saves
            // made in different milliseconds never share a name.
            String newPath = org.a.a.a.a_2.e(photoPath) + System.currentTimeMillis() + ".jpg"; // 新的照片存放路径
            boolean success = false;
            try
            {
                // Quality 100 is the highest JPEG setting; compress returns false when the bitmap
                // cannot be written.
                success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(newPath));   // 保存Bitmap
                if (success)
                {
                    showToast("编辑完成");
                    
                    Intent data = new Intent();
                    data.putExtra("ext_new_photo", newPath);
                    // The result is set before finish so the caller receives it.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                else
                {
                    showToast("保存失败");
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                showToast("保存失败");
            }
        }
    }
    
    // 撤消事件
    public void clickUndo(View v)
    {
        editor.undo();
    }
    
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // 获取照片路径
        photoPath = getIntent().getStringExtra("ext_photo");
        if (TextUtils.isEmpty(photoPath))
        {
            showToast("照片错误！");
            finish();
            return;
        }
        
        // The bounds 1024 and 1024 are passed to decodeBitmap; a null return is handled as an
        // unreadable photo.
        Bitmap bitmap = LoginChecker.decodeBitmap(photoPath, 1024, 1024);
        if (bitmap == null)
        {
            showToast("照片错误！");
            finish();
            return;
        }
        
        // The layout is inflated only after both checks pass, so the early-exit paths never touch
        // the editor views.
        setContentView(R.layout.sns_activity_photo_editor);
        
        colorPickerView = findViewById(R.id.color_picker_view);
        editor = (PhotoEditorView)findViewById(R.id.photo_editor);
        
        editor.setBitmap(bitmap);
    }
}
