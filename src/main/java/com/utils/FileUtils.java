package com.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files under the external storage root (getEnvPath) and the app's files folder
 * (getEnvPathApplication); both paths end with a separator.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static String getEnvPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static String getEnvPathApplication(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static StringBuilder readFile(String path, String charset, Context context) {
        try {
            return new StringBuilder(new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(charset)));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Creates missing folders; returns whether the file was written.
     */
    public static boolean writeFile(String path, String data, Context context) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
