package com.lanrensms.base.utils;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader {

    private static final int TIMEOUT_MS = 30000;
    private static final int MAX_REDIRECTS = 5;

    private FileDownloader() {
    }

    /**
     * Downloads url into dir/fileName (dir null: the external storage root) and returns the file.
     * A failed download throws and leaves no partial file under that name.
     */
    public static File download(String url, String dir, String fileName) throws IOException {
        File folder = dir != null ? new File(dir) : Environment.getExternalStorageDirectory();
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File target = new File(folder, fileName);
        File part = new File(folder, fileName + ".part");

        HttpURLConnection connection = open(new URL(url));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            return target;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            connection.disconnect();
            if (part.exists()) {
                part.delete();
            }
        }
    }

    /** Opens the connection, following redirects also from http to https, but not from https to http. */
    private static HttpURLConnection open(URL url) throws IOException {
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400) {
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (location == null) {
                    throw new IOException("redirect without location from " + url);
                }
                URL next = new URL(url, location);
                if ("https".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(next.getProtocol())) {
                    throw new IOException("redirect from https to " + next.getProtocol() + " refused: " + url);
                }
                url = next;
                continue;
            }
            if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " from " + url);
            }
            return connection;
        }
        throw new IOException("too many redirects from " + url);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
