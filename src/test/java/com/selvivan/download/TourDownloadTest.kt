/*
 * Tests tour downloads end to end: the download screen starts DownloadService, which fills SQLite,
 * the media cache, the server's download counter and map tile storage. The downloaded tour is then
 * used offline and deleted. Other tests stop the server mid-download to check retry and cancel,
 * run TourDownloadJobService with hand-built JobParameters, and download an unknown tour. Services
 * are built from the intents the app started. tearDown destroys them, deletes every tour these
 * tests download, stops their own servers and restores the server setting saved in setUp.
 */
package com.selvivan.download

import android.Manifest
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mapbox.common.TileStore
import com.mapbox.maps.OfflineManager
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.common.PreferencesStore
import com.selvivan.download.ui.TourDownloadActivity
import com.selvivan.idleMain
import com.selvivan.resource.CachedMedia
import com.selvivan.stubserver.ApiServer
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.TourId
import com.selvivan.tour.TourWithPoints
import com.selvivan.tour.ui.details.TourDetailsActivity
import com.selvivan.tour.ui.lists.ListType
import com.selvivan.tour.ui.lists.TourListActivity
import com.selvivan.waitUntil
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.selvivan.nextStartedAppService
import org.junit.runner.RunWith
import com.selvivan.http.ApiCallSuccess
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowJobService
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Job 12: TourDownloadActivity → DownloadService → TourDownloader (SQLite, media cache, download
 * counter, map region and style pack), offline use afterwards, delete; cancel and retry; the job
 * service.
 */
