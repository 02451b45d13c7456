package oracle.stellent.ridc.common.cache;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A "write"-expiring cache. Entries expire a fixed time after they were last written. An optional number of maximum
 * entries per bucket can be specified, past which the oldest written entries are evicted.
 * <p/>
 * The cache is split into buckets, each guarded by its own lock. Expired entries are removed during writes and,
 * every so many reads, during reads of a bucket, but only if the bucket lock can be obtained without waiting.
 * </p>
 *
 * @param <K> The key type
 * @param <V> The value type
 */
public class ExpiringCache<K, V> {
    public static final int UNRESTRICTED_BUCKET_MAX_SIZE = 0;

    public static final int UNRESTRICTED_ENTRY_VALIDITY = 0;

    public static final int DEFAULT_BUCKET_COUNT = 16;

    public static final int DEFAULT_BUCKET_INITIAL_SIZE = 8;

    public static final long DEFAULT_ENTRY_VALIDITY_MS = 10 * 60 * 1000;

    public static final int DEFAULT_BUCKET_READ_COUNT_EXPIRATION_CHECK_INTERVAL = 31;

    private final int mBucketCount;

    private final int mBucketAllocatorMask;

    private final int mHashCodeShiftRightPlaces;

    private final int mBucketInitialSize;

    private final int mBucketMaxSize;

    private final long mEntryValidityMS;

    private final int mBucketReadCountExpirationCheckInterval;

    private final Bucket<K, V>[] mBuckets;

    /**
     * Constructor for ExpiringCache that uses default parameters.
     * See {@link #ExpiringCache(int, int, int, long, int) ExpringCache(int,int,int,long,int)}.
     */
    public ExpiringCache() {
        this(DEFAULT_BUCKET_COUNT,
                DEFAULT_BUCKET_INITIAL_SIZE, UNRESTRICTED_BUCKET_MAX_SIZE, DEFAULT_ENTRY_VALIDITY_MS, DEFAULT_BUCKET_READ_COUNT_EXPIRATION_CHECK_INTERVAL);
    }

    /**
     * Constructor for ExpiringCache that uses default parameters.
     * See {@link #ExpiringCache(int, int, int, long, int) ExpringCache(int,int,int,long,int)}.
     *
     * @param initialCapacity The initial capacity this cache should initially
     *                        be pre-allocated to be.
     */
    public ExpiringCache(int initialCapacity) {
        // The capacity is split over the buckets. For example, 100 / 16 = 6, which rounds up to 8
        // slots per bucket.
        this(DEFAULT_BUCKET_COUNT, initialCapacity / DEFAULT_BUCKET_COUNT,
                UNRESTRICTED_BUCKET_MAX_SIZE, DEFAULT_ENTRY_VALIDITY_MS, DEFAULT_BUCKET_READ_COUNT_EXPIRATION_CHECK_INTERVAL);
    }

    /**
     * Constructor for ExpiringCache that uses default parameters.
     * See {@link #ExpiringCache(int, int, int, long, int) ExpringCache(int,int,int,long,int)}.
     *
     * @param initialCapacity The initial capacity this cache should initially
     *                        be pre-allocated to be.
     * @param entryValidityMs The time an entry can live before invalidation.
     */
    public ExpiringCache(int initialCapacity, long entryValidityMs) {
        this(DEFAULT_BUCKET_COUNT, initialCapacity / DEFAULT_BUCKET_COUNT,
                UNRESTRICTED_BUCKET_MAX_SIZE, entryValidityMs, DEFAULT_BUCKET_READ_COUNT_EXPIRATION_CHECK_INTERVAL);
    }

    /**
     * Constructor for ExpiringCache that uses default parameters.
     * See {@link #ExpiringCache(int, int, int, long, int) ExpringCache(int,int,int,long,int)}.
     *
     * @param initialCapacity The initial capacity this cache should initially be pre-allocated to be.
     * @param maximumCapacity The target maximum capacity for this cache.
     * @param entryValidityMs The time an entry can live before invalidation.
     */
    public ExpiringCache(int initialCapacity, int maximumCapacity, long entryValidityMs) {
        // A maximumCapacity below 16 divides to 0 and leaves buckets unlimited. A maximumCapacity
        // of 100 gives 6, which is raised to the initial size of 8 per bucket.
        this(DEFAULT_BUCKET_COUNT, initialCapacity / DEFAULT_BUCKET_COUNT,
                maximumCapacity / DEFAULT_BUCKET_COUNT, entryValidityMs, DEFAULT_BUCKET_READ_COUNT_EXPIRATION_CHECK_INTERVAL);
    }

