/*
 * Reads and writes ad_display rows as AdUtils objects over the single writable database from
 * DatabaseHelper. insert replaces any row for the same ad id inside one transaction. findByAdId
 * maps the first matching row back and always closes its cursor.
 */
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

  public AdDisplayDao(Context context)
  {
    this.database = DatabaseHelper.getInstance(context).getWritableDatabase();
  }

  public static synchronized AdDisplayDao getInstance(Context context)
  {
    // synchronized so concurrent callers, such as download jobs, cannot each create an instance.
    if (instance == null)
      instance = new AdDisplayDao(context);
    return instance;
  }

  /**
   * Writes the ad's row, replacing the one already stored for its ad_id. Returns the new row id,
   * or -1 if the insert fails.
   */
  public final long insert(AdUtils ad)
  {
    ContentValues values = new ContentValues();
    values.put("ad_id", ad.getAdId());
    values.put("content", ad.getContent());
    // SQLite stores the boolean as 1 or 0, which findByAdId compares with 1.
    values.put("is_downloaded", ad.isReady());
    values.put("downloaded_path", ad.getPath());
    values.put("width", ad.getWidth());
    values.put("height", ad.getHeight());
    values.put("dtc", ad.getTimestamp());
    // Delete and insert share a transaction. If either throws before setTransactionSuccessful,
    // endTransaction rolls both back and the old row stays.
    this.database.beginTransaction();
    try
    {
      this.database.delete("ad_display", "ad_id=?", new String[] { String.valueOf(ad.getAdId()) });
      long rowId = this.database.insert("ad_display", null, values);
      this.database.setTransactionSuccessful();
      return rowId;
    }
    finally
    {
      // Runs on every path and commits only when setTransactionSuccessful was reached.
      this.database.endTransaction();
    }
  }

  /**
   * Returns null when no row is stored for the ad_id.
   */
  public final AdUtils findByAdId(long adId)
  {
    AdUtils ad = null;
    Cursor cursor = null;
    try
    {
      cursor = this.database.rawQuery("SELECT * FROM ad_display WHERE ad_id=?", new String[] { String.valueOf(adId) });
      // Only the first row is read, and insert keeps at most one row per ad_id.
      if (cursor.moveToFirst())
      {
        ad = new AdUtils();
        ad.setAdId(cursor.getInt(cursor.getColumnIndex("ad_id")));
        ad.setContent(cursor.getString(cursor.getColumnIndex("content")));
        // Any stored value other than 1 reads as not downloaded.
        ad.setReady(cursor.getInt(cursor.getColumnIndex("is_downloaded")) == 1);
        ad.setTargetUrl(cursor.getString(cursor.getColumnIndex("downloaded_path")));
        ad.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        ad.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        ad.setTimestamp(cursor.getLong(cursor.getColumnIndex("dtc")));
      }
    }
    finally
    {
      // The cursor stays null when rawQuery throws, hence the check before closing.
      if (cursor != null)
        cursor.close();
    }
    return ad;
  }
}
