/*
 * Serves a video to the media player from a VideoCache's files, reading at the requested offsets.
 * getSize and readAt wait on the cache's lock, with a bound on how long they wait, until data
 * exists. close releases the cache file and drops this source's key from the shared static map.
 */
package app.media;

import android.content.Context;
import android.media.MediaDataSource;
import android.text.TextUtils;

import cache.VideoCache;

import video.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class CachedMediaDataSource extends MediaDataSource {
    /**
     * Shared by all instances and keyed by the source key; close removes this instance's entry.
     */
    public static final ConcurrentHashMap sources = new ConcurrentHashMap();
    public final VideoCache cache;
    public final VideoInfo source;
    /**
     * Integer.MIN_VALUE means the size has not yet been computed.
     */
    public long cachedLength = Integer.MIN_VALUE;
    public final Context context;

    public CachedMediaDataSource(Context context, VideoInfo source) {
        this.context = context;
        this.source = source;
        this.cache = new VideoCache(source);
    }

    @Override
    public final void close() {
        this.source.getUrl();
        VideoCache videoCache = this.cache;
        if (videoCache != null) {
            // Failures while closing or stamping file times are swallowed, so the cache is still
            // marked closed and the map entry still removed.
            try {
                if (!videoCache.closed) {
                    videoCache.randomAccessFile.close();
                }
                File file = videoCache.tempFile;
                if (file != null) {
                    file.setLastModified(System.currentTimeMillis());
                }
                if ((file = videoCache.cacheFile) != null) {
                    file.setLastModified(System.currentTimeMillis());
                }
            }
            catch (Throwable throwable) {}
            videoCache.closed = true;
        }
        CachedMediaDataSource.sources.remove(this.source.getKey());
    }

    @Override
    public final long getSize() throws IOException {
        if (this.cachedLength == Integer.MIN_VALUE) {
            long l;
            Context context = this.context;
            // Without a context or URL this -1 is returned uncached, so a later call tries again.
            if (context != null && !TextUtils.isEmpty(this.source.getUrl())) {
                VideoCache videoCache = this.cache;
                // A complete cache file gives the size at once; otherwise totalLength is polled
                // under the lock until something else sets it.
                if (videoCache.cacheFile.exists()) {
                    videoCache.totalLength = videoCache.cacheFile.length();
                    l = videoCache.totalLength;
                } else {
                    synchronized (videoCache.lock) {
                        int n = 0;
                        while (true) {
                            if (videoCache.totalLength != Integer.MIN_VALUE) {
                                l = videoCache.totalLength;
                                break;
                            }
                            // The counter grows by 15 per 5 ms wait, so polling stops after 1334
                            // waits (1334 × 15 = 20010 > 20000) and yields -1.
                            n += 15;
                            try {
                                videoCache.lock.wait(5L);
                            }
                            catch (InterruptedException interruptedException) {
                                throw new IOException("total length InterruptException");
                            }
                            if (n > 20000) {
                                l = -1L;
                                break;
                            }
                        }
                    }
                }
            } else {
                return -1L;
            }
            // A timeout's -1 is cached too, so later calls return it without waiting.
            this.cachedLength = l;
        }
        return this.cachedLength;
    }

    @Override
    public final int readAt(long l, byte[] buffer, int offset, int size) throws IOException {
        VideoCache videoCache = this.cache;
        int result = -1;
        try {
            // Reading exactly at the total length is end of stream and returns -1.
            if (l != videoCache.totalLength) {
                int waited = 0;
                int read = 0;
                while (!videoCache.closed) {
                    synchronized (videoCache.lock) {
                        File file = videoCache.cacheFile;
                        // Bytes are readable only below the length of the complete file if it
                        // exists, else of the temporary file; otherwise wait up to 33 ms.
                        if (l < (file.exists() ? file.length() : videoCache.tempFile.length())) {
                            videoCache.randomAccessFile.seek(l);
                            read = videoCache.randomAccessFile.read(buffer, offset, size);
                        } else {
                            waited += 33;
                            videoCache.lock.wait(33L);
                        }
                    }
                    if (read > 0) {
                        result = read;
                        break;
                    }
                    // About 20 seconds of 33 ms waits with no bytes raises a timeout.
                    if (waited >= 20000) {
                        throw new SocketTimeoutException();
                    }
                }
            }
        }
        catch (Throwable throwable) {
            // Interruptions from wait and other non-IO errors become a plain IOException.
            if (throwable instanceof IOException) throw (IOException)throwable;
            throw new IOException();
        }
        int length = buffer.length;
        Objects.toString(Thread.currentThread());
        return result;
    }
}