    /**
     * Constructor for ExpiringCache.
     *
     * @param bucketCount                        The number of bucket this instance should support.
     * @param bucketInitialSize                  The number of entries each bucket should initially be pre-allocated to be.
     * @param bucketMaxSize                      A maximum amount of entries a bucket should ever contain. Buckets will
     *                                           start evicting their oldest entries immediately after exceeding this threshold.
     * @param entryValidityMs                    The time an entry can live before being invalid. Past this point the entry
     *                                           will be auto-expired.
     * @param bucketReadCountExpirationCheckInterval The threshold to check for expired entries following N reads on a bucket.
     *                                           This is merely to ensure expiration is always somewhat active. A
     *                                           modification always triggers an expiration check.
     */
    public ExpiringCache(int bucketCount, int bucketInitialSize, int bucketMaxSize,
                         long entryValidityMs, int bucketReadCountExpirationCheckInterval) {
        if (bucketCount < 1) {
            bucketCount = 1;
        } else {
            // Bucket indices come from a bit mask, so the count must be a power of two. For
            // example, 10 becomes 16.
            bucketCount = getUpperPowerOf2(bucketCount);
        }
        this.mBucketCount = bucketCount;
        this.mBucketAllocatorMask = bucketCount - 1;
        // The upper log2(bucketCount) bits of the hash pick the bucket, so the shift is 32 minus
        // that bit count. For 16 buckets, numberOfLeadingZeros(16) is 27, giving 32 - 4 = 28. For
        // one bucket the shift is 32, which Java masks to 0, and the mask of 0 still yields index
        // 0.
        this.mHashCodeShiftRightPlaces = 32 - (31 - Integer.numberOfLeadingZeros(this.mBucketCount));

        if (bucketInitialSize < 1) {
            bucketInitialSize = 1;
        } else {
            // Table indices are masked the same way, so the table length must be a power of two
            // too.
            bucketInitialSize = getUpperPowerOf2(bucketInitialSize);
        }
        this.mBucketInitialSize = bucketInitialSize;

        // A value below 1 leaves buckets without an eviction limit.
        if (bucketMaxSize < 1) {
            bucketMaxSize = UNRESTRICTED_BUCKET_MAX_SIZE;
        } else {
            /* Bucket max size should always be at least the initial size */
            bucketMaxSize = Math.max(bucketInitialSize, bucketMaxSize);
        }
        this.mBucketMaxSize = bucketMaxSize;

        // A value below 1 means entries never expire.
        if (entryValidityMs < 1) {
            entryValidityMs = UNRESTRICTED_ENTRY_VALIDITY;
        }
        this.mEntryValidityMS = entryValidityMs;

        /* The interval is used as a bit mask: one less than a power of two, at least 3. */
        if (bucketReadCountExpirationCheckInterval < 4) {
            bucketReadCountExpirationCheckInterval = 3;
        } else {
            // The interval is rounded up to a power of two and then reduced by one to form a mask.
            // For example, 20 becomes 32 and then 31, so expiry is checked every 32 reads.
            bucketReadCountExpirationCheckInterval = getUpperPowerOf2(bucketReadCountExpirationCheckInterval);
            bucketReadCountExpirationCheckInterval -= 1;
        }
        this.mBucketReadCountExpirationCheckInterval = bucketReadCountExpirationCheckInterval;
        this.mBuckets = new Bucket[bucketCount];

        for (int i = 0; i < mBuckets.length; i++) {
            mBuckets[i] = new Bucket<K, V>(i);
        }
    }

    /**
     * Clear all entries from the cache. This obtains the lock of every non-empty bucket.
     */
    public void clear() {
        // Buckets are cleared one at a time, so concurrent writes to other buckets may survive.
        for (Bucket bucket : mBuckets) {
            bucket.clear();
        }
    }

    /**
     * Retrieve an entry by a specific key.
     *
     * @param key The key to lookup the entry against.
     * @return The value of the key looked up (null will also be returned in the case the entry had expired, if
     *         expiration was allowed at the time of the read).
     */
    public V get(K key) {
        int hashCode = hash(key);
        return getBucket(hashCode).get(key, hashCode);
    }

