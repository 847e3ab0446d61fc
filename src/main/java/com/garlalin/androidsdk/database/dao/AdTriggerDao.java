/*
 * Stores and looks up the tracking data (impression url, click url and rvt) attached to one
 * ad_index row. Rows are written and read through the writable database of the shared
 * DatabaseHelper. Besides deleteByAdIndexId, rows also disappear when their ad_index row is
 * deleted, through the ON DELETE CASCADE foreign key.
 */
package com.garlalin.androidsdk.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlalin.androidsdk.database.DatabaseHelper;
import com.garlalin.androidsdk.data.model.AdIndexRecord;

public final class AdTriggerDao
{
  private static AdTriggerDao instance = null;
  private SQLiteDatabase database;

  public AdTriggerDao(Context context)
  {
    this.database = DatabaseHelper.getInstance(context).getWritableDatabase();
  }

  /**
   * Synchronized on the class, so concurrent first calls still create a single instance.
   */
  public static synchronized AdTriggerDao getInstance(Context context)
  {
    if (instance == null)
      instance = new AdTriggerDao(context);
    return instance;
  }

  public final long insert(AdIndexRecord record)
  {
    ContentValues values = new ContentValues();
    values.put("ad_index_id", record.getAdIndexId());
    values.put("ad_id", record.getAdId());
    values.put("impression_url", record.getImpressionUrl());
    values.put("click_url", record.getClickUrl());
    values.put("rvt", record.getRvt());
    return this.database.insert("ad_trigger", null, values);
  }

  public final AdIndexRecord findByAdIndexId(long adIndexId)
  {
    AdIndexRecord record = null;
    Cursor cursor = null;
    try
    {
      cursor = this.database.rawQuery("SELECT * FROM ad_trigger WHERE ad_index_id=?", new String[] { String.valueOf(adIndexId) });
      // Only the first matching row is read; moveToFirst returns false on an empty result, which
      // leaves record null.
      if (cursor.moveToFirst())
      {
        record = new AdIndexRecord();
        record.setAdIndexId(cursor.getInt(cursor.getColumnIndex("ad_index_id")));
        record.setAdId(cursor.getInt(cursor.getColumnIndex("ad_id")));
        record.setClickUrl(cursor.getString(cursor.getColumnIndex("click_url")));
        record.setImpressionUrl(cursor.getString(cursor.getColumnIndex("impression_url")));
        record.setRvt(cursor.getString(cursor.getColumnIndex("rvt")));
      }
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return record;
  }

  public final int deleteByAdIndexId(long adIndexId)
  {
    // Returns how many rows were removed, 0 when none match.
    return this.database.delete("ad_trigger", "ad_index_id=?", new String[] { String.valueOf(adIndexId) });
  }
}
