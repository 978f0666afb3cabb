/*
 * Holds the format version read from a cache file's header, plus a back reference to that
 * CacheFile.
 */
package app.map.images;

public class CacheHeader {
    final CacheFile file;
    int formatVersion;

    public CacheHeader(CacheFile owner) {
        this.file = owner;
    }
}
