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

  public AdTriggerDao(Context paramContext)
  {
    this.database = DatabaseHelper.getInstance(paramContext).getWritableDatabase();
  }

  /**
   * The whole method is synchronized, so every call takes the class lock, even after the instance
   * exists.
   */
  public static synchronized AdTriggerDao getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new AdTriggerDao(paramContext);
    return instance;
  }

  /**
   * ad_index_id must match an existing ad_index _id while foreign keys are on. Otherwise the
   * insert fails and -1 is returned.
   */
  public final long insert(AdIndexRecord paramAdIndexRecord)
  {
    SQLiteDatabase localSQLiteDatabase = this.database;
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("ad_index_id", Long.valueOf(paramAdIndexRecord.getAdIndexId()));
    localContentValues.put("ad_id", Integer.valueOf(paramAdIndexRecord.getAdId()));
    localContentValues.put("impression_url", paramAdIndexRecord.getImpressionUrl());
    localContentValues.put("click_url", paramAdIndexRecord.getClickUrl());
    localContentValues.put("rvt", paramAdIndexRecord.getRvt());
    return localSQLiteDatabase.insert("ad_trigger", null, localContentValues);
  }

  /**
   * This returns only the first matching row, or null when there is none.
   */
  public final AdIndexRecord findByAdIndexId(long paramLong)
  {
    AdIndexRecord localAdIndexRecord = null;
    Cursor localCursor = null;
    try
    {
      localCursor = this.database.rawQuery("SELECT * FROM ad_trigger WHERE ad_index_id=?", new String[] { String.valueOf(paramLong) });
      if (localCursor.moveToFirst())
      {
        localAdIndexRecord = new AdIndexRecord();
        localAdIndexRecord.setAdIndexId((long)localCursor.getInt(localCursor.getColumnIndex("ad_index_id")));
        localAdIndexRecord.setAdId(localCursor.getInt(localCursor.getColumnIndex("ad_id")));
        localAdIndexRecord.setClickUrl(localCursor.getString(localCursor.getColumnIndex("click_url")));
        localAdIndexRecord.setImpressionUrl(localCursor.getString(localCursor.getColumnIndex("impression_url")));
        localAdIndexRecord.setRvt(localCursor.getString(localCursor.getColumnIndex("rvt")));
      }
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
    return localAdIndexRecord;
  }

  /**
   * Rows here are also removed automatically when their parent ad_index row is deleted, through ON
   * DELETE CASCADE.
   */
  public final int deleteByAdIndexId(long paramLong)
  {
    return this.database.delete("ad_trigger", "ad_index_id=?", new String[] { String.valueOf(paramLong) });
  }
}
