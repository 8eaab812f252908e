package com.syvotec.wozhuan3.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Blocking HTTP for every server call, on HttpURLConnection, so it follows the JVM or system proxy
 * settings. A reply is returned only for a 2xx status; any other status or I/O failure is an
 * ExecutionException, and a connect or read timeout a TimeoutException.
 */
public final class HttpRequester {

    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;
    private static final String UTF8 = "UTF-8";

    private HttpRequester() {
    }

    public static String requestText(Context context, String url)
            throws InterruptedException, ExecutionException, TimeoutException {
        return execute(url, null);
    }

    /**
     * POSTs the body. Bodies that look like JSON go as application/json, anything else (an encoded
     * parameter) as text/plain.
     */
    public static String requestTextWithParam(Context context, String url, String postParam)
            throws InterruptedException, ExecutionException, TimeoutException {
        return execute(url, postParam == null ? "" : postParam);
    }

    private static String execute(String url, String body)
            throws InterruptedException, ExecutionException, TimeoutException {
        checkInterrupted();
        if (url == null || url.trim().length() == 0) {
            throw new ExecutionException(new IllegalArgumentException("empty url"));
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Accept", "application/json, text/plain, */*");
            conn.setRequestProperty("Accept-Charset", UTF8);
            if (body != null) {
                byte[] data = body.getBytes(UTF8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentTypeOf(body));
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                    out.flush();
                } finally {
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }
            int status = conn.getResponseCode();
            checkInterrupted();
            if (status < 200 || status >= 300) {
                String errorText = readFully(conn.getErrorStream(), charsetOf(conn.getContentType()));
                throw new ExecutionException(new IOException("HTTP " + status + " from " + url
                        + (errorText.length() > 0 ? ": " + abbreviate(errorText) : "")));
            }
            return readFully(conn.getInputStream(), charsetOf(conn.getContentType()));
        } catch (SocketTimeoutException e) {
            TimeoutException te = new TimeoutException("timeout: " + url);
            te.initCause(e);
            throw te;
        } catch (IOException e) {
            throw new ExecutionException(e);
        } catch (RuntimeException e) {
            throw new ExecutionException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    private static String contentTypeOf(String body) {
        String trimmed = body.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            return "application/json; charset=" + UTF8;
        }
        return "text/plain; charset=" + UTF8;
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.US).startsWith("charset=")) {
                    String cs = p.substring("charset=".length()).replace("\"", "").trim();
                    try {
                        if (Charset.isSupported(cs)) {
                            return cs;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return UTF8;
    }

    private static String readFully(InputStream in, String charset) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    private static String abbreviate(String text) {
        return text.length() > 200 ? text.substring(0, 200) + "..." : text;
    }
}
