package com.syvotec.wozhuan3.utils;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;

public final class ExternalFileUtils {
    public static void deleteExternalFile(String excelFileName) {
        // The name is resolved against the external storage root. The delete result is ignored, so
        // a missing file is a silent no-op.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        File todel = new File(path + excelFileName);
        todel.delete();
    }

    public static void deleteExternalFilesByPrefixSuffix(String prefix, String suffix) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix) && name.endsWith(suffix);
            }
        };

        File dir = new File(path);
        // Looks only at top-level entries, not subdirectories.
        File[] todelFiles = dir.listFiles(filter);
        // listFiles gives null when the directory cannot be listed. Nothing is deleted then.
        if (todelFiles != null) {
            for (File todel : todelFiles) {
                todel.delete();
            }
        }
    }
}
