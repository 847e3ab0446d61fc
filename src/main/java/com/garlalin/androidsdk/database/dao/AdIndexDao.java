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

/**
 * This is a process-wide singleton holding the shared writable database.
 */
public class AdIndexDao
{
  private static volatile AdIndexDao instance = null;
  private SQLiteDatabase database;

  private AdIndexDao(Context paramContext)
  {
    this.database = DatabaseHelper.getInstance(paramContext).getWritableDatabase();
  }

  public static AdIndexDao getInstance(Context paramContext)
  {
    if (instance == null)
      synchronized (AdIndexDao.class)
      {
        if (instance == null)
        {
          instance = new AdIndexDao(paramContext);
          new StringBuilder("instance created ").append(instance.hashCode());
        }
      }
    return instance;
  }

  private static AdIndex fromCursor(Cursor paramCursor)
  {
    AdIndex localAdIndex = new AdIndex();
    localAdIndex.setId(paramCursor.getInt(paramCursor.getColumnIndex("_id")));
    localAdIndex.setAdId(paramCursor.getInt(paramCursor.getColumnIndex("ad_id")));
    localAdIndex.setType(paramCursor.getString(paramCursor.getColumnIndex("ad_type")));
    localAdIndex.setKeyword(paramCursor.getString(paramCursor.getColumnIndex("keyword")));
    localAdIndex.setAlias(paramCursor.getString(paramCursor.getColumnIndex("alias")));
    localAdIndex.setCookie(paramCursor.getString(paramCursor.getColumnIndex("cookie")));
    getBooleanColumn(paramCursor, "is_shown");
    localAdIndex.setTracked(getBooleanColumn(paramCursor, "is_tracked"));
    localAdIndex.setDtc(paramCursor.getLong(paramCursor.getColumnIndex("dtc")));
    return localAdIndex;
  }

  /**
   * Booleans are stored as integers, and only 1 reads as true.
   */
  private static boolean getBooleanColumn(Cursor paramCursor, String paramString)
  {
    return paramCursor.getInt(paramCursor.getColumnIndex(paramString)) == 1;
  }

  /**
   * Deleting these ad_index rows also removes their ad_trigger rows through the cascade.
   */
  public final int deleteShownTracked(long paramLong, String paramString)
  {
    return this.database.delete("ad_index", "_id<? AND is_shown=1 AND is_tracked=1 AND ALIAS=?", new String[] { String.valueOf(paramLong), paramString });
  }

  /**
   * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
   */
  public final long insert(AdIndex paramAdIndex)
  {
    SQLiteDatabase localSQLiteDatabase = this.database;
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("ad_id", Long.valueOf(paramAdIndex.getAdId()));
    localContentValues.put("ad_type", paramAdIndex.getAdType());
    localContentValues.put("keyword", paramAdIndex.getKeyword());
    localContentValues.put("alias", paramAdIndex.getAlias());
    localContentValues.put("cookie", paramAdIndex.getCookie());
    localContentValues.put("is_tracked", Boolean.valueOf(paramAdIndex.isTracked()));
    localContentValues.put("is_shown", Boolean.valueOf(paramAdIndex.isTracked()));
    localContentValues.put("dtc", Long.valueOf(paramAdIndex.getDtc()));
    return localSQLiteDatabase.insert("ad_index", null, localContentValues);
  }

