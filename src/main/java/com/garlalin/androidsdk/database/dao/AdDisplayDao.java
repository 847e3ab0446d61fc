package com.garlalin.androidsdk.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.androidsdk.database.DatabaseHelper;
import com.garlalin.androidsdk.data.model.AdUtils;

/**
 * ad_display holds one row per ad_id.
 */
public final class AdDisplayDao
{
  private static AdDisplayDao instance = null;
  private SQLiteDatabase database;

  public AdDisplayDao(Context paramContext)
  {
    this.database = DatabaseHelper.getInstance(paramContext).getWritableDatabase();
  }

  public static synchronized AdDisplayDao getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new AdDisplayDao(paramContext);
    return instance;
  }

  /**
   * Writes the ad's row, replacing the one already stored for its ad_id. Returns the new row id,
   * or -1 if the insert fails.
   */
  public final long insert(AdUtils paramAdUtils)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("ad_id", Integer.valueOf(paramAdUtils.getAdId()));
    localContentValues.put("content", paramAdUtils.getContent());
    localContentValues.put("is_downloaded", Boolean.valueOf(paramAdUtils.isReady()));
    localContentValues.put("downloaded_path", paramAdUtils.getPath());
    localContentValues.put("width", Integer.valueOf(paramAdUtils.getWidth()));
    localContentValues.put("height", Integer.valueOf(paramAdUtils.getHeight()));
    localContentValues.put("dtc", Long.valueOf(paramAdUtils.getTimestamp()));
    this.database.beginTransaction();
    try
    {
      this.database.delete("ad_display", "ad_id=?", new String[] { String.valueOf(paramAdUtils.getAdId()) });
      long l = this.database.insert("ad_display", null, localContentValues);
      this.database.setTransactionSuccessful();
      return l;
    }
    finally
    {
      this.database.endTransaction();
    }
  }

  /**
   * Returns null when no row is stored for the ad_id.
   */
  public final AdUtils findByAdId(long paramLong)
  {
    AdUtils localAdUtils = null;
    Cursor localCursor = null;
    try
    {
      localCursor = this.database.rawQuery("SELECT * FROM ad_display WHERE ad_id=?", new String[] { String.valueOf(paramLong) });
      if (localCursor.moveToFirst())
      {
        localAdUtils = new AdUtils();
        localAdUtils.setAdId(localCursor.getInt(localCursor.getColumnIndex("ad_id")));
        localAdUtils.setContent(localCursor.getString(localCursor.getColumnIndex("content")));
        localAdUtils.setReady(localCursor.getInt(localCursor.getColumnIndex("is_downloaded")) == 1);
        localAdUtils.setTargetUrl(localCursor.getString(localCursor.getColumnIndex("downloaded_path")));
        localAdUtils.setWidth(localCursor.getInt(localCursor.getColumnIndex("width")));
        localAdUtils.setHeight(localCursor.getInt(localCursor.getColumnIndex("height")));
        localAdUtils.setTimestamp(localCursor.getLong(localCursor.getColumnIndex("dtc")));
      }
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
    return localAdUtils;
  }
}
