/*
 * Turns a show's schedule text into Android calendar events with alerts, and removes them again.
 * setReminderForShow stores the title, show id and duration in fields, then parceString reads the
 * weekday pattern and clock time, works out day offsets from today, and calls setCallender once
 * per offset. Each call inserts one event plus a reminder and appends the new event id to a shared
 * static list. The collected ids are saved in shared preferences under the show id, and
 * DeleteCalenderEvent later reads them back to delete those events.
 */
package com.draratro.setindia.views;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.Toast;

import com.draratro.setindia.Utils.SonyDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class CalenderShows {
	/**
	 * Event ids created during the current parceString run. The list is static, so it is shared
	 * across instances, and it is cleared at the start of each run.
	 */
	static ArrayList<Long> ids = new ArrayList<Long>();
	/**
	 * Ids read back by DeleteCalenderEvent, emptied when that method finishes.
	 */
	static ArrayList<Long> savedIds = new ArrayList<Long>();
	Context context;
	public long duration;
	public String title;
	public String nid;

	public CalenderShows(Context context) {
		this.context = context;
	}

	
	/**
	 * The fields must be set before parceString runs, because setCallender reads title, nid and
	 * duration from them rather than from parameters.
	 */
	public  void setReminderForShow(String title,String timeConcept,String nid,long duration)
	{
	
		this.nid=nid;
		this.title=title;
		this.duration=duration;
			
	Log.d("DATETIME","before method call--"+timeConcept);
	parceString(timeConcept);
			
	}

	private void parceString(String datetimeToparce)
	{
	    // The first two characters choose the schedule branch below ("mo", "sa" or "fr", in any
	    // case). Input shorter than two characters throws StringIndexOutOfBoundsException.
	    String firsttwo = datetimeToparce.substring(0, 2);
	    Log.d("DATETIME", "firsttwo--"+firsttwo);
	    
	    
	    String[] time = {};
	    
	    String timeToparce="";
	    
	    
	    //parcing the given time string here---
		String[] inside = datetimeToparce.split(",");
		// Only the second comma-separated part is kept, as the clock text. With no comma, time
		// stays empty and time[0] below throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < inside.length; i++) {
		Log.d("DATETIME", " firstparce "+i+""+inside[i]);
		if(i==1)
		{
		timeToparce = inside[1];
		time = timeToparce.split(":");	
		}
		}	
		
		//spliting the time array to get hours and min--
		int hour=Integer.parseInt(time[0].trim());
		// Example: " 9:30 PM" splits into " 9" and "30 PM", giving hour 9, min 30 and ampm "PM",
		// so hour becomes 21.
		String[] final_ =time[1].split(" ");
		
		int min=Integer.parseInt(final_[0].trim());
		String ampm=final_[1];
		// Converts to 24-hour time: PM adds 12 except at 12 PM, and 12 with any non-PM suffix
		// becomes 0.
		if(ampm.equalsIgnoreCase("pm"))
		{
			if(hour<12)
			hour=hour+12;
		}
		else if(hour==12)
		{
			hour=0;
		}
	
		Calendar currentCalender =Calendar.getInstance(TimeZone.getDefault(),Locale.getDefault());
	    SimpleDateFormat dayForm = new SimpleDateFormat("E");
	    // Formatted with the default locale, so the branches below match only where the "E"
	    // pattern yields English three-letter day names.
	    String day_name = dayForm.format(currentCalender.getTime());
	    ids.clear();
	    // Each offset is the number of days from today to one airing. For "mo" the offsets land on
	    // Monday to Thursday, for "sa" on Saturday and Sunday, and for "fr" on Friday to Sunday.
	    // Only days from today to the end of the current run are set, and once that run is over,
	    // next week's run is used. For example, "mo" on Tuesday gives 0..2 and on Friday gives
	    // 3..6.
	    if(firsttwo.equalsIgnoreCase("mo"))
	    {
	    							 
	    	if(day_name.equalsIgnoreCase("fri"))
		    {
		    setCallender(3,hour,min);    
		    setCallender(4,hour,min);
		    setCallender(5,hour,min);
		    setCallender(6,hour,min);
		    }
		    else if(day_name.equalsIgnoreCase("sat"))
		    {
		    setCallender(2,hour,min);
		    setCallender(3,hour,min);    
		    setCallender(4,hour,min);
		    setCallender(5,hour,min); 
		    }
		    else if(day_name.equalsIgnoreCase("sun"))
		    {
		    setCallender(1,hour,min); 
		    setCallender(2,hour,min);
		    setCallender(3,hour,min);    
		    setCallender(4,hour,min);
		    }
		    else if(day_name.equalsIgnoreCase("mon"))
		    {
		    setCallender(0,hour,min);
		    setCallender(1,hour,min); 
		    setCallender(2,hour,min);
		    setCallender(3,hour,min); 
		    }
		    else if(day_name.equalsIgnoreCase("tue"))
		    {
		    setCallender(0,hour,min);
		    setCallender(1,hour,min); 
		    setCallender(2,hour,min);
		    }
		    else if(day_name.equalsIgnoreCase("wed"))
		    {
		    setCallender(0,hour,min);
		    setCallender(1,hour,min);
		    }
		    else if(day_name.equalsIgnoreCase("thu"))
		    {
		    setCallender(0,hour,min);	
		    }
	    }
	    else if(firsttwo.equalsIgnoreCase("sa"))
	    {
	    						
	    	if(day_name.equalsIgnoreCase("fri"))
		    {
		    setCallender(1,hour,min);    
		    setCallender(2,hour,min);
		    }
		    else if(day_name.equalsIgnoreCase("sat"))
		    {
		    setCallender(0,hour,min);
		    setCallender(1,hour,min);    
		    }
		    else if(day_name.equalsIgnoreCase("sun"))
		    {
		    setCallender(0,hour,min); 
		    }
		    else if(day_name.equalsIgnoreCase("mon"))
		    {
		    setCallender(5,hour,min); 
		    setCallender(6,hour,min);
		    }
		    else if(day_name.equalsIgnoreCase("tue"))
		    {
		    setCallender(4,hour,min); 
		    setCallender(5,hour,min);
		    }
		    else if(day_name.equalsIgnoreCase("wed"))
		    {
		    setCallender(3,hour,min); 
		    setCallender(4,hour,min);	
		    }
		    else if(day_name.equalsIgnoreCase("thu"))
		    {
		    setCallender(2,hour,min); 
		    setCallender(3,hour,min); 
		    }
	    }
	    else if(firsttwo.equalsIgnoreCase("fr"))
	    {
	    						 
	    	if(day_name.equalsIgnoreCase("fri"))
		    {
		    setCallender(0,hour,min);    
		    setCallender(1,hour,min);
		    setCallender(2,hour,min);
		    }
		    else if(day_name.equalsIgnoreCase("sat"))
		    {
		    setCallender(0,hour,min);
		    setCallender(1,hour,min);    
		    }
		    else if(day_name.equalsIgnoreCase("sun"))
		    {
		    setCallender(0,hour,min); 
		    }
		    else if(day_name.equalsIgnoreCase("mon"))
		    {
		    setCallender(4,hour,min); 
		    setCallender(5,hour,min);
		    setCallender(6,hour,min);
		    }
		    else if(day_name.equalsIgnoreCase("tue"))
		    {
		    setCallender(3,hour,min); 
		    setCallender(4,hour,min);
		    setCallender(5,hour,min);
		    }
		    else if(day_name.equalsIgnoreCase("wed"))
		    {
		    setCallender(2,hour,min); 
		    setCallender(3,hour,min);
		    setCallender(4,hour,min);	
		    }
		    else if(day_name.equalsIgnoreCase("thu"))
		    {
		    setCallender(1,hour,min); 
		    setCallender(2,hour,min);
		    setCallender(3,hour,min); 
		    }
	    }
	    
	    // Saves the ids as one comma-joined string under the show id; for example, ids 41 and 42
	    // give "41,42,". This replaces any earlier value for that id, and an empty list saves "".
	    SharedPreferences pref = context.getSharedPreferences("sony_pref", Context.MODE_PRIVATE);
	    
	    StringBuilder sb=new StringBuilder();
	    for (int i = 0; i < ids.size(); i++) {
	    	Log.d("Calender shows", "while saving "+nid+" "+String.valueOf(ids.get(i)));
	    	sb.append(ids.get(i)).append(",");
	    }
	    pref.edit().putString(nid, sb.toString()).apply();
	}
	 
	/**
	 * Returns the _id of the first calendar row whose account_type is com.google, or -1 when none
	 * matches. The cursor is closed on both paths.
	 */
	private long getCalendarId() {  
	    String[] projection = new String[] { "_id" };  
	    String selection = "account_type = 'com.google' ";  
	    Cursor calendarCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, selection, null, null);
	    // use the first calendar found
	    if (calendarCursor.moveToFirst()) {
	        long id = calendarCursor.getLong(0);
	        calendarCursor.close();
	        return id;
	    }
	    calendarCursor.close();
	    return -1;
	}  

	 /**
	  * date is a day offset from now. When no calendar is found, a toast is shown and nothing is
	  * inserted or added to ids.
	  */
	 public void setCallender(int date,int hour2,int min2)
	 {
	 	Log.d("DATETIME","setCallender method--"+date+"--"+hour2+"--"+min2);
	 	
		
		long calID = getCalendarId();
		// show an error if no calendar was found
		if (calID == -1) {
			Toast.makeText(context, "Calendar Not Found!", Toast.LENGTH_SHORT).show();
			return;

		}
		Calendar cal =Calendar.getInstance();	 
	    if(date!=0)
	    cal.add(Calendar.DAY_OF_YEAR,date);
	    // Only hour and minute are set, so the day comes from the offset and the seconds stay as
	    // they are in the current time.
	    cal.set(Calendar.HOUR_OF_DAY,hour2);
		cal.set(Calendar.MINUTE,min2);
	   
		    ContentValues event = new ContentValues();
		    long s =cal.getTimeInMillis();
		    // The event starts five minutes before show time and ends duration after it, so
		    // duration is a millisecond count. Example: a show at 21:30 with duration 1800000 runs
		    // from 21:25 to 22:00.
		    event.put("dtstart",(s-5*60*1000));
		    event.put("dtend",(duration+s));
		    
		    event.put("title", title);

		    event.put("calendar_id", calID);
		    event.put("eventTimezone", TimeZone.getDefault().getID());
		    event.put(CalendarContract.Events.ACCESS_LEVEL,
		            CalendarContract.Events.ACCESS_PRIVATE);
		    event.put(CalendarContract.Events.SELF_ATTENDEE_STATUS,
		            CalendarContract.Events.STATUS_CONFIRMED);
		    event.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, 1);
		    event.put(CalendarContract.Events.GUESTS_CAN_MODIFY, 1);
		    event.put(CalendarContract.Events.AVAILABILITY,
		            CalendarContract.Events.AVAILABILITY_BUSY);

		    Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
		    // The provider returns the new event's URI, and its last path segment is the event's
		    // row id.
		    long id = Long.parseLong(eventUri.getLastPathSegment());  //for storing the id we got
		    ids.add(id);
		    event.clear();
		    event.put(CalendarContract.Reminders.EVENT_ID, id);//id of stored event
		    event.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		    // The alert fires one minute before dtstart, which is six minutes before the show
		    // time.
		    event.put(CalendarContract.Reminders.MINUTES, 1);
		    context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, event);
		    Log.d("DATETIME","--nid--"+nid+"milisec"+cal.getTimeInMillis());
		    // Called once per inserted event, with that event's show time in milliseconds.
		    SonyDataManager.init(context).saveRemiderForShow(nid, cal.getTimeInMillis());
		    

	}
	
	 /**
	  * Reads the ids saved for nid, deletes each event, then calls saveRemiderForShow with 1 and
	  * removes the preference key. An unknown nid reads as "", so nothing is deleted.
	  */
	 public void DeleteCalenderEvent(String nid){
		 
		 SharedPreferences pref=context.getSharedPreferences("sony_pref", Context.MODE_PRIVATE);
		 
		 String savedString=pref.getString(nid, "");
		 
		 // StringTokenizer skips empty tokens, so the trailing comma written when saving yields no
		 // extra id.
		 StringTokenizer st=new StringTokenizer(savedString,",");
		 
		 Log.d("Calender shows", "Saved string "+nid+" "+savedString);
		 
		 while(st.hasMoreTokens()){
			 
			 savedIds.add(Long.parseLong(st.nextToken()));
			 
		 }
		
		 for(int k=0;k<savedIds.size();k++){
			 Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, savedIds.get(k));  
			 context.getContentResolver().delete(deleteUri, null, null);
		 }
		 
		 SonyDataManager.init(context).saveRemiderForShow(nid, 1L);
		 
		 pref.edit().remove(nid).apply();
		 
		 // savedIds is static, so clearing it keeps these ids from carrying over into the next
		 // delete.
		 savedIds.clear();
		 
	 }
	 
	
}
