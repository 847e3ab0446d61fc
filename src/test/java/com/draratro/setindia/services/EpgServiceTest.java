/*
 * Runs EpgService against StandInServers and checks what it keeps for the SD and HD channels. It
 * stores pop-up images in each channel's table, saves EPG files on external storage, records
 * last-updated stamps through SonyDataManager and sets the epg_stuff_done flag in sony_pref. Each
 * test resets the servers, runs onHandleIntent directly on the test thread, then polls until the
 * service's asynchronous work shows up. The tests cover a first fetch, stamps that are unchanged
 * while a file is missing, and failed file downloads.
 */
package com.draratro.setindia.services;

import static com.draratro.setindia.host.StandInServers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.draratro.setindia.Utils.SonyDataManager;
import com.draratro.setindia.models.HDProgramPopUpImage;
import com.draratro.setindia.models.ProgramItem;
import com.draratro.setindia.models.ProgramItemDetail;
import com.draratro.setindia.models.ProgramPopUpImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EpgServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preference file where the service sets its done flag.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("sony_pref", 0);

    @Before
    public void setUp() {
        // Resetting after start clears the request logs and any failures queued by an earlier
        // test.
        start();
        reset();
    }

    private void startService() {
        Intent intent = new Intent(app, EpgService.class);
        // Calling onHandleIntent directly runs the work on the test thread instead of waiting for
        // a worker thread.
        Robolectric.buildService(EpgService.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * Checks up to tries times, idling the main looper so posted callbacks can run and sleeping 20
     * ms between checks; 500 tries is about 10 s. The last call settles the result, so success on
     * the final try still counts.
     */
    private static boolean await(Callable<Boolean> done, int tries) throws Exception {
        for (int i = 0; i < tries && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.call();
    }

    private static int popUps(boolean hd) {
        return (hd ? HDProgramPopUpImage.listAll(HDProgramPopUpImage.class) : ProgramPopUpImage.listAll(ProgramPopUpImage.class)).size();
    }

    @Test
    public void fetchesBothChannelsAndStoresChangedOnes() throws Exception {
        startService();
        // The served data has two pop-ups per channel, and the done flag has to be set as well.
        assertTrue(await(() -> popUps(false) == 2 && popUps(true) == 2 && prefs.getBoolean("epg_stuff_done", false), 500));
        // One EPG index request is made per channel.
        assertEquals(2, hits(EPG_HOST, "/sony_set/get_epg/").size());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Sony/SonyHD.json").exists());
        ProgramItem onAir = ProgramItem.listAll(ProgramItem.class).get(1);
        assertEquals("Crime Patrol", onAir.getProgram());
        assertEquals("\u092d\u0915\u094d\u0924\u093f", ProgramItem.listAll(ProgramItem.class).get(0).getGenre());
        assertEquals(POPUP, ProgramItemDetail.find(ProgramItemDetail.class, "program_name = ?", "Crime Patrol").get(0).getProgramPopUpImage().getPopUpImage());
        // The end time is stored as a millisecond count: the served end text is parsed in the
        // default time zone, not kept as text.
        assertEquals("" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-12-31 23:59:59").getTime(), onAir.getEndTime());
        // The SD stamp can land after the data is stored, so it gets its own short wait.
        assertTrue(await(() -> SonyDataManager.init(app).getSdEpgLastUpdated().equals("2026-12-01 09:00:00"), 50));
    }

    @Test
    public void sameStampDownloadsOnlyAMissingFile() throws Exception {
        // The saved stamps equal the ones the server sends, so neither channel looks newer.
        SonyDataManager.init(app).saveSdEpgLastUpdated("2026-12-01 09:00:00");
        SonyDataManager.init(app).saveHdEpgLastUpdated("2026-12-01 09:30:00");
        File hd = new File(Environment.getExternalStorageDirectory(), "Sony/SonyHD.json");
        hd.getParentFile().mkdirs();
        // The HD file exists, though empty, while the SD file is missing.
        hd.createNewFile();
        startService();
        assertTrue(await(() -> popUps(false) == 2 && prefs.getBoolean("epg_stuff_done", false), 500));
        // The HD file is never requested in about 1 s of polling, because its file is present.
        assertFalse(await(() -> hits(EPG_HOST, "/sony_set/epg/sony_hd").size() > 0, 50));
        assertEquals(1, hits(EPG_HOST, "/sony_set/epg/sony_sd").size());
    }

    @Test
    public void failedDownloadsAreRetriedAndStored() throws Exception {
        // With two failed file downloads queued, four file requests mean the two failures plus one
        // successful download per channel.
        failEpgFiles(2);
        startService();
        assertTrue(await(() -> popUps(false) == 2 && popUps(true) == 2, 500));
        assertEquals(4, hits(EPG_HOST, "/sony_set/epg/").size());
        // The HD stamp is still saved when its download succeeded only on a retry.
        assertTrue(await(() -> SonyDataManager.init(app).getHdEpgLastUpdated().equals("2026-12-01 09:30:00"), 50));
    }
}