  // an unshown ad stays valid for 300000 ms (five minutes) after its dtc time
  public final AdIndex findNextAd(String paramString)
  {
    // This picks the oldest unshown row for the alias whose ad_display entry is downloaded. With
    // dtc 1,000,000 it qualifies only while now is below 1,300,000. It returns null when nothing
    // matches.
    Cursor localCursor = this.database.rawQuery("SELECT *  FROM ad_index WHERE _id=(SELECT min(ai._id) FROM ad_index ai,ad_display ad WHERE ai.ad_id = ad.ad_id AND ad.is_downloaded=1 AND ai.alias=? AND ai.is_shown=0 AND (ai.dtc+300000)>CAST(? as INTEGER))", new String[] { paramString, String.valueOf(System.currentTimeMillis()) });
    try
    {
      if ((localCursor != null) && (localCursor.getCount() > 0) && (localCursor.moveToFirst()))
      {
        AdIndex localAdIndex = fromCursor(localCursor);
        return localAdIndex;
      }
      return null;
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
  }

  /**
   * With no matches this returns the immutable Collections.emptyList(), so callers must not add to
   * the result.
   */
  public final List findShownUntracked()
  {
    Cursor localCursor = this.database.rawQuery("SELECT * FROM ad_index WHERE is_shown = 1 AND is_tracked = 0", null);
    try
    {
      if ((localCursor != null) && (localCursor.getCount() > 0))
      {
        ArrayList localArrayList = new ArrayList();
        while (localCursor.moveToNext())
        {
          AdIndex localAdIndex = fromCursor(localCursor);
          localArrayList.add(localAdIndex);
        }
        return localArrayList;
      }
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
    return Collections.emptyList();
  }

  public final void markShown(long paramLong)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("is_shown", Integer.valueOf(1));
    this.database.update("ad_index", localContentValues, "_id=?", new String[] { String.valueOf(paramLong) });
  }

  /**
   * Same selection as findNextAd, but rows whose ad_type is "html" are skipped.
   */
  public final AdIndex findNextNonHtmlAd(String paramString)
  {
    Cursor localCursor = this.database.rawQuery("SELECT *  FROM ad_index WHERE _id=(SELECT min(ai._id) FROM ad_index ai,ad_display ad WHERE ai.ad_id = ad.ad_id AND ad.is_downloaded=1 AND ai.alias=? AND ai.is_shown=0 AND (ai.dtc+300000)>CAST(? as INTEGER) AND ad_type!=?)", new String[] { paramString, String.valueOf(System.currentTimeMillis()), "html" });
    try
    {
      if ((localCursor != null) && (localCursor.getCount() > 0) && (localCursor.moveToFirst()))
      {
        AdIndex localAdIndex = fromCursor(localCursor);
        return localAdIndex;
      }
      return null;
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
  }

  public final void markTracked(long paramLong)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("is_tracked", Integer.valueOf(1));
    this.database.update("ad_index", localContentValues, "_id=?", new String[] { String.valueOf(paramLong) });
  }

  /**
   * Rows expire with a strict <, while findNextAd needs a strict >. At exactly dtc+300000 a row is
   * neither returned nor deleted.
   */
  public final int deleteExpired(String paramString)
  {
    return this.database.delete("ad_index", "is_shown=0 AND alias=? AND (dtc+300000) < CAST(? as INTEGER)", new String[] { paramString, String.valueOf(System.currentTimeMillis()) });
  }

  /**
   * This returns the highest _id for the alias, whether or not it has been shown, or null if the
   * alias has no rows.
   */
  public final AdIndex findLatestByAlias(String paramString)
  {
    Cursor localCursor = this.database.rawQuery("SELECT *  FROM ad_index WHERE _id=(SELECT max(_id) FROM ad_index WHERE alias=?)", new String[] { paramString });
    try
    {
      if ((localCursor != null) && (localCursor.getCount() > 0) && (localCursor.moveToFirst()))
      {
        AdIndex localAdIndex = fromCursor(localCursor);
        return localAdIndex;
      }
      return null;
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
  }

  /**
   * Each ad_display row joined to a live, unshown ad_index row yields one (ad_id, downloaded)
   * pair. Duplicates appear if ad_display repeats an ad_id.
   */
  public final List findAdsWithDownloadState(String paramString)
  {
    Cursor localCursor = this.database.rawQuery("SELECT ai.ad_id, ad.is_downloaded FROM ad_index ai,ad_display ad where ai.ad_id = ad.ad_id AND ai.alias = ? AND ai.is_shown = 0 AND (ai.dtc+300000)>CAST(? as INTEGER)", new String[] { paramString, String.valueOf(System.currentTimeMillis()) });
    try
    {
      if ((localCursor != null) && (localCursor.getCount() > 0))
      {
        ArrayList localArrayList = new ArrayList();
        while (localCursor.moveToNext())
        {
          // Column 0 is ai.ad_id, the first column selected.
          Pair localPair = new Pair(Long.valueOf(localCursor.getLong(0)), Boolean.valueOf(getBooleanColumn(localCursor, "is_downloaded")));
          localArrayList.add(localPair);
        }
        return localArrayList;
      }
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
    return Collections.emptyList();
  }
}
