/*
 * Exposes at most a fixed number of bytes from another InputStream. The remaining counter is
 * lowered by each read, and once it is zero every read reports end of stream. close does nothing,
 * so the underlying stream stays open for the caller to keep using.
 */
package com.prilaren.si.d.h.stream;

import java.io.IOException;
import java.io.InputStream;

class LimitedInputStream extends InputStream {

    /**
     * Bytes still allowed through; starts at the requested length.
     */
    private long remaining;
    private InputStream source;

    public LimitedInputStream(MakeLimitedStreamCommand makeLimitedStreamCommand, InputStream stream, long length) {
        this.source = stream;
        remaining = length;
    }

    @Override
    public void close() {
        // lie to somebody, this method is not allowed to close the input stream
    }

    @Override
    public int read() throws IOException {
        if (remaining > 0) {
            remaining--;
            return source.read();
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int length) throws IOException {
        if (remaining > 0) {
            // Caps the request at what is left, e.g. a length of 8192 with 100 remaining asks the
            // source for only 100 bytes; the cast fits because the minimum never exceeds the int
            // length.
            int numberToRead = (int) Math.min(length, remaining);
            int read = source.read(buffer, byteOffset, numberToRead);
            remaining -= read;
            return read;
        } else {
            return -1;
        }
    }
}
