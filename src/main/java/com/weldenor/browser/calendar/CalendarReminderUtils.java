/*
 * Writes one event into the system calendar provider through the ContentResolver and attaches an
 * alert reminder to it. The target is the first row of the Calendars table; when there is none, a
 * local calendar named by ACCOUNT_NAME is created first. Any step that yields no id or uri ends
 * the method without writing anything further. Reading and writing the provider needs the calendar
 * permissions to be granted.
 */
package com.weldenor.browser.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * 把会议写入系统日历，并在开始前提醒
 */
public class CalendarReminderUtils {

    private static final String ACCOUNT_NAME = "conference";

    /**
     * @param duration        时长（毫秒）
     * @param beginTime       开始时间（毫秒）
     * @param previousMinutes 提前几分钟提醒
     */
    public static void addCalendarEvent(Context context, String title, String description, long duration, long beginTime, int previousMinutes) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId = getCalendarId(resolver);
        // A negative id means no calendar was found and none could be created.
        if (calendarId < 0) {
            return;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.DTSTART, beginTime);
        // Both times are epoch milliseconds, so a 90-minute meeting starting at 1,000,000 ends at
        // 1,000,000 + 5,400,000 = 6,400,000.
        event.put(CalendarContract.Events.DTEND, beginTime + duration);
        // HAS_ALARM marks the event as having reminders, so the reminder added below is used.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // The provider requires a time zone for a timed event, and the device default is used
        // here.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return;
        }
        ContentValues reminder = new ContentValues();
        // parseId takes the trailing number of the returned content uri; for example, an event uri
        // ending in /42 gives 42.
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // With previousMinutes 15 and a start at 10:00, the alert fires at 9:45.
        reminder.put(CalendarContract.Reminders.MINUTES, previousMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * 第一个日历账户；没有时建一个本地账户
     */
    private static long getCalendarId(ContentResolver resolver) {
        // try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        // The provider lets only a sync adapter insert calendars, so the uri carries
        // CALLER_IS_SYNCADAPTER together with the matching account name and type.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = resolver.insert(uri, calendar);
        // A null uri from the insert becomes -1, which addCalendarEvent treats as no calendar.
        return created == null ? -1 : ContentUris.parseId(created);
    }
}