    /**
     * Update or create an entry for the cache.
     *
     * @param key   The key to lookup the entry against.
     * @param value The value to be set to the entry. Passing this value
     *              as null is equivalent to calling {@link #remove(Object) remove(Object)}.
     * @return The value of the key switched out (null for non-existent keys).
     */
    public V put(K key, V value) {
        int hashCode = hash(key);
        Bucket<K, V> bucket = getBucket(hashCode);
        // A null value removes the key instead of storing null.
        return null == value ? bucket.remove(key, hashCode) : bucket.put(key, hashCode, value);
    }

    /**
     * Remove an entry from the cache.
     *
     * @param key The key to remove.
     * @return The current value associated with the removed key (null for non-existent keys).
     */
    public V remove(K key) {
        int hashCode = hash(key);
        return getBucket(hashCode).remove(key, hashCode);
    }

    /**
     * Remove all expired entries.
     * <p/>
     * This is not recommended to be called as often as other "single key" operations. Instead expiration will occur a
     * fraction of the time within the {@link #get(Object) get(Object)} and {@link #put(Object, Object) put(Object,Object)}
     * operations.
     *
     * @return The total number of entries left after this operation.
     */
    public long removeExpiredEntries() {
        long entryCountRemaining = 0;
        for (Bucket<K, V> bucket : mBuckets) {
            // Each bucket is locked in turn. This waits for the lock, unlike the tryLock used in
            // reads.
            entryCountRemaining += bucket.removeExpiredEntries();
        }
        return entryCountRemaining;
    }

    /**
     * Retrieve a current entries size. This is volatile and not necessarily useful.
     *
     * @return Get a volatile count of the total number of live entries.
     */
    public long size() {
        long totalEntries = 0;
        for (Bucket<K, V> bucket : mBuckets) {
            // The counts are read without locks, so the sum may mix states from different moments.
            totalEntries += bucket.mLiveEntryCount;
        }
        return totalEntries;
    }

    private Bucket<K, V> getBucket(int hashCode) {
        /* The upper bits of the hash select the bucket. */
        int bucketIndex = hashCode >>> mHashCodeShiftRightPlaces & mBucketAllocatorMask;
        return mBuckets[bucketIndex];
    }

    private <K, V> void doublyLinkEntries(CacheEntry<K, V> previousEntry, CacheEntry<K, V> nextEntry) {
        previousEntry.setNextInQueue(nextEntry);
        nextEntry.setPreviousInQueue(previousEntry);
    }

    private <K, V> void nullifyEntryLinks(CacheEntry<K, V> entry) {
        entry.setNextInQueue((CacheEntry)NullCacheEntry.INSTANCE);
        entry.setPreviousInQueue((CacheEntry)NullCacheEntry.INSTANCE);
    }

    /**
     * A null key throws NullPointerException here, so stored keys are never null.
     */
    private static int hash(Object key) {
        key.getClass(); // Implicit NPE Check.
        int hashCode = key.hashCode();
        /*
         * Spreads the bits of the key's hash code so that poorly distributed
         * hash codes still spread over buckets and power of 2 length tables.
         */
        hashCode += (hashCode << 15) ^ 0xffffcd7d;
        hashCode ^= (hashCode >>> 10);
        hashCode += (hashCode << 3);
        hashCode ^= (hashCode >>> 6);
        hashCode += (hashCode << 2) + (hashCode << 14);
        hashCode ^= (hashCode >>> 16);
        return hashCode;
    }

    private static int getUpperPowerOf2(int n) {
        int result = 1;
        while (result < n) {
            result <<= 1;
        }
        return result;
    }

    /**
     * The bucket is its own lock. All writes hold it, while reads do not.
     */
    private class Bucket<K, V> extends ReentrantLock {
        volatile int mLiveEntryCount;

        final AtomicInteger mReadCount = new AtomicInteger();

        final int mBucketIndex;

        volatile AtomicReferenceArray<CacheEntry<K, V>> mHashTable;

        /**
         * The oldest write is at the head and the newest at the tail.
         */
        final Queue<CacheEntry<K, V>> mWriteTimeTrackingQueue;

        int mCapacityThreshold;

