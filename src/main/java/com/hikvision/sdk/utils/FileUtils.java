/*
 * Gives the Picture and Video folders under DustMonitor on external storage, creating the folder
 * and any missing parents on every call before returning it.
 */
package com.hikvision.sdk.utils;

import android.os.Environment;

import java.io.File;

//抓图和录像文件存放在外部存储的目录
public class FileUtils {

    public static File getPictureDirPath() {
        return dir("Picture");
    }

    public static File getVideoDirPath() {
        return dir("Video");
    }

    private static File dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DustMonitor/" + name);
        dir.mkdirs();
        return dir;
    }
}
