package app.cache;

/**
 * This interface only reads; it declares no way to store bytes.
 */
public interface ByteCache {

  /**
   * Looks up the bytes stored under a key.
   *
   * @param key the id of the item to get.
   * @return the cached result, or null if nothing is stored under the key
   */
  CacheResult get(String key);

  /**
   * Holds the result of a {@link ByteCache#get} lookup.
   */
  class CacheResult {

    /** The cached bytes. */
    public byte[] data;


  }

}