@RunWith(RobolectricTestRunner::class)
class TourDownloadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferencesStore.getInstance(app)
    /**
     * Every service built here, through startService or in the job test, is kept so that tearDown
     * can destroy it.
     */
    private val services = mutableListOf<ServiceController<*>>()
    /**
     * Servers started by ownServer; tearDown stops them before it puts the saved server setting
     * back.
     */
    private val ownServers = mutableListOf<ApiServer>()
    /**
     * Read in setUp and possibly null; setAlternativeServer gets it back unchanged in tearDown and
     * after the offline step.
     */
    private var savedServer: String? = null

    @Before
    fun setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        savedServer = prefs.serverData.alternativeServerUrl
    }

    @After
    fun tearDown() {
        services.forEach { it.destroy() }
        // What these tests downloaded is removed again
        runBlocking {
            // Covers every tour id these tests download, whichever test ran.
            for (id in listOf("berlinMitte", "hamburgHafen", "muenchenAltstadt").map { TourId(it) }) {
                CachedMedia.deleteByTourId(id, app)
                PersistentTourData.deleteByTourId(id, app)
                // Map regions are stored under the tour id's value, the same key the download test
                // looks up in tileRegions.
                TileStore.create().removeTileRegion(id.value)
            }
        }
        ownServers.forEach { it.stop() }
        prefs.setAlternativeServer(savedServer)
        // Empties the in-memory tour cache, so no tour loaded here is served to later tests.
        TourWithPoints.clearCache()
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView that is shown;
     * hidden views and views without text add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView && v.isShown) listOf(v.text.toString()) else emptyList()

    /**
     * Advances main looper time by 200 ms, so posted work and layout run before any text is read.
     */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * Builds the service from the intent, runs onCreate and one start command with flags 0 and
     * start id 1, and records the controller for tearDown.
     */
    private fun startService(intent: Intent): DownloadService =
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
            .also { services += it }.get()

    private fun cached(tourId: TourId) = runBlocking { CachedMedia.loadByTourId(tourId, app) }

    /**
     * The set of URLs of every resource the tour lists. Comparing it with the cached URLs shows
     * that all media and nothing else was stored.
     */
    private fun resourceUrls(twp: TourWithPoints) = twp.allResources().map { it.url }.toSet()

    @Test
    fun downloadsTourForOfflineUseAndDeletesIt() {
        val tourId = TourId("berlinMitte")
        val title = "Durch die historische Mitte"
        runBlocking {
            // Starts with nothing downloaded for this tour, so the downloaded size begins at 0 MB
            // and the counter can be expected to rise by exactly one.
            CachedMedia.deleteByTourId(tourId, app); PersistentTourData.deleteByTourId(tourId, app)
            // other tests may have cached some of its media while showing or playing it
            val twp = (TourWithPoints.getFromApi(prefs.apiAccess, tourId, null) as ApiCallSuccess).value
            resourceUrls(twp).forEach { CachedMedia.delete(it, app) }
        }
        TileStore.create().removeTileRegion(tourId.value)
        val downloadsBefore = TestApplication.server.downloads(tourId.value)
        val activity = Robolectric.buildActivity(TourDownloadActivity::class.java,
            TourDownloadActivity.createIntent(app, tourId)).setup().get()
        val resourcesSize = activity.findViewById<TextView>(R.id.resources_size)
        val downloadedSize = activity.findViewById<TextView>(R.id.resources_downloaded_size)
        // The model's value is null until the size info is ready; the size texts are read only
        // after that.
        waitUntil("size info shown") { activity.model.sizeInfo.value != null }
        val sizeInfo = activity.model.sizeInfo.value!!
        assertTrue(sizeInfo.resources.overallSize > 0)
        assertTrue(resourcesSize.text.endsWith(" MB"))
        assertEquals("0 MB", downloadedSize.text.toString())

        // The map data is large, so the app asks: audio and images only, or everything
        activity.findViewById<View>(R.id.download).performClick()
        idleMain()
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        // Two choices; item 1 is the full download with map data, and choosing it sets the
        // downloadMap extra checked below.
        assertEquals(2, choice.listView.adapter.count)
        assertEquals(app.getString(R.string.download_download_everything), choice.listView.adapter.getItem(1))
        choice.listView.performItemClick(null, 1, 1)
        // The click only starts the service intent; nothing is downloaded until startService
        // builds the service from it.
        val intent = nextStartedAppService()!!
        assertEquals(DownloadService::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("downloadMap", false))

        val service = startService(intent)
        // The service stopping itself marks the end of the download; the limit is raised to 30_000
        // for this case.
        waitUntil("download finished", 30_000) { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(service).lastForegroundNotification.extras.getString("android.title")!!.contains(title))
        assertTrue("latest toast: " + ShadowToast.getTextOfLatestToast(),
            ShadowToast.showedToast(app.getString(R.string.download_finished, title)))
        // Equal texts mean the downloaded size has reached the total as the screen shows it, in
        // MB.
        waitUntil("activity shows all downloaded") { downloadedSize.text == resourcesSize.text }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.delete).visibility)

        // SQLite (explicitly saved), media files in the tour's cache folder, server counter, map
        val twp = runBlocking { PersistentTourData.loadTourWithPoints(tourId, app) }!!
        assertTrue(runBlocking { PersistentTourData.loadTourData(tourId, app) }!!.savedExplicitly)
        val media = cached(tourId)
        assertEquals(resourceUrls(twp), media.map { it.url }.toSet())
        // Each cached entry must be a real file inside the tour's own tour_<id> folder.
        assertTrue(media.all { it.asFile().isFile && it.fileName.contains("/tour_berlinMitte/") })
        assertEquals(downloadsBefore + 1, TestApplication.server.downloads(tourId.value))
        assertTrue(TileStore.create().tileRegions.containsKey(tourId.value))
        assertTrue(OfflineManager.storedStylePacks.containsKey("mapbox://styles/mapbox/streets-v11"))

        // Offline: the server setting points at a dead port; the tour comes from SQLite and the cache
        prefs.setAlternativeServer("127.0.0.1:9")
        TourWithPoints.clearCache()
        val details = Robolectric.buildActivity(TourDetailsActivity::class.java,
            TourDetailsActivity.createIntent(tourId, app)).setup().get()
        // layout() runs inside the condition, so each check reads views that have been updated by
        // then.
        waitUntil("tour shown offline") { layout(); texts(details.window.decorView).any { it.contains(title) } }
        val list = Robolectric.buildActivity(TourListActivity::class.java,
            Intent(app, TourListActivity::class.java).also { ListType.DOWNLOADED_TOURS.putIntoIntent(it) }).setup().get()
        waitUntil("downloaded list shows the tour") { layout(); texts(list.window.decorView).contains(title) }
        // Each station's audio must be in the cache as a real file; a missing entry gives null,
        // and the all check fails.
        assertTrue(runBlocking { twp.points.all { it.audioFile()!!.getFromCache(app)?.asFile()?.isFile == true } })
        // The server is restored before the delete, so the rest of the test uses the normal server
        // again.
        prefs.setAlternativeServer(savedServer)

        // Delete removes files, rows and the map region
        activity.findViewById<View>(R.id.delete).performClick()
        // Waits for the map region to disappear, then checks that rows and files are gone as well.
        waitUntil("deleted") { !TileStore.create().tileRegions.containsKey(tourId.value) }
        assertTrue(cached(tourId).isEmpty())
        assertNull(runBlocking { PersistentTourData.loadTourData(tourId, app) })
        // Uses the file list captured before the delete, because the cache table is empty now.
        assertTrue(media.none { it.asFile().exists() })
        waitUntil("activity shows nothing downloaded") { downloadedSize.text.toString() == "0 MB" }
    }

    /** Starts a server of this test's own (stopping it touches nothing shared) and points the app at it. */
    private fun ownServer(port: Int = 0): ApiServer =
        ApiServer.start(ApiServer.DEFAULT_DATA_FILE, port).also { ownServers += it; prefs.setAlternativeServer(it.address()) }

    /** Starts the download service and stops the server once the tour data is loaded, before any media. */
    private fun startDownloadThenLoseServer(tourId: TourId, server: ApiServer): DownloadService {
        DownloadService.startDownload(app, tourId, "de", false)
        val service = startService(nextStartedAppService()!!)
        idleMain() // the downloader asks for tourData.json on a background thread
        val tourData = server.apiBaseUrl() + "tourData.json"
        val deadline = System.currentTimeMillis() + 10_000
        // Checks the log every 5 ms for a line naming tourData.json as finished and gives up after
        // 10 s. The loop runs on the test thread, so the main looper stays still meanwhile.
        while (ShadowLog.getLogs().none { it.msg.contains(tourData) && it.msg.contains("finished") }
            && System.currentTimeMillis() < deadline) Thread.sleep(5)
        server.stop() // the main looper has not run since, so no media request has started
        return service
    }

    /**
     * A log line with "Attempt 2" shows that a media request failed once and is being tried again.
     */
    private fun retried() = ShadowLog.getLogs().any { it.msg.contains("Attempt 2 for downloading") }

    @Test
    fun failedMediaRequestIsRetriedUntilTheServerAnswers() {
        val tourId = TourId("hamburgHafen")
        val first = ownServer()
        val downloadsBefore = first.downloads(tourId.value)
        val service = startDownloadThenLoseServer(tourId, first)
        waitUntil("a media request retried") { retried() }
        // While it retries, the download is still running, so the service hasn't stopped itself.
        assertFalse(shadowOf(service).isStoppedBySelf)

        // Uses the same port, so the requests the downloader retries reach the new server.
        val again = ownServer(first.port())
        waitUntil("download finished", 30_000) { shadowOf(service).isStoppedBySelf }
        val twp = runBlocking { PersistentTourData.loadTourWithPoints(tourId, app) }!!
        assertEquals(resourceUrls(twp), cached(tourId).map { it.url }.toSet())
        // The count is read from the new server, which loads the same data file as the first one;
        // the one completed download adds exactly one.
        assertEquals(downloadsBefore + 1, again.downloads(tourId.value))
    }

    @Test
    fun cancelStopsTheDownload() {
        val tourId = TourId("hamburgHafen")
        val server = ownServer()
        val downloadsBefore = server.downloads(tourId.value)
        val service = startDownloadThenLoseServer(tourId, server)
        waitUntil("a media request retried") { retried() }
        val activity = Robolectric.buildActivity(TourDownloadActivity::class.java,
            TourDownloadActivity.createIntent(app, tourId)).setup().get()
        // Cancel is pressed only once the screen shows progress for the stalled download.
        waitUntil("progress shown") { activity.findViewById<View>(R.id.progress_container).isShown }

        activity.findViewById<View>(R.id.cancel).performClick()
        waitUntil("download stopped") { shadowOf(service).isStoppedBySelf }
        // Once the cancelled service has stopped, no status is left for any tour.
        assertTrue(DownloadService.currentDownloadStatus.isEmpty())
        waitUntil("progress hidden") { !activity.findViewById<View>(R.id.progress_container).isShown }
        assertTrue(cached(tourId).isEmpty())
        // The counter is unchanged, so a cancelled download isn't counted.
        assertEquals(downloadsBefore, server.downloads(tourId.value))
    }

    @Test
    fun jobServiceRunsTheDownloaderAndFinishesItsJob() {
        val tourId = TourId("muenchenAltstadt")
        TourDownloadJobService.startDownload(app, tourId, "de", false)
        // The job id is the hash of the tour id's value, which is how single picks this tour's job
        // out of all pending jobs.
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single { it.id == tourId.value.hashCode() }
        // Builds JobParameters by hand from the pending job's id and extras; every other argument
        // is null, false or 0.
        val params = JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null)
        val service = Robolectric.buildService(TourDownloadJobService::class.java).create().also { services += it }.get()

        // True from onStartJob means the work goes on after the call returns and the job is
        // finished later.
        assertTrue(service.onStartJob(params))
        val shadow = Shadow.extract<ShadowJobService>(service as JobService)
        waitUntil("job finished", 30_000) { shadow.isJobFinished }
        // A successful run finishes without asking to be rescheduled.
        assertFalse(shadow.isRescheduleNeeded)
        assertTrue(runBlocking { PersistentTourData.loadTourData(tourId, app) }!!.savedExplicitly)
        val twp = runBlocking { PersistentTourData.loadTourWithPoints(tourId, app) }!!
        assertEquals(resourceUrls(twp), cached(tourId).map { it.url }.toSet())

        // saving the tour alone keeps its stations
        runBlocking { PersistentTourData.saveOrUpdate(twp.tour, app) }
        // Compares the full point lists, so a lost or changed station fails the test.
        assertEquals(twp.points, runBlocking { PersistentTourData.loadTourWithPoints(tourId, app) }!!.points)
    }

    @Test
    fun aDownloadOfAMissingTourLeavesNoStatusBehind() {
        // An id the server doesn't know; the service must still stop and leave no status behind.
        DownloadService.startDownload(app, TourId("gibtEsNicht"), "de", false)
        val service = startService(nextStartedAppService()!!)
        waitUntil("download ended") { shadowOf(service).isStoppedBySelf }
        assertTrue(DownloadService.currentDownloadStatus.isEmpty())
    }
}