        Bucket(int bucketIndex) {
            mBucketIndex = bucketIndex;
            // With the default 8 slots the threshold is 6.
            mCapacityThreshold = (int) (mBucketInitialSize * 0.75);
            mHashTable = new AtomicReferenceArray<CacheEntry<K, V>>(mBucketInitialSize);
            mWriteTimeTrackingQueue = new DoublyLinkedQueue<K, V>();
        }

        void clear() {
            // The count is read without the lock, so a bucket seen as empty is skipped without
            // locking.
            if (mLiveEntryCount != 0) {
                lock();
                try {
                    AtomicReferenceArray<CacheEntry<K, V>> hashTable = mHashTable;
                    for (int i = 0; i < hashTable.length(); i++) {
                        hashTable.set(i, null);
                    }
                    mWriteTimeTrackingQueue.clear();
                    mReadCount.set(0);
                    mLiveEntryCount = 0;
                } finally {
                    unlock();
                }
            }
        }

        V get(K key, int hashCode) {
            CacheEntry<K, V> entry = null;
            try {
                // Reads take no lock. mHashTable is volatile, slots are atomic and values are
                // volatile.
                if (mLiveEntryCount != 0) {
                    entry = getEntryFromTableAndTestIfNotExpired(key, hashCode, System.currentTimeMillis());
                }
                return null != entry ? entry.getValue() : null;
            } finally {
                // Every read is counted, including misses and reads that throw. With the interval
                // mask 31, the 32nd, 64th and later reads try expiry.
                if ((mReadCount.incrementAndGet() & mBucketReadCountExpirationCheckInterval) == 0) {
                    /*
                     * Every so many reads, check for expired cache entries. This is
                     * in the finally block so that every read is counted, including
                     * reads that found nothing.
                     */
                    tryExpireEntries(System.currentTimeMillis(), true);
                }
            }
        }

        V put(K key, int hashCode, V value) {
            lock();
            try {
                long currentTimeMillis = System.currentTimeMillis();
                // The lock is held here, and ReentrantLock.tryLock succeeds for its holder, so a
                // write always runs expiry.
                tryExpireEntries(currentTimeMillis, true);
                // This check runs before the lookup, so an update of an existing key counts as a
                // new entry. With 8 slots the threshold is 6, and the write made while 6 entries
                // are live doubles the table to 16 slots, with a threshold of 12.
                if (mLiveEntryCount + 1 > mCapacityThreshold) {
                    doubleTableCapacity();
                }
                AtomicReferenceArray<CacheEntry<K, V>> hashTable = mHashTable;
                int tableIndex = (hashTable.length() - 1) & hashCode;
                CacheEntry<K, V> tableIndexEntry;
                CacheEntry<K, V> e = tableIndexEntry = hashTable.get(tableIndex);
                while (e != null) {
                    if (e.getHash() == hashCode && keysEqual(key, e.getKey())) {
                        V oldValue = e.getValue();
                        e.setValue(value);
                        e.setWriteTime(currentTimeMillis);
                        // offer first unlinks an entry that is already queued, then appends it at
                        // the tail. This keeps the queue ordered by write time.
                        mWriteTimeTrackingQueue.add(e);
                        return oldValue;
                    }
                    e = e.getNextInTableBin();
                }
                e = new CacheEntryImpl<K, V>(key, hashCode, tableIndexEntry);
                e.setValue(value);
                e.setWriteTime(currentTimeMillis);
                mWriteTimeTrackingQueue.add(e);
                // The entry gets its value, write time and queue place before it is stored in the
                // slot, so lock-free readers never see it half built.
                hashTable.set(tableIndex, e);
                mLiveEntryCount++;
                // This runs under the put lock, so tryLock succeeds reentrantly. The oldest
                // written entries are evicted first.
                tryEvictEntriesIfOverCapacity();
                return null;
            } finally {
                unlock();
            }
        }

        V remove(K key, int hashCode) {
            lock();
            try {
                tryExpireEntries(System.currentTimeMillis(), true);
                AtomicReferenceArray<CacheEntry<K, V>> hashTable = mHashTable;
                int tableIndex = (hashTable.length() - 1) & hashCode;
                CacheEntry<K, V> head;
                CacheEntry<K, V> e = head = hashTable.get(tableIndex);
                while (e != null) {
                    if (e.getHash() == hashCode && keysEqual(key, e.getKey())) {
                        V oldValue = e.getValue();
                        head = removeEntryFromDataStructures(e, head);
                        // The rebuilt chain is stored in the slot before the live count drops.
                        int liveEntryCount = mLiveEntryCount - 1;
                        hashTable.set(tableIndex, head);
                        mLiveEntryCount = liveEntryCount;
                        return oldValue;
                    }
                    e = e.getNextInTableBin();
                }
                return null;
            } finally {
                unlock();
            }
        }

