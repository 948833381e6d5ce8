/*
 * Robolectric tests drive AudioCacheService in two ways: through action intents on the service
 * controller, and through direct calls on the same instance reached through its ServiceBinder. The
 * background services it starts (FileDownloader, AudioCacheSaver, AudioCacheLoader,
 * AudioCacheUpdater) are run explicitly with Host.run. Each test then waits for the local
 * broadcasts collected in seen, and checks the cache map, the files on disk and the saved index.
 * Host.serve supplies the base URL that the downloaded tracks come from.
 */
package com.PelraFen.Lagu2021;

import static com.PelraFen.Lagu2021.Host.app;
import static com.PelraFen.Lagu2021.Host.run;
import static com.PelraFen.Lagu2021.Host.started;
import static com.PelraFen.Lagu2021.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * P begins every action and broadcast name; EXTRA matches AudioCacheIntentService.EXTRA, the
     * prefix of every extra key.
     */
    private static final String P = "com.PelraFen.Lagu2021.";
    private static final String EXTRA = P + "extra.";

    private List<Intent> seen;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService cache;
    private String server;

    @Before
    public void setUp() throws Exception {
        // seen collects every broadcast of these names, and waitFor reads from it.
        seen = Host.listen(P + "AudioCache.broadcast.DOWNLOADED", P + "AudioCache.broadcast.ALREADY_IN_CACHE",
                P + "AudioCache.broadcast.DELETED", P + "AudioCache.broadcast.SAVED", P + "AudioCache.broadcast.LOADED",
                P + "AudioCache.broadcast.ERROR", P + "AudioCache.broadcast.STATUS_CHANGE",
                P + "FileDownloader.broadcast.CANCELLED", P + "FileDownloader.broadcast.PROGRESS");
        // The service is created and then bound, so the intents sent through controller and the
        // direct calls on cache act on one object and its state.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        ServiceBinder<?> binder = (ServiceBinder<?>) controller.get().onBind(new Intent(app(), AudioCacheService.class));
        cache = (AudioCacheService) binder.getService();
        server = Host.serve();
    }

    private void start(String action, String extra, String value) {
        // Sends one action with one extra, with flags 0 and start id 1.
        controller.withIntent(new Intent(P + "AudioCache.action." + action).putExtra(EXTRA + extra, value)).startCommand(0, 1);
    }

    private String downloaded(String url) throws Exception {
        assertTrue(cache.download(url));
        run(FileDownloader.class);
        // The path of the downloaded file comes from the TO_PATH extra of the DOWNLOADED
        // broadcast.
        return waitFor(seen, P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(EXTRA + "TO_PATH");
    }

    private static void saveIndex(String name, String key) throws Exception {
        // The second argument is the removal listener, as the LRU test shows, and it is null here.
        AudioCacheMap map = new AudioCacheMap(4, null);
        map.setCached(key, true);
        map.save(app(), name);
    }

    @Test
    public void downloadsIntoTheCacheAutoplaysAndSavesTheCache() throws Exception {
        // Chooses the index file that the later save writes to, so SAVED must report "a1".
        cache.selectCache("a1");
        // With autoplay requested, the test can check that this PendingIntent's PLAY broadcast was
        // sent.
        PendingIntent autoplay = PendingIntent.getBroadcast(app(), 0, new Intent("PLAY"), PendingIntent.FLAG_IMMUTABLE);
        controller.withIntent(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(EXTRA + "FROM_URI", server + "song.mp3")
                .putExtra(EXTRA + "AUTOPLAY", true).putExtra(EXTRA + "AUTOPLAY_INTENT", autoplay)).startCommand(0, 1);
        run(FileDownloader.class);

        String path = waitFor(seen, P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(EXTRA + "TO_PATH");
        // The served song.mp3 is 20000 bytes long, and the PROGRESS broadcast must report all
        // 20000 of them.
        assertEquals(20000, new File(path).length());
        assertEquals(20000, waitFor(seen, P + "FileDownloader.broadcast.PROGRESS").getLongExtra(EXTRA + "PROGRESS_BYTES", 0));
        assertTrue(cache.hasItem(server + "song.mp3"));
        assertEquals("PLAY", shadowOf(app()).getBroadcastIntents().get(0).getAction());
        // The index is written only once AudioCacheSaver runs, so the file is checked after this
        // line.
        run(AudioCacheSaver.class);
        assertEquals("a1", waitFor(seen, P + "AudioCache.broadcast.SAVED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(AudioCacheMap.load(app(), "a1").isCached(server + "song.mp3"));

        // A second download of a cached URI answers ALREADY_IN_CACHE with the first file's path,
        // and the service must have left the foreground.
        cache.download(server + "song.mp3");
        assertEquals(path, waitFor(seen, P + "AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void cancelsAQueuedDownload() throws Exception {
        cache.download(server + "song.mp3");
        // The cancel comes before the downloader has run.
        cache.cancelDownload(server + "song.mp3");
        Intent download = started(FileDownloader.class);
        // The FileDownloader is built and fed the started intent by hand, so the pending
        // cancellation is seen when onHandleIntent runs.
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
        downloader.onStartCommand(started(FileDownloader.class), 0, 1);
        downloader.onHandleIntent(download);

        waitFor(seen, P + "FileDownloader.broadcast.CANCELLED");
        assertEquals(CacheItem.Status.CANCELLED, cache.getItem(server + "song.mp3").status);
        // A cancelled download leaves no file at the item's path.
        assertFalse(new File(cache.getPath(server + "song.mp3")).exists());
    }

    @Test
    public void deletesACachedTrack() throws Exception {
        String path = downloaded(server + "song.mp3");
        // The delete arrives as an intent action, not a direct call; it must remove both the file
        // and the item.
        start("DELETE", "FROM_URI", server + "song.mp3");

        assertEquals(path, waitFor(seen, P + "AudioCache.broadcast.DELETED").getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.hasItem(server + "song.mp3"));
    }

    @Test
    public void savesTheCacheIndex() throws Exception {
        cache.setCached("key", true);
        // The key set through the bound object must end up in the index named by the intent's
        // FILENAME.
        start("SAVE_CACHE", "FILENAME", "a4");
        run(AudioCacheSaver.class);

        assertEquals("a4", waitFor(seen, P + "AudioCache.broadcast.SAVED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(AudioCacheMap.load(app(), "a4").isCached("key"));
    }

    @Test
    public void loadsTheCacheIndexOrErrsWhenItIsMissing() throws Exception {
        // No "a5" index exists yet, so the first load must end in ERROR.
        cache.selectCache("a5");
        run(AudioCacheLoader.class);
        waitFor(seen, P + "AudioCache.broadcast.ERROR");

        // Once the index exists, LOAD_CACHE must report LOADED and bring its key into memory.
        saveIndex("a5", "key");
        start("LOAD_CACHE", "FILENAME", "a5");
        run(AudioCacheLoader.class);
        assertEquals("a5", waitFor(seen, P + "AudioCache.broadcast.LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(cache.hasItem("key"));
    }

    @Test
    public void selectsAnotherCacheFile() throws Exception {
        cache.selectCache("a6");
        run(AudioCacheLoader.class);
        cache.setCached("old", true);
        saveIndex("a6-next", "new");

        // Switching files saves the current map under the old name and loads the new one, so "old"
        // is then found only in the "a6" file.
        cache.selectCache("a6-next");
        run(AudioCacheSaver.class);
        run(AudioCacheLoader.class);

        assertEquals("a6-next", waitFor(seen, P + "AudioCache.broadcast.LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(AudioCacheMap.load(app(), "a6").isCached("old"));
        assertTrue(cache.hasItem("new"));
        assertFalse(cache.hasItem("old"));
    }

    @Test
    public void mergesAnOldCacheFileOnceAndDeletesIt() throws Exception {
        saveIndex("a7-old", "old");
        cache.setCached("new", true);
        // The old file's keys are merged into the current map, which keeps its own key "new", and
        // the file is then deleted.
        cache.loadCacheIfNotFound("a7-old");
        run(AudioCacheLoader.class);

        waitFor(seen, P + "AudioCache.broadcast.DELETED");
        assertFalse(app().getFileStreamPath("a7-old").exists());
        assertTrue(cache.hasItem("old") && cache.hasItem("new"));
        // Once the file is gone, a second call must start no service.
        cache.loadCacheIfNotFound("a7-old");
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void writesADownloadOfAnotherCacheFileIntoThatFile() throws Exception {
        cache.selectCache("a8");
        cache.download(server + "song.mp3");
        // The cache is switched while the download is still pending.
        cache.selectCache("a8-next");
        run(FileDownloader.class);
        // AudioCacheUpdater marks the key in the file named in its request, the first selected
        // cache, so "a8" holds it and the in-memory map of "a8-next" does not.
        run(AudioCacheUpdater.class);

        waitFor(seen, P + "AudioCache.broadcast.DOWNLOADED");
        assertTrue(AudioCacheMap.load(app(), "a8").isCached(server + "song.mp3"));
        assertFalse(cache.hasItem(server + "song.mp3"));
    }

    @Test
    public void boundClientReadsAndSetsItems() throws Exception {
        cache.setStatus("key", CacheItem.Status.QUEUED);
        Intent change = waitFor(seen, P + "AudioCache.broadcast.STATUS_CHANGE");
        // STATUS_CHANGE carries the status by name and the key in the FILE extra.
        assertEquals("QUEUED", change.getStringExtra(EXTRA + "STATUS"));
        assertEquals("key", change.getStringExtra(EXTRA + "FILE"));

        cache.setProgress("key", 40, CacheItem.Status.DOWNLOADING);
        cache.setCached("key", true);
        assertTrue(cache.containsKey("key") && cache.hasItem("key"));
        assertEquals(40, cache.getItem("key").progress);
        assertEquals(CacheItem.Status.DOWNLOADING, cache.getItem("key").status);
        // A key that was never given a file name keeps CacheItem's default "".
        assertEquals("", cache.getFilename("key"));
        assertTrue(cache.getCacheDirectory().endsWith("audio_cache"));
    }

    @Test
    public void refusedDownloadsEndInError() throws Exception {
        for (String url : new String[] {server + "missing.mp3x", server + "page.html"}) {
            // Clearing seen on each pass keeps waitFor from matching the previous URL's ERROR
            // broadcast.
            seen.clear();
            cache.download(url);
            run(FileDownloader.class);
            assertTrue(waitFor(seen, P + "AudioCache.broadcast.ERROR").getStringExtra(EXTRA + "FILE").contains(url));
            assertEquals(CacheItem.Status.ERROR, cache.getItem(url).status);
        }
    }

    @Test
    public void droppingTheLeastRecentlyUsedItemDeletesItsFile() throws Exception {
        final List<String> deleted = new ArrayList<>();
        // A map of size 1 whose listener records each removed key and the result of its delete.
        AudioCacheMap map = new AudioCacheMap(1, (key, path, ok) -> deleted.add(key + " " + ok));
        map.setFilename("first", map.generateFilename("http://host/a.mp3"));
        map.setCached("first", true);
        File file = new File(map.getPath("first"));
        // The cache directory may not exist yet, and createNewFile fails without it.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());

        // Adding a second key evicts "first": its file is deleted, the listener gets "first true",
        // and the key leaves the map.
        map.setStatus("second", CacheItem.Status.QUEUED);
        assertFalse(file.exists());
        assertEquals("[first true]", deleted.toString());
        assertFalse(map.containsKey("first"));
    }
}
