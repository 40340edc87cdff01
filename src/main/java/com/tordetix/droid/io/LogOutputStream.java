/*
 * Buffers bytes until a newline, then logs the line at info level under the tag.
 */
package com.tordetix.droid.io;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * An output stream that sends each line written to it to android.util.Log under its tag.
 */
public class LogOutputStream extends OutputStream {
    private final String tag;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LogOutputStream(String tag) {
        this.tag = tag;
    }

    @Override
    public synchronized void write(int b) {
        // The newline itself is never logged; '\r' is kept in the line. Bytes are decoded only at
        // flush, so multi-byte UTF-8 characters survive.
        if (b == '\n') {
            flush();
        } else {
            line.write(b);
        }
    }

    @Override
    public synchronized void flush() {
        // An empty buffer logs nothing, so blank lines disappear; a line without a trailing
        // newline waits for an explicit flush.
        if (line.size() > 0) {
            Log.i(tag, new String(line.toByteArray(), java.nio.charset.StandardCharsets.UTF_8));
            line.reset();
        }
    }
}
