/*
 * Checks that CalenderShows turns a schedule text such as "Mon, 9:30 pm" into calendar events,
 * each with one alert reminder. It records their ids in sony_pref under the given key, and deletes
 * them again by that key. Locale and time zone are pinned so the expected days can be worked out
 * from today, and CalendarProviderStandIn.register supplies the calendar provider. With no
 * calendar present, the class only shows a toast.
 */
package com.draratro.setindia.views;

import static java.util.Calendar.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.draratro.setindia.host.CalendarProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalenderShowsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private final CalenderShows shows = new CalenderShows(app);

    @Before
    public void pin() {
        // The US locale lets the day names and am/pm text be read as written.
        Locale.setDefault(Locale.US);
        // A fixed zone where it is about noon now: the day cannot turn while a test runs.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(HOUR_OF_DAY);
        // For example, at 03 UTC the zone becomes GMT+9, which puts local time near 12. The offset
        // always falls between -11 and +12, and %+d keeps its sign.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        CalendarProviderStandIn.register();
    }

    @After
    public void unpin() {
        // The original zone is restored so later test classes are not affected.
        TimeZone.setDefault(zone);
    }

    @Test
    public void remindsEachComingWeekdayAiringAndDeletesThem() {
        // The duration is in milliseconds: 1800000 is 30 minutes.
        shows.setReminderForShow("Title", "Mon, 9:30 pm", "n1", 1800000);
        // A "Mon" schedule expects airings from Monday to Thursday at 21:30, checked on every day
        // up to the next Thursday.
        assertReminders("Title", "n1", 1800000, 21, 30, THURSDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY);

        shows.DeleteCalenderEvent("n1");
        assertEquals(0, events("Title").getCount());
        assertFalse(prefs().contains("n1"));
    }

    @Test
    public void weekendSchedulesAndTwelveOClock() {
        // "12:00 pm" must be read as hour 12, and a "Sat" schedule airs on Saturday and Sunday.
        shows.setReminderForShow("Sat show", "Sat, 12:00 pm", "n2", 60000);
        assertReminders("Sat show", "n2", 60000, 12, 0, SUNDAY, SATURDAY, SUNDAY);
        // "12:05 am" must be read as hour 0, and a "Fri" schedule airs on Friday, Saturday and
        // Sunday.
        shows.setReminderForShow("Fri show", "Fri, 12:05 am", "n3", 60000);
        assertReminders("Fri show", "n3", 60000, 0, 5, SUNDAY, FRIDAY, SATURDAY, SUNDAY);
    }

    @Test
    public void withoutGoogleCalendarTellsAndAddsNoEvent() {
        // Removing every calendar leaves the code with no calendar to add events to.
        app.getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        shows.setReminderForShow("Title", "Mon, 9:30 pm", "n4", 1800000);
        assertEquals("Calendar Not Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, events("Title").getCount());
    }

    /** One event per day from today up to the next `last` weekday that is one of `days`. */
    private void assertReminders(String title, String nid, long duration, int hour, int min, int last, Integer... days) {
        Cursor c = events(title);
        Calendar day = Calendar.getInstance();
        // This is the number of days from today to the last weekday, or 0 when today is that day.
        // For example, on a Tuesday (3) with last Thursday (5) it gives 2, so Tuesday, Wednesday
        // and Thursday are walked.
        int end = (last - day.get(DAY_OF_WEEK) + 7) % 7;
        StringBuilder ids = new StringBuilder();
        for (int k = 0; k <= end; k++, day.add(DAY_OF_YEAR, 1)) {
            // Days not in the schedule must have no event, and the cursor is sorted by _id, so the
            // events have to be created in day order.
            if (!Arrays.asList(days).contains(day.get(DAY_OF_WEEK))) continue;
            assertTrue(c.moveToNext());
            Calendar air = (Calendar) day.clone();
            air.set(HOUR_OF_DAY, hour);
            air.set(MINUTE, min);
            // Column 1 is dtstart and column 2 is dtend, per the projection in events().
            long start = c.getLong(1);
            // the code keeps the current seconds: compare minutes
            assertEquals(air.getTimeInMillis() / 60000 - 5, start / 60000);
            // The event ends at airing time plus the duration: for example, a 21:25 start plus 5
            // minutes plus 30 minutes gives 22:00.
            assertEquals(start + 5 * 60000 + duration, c.getLong(2));
            Cursor r = app.getContentResolver().query(Reminders.CONTENT_URI, new String[]{"method", "minutes"},
                    "event_id = ?", new String[]{c.getString(0)}, null);
            // Each event has exactly one reminder, an alert one minute ahead.
            assertTrue(r.moveToFirst() && r.getCount() == 1);
            assertEquals(Reminders.METHOD_ALERT, r.getInt(0));
            assertEquals(1, r.getInt(1));
            // The ids are joined with a trailing comma each, which is the text expected under the
            // key.
            ids.append(c.getLong(0)).append(',');
        }
        // No events exist beyond the expected days.
        assertFalse(c.moveToNext());
        assertEquals(ids.toString(), prefs().getString(nid, null));
    }

    private Cursor events(String title) {
        // Sorting by _id returns the events in the order they were created.
        return app.getContentResolver().query(Events.CONTENT_URI, new String[]{"_id", "dtstart", "dtend"},
                "title = ?", new String[]{title}, "_id");
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("sony_pref", Context.MODE_PRIVATE);
    }
}
