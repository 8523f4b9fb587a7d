package com.velvania.amphibole;

import android.os.Environment;

public class Config {
    /** Where compressed images and videos are written before upload; ends with "/". */
    public static final String APP_UPLOAD_DISK_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/com.velvania.amphibole/files/upload/";
}