        int removeExpiredEntries() {
            lock();
            try {
                tryExpireEntries(System.currentTimeMillis(), true);
                return mLiveEntryCount;
            } finally {
                unlock();
            }
        }

        CacheEntry<K, V> getEntryFromTable(K key, int hashCode) {
            AtomicReferenceArray<CacheEntry<K, V>> hashTable = mHashTable;
            int tableIndex = (hashTable.length() - 1) & hashCode;
            CacheEntry<K, V> entry = hashTable.get(tableIndex);
            while (entry != null) {
                if (entry.getHash() == hashCode && keysEqual(key, entry.getKey())) {
                    return entry;
                }
                entry = entry.getNextInTableBin();
            }
            return null;
        }

        CacheEntry<K, V> getEntryFromTableAndTestIfNotExpired(K key, int hashCode, long currentTimeMS) {
            CacheEntry<K, V> entry = getEntryFromTable(key, hashCode);
            if (entry == null) {
                return null;
            } else if (isExpired(entry, currentTimeMS)) {
                // Passing false leaves the read counter alone. If another thread holds the lock,
                // nothing is removed, but null is still returned.
                tryExpireEntries(currentTimeMS, false);
                return null;
            }
            return entry;
        }

        void tryEvictEntriesIfOverCapacity() {
            /*
             * If the bucket holds more entries than its maximum size, evict
             * the oldest written entries until it is back at that size.
             */
            if (mBucketMaxSize != UNRESTRICTED_BUCKET_MAX_SIZE
                    && mLiveEntryCount > mBucketMaxSize && tryLock()) {
                try {
                    while (true) {
                        CacheEntry<K, V> oldestEntry = mWriteTimeTrackingQueue.peek();
                        if (oldestEntry == null || !(mLiveEntryCount > mBucketMaxSize)) {
                            break;
                        }
                        removeEntry(oldestEntry, oldestEntry.getHash());
                    }
                } finally {
                    unlock();
                }
            }
        }

        /**
         * If another thread holds the lock, expiry is skipped rather than waited for. Callers
         * already holding the lock always get in.
         */
        void tryExpireEntries(long currentTimeMS, boolean resetReadCount) {
            /*
             * Only if the bucket lock can be obtained without waiting, walk
             * the write time queue from the oldest entry and remove all
             * entries that are beyond their lifetime.
             */
            if (tryLock()) {
                try {
                    while (true) {
                        CacheEntry<K, V> oldestEntry = mWriteTimeTrackingQueue.peek();
                        // The queue is ordered by write time, so the walk stops at the first entry
                        // that has not expired.
                        if (oldestEntry == null
                                || !isExpired(oldestEntry, currentTimeMS)) {
                            break;
                        }
                        removeEntry(oldestEntry, oldestEntry.getHash());
                    }
                    if (resetReadCount) {
                        mReadCount.set(0);
                    }
                } finally {
                    unlock();
                }
            }
        }

        /**
         * The comparison is strict. With a validity of 600000, an entry written at 1000 is still
         * valid at 601000 and expired at 601001. A validity of 0 means entries never expire.
         */
        boolean isExpired(CacheEntry<K, V> e, long currentTimeMS) {
            return UNRESTRICTED_ENTRY_VALIDITY != mEntryValidityMS &&
                    currentTimeMS - e.getWriteTime() > mEntryValidityMS;
        }

        void removeEntry(CacheEntry<K, V> entry, int hashCode) {
            AtomicReferenceArray<CacheEntry<K, V>> hashTable = mHashTable;
            int tableIndex = (hashTable.length() - 1) & hashCode;
            CacheEntry<K, V> head;
            CacheEntry<K, V> e = head = hashTable.get(tableIndex);
            while (e != null) {
                // Identity is compared here, not key equality, because the caller passes the exact
                // entry taken from the queue.
                if (e == entry) {
                    head = removeEntryFromDataStructures(e, head);
                    int liveEntryCount = mLiveEntryCount - 1;
                    hashTable.set(tableIndex, head);
                    mLiveEntryCount = liveEntryCount;
                    return;
                }
                e = e.getNextInTableBin();
            }
            /* An entry in the queue must always be found in its table bin. */
            throw new AssertionError();
        }

