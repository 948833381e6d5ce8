/*
 * Keeps one in-memory audio cache map, keyed by source URI, as the current cache, and runs
 * loading, saving, merging, downloading and deleting of cached audio through separate services
 * that answer with local broadcasts. Four inner receivers, registered in onCreate, take those
 * answers. They update the shared state fields (current map and file name, the loading, saving and
 * next file names, the pending download keys and the active download count) and send matching
 * AudioCache broadcasts to the rest of the app. Maps are passed to and from the loader and saver
 * through the static cacheMaps table, so a map must be stored there under its file name before the
 * saver is started. Each download started here raises a foreground count. Each finished, cancelled
 * or failed download lowers it, and when it reaches zero the cache is saved if lastChangeTime is
 * newer than lastSaveTime and the foreground notification is removed.
 */
package com.PelraFen.Lagu2021;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The public final item methods below all act on currentCache and fall back to an empty result or
 * a no-op when it is null, as it is after onDestroy.
 */
public class AudioCacheService extends Service
    implements AudioCacheListener
{
  /**
   * Handles the loader's replies. A plain load is accepted only for the current file name. A
   * merge-and-delete load folds a second cache file into the current cache and then removes that
   * file.
   */
  public class AudioCacheLoaderReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      AudioCacheMap audiocachemap;
      String s = intent.getAction();
      if ("com.PelraFen.Lagu2021.AudioCacheLoader.broadcast.LOADED".equals(s))
      {
        String s2 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FILENAME");
        if (s2 != null && s2.length() > 0)
        {
          // Merge-and-delete requests come only from loadCacheIfNotFound, which never sets
          // loadingFilename, so this branch does not touch it.
          if (intent.getBooleanExtra("com.PelraFen.Lagu2021.extra.MERGE_AND_DELETE", false))
          {
            // Merge the loaded cache into the current one, then delete its file
            boolean flag1 = false;
            if (s2.length() > 0)
            {
              flag1 = false;
              // A reply naming the current file leaves flag1 false, so nothing is changed or
              // broadcast.
              if (!s2.equals(currentFilename))
              {
                audiocachemap = getCacheMap(s2);
                flag1 = false;
                // The loader is expected to have stored the map it read under s2 in cacheMaps. If
                // no map is there, the reply is ignored and the file is neither deleted nor
                // marked.
                if (audiocachemap != null)
                {
                  flag1 = true;
                  if (audiocachemap != null)
                  {
                    // The adopted map needs this service's listeners so that its deletes and
                    // status changes are broadcast and update lastChangeTime.
                    audiocachemap.deleteListener = cacheMapListener;
                    audiocachemap.statusListener = cacheStatusListener;
                    // The current map's entries are merged into the loaded map, which then becomes
                    // the current cache; the old current map object is dropped.
                    if (audiocachemap != currentCache && currentCache != null)
                      audiocachemap.merge(currentCache);
                    currentCache = audiocachemap;
                    // Stored under the current file name, not s2, so the next save of
                    // currentFilename writes the combined entries.
                    putCacheMap(currentFilename, currentCache);
                  }
                  // getFileStreamPath resolves the bare name inside the app's private files
                  // directory, which is where the loaded file is looked for.
                  File file = getFileStreamPath(s2);
                  final String s3 = file.getAbsolutePath();
                  // Deletion runs in the background. Its result arrives later as DELETED (with the
                  // path as both URI and path) or as an ERROR carrying a message.
                  if (file.exists())
                    (new AsyncFileDeleter(new AsyncFileDeleter.DeleteCallback() {
                      @Override
                      public final void onDeleted(boolean flag)
                      {
                        if (flag)
                           broadcastDeleted(s3, s3);
                        else
                           broadcastErrorMessage(s3, getString(R.string.unable_to_delete_file, s3));
                      }
                    })).execute(s3);
                  // The persisted not-found flag stops loadCacheIfNotFound from asking for this
                  // file again, even after the file is gone.
                  markNotFound(AudioCacheService.this, s2);
                  // Removes the merged file's map from the shared table so it is not picked up
                  // again under its old name.
                  if (s2.length() > 0 && cacheMaps != null)
                    cacheMaps.remove(s2);
                }
              }
            }
            // Setting lastChangeTime makes hasUnsavedChanges true, so the next
            // saveCurrentCacheIfChanged writes the merged result.
            if (flag1)
            {
              lastChangeTime = System.currentTimeMillis();
              broadcastLoaded(s2);
            }
          } else
          {
            // Loads for any name other than the current file are ignored, so a load overtaken by a
            // later selectCache cannot replace the current cache.
            if (s2.equals(currentFilename))
            {
              // switchCache with merge on: if the loader stored a new map under s2, the
              // placeholder map that switchCache created (holding any changes made while loading)
              // is merged into it. If the placeholder is still the stored map, getCacheMap returns
              // currentCache itself and no merge happens.
              switchCache(s2, true);
              if (s2.equals(nextFilename))
                nextFilename = "";
              lastChangeTime = System.currentTimeMillis();
              broadcastLoaded(s2);
              // Clearing loadingFilename lets loadCache accept this name again.
              loadingFilename = "";
            }
            return;
          }
        }
      } else if ("com.PelraFen.Lagu2021.AudioCacheLoader.broadcast.CANCELLED".equals(s))
      {
        String s1 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FILENAME");
        // A cancel is reported only for the load in flight, and clearing the name frees loadCache
        // for a retry.
        if (s1 != null && s1.equals(loadingFilename))
        {
          broadcastCancelled(s1);
          loadingFilename = "";
        }
      } else if ("com.PelraFen.Lagu2021.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(s))
      {
        String s3 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FILENAME");
        // A merge-and-delete source that does not exist is only recorded as not found, with no
        // broadcast. A null name makes markNotFound a no-op.
        if (intent.getBooleanExtra("com.PelraFen.Lagu2021.extra.MERGE_AND_DELETE", false))
          markNotFound(AudioCacheService.this, s3);
        else if (s3 != null && s3.equals(loadingFilename))
        {
          broadcastError();
          loadingFilename = "";
        }
      } else if ("com.PelraFen.Lagu2021.AudioCacheLoader.broadcast.ERROR".equals(s))
      {
        String s4 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FILENAME");
        // Errors for merge-and-delete loads are dropped silently; only the tracked plain load
        // reports an error.
        if (!intent.getBooleanExtra("com.PelraFen.Lagu2021.extra.MERGE_AND_DELETE", false) && s4 != null && s4.equals(loadingFilename))
        {
          broadcastError();
          loadingFilename = "";
        }
      }
    }

    public AudioCacheLoaderReceiver()
    {
    }
  }

  /**
   * Handles the saver's replies for the file being saved. Each outcome clears savingFilename and
   * then starts loading nextFilename if one is set. Replies for other names are ignored.
   */
  public class AudioCacheSaverReceiver extends BroadcastReceiver
  {

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String s = intent.getAction();
      if ("com.PelraFen.Lagu2021.AudioCacheSaver.broadcast.SAVED".equals(s))
      {
        String s2 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FILENAME");
        if (s2 != null && s2.equals(savingFilename))
        {
          // Only a successful save moves lastSaveTime, so after CANCELLED or ERROR the changes
          // still count as unsaved and the next saveCurrentCacheIfChanged retries.
          lastSaveTime = System.currentTimeMillis();
          broadcastSaved(s2);
          // startSaver refuses a name equal to savingFilename, so it must be cleared before the
          // same file can be saved again.
          savingFilename = "";
          if (nextFilename != null && nextFilename.length() > 0)
          {
            // loadCache clears nextFilename itself when the names match. The assignment after it
            // covers the case where loadCache returned early because that name was already
            // loading.
            loadCache(nextFilename);
            nextFilename = "";
          }
        }
      } else if ("com.PelraFen.Lagu2021.AudioCacheSaver.broadcast.CANCELLED".equals(s))
      {
        String s1 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FILENAME");
        if (s1 != null && s1.equals(savingFilename))
        {
          broadcastCancelled(s1);
          savingFilename = "";
          if (nextFilename != null && nextFilename.length() > 0)
          {
            loadCache(nextFilename);
            nextFilename = "";
          }
        }
      } else if ("com.PelraFen.Lagu2021.AudioCacheSaver.broadcast.ERROR".equals(s))
      {
        String s3 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FILENAME");
        if (s3 != null && s3.equals(savingFilename))
        {
          broadcastError();
          savingFilename = "";
          if (nextFilename != null && nextFilename.length() > 0)
          {
            loadCache(nextFilename);
            nextFilename = "";
          }
        }
      }
    }

    public AudioCacheSaverReceiver()
    {
    }
  }

  /**
   * Handles replies from AudioCacheUpdater, which FileDownloaderReceiver starts to record a
   * finished download in a cache file other than the current one.
   */
  public class AudioCacheUpdaterReceiver extends BroadcastReceiver
  {

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String s = intent.getAction();
      if ("com.PelraFen.Lagu2021.AudioCacheUpdater.broadcast.SAVED".equals(s))
      {
        String s2 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.KEY");
        if (s2 == null || s2.length() <= 0)
          return;
        String s3 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.PATH");
        // The autoplay PendingIntent is sent before any bookkeeping. If its target has been
        // cancelled, the exception is swallowed and the download is still counted as done.
        if (intent.getBooleanExtra("com.PelraFen.Lagu2021.extra.AUTOPLAY", false))
        {
          PendingIntent pendingintent = intent.getParcelableExtra("com.PelraFen.Lagu2021.extra.AUTOPLAY_INTENT");
          if (pendingintent != null)
            try
            {
              pendingintent.send();
            }
            catch (android.app.PendingIntent.CanceledException canceledexception) { }
        }
        // Only keys still pending lower the active download count. A key already cleared, for
        // example by the downloader's own DOWNLOADED handling, is just reported again.
        if (isPending(s2))
        {
          pendingDownloads.remove(s2);
          if (pendingDownloads.isEmpty())
            pendingDownloads = null;
          broadcastDownloaded(s2, s3);
          // Clamped at zero because counts can be lowered from several broadcasts. When the last
          // download ends, unsaved changes are saved and stopForeground(true) also removes the
          // notification.
          if (--activeDownloadCount <= 0)
          {
            activeDownloadCount = 0;
            saveCurrentCacheIfChanged();
            stopForeground(true);
          }
        } else
        {
          broadcastDownloaded(s2, s3);
        }
      } else
      if ("com.PelraFen.Lagu2021.AudioCacheUpdater.broadcast.CANCELLED".equals(s))
      {
        String s1 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.KEY");
        // Cancels and errors for keys that are not pending are ignored. No AudioCache broadcast is
        // sent for these outcomes, only the pending bookkeeping is done.
        if (s1 == null || s1.length() <= 0 || !isPending(s1))
          return;
        if (pendingDownloads != null)
        {
          pendingDownloads.remove(s1);
          if (pendingDownloads.isEmpty())
            pendingDownloads = null;
        }
        if (--activeDownloadCount <= 0)
        {
          activeDownloadCount = 0;
          saveCurrentCacheIfChanged();
          stopForeground(true);
        }
      } else
      if ("com.PelraFen.Lagu2021.AudioCacheUpdater.broadcast.ERROR".equals(s))
      {
        String s4 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.KEY");
        if (s4 == null || s4.length() <= 0 || !isPending(s4))
          return;
        if (pendingDownloads != null)
        {
          pendingDownloads.remove(s4);
          if (pendingDownloads.isEmpty())
            pendingDownloads = null;
        }
        if (--activeDownloadCount <= 0)
        {
          activeDownloadCount = 0;
          saveCurrentCacheIfChanged();
          stopForeground(true);
          return;
        }
      }
    }

    public AudioCacheUpdaterReceiver()
    {
    }
  }

  /**
   * Handles FileDownloader broadcasts. A URI is acted on when the broadcast names the current
   * cache file or when the current map already holds that URI.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver
  {

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String s = intent.getAction();
      String s1 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.AUDIO_CACHE_FILENAME");
      // true when the broadcast belongs to the currently selected cache file
      boolean flag = s1 != null && s1.equals(currentFilename);
      String s2;
      if ("com.PelraFen.Lagu2021.FileDownloader.broadcast.DOWNLOADING".equals(s))
      {
        s2 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FROM_URI");
        // A URI is a member of a Set, so a repeated DOWNLOADING for the same URI adds it to
        // pendingDownloads once.
        if (s2 != null && s2.length() > 0 && (flag || currentCache.containsKey(s2)))
        {
          String s10 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.TO_PATH");
          currentCache.setStatus(s2, CacheItem.Status.DOWNLOADING);
          addPendingDownload(s2);
          broadcastDownloading(s2, s10);
        }
      }
      // This is a separate if, not an else-if, but an action matches only one constant, so a
      // DOWNLOADING broadcast falls through the chain below without effect.
      if ("com.PelraFen.Lagu2021.FileDownloader.broadcast.DOWNLOADED".equals(s))
      {
        String s3 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FROM_URI");
        if (s3 != null && s3.length() > 0)
        {
          // When flag is false this branch still runs if the current map knows the URI, and the
          // forwarding step at the end runs as well, so both caches can record the same download.
          if (flag || currentCache.containsKey(s3))
          {
            String s9 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.TO_PATH");
            // The cached flag is set before the status so that anything reacting to DOWNLOADED
            // already sees the item as cached.
            currentCache.setCached(s3, true);
            currentCache.setStatus(s3, CacheItem.Status.DOWNLOADED);
            if (intent.getBooleanExtra("com.PelraFen.Lagu2021.extra.AUTOPLAY", false))
            {
              PendingIntent pendingintent = intent.getParcelableExtra("com.PelraFen.Lagu2021.extra.AUTOPLAY_INTENT");
              if (pendingintent != null)
                try
                {
                  pendingintent.send();
                }
                catch (android.app.PendingIntent.CanceledException canceledexception) { }
            }
            // Computed before the key is removed below, because isPending would return false
            // afterwards and the count would never be lowered.
            boolean flag1 = flag || isPending(s3);
            if (pendingDownloads != null)
            {
              pendingDownloads.remove(s3);
              if (pendingDownloads.isEmpty())
                pendingDownloads = null;
            }
            broadcastDownloaded(s3, s9);
            if (flag1)
            {
              if (--activeDownloadCount <= 0)
              {
                activeDownloadCount = 0;
                saveCurrentCacheIfChanged();
                stopForeground(true);
              }
            }
          }
          // For another cache file, the extras are copied and the updater is started as a
          // foreground service to write the download into that file. All three names must be
          // non-empty.
          if (!flag)
          {
            // The download belongs to another cache file: let the updater record it there
            String s7 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.TO_PATH");
            if (s1 != null && s1.length() > 0 && s3 != null && s3.length() > 0 && s7 != null && s7.length() > 0)
            {
              Intent intent1 = new Intent("com.PelraFen.Lagu2021.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), com.PelraFen.Lagu2021.AudioCacheUpdater.class);
              // The copied extras keep AUTOPLAY and AUTOPLAY_INTENT, which the updater's SAVED
              // reply may carry back to AudioCacheUpdaterReceiver.
              if (intent != null)
                intent1.putExtras(intent.getExtras());
              intent1.putExtra("com.PelraFen.Lagu2021.extra.AUDIO_CACHE_FILENAME", s1);
              intent1.putExtra("com.PelraFen.Lagu2021.extra.KEY", s3);
              intent1.putExtra("com.PelraFen.Lagu2021.extra.PATH", s7);
              ContextCompat.startForegroundService(AudioCacheService.this, intent1);
            }
          }
        }
      } else
      {
        // Progress updates the shared foreground notification. Both byte counts are cast to int,
        // so sizes above Integer.MAX_VALUE wrap.
        if ("com.PelraFen.Lagu2021.FileDownloader.broadcast.PROGRESS".equals(s))
        {
          String s4 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FROM_URI");
          if (s4 != null && s4.length() > 0 && (flag || currentCache.containsKey(s4)))
          {
            long l = intent.getLongExtra("com.PelraFen.Lagu2021.extra.PROGRESS_BYTES", 0L);
            long l1 = intent.getLongExtra("com.PelraFen.Lagu2021.extra.TOTAL_BYTES", 0L);
            String s8 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.TO_PATH");
            // The notification shows only the last path segment, e.g. TO_PATH "/files/audio/a.mp3"
            // gives "a.mp3".
            String s5 = s8 != null ? getFileName(s8) : "";
            Notification notification = getDownloadNotificationBuilder().setContentText(s5).setProgress((int)l1, (int)l, false).build();
            // Uses the same id as startForeground, so this replaces the foreground notification
            // instead of adding a second one.
            notificationManager.notify(R.id.audio_download_notification, notification);
          }
        } else
        {
          if ("com.PelraFen.Lagu2021.FileDownloader.broadcast.CANCELLED".equals(s))
          {
            String s6 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FROM_URI");
            if (s6 != null && s6.length() > 0 && (flag || currentCache.containsKey(s6)))
            {
              // The status is set even for non-pending URIs, but the count is lowered only for the
              // current file or for a pending key, matching how DOWNLOADED does it.
              currentCache.setStatus(s6, CacheItem.Status.CANCELLED);
              if (flag || isPending(s6))
              {
                if (pendingDownloads != null)
                {
                  pendingDownloads.remove(s6);
                  if (pendingDownloads.isEmpty())
                    pendingDownloads = null;
                }
                if (--activeDownloadCount <= 0)
                {
                  activeDownloadCount = 0;
                  saveCurrentCacheIfChanged();
                  stopForeground(true);
                }
              }
            }
          } else
          {
            if ("com.PelraFen.Lagu2021.FileDownloader.broadcast.ERROR".equals(s))
            {
              String s11 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FROM_URI");
              if (s11 != null && s11.length() > 0 && (flag || currentCache.containsKey(s11)))
              {
                currentCache.setStatus(s11, CacheItem.Status.ERROR);
                // A downloader message is sent on in the FILE extra of an AudioCache ERROR
                // broadcast. Without a message, the generic error with an empty FILE is sent.
                String s12 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.ERROR_MESSAGE");
                if (s12 != null && s12.length() > 0)
                {
                  Intent intent1 = new Intent();
                  intent1.setAction("com.PelraFen.Lagu2021.AudioCache.broadcast.ERROR");
                  intent1.addCategory("android.intent.category.DEFAULT");
                  intent1.putExtra("com.PelraFen.Lagu2021.extra.FILE", s12);
                  localBroadcastManager.sendBroadcast(intent1);
                }
                else
                  broadcastError();
                if (flag || isPending(s11))
                {
                  if (pendingDownloads != null)
                  {
                    pendingDownloads.remove(s11);
                    if (pendingDownloads.isEmpty())
                      pendingDownloads = null;
                  }
                  if (--activeDownloadCount <= 0)
                  {
                    activeDownloadCount = 0;
                    saveCurrentCacheIfChanged();
                    stopForeground(true);
                  }
                }
              }
            }
            return;
          }
        }
        return;
      }
    }

    public FileDownloaderReceiver()
    {
    }
  }


  /**
   * Static, so the table outlives service instances and is reachable through getCacheMap and
   * putCacheMap. It is created lazily as a ConcurrentHashMap on the first non-null put.
   */
  private static Map<String, AudioCacheMap> cacheMaps;
  /**
   * Never null while the service runs, since onCreate replaces null or EMPTY. It is set to null in
   * onDestroy.
   */
  private AudioCacheMap currentCache;
  /**
   * An empty string means no cache file is selected yet, and selectCache then merges instead of
   * saving.
   */
  private String currentFilename;
  private AudioCacheMap.DeleteListener cacheMapListener;
  private AudioCacheListener.CacheStatusListener cacheStatusListener;
  /**
   * Optional extra receiver of status changes. cacheStatusListener forwards to it only when it is
   * non-null.
   */
  private AudioCacheListener.CacheStatusListener statusListener;
  /**
   * File to load once the current save finishes; an empty string means none.
   */
  private String nextFilename;
  private AudioCacheSaverReceiver saverReceiver;
  private AudioCacheLoaderReceiver loaderReceiver;
  /**
   * Name of the plain load in flight, or empty. loadCache refuses a second request for the same
   * name.
   */
  private String loadingFilename;
  private AudioCacheUpdaterReceiver updaterReceiver;
  private FileDownloaderReceiver downloaderReceiver;
  /**
   * Both times are wall-clock milliseconds; hasUnsavedChanges compares them.
   */
  private long lastChangeTime;
  private long lastSaveTime;
  private String savingFilename;
  LocalBroadcastManager localBroadcastManager;
  private NotificationManager notificationManager;
  private NotificationCompat.Builder downloadNotificationBuilder;
  /**
   * Keys of downloads this service still waits for. Every removal sets the field back to null when
   * the set becomes empty, so null means no pending downloads.
   */
  private Set<String> pendingDownloads;
  /**
   * Number of foreground download holds. It is raised by startDownloadForeground, lowered by the
   * receivers and stopDownloadForeground, and never allowed below zero.
   */
  private int activeDownloadCount;

  /**
   * The initial map is built here with only the delete listener. onCreate adds the status listener
   * before any cache work is done.
   */
  public AudioCacheService()
  {
    currentFilename = "";
    nextFilename = "";
    // Map-level delete results become DELETED or ERROR broadcasts. s is the key and s1 the path
    // used in the message.
    cacheMapListener = new AudioCacheMap.DeleteListener() {
    @Override
      public final void onDeleted(String s, String s1, boolean flag)
      {
        if (flag)
        {
          broadcastDeleted(s, s1);
          return;
        } else
        {
          broadcastErrorMessage(s, getString(R.string.unable_to_delete_file, s1));
          return;
        }
      }
    };
    currentCache = new AudioCacheMap(defaultCacheSize(), cacheMapListener);
    // Every status change marks the cache as changed, so the next save-if-changed writes it, and
    // then notifies local receivers and the optional external listener.
    cacheStatusListener = new AudioCacheListener.CacheStatusListener() {
    @Override
      public final void onStatusChanged(String s, CacheItem.Status status)
      {
        lastChangeTime = System.currentTimeMillis();
        broadcastStatusChange(s, status);
        if (statusListener != null)
          statusListener.onStatusChanged(s, status);
      }
    };
  }

  /**
   * Takes the text after the last '/', or after the last '\\' only if no '/' exists. For example
   * "C:\\m\\t.mp3" gives "t.mp3", "dir/x.mp3" gives "x.mp3", and "x" stays "x".
   */
  static String getFileName(String s)  {
    if (s == null)
      return "";
    int i = s.lastIndexOf('/');
    if (i < 0)
      i = s.lastIndexOf('\\');
    if (i >= 0)
      s = s.substring(1 + i);
    return s;
  }

  /**
   * First constructor argument for every AudioCacheMap created by this service.
   */
  static int defaultCacheSize()  {
    return 1024;
  }

  /**
   * Returns null for a null or empty name, before any map has been stored, or when no map is
   * stored under the name.
   */
  public static AudioCacheMap getCacheMap(String s)  {
    if (s != null && s.length() > 0 && cacheMaps != null)
      return cacheMaps.get(s);
    else
      return null;
  }

  /**
   * A null map removes the entry; a null or empty name is ignored.
   */
  public static void putCacheMap(String s, AudioCacheMap audiocachemap)  {
    if (s != null && s.length() > 0)
    {
      if (cacheMaps == null)
        cacheMaps = new ConcurrentHashMap<>();
      if (cacheMaps != null)
      {
        if (audiocachemap != null)
        {
          cacheMaps.put(s, audiocachemap);
          return;
        }
        cacheMaps.remove(s);
      }
    }
  }


  /**
   * Sent when a download request finds the file already present, so callers can use the path
   * without waiting for a download.
   */
  private void broadcastAlreadyInCache(String s, String s1)  {
    Intent intent = new Intent();
    intent.setAction("com.PelraFen.Lagu2021.AudioCache.broadcast.ALREADY_IN_CACHE");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.PelraFen.Lagu2021.extra.FROM_URI", s);
    intent.putExtra("com.PelraFen.Lagu2021.extra.TO_PATH", s1);
    localBroadcastManager.sendBroadcast(intent);
  }

  final void broadcastCancelled(String s)  {
    Intent intent = new Intent();
    intent.setAction("com.PelraFen.Lagu2021.AudioCache.broadcast.CANCELLED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.PelraFen.Lagu2021.extra.FILENAME", s);
    localBroadcastManager.sendBroadcast(intent);
  }

  final void broadcastDeleted(String s, String s1)  {
    Intent intent = new Intent();
    intent.setAction("com.PelraFen.Lagu2021.AudioCache.broadcast.DELETED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.PelraFen.Lagu2021.extra.FROM_URI", s);
    intent.putExtra("com.PelraFen.Lagu2021.extra.TO_PATH", s1);
    localBroadcastManager.sendBroadcast(intent);
  }

  final void broadcastDownloaded(String s, String s1)  {
    Intent intent = new Intent();
    intent.setAction("com.PelraFen.Lagu2021.AudioCache.broadcast.DOWNLOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.PelraFen.Lagu2021.extra.FROM_URI", s);
    intent.putExtra("com.PelraFen.Lagu2021.extra.TO_PATH", s1);
    localBroadcastManager.sendBroadcast(intent);
  }

  private void broadcastDownloading(String s, String s1)  {
    Intent intent = new Intent();
    intent.setAction("com.PelraFen.Lagu2021.AudioCache.broadcast.DOWNLOADING");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.PelraFen.Lagu2021.extra.FROM_URI", s);
    intent.putExtra("com.PelraFen.Lagu2021.extra.TO_PATH", s1);
    localBroadcastManager.sendBroadcast(intent);
  }

  /**
   * Generic error with an empty FILE extra and no message.
   */
  final void broadcastError()  {
    Intent intent = new Intent();
    intent.setAction("com.PelraFen.Lagu2021.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.PelraFen.Lagu2021.extra.FILE", "");
    localBroadcastManager.sendBroadcast(intent);
  }

  /**
   * s is the key or path the error concerns, and s1 is the user-facing message.
   */
  final void broadcastErrorMessage(String s, String s1)  {
    Intent intent = new Intent();
    intent.setAction("com.PelraFen.Lagu2021.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.PelraFen.Lagu2021.extra.ERROR_MESSAGE", s1);
    intent.putExtra("com.PelraFen.Lagu2021.extra.FILE", s);
    localBroadcastManager.sendBroadcast(intent);
  }

  final void broadcastLoaded(String s)  {
    Intent intent = new Intent();
    intent.setAction("com.PelraFen.Lagu2021.AudioCache.broadcast.LOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.PelraFen.Lagu2021.extra.FILENAME", s);
    localBroadcastManager.sendBroadcast(intent);
  }

  private void broadcastSaved(String s)  {
    Intent intent = new Intent();
    intent.setAction("com.PelraFen.Lagu2021.AudioCache.broadcast.SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.PelraFen.Lagu2021.extra.FILENAME", s);
    localBroadcastManager.sendBroadcast(intent);
  }

  /**
   * The status is sent as its enum name, so receivers need to convert the string back to the enum.
   */
  private void broadcastStatusChange(String s, CacheItem.Status status)  {
    Intent intent = new Intent();
    intent.setAction("com.PelraFen.Lagu2021.AudioCache.broadcast.STATUS_CHANGE");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.PelraFen.Lagu2021.extra.STATUS", status.name());
    intent.putExtra("com.PelraFen.Lagu2021.extra.FILE", s);
    localBroadcastManager.sendBroadcast(intent);
  }

  /**
   * The ArraySet is created lazily, matching the rule that an empty set is stored as null.
   */
  private void addPendingDownload(String s)  {
    if (pendingDownloads == null)
      pendingDownloads = new ArraySet<>();
    pendingDownloads.add(s);
  }

  /**
   * Static and persistent: the flag is stored in the private "AudioCacheService" preferences under
   * "notfound_" plus the name, with an asynchronous apply, and loadCacheIfNotFound reads it back.
   */
  private static void markNotFound(Context context, String s)  {
    if (s != null && s.length() > 0)
    {
      android.content.SharedPreferences sharedpreferences = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
      if (sharedpreferences != null)
      {
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        if (editor != null)
        {
          editor.putBoolean("notfound_" + s, true);
          editor.apply();
        }
      }
    }
  }

  /**
   * Every call raises the count and posts the notification again with the same id, so several
   * downloads share one foreground notification.
   */
  private void startDownloadForeground(Notification notification) {
    activeDownloadCount = 1 + activeDownloadCount;
    startForeground(R.id.audio_download_notification, notification);
  }

  private void stopDownloadForeground() {
    if (--activeDownloadCount <= 0)
    {
      activeDownloadCount = 0;
      stopForeground(true);
    }
  }

  /**
   * The map is published in cacheMaps before the saver starts, because the saver is started with
   * only the file name. A request for a name already being saved is dropped, not queued.
   */
  private void startSaver(String s, AudioCacheMap audiocachemap)  {
    if (s == null || s.length() <= 0 || audiocachemap == null || s.equals(savingFilename))
      return;
    Intent intent = new Intent(this, com.PelraFen.Lagu2021.AudioCacheSaver.class);
    putCacheMap(s, audiocachemap);
    intent.putExtra("com.PelraFen.Lagu2021.extra.FILENAME", s);
    savingFilename = s;
    ContextCompat.startForegroundService(this, intent);
    return;
  }

  /**
   * If no map is stored for s, a fresh empty map becomes current at once and is registered under s
   * while the file loads, and the LOADED reply later merges it. If a map exists, it is reused, and
   * merge-in of the old current map happens only when flag is set.
   */
  private void switchCache(String s, boolean flag)  {
    AudioCacheMap audiocachemap = getCacheMap(s);
    if (audiocachemap == null)
    {
      currentCache = new AudioCacheMap(defaultCacheSize(), cacheMapListener);
      currentCache.statusListener = cacheStatusListener;
      putCacheMap(s, currentCache);
      loadCache(s);
    } else
    {
      audiocachemap.deleteListener = cacheMapListener;
      audiocachemap.statusListener = cacheStatusListener;
      if (flag && currentCache != null && audiocachemap != currentCache)
        audiocachemap.merge(currentCache);
      currentCache = audiocachemap;
    }
    // Set after loadCache has been started but before its reply can arrive, so the loader
    // receiver's check against currentFilename accepts the reply.
    currentFilename = s;
  }

  private void saveCache(String s)  {
    startSaver(s, currentCache);
  }

  public final void setProgress(String key, int progress)  {
    if (currentCache != null)
      currentCache.setProgress(key, progress);
  }

  public final void setProgress(String key, int progress, CacheItem.Status status)  {
    if (currentCache != null)
      currentCache.setProgress(key, progress, status);
  }

  public final void setStatus(String key, CacheItem.Status status)  {
    if (currentCache != null)
      currentCache.setStatus(key, status);
  }

  public final void setCached(String key, boolean cached)  {
    if (currentCache != null)
      currentCache.setCached(key, cached);
  }

  /**
   * Returns true when the download was started, was already pending, or the file is already
   * cached. Returns false for an invalid key, a missing cache or no network.
   */
  public final boolean download(String key, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent)  {
    if (isPending(key))
      return true;
    // The foreground hold is taken before validation, so every early return below must release it
    // with stopDownloadForeground. A started request keeps the hold until a receiver lowers the
    // count.
    startDownloadForeground(getDownloadNotificationBuilder().setContentText("").build());
    if (currentCache == null || key == null || key.length() <= 0)
    {
      stopDownloadForeground();
      return false;
    }
    // overwrite only skips this check. If an item is marked cached but its file is missing, it is
    // downloaded again.
    if (!overwrite && currentCache.isCached(key))
    {
      String path = currentCache.getPath(key);
      File file = new File(path);
      if (file.exists())
      {
        currentCache.setStatus(key, CacheItem.Status.READY);
        broadcastAlreadyInCache(key, path);
        stopDownloadForeground();
        return true;
      }
    }
    if (!NetworkUtils.isNetworkAvailable())
    {
      stopDownloadForeground();
      return false;
    }
    currentCache.setStatus(key, CacheItem.Status.QUEUED);
    // The result of mkdirs is not checked; a missing directory shows up later as a downloader
    // error.
    File directory = new File(currentCache.getDirectory());
    directory.mkdirs();
    String filename = currentCache.generateFilename(key);
    currentCache.setFilename(key, filename);
    Intent intent = new Intent(this, FileDownloader.class);
    intent.putExtra("com.PelraFen.Lagu2021.extra.FROM_URI", key);
    intent.putExtra("com.PelraFen.Lagu2021.extra.TO_PATH", currentCache.getPath(key));
    intent.putExtra("com.PelraFen.Lagu2021.extra.ACCEPT_HEADER", "audio/*");
    intent.putExtra("com.PelraFen.Lagu2021.extra.AUTOPLAY", autoplay);
    // Lets FileDownloaderReceiver tell whether later broadcasts belong to the cache file that is
    // current at that time.
    intent.putExtra("com.PelraFen.Lagu2021.extra.AUDIO_CACHE_FILENAME", currentFilename);
    intent.putExtra("com.PelraFen.Lagu2021.extra.TIMESTAMP", System.currentTimeMillis());
    if (autoplayIntent != null)
      intent.putExtra("com.PelraFen.Lagu2021.extra.AUTOPLAY_INTENT", autoplayIntent);
    intent.putExtra("com.PelraFen.Lagu2021.extra.OVERWRITE", false);
    ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
    unacceptableMimeTypes.add("text/html");
    intent.putStringArrayListExtra("com.PelraFen.Lagu2021.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
    startService(intent);
    // Recorded as pending at once, so a repeated call returns true at the top instead of starting
    // a second request.
    addPendingDownload(key);
    return true;
  }

  public final String getCacheDirectory()  {
    String s;
    if (currentCache != null)
      s = currentCache.getDirectory();
    else
      s = "";
    return s;
  }

  public final String getPath(String key)  {
    String path;
    if (currentCache != null)
      path = currentCache.getPath(key);
    else
      path = "";
    return path;
  }

  /**
   * Only queued or running downloads are cancelled. The resulting status and count changes arrive
   * later through the downloader's CANCELLED broadcast.
   */
  public final void cancelDownload(String key)  {
    if (currentCache == null || key == null || key.length() <= 0)
      return;

    CacheItem.Status status = currentCache.getStatus(key);
    if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING)
    {
      Intent intent = new Intent("com.PelraFen.Lagu2021.FileDownloader.action.CANCEL", null, getApplicationContext(), com.PelraFen.Lagu2021.FileDownloader.class);
      intent.putExtra("com.PelraFen.Lagu2021.extra.FROM_URI", key);
      intent.putExtra("com.PelraFen.Lagu2021.extra.TIMESTAMP", System.currentTimeMillis());
      intent.putExtra("com.PelraFen.Lagu2021.extra.AUDIO_CACHE_FILENAME", currentFilename);
      startService(intent);
      return;

    }
  }

  public final boolean download(String key)  {
    return download(key, false, false, null);
  }

  /**
   * Returns false with no network, an invalid key or an uncached item. Returns true when the
   * delete was started or done, and also when the path is empty and nothing was done.
   */
  public final boolean delete(final String key)  {
    if (currentCache == null || key == null || key.length() <= 0 || !NetworkUtils.isNetworkAvailable() || !currentCache.isCached(key))
      return false;
    final String path = currentCache.getPath(key);
    if (path != null && path.length() > 0)
    {
      File file = new File(path);
      // A file that exists is deleted in the background and the item is reset in the callback. A
      // file already missing is reset at once, without a DELETED broadcast.
      if (file.exists())
        (new AsyncFileDeleter(new AsyncFileDeleter.DeleteCallback() {

          @Override
          public final void onDeleted(boolean deleted)
          {
            if (deleted)
            {
              currentCache.setCached(key, false);
              currentCache.setStatus(key, CacheItem.Status.READY);
              broadcastDeleted(key, path);
              return;
            } else
            {
              broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
              return;
            }
          }
        })).execute(path);
      else
      {
        currentCache.setCached(key, false);
        currentCache.setStatus(key, CacheItem.Status.READY);
      }
    }
    return true;
  }

  public final CacheItem getItem(String key)  {
    if (currentCache != null)
      return currentCache.getItem(key);
    else
      return CacheItem.empty();
  }

  /**
   * True when the map knows the key at all, while hasItem requires the item's cached flag.
   */
  public final boolean containsKey(String key)  {
    if (currentCache != null)
      return currentCache.containsKey(key);
    else
      return false;
  }

  public final boolean hasItem(String key)  {
    if (currentCache != null)
      return currentCache.isCached(key);
    else
      return false;
  }

  public final String getFilename(String key)  {
    String filename;
    if (currentCache != null)
      filename = currentCache.getFilename(key);
    else
      filename = "";
    return filename;
  }

  /**
   * s must not be null. Reselecting the current file does nothing. The first selection merges
   * entries gathered before any file was chosen into the selected cache. Otherwise the current map
   * is stored and saved under its old name before switching without a merge.
   */
  public final void selectCache(String s)  {
    if (s.length() > 0)
    {
      if (currentCache != null)
      {
        if (s.equals(currentFilename))
          return;
        if (currentFilename == null || currentFilename.length() <= 0)
        {
          switchCache(s, true);
          return;
        }
        putCacheMap(currentFilename, currentCache);
        saveCache(currentFilename);
      }
      switchCache(s, false);
    }
  }

  /**
   * Asks the loader to merge the named file into the current cache and delete it, unless the file
   * was marked not found or is the current file. s must not be null.
   */
  public final void loadCacheIfNotFound(String s)  {
    if (s.length() > 0)
    {
      boolean flag;
      if (s.length() > 0)
      {
        android.content.SharedPreferences sharedpreferences = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
        if (sharedpreferences != null)
          flag = sharedpreferences.getBoolean("notfound_" + s, false);
        else
          flag = false;
      } else
      {
        flag = false;
      }
      if (!flag && !s.equals(currentFilename))
      {
        Intent intent = new Intent(this, com.PelraFen.Lagu2021.AudioCacheLoader.class);
        intent.putExtra("com.PelraFen.Lagu2021.extra.FILENAME", s);
        intent.putExtra("com.PelraFen.Lagu2021.extra.MERGE_AND_DELETE", true);
        startService(intent);
        return;
      }
    }
  }

  /**
   * Repeated requests for the name already loading are dropped. The name is recorded before the
   * loader starts, so its reply can be matched.
   */
  final void loadCache(String s)  {
    if (s != null && s.length() > 0 && !s.equals(loadingFilename))
    {
      Intent intent = new Intent(this, com.PelraFen.Lagu2021.AudioCacheLoader.class);
      intent.putExtra("com.PelraFen.Lagu2021.extra.FILENAME", s);
      loadingFilename = s;
      startService(intent);
      if (s.equals(nextFilename))
        nextFilename = "";
    }
  }

  /**
   * A single builder on the "audio_cache" channel is reused, so progress values set by earlier
   * PROGRESS broadcasts stay on it when it is built again.
   */
  private NotificationCompat.Builder getDownloadNotificationBuilder(){
    if (downloadNotificationBuilder == null)
    {
      downloadNotificationBuilder = (new NotificationCompat.Builder(getApplicationContext(), "audio_cache")).setContentTitle(getString(R.string.status_downloading)).setCategory(NotificationCompat.CATEGORY_SERVICE).setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
    }
    return downloadNotificationBuilder;
  }

  /**
   * Times at the same millisecond count as saved. For example, a change at 1000 and a save at 1000
   * give false.
   */
  private boolean hasUnsavedChanges() {
    return lastChangeTime > lastSaveTime;
  }

  final boolean isPending(String s) {
    if (pendingDownloads == null || s == null)
      return false;
    else
      return pendingDownloads.contains(s);
  }

  /**
   * startSaver ignores an empty currentFilename, so nothing is saved before a cache file is
   * selected.
   */
  private void saveCurrentCacheIfChanged() {
    if (hasUnsavedChanges())
    {
      startSaver(currentFilename, currentCache);
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Callers get this service through ServiceBinder.
    return new ServiceBinder<>(this);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before the receivers are registered, because registration and every broadcast
    // helper use it.
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      // On Android O and later the "audio_cache" channel must exist before startForeground is used
      // with the download notification. A low importance keeps it silent.
      NotificationChannel notificationchannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
      notificationchannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      notificationchannel.setShowBadge(false);
      notificationchannel.enableLights(false);
      notificationchannel.enableVibration(false);
      notificationManager.createNotificationChannel(notificationchannel);
    }
    // Replaces a missing or EMPTY map so the public methods always have a real map to work on,
    // then attaches the status listener the constructor left out.
    if (currentCache == null || currentCache == AudioCacheMap.EMPTY)
      currentCache = new AudioCacheMap(defaultCacheSize(), cacheMapListener);
    currentCache.statusListener = cacheStatusListener;
    if (downloaderReceiver == null)
    {
      IntentFilter intentfilter1 = new IntentFilter("com.PelraFen.Lagu2021.FileDownloader.broadcast.DOWNLOADED");
      intentfilter1.addAction("com.PelraFen.Lagu2021.FileDownloader.broadcast.DOWNLOADING");
      intentfilter1.addAction("com.PelraFen.Lagu2021.FileDownloader.broadcast.PROGRESS");
      intentfilter1.addAction("com.PelraFen.Lagu2021.FileDownloader.broadcast.CANCELLED");
      intentfilter1.addAction("com.PelraFen.Lagu2021.FileDownloader.broadcast.ERROR");
      // Every AudioCache and component broadcast is sent with the DEFAULT category, so each filter
      // declares it too.
      intentfilter1.addCategory("android.intent.category.DEFAULT");
      downloaderReceiver = new FileDownloaderReceiver();
      if (downloaderReceiver != null)
        localBroadcastManager.registerReceiver(downloaderReceiver, intentfilter1);
    }
    if (saverReceiver == null)
    {
      IntentFilter intentfilter2 = new IntentFilter("com.PelraFen.Lagu2021.AudioCacheSaver.broadcast.SAVED");
      intentfilter2.addAction("com.PelraFen.Lagu2021.AudioCacheSaver.broadcast.CANCELLED");
      intentfilter2.addAction("com.PelraFen.Lagu2021.AudioCacheSaver.broadcast.ERROR");
      intentfilter2.addCategory("android.intent.category.DEFAULT");
      saverReceiver = new AudioCacheSaverReceiver();
      if (saverReceiver != null)
      {
        localBroadcastManager.registerReceiver(saverReceiver, intentfilter2);
        // Starting with empty names means no reply from an earlier instance is matched.
        savingFilename = "";
      }
    }
    if (loaderReceiver == null)
    {
      IntentFilter intentfilter3 = new IntentFilter("com.PelraFen.Lagu2021.AudioCacheLoader.broadcast.LOADED");
      intentfilter3.addAction("com.PelraFen.Lagu2021.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
      intentfilter3.addAction("com.PelraFen.Lagu2021.AudioCacheLoader.broadcast.CANCELLED");
      intentfilter3.addAction("com.PelraFen.Lagu2021.AudioCacheLoader.broadcast.ERROR");
      intentfilter3.addCategory("android.intent.category.DEFAULT");
      loaderReceiver = new AudioCacheLoaderReceiver();
      if (loaderReceiver != null)
      {
        localBroadcastManager.registerReceiver(loaderReceiver, intentfilter3);
        loadingFilename = "";
      }
    }
    if (updaterReceiver == null)
    {
      IntentFilter intentfilter = new IntentFilter("com.PelraFen.Lagu2021.AudioCacheUpdater.broadcast.SAVED");
      intentfilter.addAction("com.PelraFen.Lagu2021.AudioCacheUpdater.broadcast.CANCELLED");
      intentfilter.addAction("com.PelraFen.Lagu2021.AudioCacheUpdater.broadcast.ERROR");
      intentfilter.addCategory("android.intent.category.DEFAULT");
      updaterReceiver = new AudioCacheUpdaterReceiver();
      if (updaterReceiver != null)
        localBroadcastManager.registerReceiver(updaterReceiver, intentfilter);
    }
  }

  @Override
  public void onDestroy()
  {
    if (downloaderReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(downloaderReceiver);
      downloaderReceiver = null;
    }
    if (saverReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(saverReceiver);
      saverReceiver = null;
      savingFilename = "";
    }
    if (loaderReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(loaderReceiver);
      loaderReceiver = null;
      loadingFilename = "";
    }
    if (updaterReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(updaterReceiver);
      updaterReceiver = null;
    }
    // Runs after the receivers are unregistered, so the save is started but its SAVED reply is no
    // longer handled here.
    saveCurrentCacheIfChanged();
    if (currentCache != null)
    {
      // Detaching the listeners stops a map still held in cacheMaps from calling back into the
      // destroyed service.
      currentCache.statusListener = null;
      currentCache.deleteListener = null;
    }
    currentCache = null;
    super.onDestroy();
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Needs a non-null intent with an action. START and SET_ITEM only keep the service started.
    // Unknown actions are ignored.
    String s = intent.getAction();
    if (!s.equals("com.PelraFen.Lagu2021.AudioCache.action.START"))
      if (s.equals("com.PelraFen.Lagu2021.AudioCache.action.SAVE_CACHE"))
      {
        String s5 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FILENAME");
        // An empty FILENAME falls back to the current file. With ONLY_IF_CHANGED the save runs
        // only when hasUnsavedChanges is true.
        if ((s5 == null || s5.length() == 0) && currentFilename != null && currentFilename.length() > 0)
          s5 = currentFilename;
        if (!intent.getBooleanExtra("com.PelraFen.Lagu2021.extra.ONLY_IF_CHANGED", false) || hasUnsavedChanges())
          saveCache(s5);
      } else
      if (s.equals("com.PelraFen.Lagu2021.AudioCache.action.LOAD_CACHE"))
      {
        String s4 = intent.getStringExtra("com.PelraFen.Lagu2021.extra.FILENAME");
        if ((s4 == null || s4.length() == 0) && currentFilename != null && currentFilename.length() > 0)
          s4 = currentFilename;
        loadCache(s4);
      } else
      if (!s.equals("com.PelraFen.Lagu2021.AudioCache.action.SET_ITEM"))
      {
        if (s.equals("com.PelraFen.Lagu2021.AudioCache.action.DOWNLOAD"))
          download(intent.getStringExtra("com.PelraFen.Lagu2021.extra.FROM_URI"), intent.getBooleanExtra("com.PelraFen.Lagu2021.extra.OVERWRITE", false), intent.getBooleanExtra("com.PelraFen.Lagu2021.extra.AUTOPLAY", false), intent.getParcelableExtra("com.PelraFen.Lagu2021.extra.AUTOPLAY_INTENT"));
        else
        if (s.equals("com.PelraFen.Lagu2021.AudioCache.action.DELETE"))
          delete(intent.getStringExtra("com.PelraFen.Lagu2021.extra.FROM_URI"));
      }
    // Not sticky, so the system does not restart the service by itself after killing it.
    return START_NOT_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent intent)
  {
    super.onTaskRemoved(intent);
  }

  @Override
  public boolean onUnbind(Intent intent)
  {
    // Returning true makes the system call onRebind when a client binds again.
    return true;
  }

}
