/*
 * Creates and upgrades the SQLite schema for ad storage and hands out one shared helper. ad_index
 * holds one row per served ad and alias, and ad_display holds content and download state keyed by
 * ad id. ad_trigger holds tracking urls tied to an ad_index row, and deleting that row cascades to
 * them.
 */
package com.garlalin.androidsdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
  /**
   * volatile makes the double-checked locking in getInstance publish a fully built helper to other
   * threads.
   */
  private static volatile DatabaseHelper instance = null;
  private static String tag = "SqlHelper";

  private DatabaseHelper(Context context)
  {
    super(context, "zedodroidsdk.sqlite", null, 2);
  }

  public static DatabaseHelper getInstance(Context context)
  {
    if (instance == null)
      synchronized (DatabaseHelper.class)
      {
        if (instance == null)
        {
          // The application context is kept so the helper does not hold on to an Activity.
          instance = new DatabaseHelper(context.getApplicationContext());
        }
      }
    return instance;
  }

  public void onConfigure(SQLiteDatabase db)
  {
    super.onConfigure(db);
    // SQLite enforces foreign keys per connection and leaves them off by default; without this,
    // the ON DELETE CASCADE on ad_trigger does nothing.
    db.execSQL("PRAGMA foreign_keys = ON;");
  }

  public void onCreate(SQLiteDatabase db)
  {
    db.execSQL("PRAGMA foreign_keys = ON;");
    db.execSQL("CREATE TABLE IF NOT EXISTS ad_index (_id INTEGER PRIMARY KEY AUTOINCREMENT,ad_id INTEGER,ad_type TEXT,keyword TEXT,alias TEXT,is_shown BOOLEAN,is_tracked BOOLEAN,cookie TEXT,dtc INTEGER);");
    db.execSQL("CREATE TABLE IF NOT EXISTS ad_display (ad_id INTEGER,content TEXT,is_downloaded BOOLEAN,downloaded_path TEXT,width INTEGER,height INTEGER,dim TEXT,dtc INTEGER);");
    db.execSQL("CREATE TABLE IF NOT EXISTS ad_trigger (ad_index_id INTEGER,ad_id INTEGER,impression_url TEXT,click_url TEXT,rvt TEXT,FOREIGN KEY (ad_index_id) REFERENCES ad_index (_id) ON DELETE CASCADE);");
  }

  public void onOpen(SQLiteDatabase db)
  {
    super.onOpen(db);
    db.execSQL("PRAGMA foreign_keys = ON;");
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Steps through each version after oldVersion; going from 1 to 2 runs case 2. ad_display is
    // not dropped, and CREATE TABLE IF NOT EXISTS keeps its rows.
    for (int i = oldVersion + 1; i <= newVersion; i++)
      switch (i)
      {
      default:
        break;
      case 2:
        db.execSQL("DROP TABLE ad_index");
        db.execSQL("DROP TABLE ad_trigger");
        onCreate(db);
      }
  }
}
