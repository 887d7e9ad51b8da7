package com.dorvedor.h5.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Stand-in for the Live800 chat SDK (not served by a registry): hands the camera a content uri for
 * the photo file, under the authority "<package>.livfileprovider".
 */
public class LIVFileProvider extends FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".livfileprovider", file);
    }
}
