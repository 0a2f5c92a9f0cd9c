package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruByteCache implements ByteCache {

  /**
   * Stores the bytes of a cached item.
   */
  static class Entry {

    public byte[] data;

  }

  /**
   * The internal storage mechanism for this cache, kept in access order.
   */
  private final Map<String, Entry> entries;
  private long currentSize = 0;
  /** Maximum size of the cache in bytes. */
  private final int maxSize;

  /**
   * @param maxSizeBytes Maximum size of the cache in bytes.
   */
  public LruByteCache(int maxSizeBytes) {
    this.maxSize = maxSizeBytes;
    // With access order set to true, every get moves its entry to the most-recent end. That
    // changes the map, which is why get is synchronized.
    entries = new LinkedHashMap<>(16, .75f, true);
  }

  /**
   * No-arg constructor using a default size of 8 MiB.
   */
  public LruByteCache() {
    // 8 * 1024 * 1024 = 8,388,608 bytes.
    this(8 * 1024 * 1024);
  }

  /**
   * Returns the cached bytes for the key, or null if absent.
   */
  @Override
  public synchronized CacheResult get(String key) {
    Entry entry = entries.get(key);
    if (entry == null) {
      return null;
    }

    CacheResult result = new CacheResult();
    // The array reference is shared, so changes to result.data show up in the cached entry.
    result.data = entry.data;

    return result;
  }
}
