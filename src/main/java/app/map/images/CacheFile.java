/*
 * Reads a file-backed index that maps integer key paths to byte ranges, and returns the bytes
 * stored there. The index is a tree of 20-byte nodes whose root sits at byte 128. findOffset walks
 * the tree with IndexNode. readEntry looks up two sibling keys per entry, one holding the start
 * address and one the size, then reads that many bytes. Opening with create set lays down an empty
 * root node; opening without it reads the header fields into CacheHeader.
 */
package app.map.images;

import app.util.TextBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class CacheFile {
    /**
     * The header holds a back reference to this object, so it reaches the same RandomAccessFile
     * that the index reads use.
     */
    CacheHeader header = new CacheHeader(this);
    OutputStream output = null;
    int indexStart = 0;
    /**
     * This is the next free byte for IndexNode.append. In create mode it starts right after the
     * root node, at 148; when the file is opened for reading it stays 0.
     */
    int writePos = 0;
    RandomAccessFile file;
    File tempFile;

    public CacheFile(String name, boolean create) throws IOException {
        // the index follows a header of 128 bytes
        indexStart = 128;
        if (create) {
            tempFile = new File(TextBuilder.concat(name, ".cac"));
            output = new BufferedOutputStream(new FileOutputStream(tempFile),
                    8216);
            // Any old file of that name is deleted first, so opening in "rw" mode cannot keep
            // stale nodes beyond the new root.
            new File(name).delete();
            file = new RandomAccessFile(name, "rw");
            writePos = indexStart;
            file.seek(writePos);
            // The root node has key, offset, next and child all set to -1, meaning no value and no
            // links. It takes 4+8+4+4 = 20 bytes, which moves writePos from 128 to 148.
            file.writeInt(-1);
            file.writeLong(-1l);
            file.writeInt(-1);
            file.writeInt(-1);
            writePos += 4 + 8 + 4 + 4;
        } else {
            file = new RandomAccessFile(name, "r");
            // The header is read from byte 0. The && skips the int read when the long does not
            // match. formatVersion is read only when both values match; otherwise it stays 0.
            if (header.file.file.readLong() == 8723487877262773L &&
                    header.file.file.readInt() == 3)
                header.formatVersion = header.file.file.readInt();
        }
    }

    /**
     * IndexNode.find removes elements from k as it descends. The caller's list is therefore
     * emptied on a hit and partly consumed on a miss. A result of -1 means no node exists for the
     * path.
     */
    public long findOffset(List k) throws IOException {
        IndexNode c = new IndexNode(this);
        c.readNode(indexStart);
        c = c.find(k);
        if (c == null) {
            return -1;
        } else {
            return c.offset;
        }
    }

    /**
     * Example with '/' as separator: "/12/34/56.png" drops ".png" and the leading separator, then
     * splits into [12, 34, 56]. Any part that is not an integer makes the result null. A '.' at
     * index 0 is not treated as an extension, so such a key also ends as null.
     */
    public static List parseKey(String k) {
        int p = k.indexOf('.');
        if (p > 0) k = k.substring(0, p);
        if (k.startsWith(TextBuilder.newBuilder("").append(File.separatorChar).toString())) k = k.substring(1);
        try {
            List r = new ArrayList();
            for (; ; ) {
                p = k.indexOf(File.separatorChar);
                // p <= 0 also stops at a separator at index 0, as from a doubled separator. The
                // remainder then fails parseInt and the method returns null.
                if (p <= 0)
                    break;
                r.add(Integer.parseInt(k.substring(0, p)));
                p++;
                k = k.substring(p);
            }
            r.add(Integer.parseInt(k));
            return r;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * k is copied twice because findOffset consumes its list. For example, k = [12, 34] looks up
     * [12, 34, 1] for the start address and [12, 34, 2] for the byte count.
     */
    public byte[] readEntry(List k) throws IOException {
        ArrayList hiK = new ArrayList();
        hiK.addAll(k);
        hiK.add(Integer.valueOf(1));

        long startAddress = findOffset(hiK);
        if (startAddress == -1)
            return null;

        ArrayList loK = new ArrayList();
        loK.addAll(k);
        loK.add(Integer.valueOf(2));

        int size = (int) findOffset(loK);
        if (size == -1)
            return null;

        byte b[] = new byte[size];
        // The read position is the header's formatVersion plus 128 plus the stored start address.
        file.seek(header.formatVersion + 128 +
                startAddress);
        file.read(b);
        return b;
    }
}