        /**
         * Copy an entry, taking over its place in the write time queue.
         *
         * @param existingEntry The entry to copy; it is unlinked from the queue.
         * @param nextInBin     The entry following the copy in its table bin.
         * @return A new cache entry.
         */
        CacheEntry<K, V> copyEntry(CacheEntry<K, V> existingEntry,
                                   CacheEntry<K, V> nextInBin) {
            CacheEntry<K, V> newCopy = new CacheEntryImpl<K, V>(
                    existingEntry.getKey(),
                    existingEntry.getHash(),
                    nextInBin);
            newCopy.setValue(existingEntry.getValue());
            newCopy.setWriteTime(existingEntry.getWriteTime());
            doublyLinkEntries(existingEntry.getPreviousInQueue(), newCopy);
            doublyLinkEntries(newCopy, existingEntry.getNextInQueue());
            nullifyEntryLinks(existingEntry);
            return newCopy;
        }

        /**
         * Remove this entry, rebuild the hash table portion of the old list.
         * This is similar in algorithm to a copy on write.
         *
         * @param entryToRemove The entry to remove.
         * @param head          The table head to start rebuilding from.
         * @return The new table head.
         */
        CacheEntry<K, V> removeEntryFromDataStructures(CacheEntry<K, V> entryToRemove, CacheEntry<K, V> head) {
            // Entries after the removed one are reused as they are. The entries before it are
            // copied in reverse order. For A->B->C->D, removing C gives B'->A'->D. Each copy takes
            // over the original's place in the write time queue.
            mWriteTimeTrackingQueue.remove(entryToRemove);
            CacheEntry<K, V> newHead = entryToRemove.getNextInTableBin();
            while (head != entryToRemove) {
                // The copy keeps the write time and queue position, so expiry order is unchanged.
                newHead = copyEntry(head, newHead);
                head = head.getNextInTableBin();
            }
            return newHead;
        }

        void doubleTableCapacity() {
            AtomicReferenceArray<CacheEntry<K, V>> oldTable = mHashTable;
            int oldCapacity = oldTable.length();
            // This runs only under the bucket lock from put. With oldCapacity 8 the mask becomes
            // 15, so hashes ending in 5 and 13 split between indices 5 and 13.
            AtomicReferenceArray<CacheEntry<K, V>> newTable = new AtomicReferenceArray<CacheEntry<K, V>>(oldCapacity << 1);
            mCapacityThreshold = (int) (newTable.length() * 0.75);
            int sizeMask = newTable.length() - 1;
            CacheEntry<K, V> e, next;
            int k;
            for (int j = 0; j < oldCapacity; ++j) {
                if ((e = oldTable.get(j)) != null) {
                    if ((next = e.getNextInTableBin()) == null) {
                        newTable.set(e.getHash() & sizeMask, e);
                    } else {
                        /*
                         * The trailing run of entries that all land on the same
                         * new index is reused as is; only the entries before
                         * that run are copied into the new table.
                         */
                        k = e.getHash() & sizeMask;
                        CacheEntry<K, V> runStart = e;
                        while (next != null) {
                            int nextK = next.getHash() & sizeMask;
                            if (nextK != k) {
                                k = nextK;
                                runStart = next;
                            }
                            next = next.getNextInTableBin();
                        }
                        // Each old bin j spreads only to new indices j and j + oldCapacity, which
                        // no other old bin reaches. The copies prepended below therefore land only
                        // on chains built from this bin.
                        newTable.set(k, runStart);
                        for (CacheEntry<K, V> p = e; p != runStart; p = p.getNextInTableBin()) {
                            k = p.getHash() & sizeMask;
                            CacheEntry<K, V> n = newTable.get(k);
                            // Copies go in front of what is already at the index. The originals
                            // stay untouched in the old table for concurrent readers.
                            newTable.set(k, copyEntry(p, n));
                        }
                    }
                }
            }
            // The new table is published only once it is complete. A reader sees either the whole
            // old table or the whole new one.
            mHashTable = newTable;
        }

        boolean keysEqual(K key, K otherKey) {
            // Stored keys are never null, so the null checks only matter for the key being looked
            // up.
            return (key == otherKey) || (key != null && otherKey != null && key.equals(otherKey));
        }
    }

