package com.oracle.mobile.android.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A cache that holds strong references to a limited number of values. A least
 * recently used eviction policy replaces the least recently accessed entry
 * before a newly added entry if the maximum cache size will be exceeded.
 * <p>
 * This cache also supports a maximum age, after which entries are considered
 * expired. Expired values will not be returned, and will be replaced.
 * <p>
 * Each entry is tracked for its age and size, defaults to 1 if
 * {@link #sizeOf(Object, Object)} not overridden. The cache is pruned in order
 * of expiration. The age, specified in milliseconds, is provided during initial
 * construction and may be modified with {@link #setMaxAge(long)}.
 * <p>
 * If your cached values hold resources that need to be explicitly released,
 * override {@link #entryRemoved}.
 * <p>
 * If a cache miss should be computed on demand for the corresponding keys,
 * override {@link #create}. This simplifies the calling code, allowing it to
 * assume a value will always be returned, even when there's a cache miss.
 * <p>
 * By default, the cache size is measured in the number of entries. Override
 * {@link #sizeOf} to size the cache in different units. For example, this cache
 * is limited to 4MiB of bitmaps:
 * 
 * <pre>
 * int cacheSize = 4 * 1024 * 1024; // 4MiB
 * LruCache&lt;String, Bitmap&gt; bitmapCache = new LruCache&lt;String, Bitmap&gt;(cacheSize) {
 *     protected int sizeOf(String key, Bitmap value) {
 *         return value.getByteCount();
 *     }
 * }}
 * </pre>
 * <p>
 * This class is thread-safe. Perform multiple cache operations atomically by
 * synchronizing on the cache: <code>
 * <pre>
 * synchronized (cache) {
 *   if (cache.get(key) == null) {
 *       cache.put(key, value);
 *   }
 * }
 * </pre>
 * <p>
 * This class does not allow {@code null} keys or values. A
 * {@link NullPointerException} will be thrown if either key or value is
 * {@code null}. A returned value of {@code null} will indicate a missing or
 * expired value, and if {@link #create} returns {@code null}, no value will be
 * stored.
 * 
 * @param <K>
 *        the type of the keys.
 * @param <V>
 *        the type of the values.
 */
public class ExpiringLruCache<K, V>
{
  private final LinkedHashMap<K, CachedValue<V>> map;

  /** Size of this cache in units. Not necessarily the number of elements. */
  private int size;
  private int maxSize;
  private long maxAge;

  private int putCount;
  private int createCount;
  private int evictionCount;
  private int hitCount;
  private int missCount;

  /**
   * Creates a new LRU cache in which entries will not exceed the maximum size,
   * and must be accessed within the max age.
   * 
   * @param maxSize
   *        of the cache, must be > 0
   * @param maxAge
   *        in milliseconds of each cache entry, must be > 0
   * @see #resize(int)
   * @see #setMaxAge(long)
   */
  public ExpiringLruCache(int maxSize, long maxAge)
  {
    // Both limits must be positive here. evictAll() reaches -1 only by calling trimToSize
    // directly.
    if (maxSize <= 0)
    {
      throw new IllegalArgumentException("maxSize <= 0");
    }
    if (maxAge <= 0)
    {
      throw new IllegalArgumentException("maxAge <= 0");
    }

    this.maxSize = maxSize;
    this.maxAge = maxAge;
    // The third argument puts the map in access order. Iteration then runs from least to most
    // recently accessed, and get() moves a key to the tail, so the head is always the eviction
    // candidate.
    this.map = new LinkedHashMap<K, CachedValue<V>>(0, 0.75f, true);
  }

  /**
   * Resizes the cache.
   * 
   * @param maxSize
   *
   * @throws IllegalArgumentException
   *         if maxSize <= 0
   * @see #ExpiringLruCache(int, long)
   */
  public void resize(int maxSize)
  {
    if (maxSize <= 0)
    {
      throw new IllegalArgumentException("maxSize <= 0");
    }

    // The field is set under the lock, but trimming happens outside it so that entryRemoved
    // callbacks run unlocked.
    synchronized (this)
    {
      this.maxSize = maxSize;
    }
    trimToSize(maxSize);
  }

  /**
   * Resets the maximum age of the cache entries.
   * 
   * @param maxAge
   *        of the cache, must be > 0
   *
   * @throws IllegalArgumentException
   *         if maxAge <= 0
   * @see #ExpiringLruCache(int, long)
   */
  public void setMaxAge(long maxAge)
  {
    if (maxAge <= 0)
    {
      throw new IllegalArgumentException("maxAge <= 0");
    }
    // This is a plain write without the lock. Entries already past the new age stay in the map
    // until the next get() or trimToSize() checks them.
    this.maxAge = maxAge;
  }

  /**
   * Returns the value for {@code key} if it exists in the cache, is valid
   * within the max age, or can be created by {@code #create}. If a value was
   * returned, it is moved /move towards the head of the queue. This returns
   * null if a value is not cached, or is expired, and cannot be created.
   * <p>
   * If an expired value exists, it will be removed.
   */
  public final V get(K key)
  {
    if (key == null)
    {
      throw new NullPointerException("key == null");
    }

    CachedValue<V> mapValue;
    synchronized (this)
    {
      CachedValue<V> cachedValue = map.get(key);
      if (cachedValue != null)
      {
        // Validity is judged against the current maxAge, so a setMaxAge() call applies to entries
        // stored earlier.
        if (cachedValue.isValid(maxAge))
        {
          hitCount++;
          return cachedValue.value;
        }
        else
        {
          // remove() re-enters this lock, so the expired value is reported through entryRemoved
          // with evicted false while the cache is still locked.
          remove(key);
        }
      }

      missCount++;
    }

    /*
     * Attempt to create a value. This may take a long time, and the map may be
     * different when create() returns. If a conflicting value was added to the
     * map while create() was working, we leave that value in the map and
     * release the created value.
     */

    V createdValue = create(key);
    if (createdValue == null)
    {
      return null;
    }

    synchronized (this)
    {
      createCount++;
      // The created value is stored first and then checked for a conflict. If another thread
      // stored a value while create() ran, that value is put back and wins.
      mapValue = map.put(key, new CachedValue<V>(createdValue));

      if (mapValue != null)
      {
        // There was a conflict so undo that last put
        map.put(key, mapValue);
      }
      else
      {
        // Size is counted only when the created value was actually kept. On a conflict the
        // restored entry was already counted.
        size += safeSizeOf(key, createdValue);
      }
    }

    if (mapValue != null)
    {
      // On a conflict the created value is reported as removed, and the kept value is passed as
      // its replacement.
      entryRemoved(false, key, createdValue, mapValue.value);
      return mapValue.value;
    }
    else
    {
      // Trimming runs after the lock is released so eviction callbacks are unsynchronized.
      trimToSize(maxSize);
      return createdValue;
    }
  }

  /**
   * Caches {@code value} for {@code key}. The value is moved to the head of the
   * queue.
   * 
   * @return the previous value mapped by {@code key}.
   */
  public final V put(K key, V value)
  {
    if (key == null || value == null)
    {
      throw new NullPointerException("key == null || value == null");
    }

    V previous;
    synchronized (this)
    {
      putCount++;
      // The new value is added before the old one is subtracted, so size stays right whether or
      // not the key was present. For example, with size 5, replacing a size 2 value by a size 3
      // value gives 5 + 3 - 2 = 6.
      size += safeSizeOf(key, value);
      CachedValue<V> cachedValue = map.put(key, new CachedValue<V>(value));
      if (cachedValue != null)
      {
        previous = cachedValue.value;
        size -= safeSizeOf(key, previous);
      }
      else
      {
        previous = null;
      }
    }

    if (previous != null)
    {
      // Only a replacement triggers a callback here. A brand-new key reports nothing.
      entryRemoved(false, key, previous, value);
    }

    // Trimming after the put can evict the value just stored if its own size exceeds maxSize.
    trimToSize(maxSize);
    return previous;
  }

  /**
   * Remove in-valid, expired entries from this cache, if any.
   */
  public void clearExpired()
  {
    trimToSize(maxSize);
  }

  /**
   * Remove the eldest entries until the total of remaining entries is at or
   * below the requested size. Expiration is calculated in the same manner as
   * for retrieval of entries from the cache.
   * 
   * @param maxSize
   *        the maximum size of the cache before returning. May be -1 to evict
   *        even 0-sized elements.
   */
  public void trimToSize(int maxSize)
  {
    LinkedList<Map.Entry<K, CachedValue<V>>> removedEntries = null;
    synchronized (this)
    {
      /*
       * Allow removal for expired values. This approach may leave over-sized
       * entries remaining if the oldest values are valid, but newer values are
       * expired.
       */
      Iterator<Map.Entry<K, CachedValue<V>>> iterator = map.entrySet().iterator();
      // The first pass drops every expired entry, whatever the current size. These removals do not
      // count toward evictionCount.
      while (iterator.hasNext())
      {
        Map.Entry<K, CachedValue<V>> entry = iterator.next();

        K key = entry.getKey();
        CachedValue<V> cachedValue = entry.getValue();
        if (!cachedValue.isValid(maxAge))
        {
          iterator.remove();
          size -= safeSizeOf(key, cachedValue.value);
          if (removedEntries == null)
          {
            removedEntries = new LinkedList<Map.Entry<K, CachedValue<V>>>();
          }
          removedEntries.add(entry);
        }
      }
    }

    if (removedEntries != null)
    {
      for (Map.Entry<K, CachedValue<V>> entry : removedEntries)
      {
        // Expired entries are reported as evicted, with no replacement value, after the lock is
        // released.
        entryRemoved(true, entry.getKey(), entry.getValue().value, null);
      }
    }

    while (true)
    {
      K key;
      V value;
      synchronized (this)
      {
        // A negative size, or a non-zero size on an empty map, means sizeOf() returned different
        // results for the same entry on add and on remove.
        if (size < 0 || (map.isEmpty() && size != 0))
        {
          throw new IllegalStateException(getClass().getName()
                                          + ".sizeOf() is reporting inconsistent results!");
        }

        // With maxSize -1 the size test can never pass, so the loop runs until the map is empty.
        // That includes entries of size 0.
        if (size <= maxSize || map.isEmpty())
        {
          break;
        }

        // The head of the access-ordered map is the least recently accessed entry.
        Map.Entry<K, CachedValue<V>> toEvict = map.entrySet().iterator().next();
        key = toEvict.getKey();
        value = toEvict.getValue().value;
        map.remove(key);
        size -= safeSizeOf(key, value);
        evictionCount++;
      }

      // Each eviction is reported outside the lock, then the loop re-checks the size. Other
      // threads may change the map between iterations.
      entryRemoved(true, key, value, null);
    }
  }

  /**
   * Removes the entry for {@code key} if it exists.
   * 
   * @return the previous value mapped by {@code key}.
   */
  public final V remove(K key)
  {
    if (key == null)
    {
      throw new NullPointerException("key == null");
    }

    V previous;
    synchronized (this)
    {
      // On a missing key, previous stays null, size is unchanged and no callback fires.
      CachedValue<V> cachedValue = map.remove(key);
      if (cachedValue != null)
      {
        previous = cachedValue.value;
        size -= safeSizeOf(key, previous);
      }
      else
      {
        previous = null;
      }
    }

    if (previous != null)
    {
      entryRemoved(false, key, previous, null);
    }

    return previous;
  }

  /**
   * Called for entries that have been evicted or removed. This method is
   * invoked when a value is evicted to make space, removed by a call to
   * {@link #remove}, or replaced by a call to {@link #put}. The default
   * implementation does nothing.
   * <p>
   * The method is called without synchronization: other threads may access the
   * cache while this method is executing.
   * 
   * @param evicted
   *        true if the entry is being removed to make space, false if the
   *        removal was caused by a {@link #put} or {@link #remove}.
   * @param key
   *        the key of the entry that was removed.
   * @param oldValue
   *        the value of the entry that was removed.
   * @param newValue
   *        the new value for {@code key}, if it exists. If non-null, this
   *        removal was caused by a {@link #put}. Otherwise it was caused by an
   *        eviction or a {@link #remove}.
   */
  protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue)
  {

  }

  /**
   * Called after a cache miss to compute a value for the corresponding key.
   * Returns the computed value or null if no value can be computed. The default
   * implementation returns null. The value null is not allowed, never cached,
   * and a returned value of null will produce a cache miss.
   * <p>
   * The method is called without synchronization: other threads may access the
   * cache while this method is executing.
   * <p>
   * If a value for {@code key} exists in the cache when this method returns,
   * the created value will be released to GC. If it is freshly created, either
   * a value will be returned from a new {@link #put()} call, or a null will be
   * returned.
   */
  protected V create(K key)
  {
    return null;
  }

  /**
   * Negative sizes are rejected here so the running size can never be driven below the true total.
   */
  private int safeSizeOf(K key, V value)
  {
    int result = sizeOf(key, value);
    if (result < 0)
    {
      throw new IllegalStateException("Negative size: " + key + "=" + value);
    }
    return result;
  }

  /**
   * Returns the size of the entry for {@code value}. By default this returns 1.
   * <p>
   * This method is called under the cache lock so it should not do any work. It
   * should only do some basic computation based on the input.
   * 
   * @param key
   * @param value
   */
  protected int sizeOf(K key, V value)
  {
    return 1;
  }

  /**
   * Clear the cache, calling {@link #entryRemoved} on each removed entry.
   */
  public final void evictAll()
  {
    trimToSize(-1); // -1 will evict 0-sized elements
  }

  /**
   * For caches that do not override {@link #sizeOf}, this returns the number of
   * entries in the cache. For all other caches, this returns the sum of the sizes
   * of the entries in this cache.
   */
  public final synchronized int size()
  {
    return size;
  }

  /**
   * For caches that do not override {@link #sizeOf}, this returns the maximum
   * number of entries in the cache. For all other caches, this returns the maximum 
   * size of the cache.
   */
  public final synchronized int maxSize()
  {
    return maxSize;
  }

  /**
   * Returns the number of times {@link #get} returned a value.
   */
  public final synchronized int hitCount()
  {
    return hitCount;
  }

  /**
   * Returns the number of times {@link #get} returned null or needed to create a
   * new value.
   */
  public final synchronized int missCount()
  {
    return missCount;
  }

  /**
   * Returns the number of times {@link #create(Object)} returned a value.
   */
  public final synchronized int createCount()
  {
    return createCount;
  }

  /**
   * Returns the number of times {@link #put} was called.
   */
  public final synchronized int putCount()
  {
    return putCount;
  }

  /**
   * Returns the number of values that have been evicted.
   */
  public final synchronized int evictionCount()
  {
    return evictionCount;
  }

  /**
   * Returns a copy of the current contents of the cache, ordered from least recently
   * accessed to most recently accessed.
   */
  public final synchronized Map<K, V> snapshot()
  {
    // Remove any expired entries
    clearExpired();

    // clearExpired() re-enters this lock, so its entryRemoved callbacks run while the cache is
    // locked. The copy keeps access order and holds plain values rather than the wrappers.
    LinkedHashMap<K, V> result = new LinkedHashMap<K, V>(map.size());
    for (Map.Entry<K, CachedValue<V>> entry : map.entrySet())
    {
      result.put(entry.getKey(), entry.getValue().value);
    }
    return result;
  }

  @Override
  public final synchronized String toString()
  {
    int accesses = hitCount + missCount;
    // This is integer percent, truncated, and zero when nothing has been accessed yet. For
    // example, 2 hits out of 3 accesses gives 66.
    int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
    return String.format("ExpiringLruCache[maxSize=%d,maxAge=%d,hits=%d,misses=%d,hitRate=%d%%]",
                         maxSize, maxAge, hitCount, missCount, hitPercent);
  }
}
