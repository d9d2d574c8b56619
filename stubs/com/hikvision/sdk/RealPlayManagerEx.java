// Stand-in for the video SDK's live player (no camera or player here): it plays nothing, but keeps each
// window's state, writes capture and record files and answers with the SDK's result codes.
package com.hikvision.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class RealPlayManagerEx {

    private static final int SD_CARD_FAIL = 1004;
    private static final int SD_CARD_NOT_ENOUGH = 1005;
    private static final int CAPTURE_FAIL = 1006;
    private static final int CAPTURE_SUCCESS = 1007;
    private static final int RECORD_FAIL = 1008;
    private static final int RECORD_SUCCESS = 1009;

    private static final long MIN_FREE_BYTES = 1 << 20;
    private static final RealPlayManagerEx INSTANCE = new RealPlayManagerEx();

    private static class Window {
        SurfaceView view;
        OutputStream record;
        boolean audio;
    }

    private final Map<Integer, Window> windows = new HashMap<Integer, Window>();

    public static RealPlayManagerEx getInstance() {
        return INSTANCE;
    }

    /** Plays the device whose address follows "realplay://" in url; none ("null" or empty) fails. */
    public void startRealPlay(int window, String url, SurfaceView view, OnVMSNetSDKBusiness callback) {
        stopRealPlay(window);
        int at = url.indexOf("realplay://");
        String address = at < 0 ? "" : url.substring(at + "realplay://".length()).split(":", 2)[0];
        if (address.isEmpty() || address.equals("null")) {
            callback.onFailure();
            return;
        }
        Window w = new Window();
        w.view = view;
        windows.put(window, w);
        callback.onSuccess(address);
    }

    /** Saves a picture of the window's surface as dir/name. */
    public int capture(int window, String dir, String name) {
        Window w = windows.get(window);
        if (w == null) {
            return CAPTURE_FAIL;
        }
        int folder = checkFolder(dir);
        if (folder != 0) {
            return folder;
        }
        Bitmap picture = Bitmap.createBitmap(Math.max(1, w.view.getWidth()), Math.max(1, w.view.getHeight()),
                Bitmap.Config.ARGB_8888);
        // The picture is whatever the view draws itself, not a decoded camera frame.
        w.view.draw(new Canvas(picture));
        try {
            OutputStream out = new FileOutputStream(new File(dir, name));
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            return SD_CARD_FAIL;
        }
        return CAPTURE_SUCCESS;
    }

    /** Starts recording the window into dir/name. */
    public int startRecord(int window, String dir, String name) {
        Window w = windows.get(window);
        if (w == null || w.record != null) {
            return RECORD_FAIL;
        }
        int folder = checkFolder(dir);
        if (folder != 0) {
            return folder;
        }
        try {
            // The record file is created empty and nothing is ever written to it, so a stopped
            // recording holds no video.
            w.record = new FileOutputStream(new File(dir, name));
        } catch (IOException e) {
            return SD_CARD_FAIL;
        }
        return RECORD_SUCCESS;
    }

    public boolean stopRecord(int window) {
        Window w = windows.get(window);
        if (w == null || w.record == null) {
            return false;
        }
        try {
            w.record.close();
        } catch (IOException ignored) {
        }
        w.record = null;
        return true;
    }

    public boolean openAudio(int window) {
        Window w = windows.get(window);
        if (w == null) {
            return false;
        }
        // Only a flag changes; no sound is played.
        w.audio = true;
        return true;
    }

    public boolean turnoffAudio(int window) {
        Window w = windows.get(window);
        if (w == null || !w.audio) {
            return false;
        }
        w.audio = false;
        return true;
    }

    public boolean stopRealPlay(int window) {
        stopRecord(window);
        return windows.remove(window) != null;
    }

    private static int checkFolder(String dir) {
        File folder = new File(dir);
        if (!(folder.isDirectory() || folder.mkdirs()) || !folder.canWrite()) {
            return SD_CARD_FAIL;
        }
        return folder.getUsableSpace() < MIN_FREE_BYTES ? SD_CARD_NOT_ENOUGH : 0;
    }
}
