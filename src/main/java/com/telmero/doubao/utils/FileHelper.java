package com.telmero.doubao.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files in the app's private files folder, where the list rows read their images from.
 */
public class FileHelper {
    private Context mContext;

    public FileHelper(Context context) {
        mContext = context;
    }

    public boolean isExist(String name) {
        return new File(mContext.getFilesDir(), name).exists();
    }

    public void save(String name, byte[] content) throws IOException {
        FileOutputStream out = mContext.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }
}