    private interface CacheEntry<K, V> {
        int getHash();

        K getKey();

        CacheEntry<K, V> getNextInTableBin();

        V getValue();

        void setValue(V value);

        long getWriteTime();

        void setWriteTime(long writeTimeMS);

        CacheEntry<K, V> getNextInQueue();

        void setNextInQueue(CacheEntry<K, V> nextEntry);

        CacheEntry<K, V> getPreviousInQueue();

        void setPreviousInQueue(CacheEntry<K, V> previousInQueue);
    }

    /**
     * This marks an entry that is not in the queue. Its setters do nothing, so linking to it never
     * changes it, and its queue getters return itself.
     */
    private enum NullCacheEntry implements CacheEntry<Object, Object> {
        INSTANCE;

        @Override
        public int getHash() {
            return 0;
        }

        @Override
        public Object getKey() {
            return null;
        }

        @Override
        public CacheEntry<Object, Object> getNextInTableBin() {
            return null;
        }

        @Override
        public Object getValue() {
            return null;
        }

        @Override
        public void setValue(Object value) {
            // No-Op
        }

        @Override
        public long getWriteTime() {
            return 0;
        }

        @Override
        public void setWriteTime(long writeTimeMS) {
            // No-Op
        }

        @Override
        public CacheEntry<Object, Object> getNextInQueue() {
            return this;
        }

        @Override
        public void setNextInQueue(CacheEntry<Object, Object> nextEntry) {
            // No-Op
        }

        @Override
        public CacheEntry<Object, Object> getPreviousInQueue() {
            return this;
        }

        @Override
        public void setPreviousInQueue(CacheEntry<Object, Object> previousInQueue) {
            // No-Op
        }
    }

    private final class CacheEntryImpl<K, V> implements CacheEntry<K, V> {
        final int hash;

        final K key;

        /**
         * The bin link is final and is never rewritten. Removal and resizing build copies of the
         * chain instead, so a reader walking a chain without the lock always sees a whole chain.
         */
        final CacheEntry<K, V> next;

        volatile V value = null;

        /**
         * Until a write time is set, the current time minus Long.MAX_VALUE is negative, so a new
         * entry never looks expired.
         */
        volatile long writeTime = Long.MAX_VALUE;

        /**
         * New entries start unlinked, so the unlink step in offer changes nothing for them.
         */
        CacheEntry<K, V> nextWrite = (CacheEntry<K, V>) NullCacheEntry.INSTANCE;

        CacheEntry<K, V> previousWrite = (CacheEntry<K, V>) NullCacheEntry.INSTANCE;

        CacheEntryImpl(K key, int hash, CacheEntry<K, V> next) {
            this.hash = hash;
            this.key = key;
            this.next = next;
        }

