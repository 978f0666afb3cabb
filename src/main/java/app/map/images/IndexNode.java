/*
 * Represents one 20-byte node of a CacheFile index: an int key, a long offset, an int position of
 * the next sibling and an int position of the first child, with -1 for any absent link. readNode
 * loads a node from a byte position. find descends from a node one key per level by scanning child
 * and sibling chains. append writes a new node at the file's writePos, and writeLinks rewrites a
 * node's offset and links in place.
 */
package app.map.images;

import java.io.IOException;
import java.util.List;

public class IndexNode {
    final CacheFile file;
    int key;
    long offset;
    int next;
    int child;
    int position;

    /**
     * Consumes k from the front. Each level takes k.get(0), scans this node's children through
     * their next links for a matching key, and recurses with the shortened list. An empty list
     * returns this node. One IndexNode object is reused per level, and each sibling is read from
     * disk until one matches.
     */
    IndexNode find(List k) throws IOException {
        if (k.isEmpty()) {
            return this;
        } else {
            int key = (int)k.get(0);

            IndexNode c = null;
            k.remove(0);

            int f = child;
            if (f != -1) {
                c = new IndexNode(file);
                for (; ; f = c.next) {
                    if (f == -1) {
                        c = null;
                        break;
                    }
                    c.readNode(f);
                    if (c.key == key)
                        break;
                }
            } else {
                // A node without children has no match for the key, like any other miss.
                c = null;
            }
            if (c == null)
                return null;
            else
                return c.find(k);
        }
    }

    IndexNode(CacheFile owner) {
        this.file = owner;
        key = -1;
        offset = -1;
        next = -1;
        child = -1;
        position = -1;
    }

    void readNode(int p) throws IOException {
        this.position = p;

        file.file.seek(p);
        this.key = file.file.readInt();
        this.offset = file.file.readLong();
        this.next = file.file.readInt();
        this.child = file.file.readInt();
    }

    /**
     * Seeks to position + 4 so the key stays untouched. position must already have been set by
     * readNode or append.
     */
    void writeLinks() throws IOException {
        file.file.seek(position + 4);
        file.file.writeLong(this.offset);
        file.file.writeInt(this.next);
        file.file.writeInt(this.child);
    }

    /**
     * Advances writePos by 20, so the next append lands right after this node. find only reaches
     * the node once a parent's child or a sibling's next link points to its position and has been
     * written with writeLinks.
     */
    void append() throws IOException {
        file.file.seek(file.writePos);
        file.file.writeInt(this.key);
        file.file.writeLong(this.offset);
        file.file.writeInt(this.next);
        file.file.writeInt(this.child);
        this.position = file.writePos;
        file.writePos += 4 + 8 + 4 + 4;
    }
}
