package com.norrano.vid;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Storage volumes: "sdCard" is the primary external storage, "externalSdCard" the second volume
 * that the mount table lists, if any.
 */
public class ExternalStorage {

    public static boolean isAvailable() {
        return Utils.isExternalStorageAvailable();
    }

    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> locations = new HashMap<>();
        locations.put("sdCard", Environment.getExternalStorageDirectory());
        ArrayList<File> mounts = Utils.getMounts();
        if (mounts.size() >= 2) {
            locations.put("externalSdCard", mounts.get(1));
        }
        return locations;
    }
}
