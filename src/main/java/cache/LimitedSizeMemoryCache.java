/*
 * Image cache in memory that evicts the least recently used entries once sizeLimit is passed.
 */
package cache;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * 限制总字节数的图片内存缓存
 */
public class LimitedSizeMemoryCache extends LruMemoryCache {
    public LimitedSizeMemoryCache(int sizeLimit) {
        super(sizeLimit);
    }
}
