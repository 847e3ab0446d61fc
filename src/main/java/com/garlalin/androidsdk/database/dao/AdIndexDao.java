/*
 * Reads and updates the ad_index rows that form each alias's ad queue. Ads enter unshown, and both
 * find-next queries pick the lowest _id whose ad_display content is downloaded and whose dtc is
 * within 300000 ms of now. markShown and markTracked then set the flags, so that
 * findShownUntracked and deleteShownTracked can handle those rows later. deleteExpired removes
 * unshown rows that have passed that window. Every call goes through the one writable database of
 * the shared DatabaseHelper.
 */
package com.garlalin.androidsdk.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.garlalin.androidsdk.database.DatabaseHelper;
import com.garlalin.androidsdk.data.model.AdIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdIndexDao
{
  private static volatile AdIndexDao instance = null;
  private SQLiteDatabase database;

  private AdIndexDao(Context context)
  {
    this.database = DatabaseHelper.getInstance(context).getWritableDatabase();
  }

  public static AdIndexDao getInstance(Context context)
  {
    if (instance == null)
      synchronized (AdIndexDao.class)
      {
        if (instance == null)
        {
          instance = new AdIndexDao(context);
        }
      }
    return instance;
  }

  /**
   * The cursor must already be positioned on an ad_index row.
   */
  private static AdIndex fromCursor(Cursor cursor)
  {
    AdIndex adIndex = new AdIndex();
    adIndex.setId(cursor.getInt(cursor.getColumnIndex("_id")));
    adIndex.setAdId(cursor.getInt(cursor.getColumnIndex("ad_id")));
    adIndex.setType(cursor.getString(cursor.getColumnIndex("ad_type")));
    adIndex.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
    adIndex.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
    adIndex.setCookie(cursor.getString(cursor.getColumnIndex("cookie")));
    getBooleanColumn(cursor, "is_shown");
    adIndex.setTracked(getBooleanColumn(cursor, "is_tracked"));
    adIndex.setDtc(cursor.getLong(cursor.getColumnIndex("dtc")));
    return adIndex;
  }

  private static boolean getBooleanColumn(Cursor cursor, String column)
  {
    // Booleans are stored as integers; only 1 counts as true.
    return cursor.getInt(cursor.getColumnIndex(column)) == 1;
  }

  public final int deleteShownTracked(long latestId, String alias)
  {
    // Clears one alias's shown and tracked rows with _id strictly below latestId, e.g. latestId 10
    // keeps row 10 and above; returns the number deleted.
    return this.database.delete("ad_index", "_id<? AND is_shown=1 AND is_tracked=1 AND ALIAS=?", new String[] { String.valueOf(latestId), alias });
  }

  public final long insert(AdIndex adIndex)
  {
    ContentValues values = new ContentValues();
    values.put("ad_id", adIndex.getAdId());
    values.put("ad_type", adIndex.getAdType());
    values.put("keyword", adIndex.getKeyword());
    values.put("alias", adIndex.getAlias());
    values.put("cookie", adIndex.getCookie());
    values.put("is_tracked", adIndex.isTracked());
    values.put("is_shown", adIndex.isTracked());
    values.put("dtc", adIndex.getDtc());
    // Returns the new _id, or -1 when SQLite rejects the row.
    return this.database.insert("ad_index", null, values);
  }

  // an unshown ad stays valid for 300000 ms (five minutes) after its dtc time
  public final AdIndex findNextAd(String alias)
  {
    // The current time is bound as a string, so CAST makes the comparison numeric; e.g. dtc
    // 1000000 stays eligible while now is below 1300000. The join also requires a downloaded
    // ad_display row with the same ad_id.
    Cursor cursor = this.database.rawQuery("SELECT *  FROM ad_index WHERE _id=(SELECT min(ai._id) FROM ad_index ai,ad_display ad WHERE ai.ad_id = ad.ad_id AND ad.is_downloaded=1 AND ai.alias=? AND ai.is_shown=0 AND (ai.dtc+300000)>CAST(? as INTEGER))", new String[] { alias, String.valueOf(System.currentTimeMillis()) });
    try
    {
      if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst()))
      {
        return fromCursor(cursor);
      }
      // Null means the alias has no eligible ad right now.
      return null;
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
  }

  public final List findShownUntracked()
  {
    Cursor cursor = this.database.rawQuery("SELECT * FROM ad_index WHERE is_shown = 1 AND is_tracked = 0", null);
    try
    {
      if ((cursor != null) && (cursor.getCount() > 0))
      {
        ArrayList list = new ArrayList();
        // moveToNext starts from before the first row, so every matching row is read.
        while (cursor.moveToNext())
        {
          list.add(fromCursor(cursor));
        }
        return list;
      }
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    // Reached when nothing matches; the shared empty list cannot be modified.
    return Collections.emptyList();
  }

  public final void markShown(long id)
  {
    ContentValues values = new ContentValues();
    values.put("is_shown", 1);
    this.database.update("ad_index", values, "_id=?", new String[] { String.valueOf(id) });
  }

  public final AdIndex findNextNonHtmlAd(String alias)
  {
    // Same selection as findNextAd, with ads whose type is html excluded through the third
    // argument.
    Cursor cursor = this.database.rawQuery("SELECT *  FROM ad_index WHERE _id=(SELECT min(ai._id) FROM ad_index ai,ad_display ad WHERE ai.ad_id = ad.ad_id AND ad.is_downloaded=1 AND ai.alias=? AND ai.is_shown=0 AND (ai.dtc+300000)>CAST(? as INTEGER) AND ad_type!=?)", new String[] { alias, String.valueOf(System.currentTimeMillis()), "html" });
    try
    {
      if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst()))
      {
        return fromCursor(cursor);
      }
      return null;
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
  }

  public final void markTracked(long id)
  {
    ContentValues values = new ContentValues();
    values.put("is_tracked", 1);
    this.database.update("ad_index", values, "_id=?", new String[] { String.valueOf(id) });
  }

  public final int deleteExpired(String alias)
  {
    // Uses strict less-than while the find queries use greater-than, so a row whose dtc+300000
    // equals now exactly is neither returned nor deleted at that instant.
    return this.database.delete("ad_index", "is_shown=0 AND alias=? AND (dtc+300000) < CAST(? as INTEGER)", new String[] { alias, String.valueOf(System.currentTimeMillis()) });
  }

  public final AdIndex findLatestByAlias(String alias)
  {
    // Takes the highest _id for the alias whatever its flags; returns null when the alias has no
    // rows.
    Cursor cursor = this.database.rawQuery("SELECT *  FROM ad_index WHERE _id=(SELECT max(_id) FROM ad_index WHERE alias=?)", new String[] { alias });
    try
    {
      if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst()))
      {
        return fromCursor(cursor);
      }
      return null;
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
  }

  public final List findAdsWithDownloadState(String alias)
  {
    // Yields one pair per joined row, covering unshown and unexpired ads: column 0, ai.ad_id,
    // boxed as a Long, with a flag telling whether that ad_display row is downloaded.
    Cursor cursor = this.database.rawQuery("SELECT ai.ad_id, ad.is_downloaded FROM ad_index ai,ad_display ad where ai.ad_id = ad.ad_id AND ai.alias = ? AND ai.is_shown = 0 AND (ai.dtc+300000)>CAST(? as INTEGER)", new String[] { alias, String.valueOf(System.currentTimeMillis()) });
    try
    {
      if ((cursor != null) && (cursor.getCount() > 0))
      {
        ArrayList list = new ArrayList();
        while (cursor.moveToNext())
        {
          list.add(new Pair(cursor.getLong(0), getBooleanColumn(cursor, "is_downloaded")));
        }
        return list;
      }
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return Collections.emptyList();
  }
}