        @Override
        public int getHash() {
            return hash;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public CacheEntry<K, V> getNextInTableBin() {
            return next;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public void setValue(V value) {
            this.value = value;
        }

        @Override
        public long getWriteTime() {
            return writeTime;
        }

        @Override
        public void setWriteTime(long writeTimeMS) {
            this.writeTime = writeTimeMS;
        }

        @Override
        public CacheEntry<K, V> getNextInQueue() {
            return nextWrite;
        }

        @Override
        public void setNextInQueue(CacheEntry<K, V> nextEntry) {
            this.nextWrite = nextEntry;
        }

        @Override
        public CacheEntry<K, V> getPreviousInQueue() {
            return previousWrite;
        }

        @Override
        public void setPreviousInQueue(CacheEntry<K, V> previousEntry) {
            this.previousWrite = previousEntry;
        }
    }

    private final class DoublyLinkedQueue<K, V> extends AbstractQueue<CacheEntry<K, V>> {
        /*
         * The sentinel marks both ends of the circular queue; only its
         * queue links are used.
         */
        private final CacheEntry<K, V> SENTINEL_NODE = new CacheEntry<K, V>() {
            // The queue is circular through the sentinel, and it is empty when the sentinel points
            // to itself.
            CacheEntry<K, V> previousWrite = this;

            CacheEntry<K, V> nextWrite = this;

            @Override
            public int getHash() {
                throw new UnsupportedOperationException();
            }

            @Override
            public K getKey() {
                throw new UnsupportedOperationException();
            }

            @Override
            public CacheEntry<K, V> getNextInTableBin() {
                throw new UnsupportedOperationException();
            }

            @Override
            public V getValue() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void setValue(V value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public long getWriteTime() {
                // The sentinel never looks expired.
                return Long.MAX_VALUE;
            }

            @Override
            public void setWriteTime(long writeTimeMS) {
                // No-Op
            }

            @Override
            public CacheEntry<K, V> getNextInQueue() {
                return nextWrite;
            }

            @Override
            public void setNextInQueue(CacheEntry<K, V> nextEntry) {
                nextWrite = nextEntry;
            }

            @Override
            public CacheEntry<K, V> getPreviousInQueue() {
                return previousWrite;
            }

            @Override
            public void setPreviousInQueue(CacheEntry<K, V> previousEntry) {
                previousWrite = previousEntry;
            }
        };

        @Override
        public void clear() {
            CacheEntry<K, V> current;
            CacheEntry<K, V> next;
            for (current = (CacheEntry<K, V>) SENTINEL_NODE.getNextInQueue(); current != SENTINEL_NODE; current = next) {
                next = current.getNextInQueue();
                // Cleared entries point at NullCacheEntry, so contains reports them as absent.
                nullifyEntryLinks(current);
            }
            SENTINEL_NODE.setNextInQueue(SENTINEL_NODE);
            SENTINEL_NODE.setPreviousInQueue(SENTINEL_NODE);
        }

        @Override
        public boolean contains(Object o) {
            // Membership is checked in constant time. A queued entry's next link is always the
            // sentinel or another entry, never NullCacheEntry.
            return NullCacheEntry.INSTANCE != ((CacheEntry) o).getNextInQueue();
        }

        @Override
        public boolean isEmpty() {
            return SENTINEL_NODE.getNextInQueue() == SENTINEL_NODE;
        }

        @Override
        public boolean offer(CacheEntry<K, V> kvCacheEntry) {
            // This unlinks the entry from its current position first. Linking NullCacheEntry to
            // NullCacheEntry does nothing.
            doublyLinkEntries(kvCacheEntry.getPreviousInQueue(), kvCacheEntry.getNextInQueue());
            doublyLinkEntries(SENTINEL_NODE.getPreviousInQueue(), kvCacheEntry);
            doublyLinkEntries(kvCacheEntry, SENTINEL_NODE);
            return true;
        }

        @Override
        public CacheEntry<K, V> peek() {
            CacheEntry<K, V> entry = SENTINEL_NODE.getNextInQueue();
            if (entry != SENTINEL_NODE) {
                return entry;
            }
            return null;
        }

        @Override
        public CacheEntry<K, V> poll() {
            CacheEntry<K, V> current = SENTINEL_NODE.getNextInQueue();
            if (current != SENTINEL_NODE) {
                remove(current);
                return current;
            }
            return null;
        }

        @Override
        public boolean remove(Object o) {
            CacheEntry<K, V> existingEntry = (CacheEntry<K, V>) o;
            CacheEntry<K, V> previous = existingEntry.getPreviousInQueue();
            CacheEntry<K, V> next = existingEntry.getNextInQueue();
            doublyLinkEntries(previous, next);
            nullifyEntryLinks(existingEntry);
            // This returns false for an entry that was not queued. Its links are nulled either
            // way.
            return NullCacheEntry.INSTANCE != next;
        }

        @Override
        public int size() {
            // The queue is walked in full each time. The cache size uses the bucket counts
            // instead.
            CacheEntry<K, V> current = SENTINEL_NODE.getNextInQueue();
            int size = 0;
            while (current != SENTINEL_NODE) {
                size++;
                current = current.getNextInQueue();
            }
            return size;
        }

        @Override
        public Iterator<CacheEntry<K, V>> iterator() {
            return new Iterator<CacheEntry<K, V>>() {
                // The iterator walks the live links with no check for concurrent changes.
                private CacheEntry<K, V> current = peek();

                @Override
                public final boolean hasNext() {
                    return current != null;
                }

                @Override
                public final CacheEntry<K, V> next() {
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                    try {
                        return current;
                    } finally {
                        // The current entry is returned first and then the iterator advances. It
                        // stops at the sentinel.
                        CacheEntry<K, V> next = current.getNextInQueue();
                        current = next != SENTINEL_NODE ? next : null;
                    }
                }

                @Override
                public final void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }
}
