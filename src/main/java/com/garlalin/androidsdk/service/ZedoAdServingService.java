/*
 * A started Service that keeps ads downloaded for each configured alias and queues impression
 * tracking work. onCreate reads the alias list and builds one AliasDownloadJob per alias. These
 * jobs run one at a time on a single-thread executor, while a JobExecutor runs media downloads and
 * tracking tasks. Start commands (init, ad rendered, resume) and network broadcasts submit
 * downloads. The jobs answer through ServiceHandler messages, which update the shared alias maps
 * and sets, send local broadcasts for ready or empty states, and schedule a retry alarm.
 */
package com.garlalin.androidsdk.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.garlalin.androidsdk.ZedoAndroidSdk;
import com.garlalin.androidsdk.database.dao.AdIndexDao;
import com.garlalin.androidsdk.data.model.AdIndex;
import com.garlalin.androidsdk.data.model.AdUtils;
import com.garlalin.androidsdk.utils.DefaultManager;
import com.garlalin.androidsdk.utils.LocationFinder;
import com.garlalin.androidsdk.utils.PrefsStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ZedoAdServingService extends Service {

    /**
     * These are the pool sizes of the JobExecutor that runs media downloads and tracking tasks.
     */
    private int corePoolSize = 1;
    private int maxPoolSize = 2;

    /**
     * A true value per alias stops startDownloads from submitting it; markAliasReady sets true,
     * while init, resume and message 2 set false. A missing key counts as not ready.
     */
    private Map<String, Boolean> aliasReady;
    /**
     * There is one job per alias, built in onCreate; startDownloads submits the same instance
     * again each time.
     */
    private Map<String, AliasDownloadJob> aliasJobs;

    private final Handler handler = new ServiceHandler(this);

    /**
     * This holds the current download future per alias. An entry that is missing or done lets
     * startDownloads submit again.
     */
    private Map<String, Future<?>> aliasFutures;
    /**
     * These are aliases whose ads have been rendered. Their downloads are kept when other aliases
     * are cancelled.
     */
    private Set<String> renderedAliases;
    /**
     * These are aliases whose download was cancelled. They are resubmitted when a download
     * finishes with message 5.
     */
    private Set<String> pendingAliases;

    /**
     * This stays null when no aliases were stored, and onStartCommand treats that as not
     * initialised.
     */
    private String[] aliases;

    private AdQueryTask queryTask;
    private NetworkStateReceiver networkReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * This is the JobExecutor's work queue. Duplicate checks call contains on it, which compares
     * jobs with equals.
     */
    private BlockingQueue taskQueue;
    private ExecutorService executorService;
    private JobExecutor executor;

    /**
     * The same intent is reused for every empty-reply broadcast, with the alias extra overwritten
     * before each send.
     */
    private final Intent emptyResIntent = new Intent(DefaultManager.ACTION_ZEDO_EMPTY_RESPONSE_FROM_AD_SERVER);
    private final Intent adReadyIntent = new Intent(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_READY);

    /**
     * Holds the service through a WeakReference, so pending messages do not keep it reachable.
     * Messages that arrive after it is collected are dropped.
     */
    static final class ServiceHandler extends Handler {

        private final WeakReference<ZedoAdServingService> serviceRef;

        public ServiceHandler(ZedoAdServingService svc) {
            serviceRef = new WeakReference<ZedoAdServingService>(svc);
        }

        @Override
        public final void handleMessage(Message msg) {

            ZedoAdServingService service = serviceRef.get();
            if (service == null) { return; }

            switch (msg.what) {

            // Message 5 means an alias download job has finished its run.
            case 5:
                final String alias = (String) msg.obj;
                // The finished alias's future goes first, so that a new one submitted below for
                // it, when it was cancelled too, stays.
                service.aliasFutures.remove(alias);
                // resume the alias jobs that were interrupted while this alias was downloading
                if (AdUtils.isNetworkAvailable(service.getApplicationContext()) && !service.pendingAliases.isEmpty()) {
                    // The set is copied to an array before it is cleared, because startDownloads
                    // works from the copy.
                    String[] waiting = new String[service.pendingAliases.size()];
                    service.pendingAliases.toArray(waiting);
                    if (AdUtils.isNetworkAvailable(service.getApplicationContext())) {
                        service.startDownloads(waiting);
                        service.pendingAliases.clear();
                    }
                }
                // The rest of its bookkeeping is cleared after the cancelled aliases have been
                // resubmitted.
                service.pendingAliases.remove(alias);
                service.renderedAliases.remove(alias);
                break;

            case 6:
                // While nothing has been rendered, no download is cancelled.
                if (!service.renderedAliases.isEmpty()) {
                    service.cancelAliasesNotIn(service.renderedAliases);
                }
                break;

            case 7:
                // the ad server has no ads for this alias, retry after 5 minutes
                final String expiredAlias = (String) msg.obj;
                service.aliasFutures.remove(expiredAlias);

                // Marking the alias ready keeps startDownloads from submitting it until init or
                // resume resets the flag. It also broadcasts the empty reply, with the alias as
                // EXTRA_TEXT.
                service.markAliasReady(expiredAlias);

                final AlarmManager alarmMgr = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
                final Intent intent = new Intent(service.getApplicationContext(), ZedoAdServingService.class);
                intent.setAction(DefaultManager.ACTION_ZEDO_RESUME_ALIAS_DOWNLOADS);
                // The same PendingIntent is reused, so a new alarm replaces the previous one.
                final PendingIntent pending = PendingIntent.getService(service, 4096, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                final long tfiveMins = 300000;// 5 mins
                // RTC does not wake the device. The alarm later delivers
                // ACTION_ZEDO_RESUME_ALIAS_DOWNLOADS to this service, which resets every alias to
                // not ready and downloads again.
                alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + tfiveMins, pending);
                break;

            case 3:
                // Message 3 comes from NetworkStateReceiver while first init is still pending.
                service.refreshAliases();
                break;

            case 9:
                // Message 9 carries AdQueryTask's result, and each ad index gets one tracking
                // task.
                List<AdIndex> adIndexList = (List<AdIndex>) msg.obj;
                for (AdIndex record : adIndexList) {
                    service.enqueueTimedTask(record.getId());
                }
                break;

            case 8:
                final AdUtils ad = (AdUtils) msg.obj;
                final MediaDownloadJob job = new MediaDownloadJob(service.getApplicationContext(), ad);
                // The dedup rule is the same as in enqueueTimedTask: a job that is already queued
                // or running is not added again.
                if (!service.taskQueue.contains(job) && !service.executor.isRunning(job)) {
                    service.executor.execute(job);
                }
                break;

            case 4:
                // Message 4 arrives after a job has used all its fetch slots.
                service.broadcastManager.sendBroadcast(service.adReadyIntent);
                break;

            case 2:
                // Only pair.first, the alias, is used here; the cookie in pair.second is ignored.
                final Pair<String, String> pair = (Pair<String, String>) msg.obj;
                // set false initially
                service.aliasReady.put(pair.first, false);
                break;
            }
        }
    }

    /**
     * Submits every alias and then updates the first-init flag in PrefsStore. When offline, it
     * does neither.
     */
    private void refreshAliases() {
        if (AdUtils.isNetworkAvailable(getApplicationContext())) {
            startDownloads(aliases);
            PrefsStore.markFirstInitDone(getApplicationContext(), false);
        }
    }

    // timed ad is indexed by _id
    private void enqueueTimedTask(long adIndexId) {
        // A new task is built on each call, so the queue and running checks rely on its equals to
        // spot duplicates. Nothing is queued once the executor is terminated.
        AdTrackingTask atTask = new AdTrackingTask(getApplicationContext(), adIndexId);
        if (executor != null && !executor.isTerminated() && !taskQueue.contains(atTask) && !executor.isRunning(atTask)) {
            executor.execute(atTask);
        }
    }

    /**
     * Cancels, with interrupt, the download of each alias that is not in set. Only a successful
     * cancel moves the alias to pendingAliases for resubmission; a future that is already done
     * cannot be cancelled and keeps its entry.
     */
    private void cancelAliasesNotIn(Set<String> set) {
        if (!aliasFutures.isEmpty()) {
            for (String s : aliases) {
                Future<?> future = aliasFutures.get(s);
                if (!set.contains(s) && future != null) {
                    if (future.cancel(true)) {
                        pendingAliases.add(s);
                        aliasFutures.remove(s);
                    }
                }
            }
        }
    }

    /**
     * Skips aliases that are ready or that have a live future, so each alias has at most one
     * submitted job. The single-thread executor runs the jobs in the order they were submitted.
     */
    private void startDownloads(String... aliases) {
        for (final String s : aliases) {
            if (!isAliasReady(s)) {
                Future<?> future = aliasFutures.get(s);
                if (future == null || future.isDone()) {
                    future = executorService.submit(aliasJobs.get(s));
                    aliasFutures.put(s, future);
                }
            }
        }
    }

    private boolean isAliasReady(String alias) {
        // A missing key means not ready. containsKey is checked first because unboxing a null from
        // get would throw.
        return true == aliasReady.containsKey(alias) && true == aliasReady.get(alias);
    }

    private void startQueryTask() {
        if (AdUtils.isNetworkAvailable(getApplicationContext())) {
            // only start a new query when none is in flight
            if (queryTask == null || queryTask.getStatus() == AsyncTask.Status.FINISHED) {
                queryTask = new AdQueryTask(handler, getApplicationContext());
                queryTask.execute((Void[]) null);
            }
        }
    }

    private void markAliasReady(String alias) {
        aliasReady.put(alias, true);
        emptyResIntent.putExtra(Intent.EXTRA_TEXT, alias);
        broadcastManager.sendBroadcast(emptyResIntent);
    }

    @Override
    public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The aliases are stored as one comma-separated string. An empty value leaves aliases
        // null, so onStartCommand stops the service.
        String aliasArr = PrefsStore.getAliases(getApplicationContext());
        if (TextUtils.isEmpty(aliasArr)) {
            Log.e("ZedoAdServingService", "No zedo aliases found! Please call ZedoAndroidSdk.init() with at least one zedo alias (e.g cxxdxxsxx) using Java Map<T,T> api.");
            return;
        }
        // Example: "a,b" gives two aliases and two jobs. No trimming is done, so "a, b" yields the
        // alias " b".
        aliases = aliasArr.split(",");
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        aliasJobs = new HashMap<String, AliasDownloadJob>();
        aliasFutures = new HashMap<String, Future<?>>();
        renderedAliases = new HashSet<String>();
        pendingAliases = new HashSet<String>();
        aliasReady = new HashMap<String, Boolean>();

        taskQueue = new LinkedBlockingQueue<Runnable>();
        // With a single thread, alias downloads run one after another, so cancelling one alias's
        // job lets the next queued job start.
        executorService = Executors.newSingleThreadExecutor();
        // Threads above the core size are kept idle for 5000 ms.
        executor = new JobExecutor(corePoolSize, maxPoolSize, 5000L, TimeUnit.MILLISECONDS, taskQueue);

        for (final String alias : aliases) {
            aliasJobs.put(alias, new AliasDownloadJob(getApplicationContext(), handler, alias));
        }

        networkReceiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver fires on phone-state and connectivity broadcasts.
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);

        // The result of the location request goes to ServiceLocationListener.
        if (ZedoAndroidSdk.isPermissionGranted(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                || ZedoAndroidSdk.isPermissionGranted(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            ServiceLocationListener sll = new ServiceLocationListener(this);
            new LocationFinder().requestLocation(getApplicationContext(), sll);
        } else {
            Log.e("ZedoAdServingService", "No permission to access location APIs");
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int startFlags, int startId) {
        // aliases is null only when onCreate found no stored aliases, and the service then stops
        // itself.
        if (aliases == null) {
            Log.e("ZedoAdServingService", "SDK not initialised! Can't render Ads.");
            stopSelf();
        } else {
            final String action = intent != null ? intent.getAction() : null;
            // cache-expired commands are ignored here
            if (intent != null && !TextUtils.isEmpty(action) && !action.equalsIgnoreCase("com.garlalin.androidsdk.cacheexpired") ) {

                // Init resets every alias to not ready, so all of them are downloaded again.
                if (action.equalsIgnoreCase(ZedoAndroidSdk.ACTION_ZEDO_SDK_INIT)) {
                    for (String alias : aliases) {
                        aliasReady.put(alias, false);
                    }
                    if (!PrefsStore.isFirstInit(getApplicationContext())) {
                        // first init already done
                        startDownloads(aliases);
                        startQueryTask();
                    } else {
                        refreshAliases();
                    }
                } else if (action.equalsIgnoreCase(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_RENDERED)) {
                    // The id defaults to -1 when the extra is absent.
                    final long id = intent.getLongExtra("_id", -1);
                    final String renderedAlias = intent.getStringExtra(DefaultManager.KEY_ALIAS);

                    // The alias is recorded even when offline, so it is protected from later
                    // cancellation.
                    renderedAliases.add(renderedAlias);
                    boolean isNetworkAvailable = AdUtils.isNetworkAvailable(getApplicationContext());

                    if (isNetworkAvailable) {
                        // If the rendered alias still needs ads, downloads of unrendered aliases
                        // are cancelled and each rendered alias without a live future is
                        // resubmitted. If it is already ready, the empty-reply broadcast is
                        // repeated.
                        if (!isAliasReady(renderedAlias)) {
                            final Set<String> set = renderedAliases;
                            cancelAliasesNotIn(set);
                            for (final String alias : aliases) {
                                if (set.contains(alias) && !isAliasReady(alias)) {
                                    Future<?> future = aliasFutures.get(alias);
                                    if (future == null || future.isDone()) {
                                        startDownloads(alias);
                                    }
                                }
                            }
                        } else {
                            markAliasReady(renderedAlias);
                        }

                        /* -1 means no ad id was supplied */
                        if (id != -1) {
                            enqueueTimedTask(id);
                        }
                    }
                } else if (action.equalsIgnoreCase(DefaultManager.ACTION_ZEDO_RESUME_ALIAS_DOWNLOADS)) {
                    for (String alias : aliases) {
                        aliasReady.put(alias, false);
                    }

                    startDownloads(aliases);
                    startQueryTask();
                }
            }
        }

        // With START_NOT_STICKY, a killed service is not recreated until another start command
        // arrives.
        return Service.START_NOT_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts running jobs, and AliasDownloadJob checks for the interrupt
        // before each request.
        super.onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        if (executorService != null && !executorService.isTerminated()) {
            executorService.shutdownNow();
        }
        if (executor != null && !executor.isTerminated()) {
            executor.shutdownNow();
        }
    }

    /**
     * Loads the ad indexes returned by findShownUntracked on a background thread and posts them as
     * message 9, so the handler queues one tracking task per index. An empty result sends nothing.
     */
    static final class AdQueryTask extends AsyncTask<Void, Void, List<AdIndex>> {

        private final AdIndexDao adStore;
        private final Handler handler;

        private AdQueryTask(Handler handler, Context context) {
            this.handler = handler;
            adStore = AdIndexDao.getInstance(context);
        }

        @Override
        protected final List<AdIndex> doInBackground(Void... params) {
            return adStore.findShownUntracked();
        }

        @Override
        protected final void onPostExecute(List<AdIndex> result) {
            if (handler != null && !result.isEmpty()) {
                Message response = handler.obtainMessage(9);
                response.obj = result;
                handler.sendMessage(response);
            }
        }
    }

    /**
     * On each registered broadcast that finds a network: while first init is pending, it asks the
     * handler to download all aliases with message 3. After that, it starts the tracking query,
     * but only on Wi-Fi.
     */
    public final class NetworkStateReceiver extends BroadcastReceiver {

        private ZedoAdServingService service;

        public NetworkStateReceiver() {
            service = ZedoAdServingService.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (AdUtils.isNetworkAvailable(context)) {
                if (PrefsStore.isFirstInit(context)) {
                    service.handler.sendEmptyMessage(3);
                } else if (AdUtils.isWifiConnected(context)) {
                    service.startQueryTask();
                }
            }
        }
    }
}
