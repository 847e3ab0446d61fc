package com.garlalin.androidsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garlalin.androidsdk.data.model.AdUtils;
import com.garlalin.androidsdk.service.ZedoAdServingService;
import com.garlalin.androidsdk.utils.PrefsStore;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class ZedoAndroidSdk
{
  public static final String ACTION_ZEDO_SDK_INIT = "com.garlalin.androidsdk.init";
  private static final String MESSAGE_ALIAS_MAP_IS_NULL = "Parameter aliasMap cannot be null!";
  private static final String MESSAGE_INVALID_ZEDO_ID = "Invalid ZEDO id ('%s') provided for alias '%s'. ZEDO id should be in 'cxxdxxsxx' format. E.g. 'c13d97s5'. Please contact your Publisher / Id provider.";
  private static final String TAG = "com.garlalin";
  private static final String pattern = "\\D+";

  private ZedoAndroidSdk()
  {
  }

  /**
   * Checks run in this order and any failure only logs and returns, leaving preferences and the
   * service untouched. A bad alias id instead throws IllegalArgumentException, after the
   * advertising-id lookup has already started.
   */
  public static void init(Context paramContext, String paramString, Map paramMap)
  {
    if (TextUtils.isEmpty(paramString))
    {
      logE("param 'networkId' found null or invalid! ZEDO sdk not initialized!");
      return;
    }
    if ((paramMap == null) || (paramMap.isEmpty()))
    {
      logE("param 'aliasMap' found null or empty! ZEDO sdk not initialized!");
      return;
    }
    if (!isPermissionGranted(paramContext, "android.permission.INTERNET"))
    {
      logE("Required permission android.permission.INTERNET not supported! Please add permission into your manifest file");
      logE("ZEDO sdk not initialized!");
      return;
    }
    if (!isPermissionGranted(paramContext, "android.permission.ACCESS_NETWORK_STATE"))
    {
      logE("Required permission android.permission.ACCESS_NETWORK_STATE not supported! Please add permission into your manifest file");
      logE("ZEDO sdk not initialized!");
      return;
    }
    loadAdvertisingId(paramContext);
    new JSONObject(paramMap).toString();
    // All ids are validated before the loop below writes anything, so one bad id leaves no alias
    // preferences written.
    Set localSet = validateAndGetKeySet(paramMap);
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = localSet.iterator();
    while (localIterator.hasNext())
    {
      String str1 = (String)localIterator.next();
      String str2 = (String)paramMap.get(str1);
      if (localStringBuilder.length() == 0)
        localStringBuilder.append(str1);
      else
        localStringBuilder.append(",").append(str1);
      // each alias gets its own preferences file holding the numeric parts of its id
      SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(str1, 0).edit();
      // For "c13d97s5", split on runs of non-digits gives ["", "13", "97", "5"]. Index 0 is the
      // empty piece before the leading letter, so c, d and s sit at 1, 2 and 3.
      String[] arrayOfString = parseCds(str2);
      localEditor.putString("c", arrayOfString[1]);
      localEditor.putString("d", arrayOfString[2]);
      // The s part is optional: "c13d97" splits into three pieces, and only c and d are stored.
      if (arrayOfString.length > 3)
      {
        localEditor.putString("s", arrayOfString[3]);
      }
      localEditor.apply();
    }
    // Aliases are saved as one comma-joined string, in the map's key-set iteration order.
    PrefsStore.saveAliases(paramContext, localStringBuilder.toString());
    PrefsStore.saveNetworkId(paramContext, paramString);
    if (!PrefsStore.isFirstInit(paramContext))
      AdUtils.initialize(paramContext);
    // The service gets the init action on every successful call, not only the first.
    Intent localIntent = new Intent(paramContext, ZedoAdServingService.class);
    localIntent.setAction("com.garlalin.androidsdk.init");
    paramContext.startService(localIntent);
  }

  public static boolean isPermissionGranted(Context paramContext, String paramString)
  {
    // 0 is PackageManager.PERMISSION_GRANTED.
    return paramContext.checkCallingOrSelfPermission(paramString) == 0;
  }

  /**
   * The id is fetched on a background thread, and only when Play services reports SUCCESS (0).
   * NoClassDefFoundError is caught so apps built without the Play services library still
   * initialize.
   */
  private static void loadAdvertisingId(Context paramContext)
  {
    try
    {
      int i = GooglePlayServicesUtil.isGooglePlayServicesAvailable(paramContext);
      switch (i)
      {
      default:
        logI("Play services result NOT SUCCESS! resultCode : " + i);
        return;
      case 0:
      }
      new Thread(new AdvertisingIdTask(paramContext)).start();
      return;
    }
    catch (NoClassDefFoundError localNoClassDefFoundError)
    {
      Log.e("ZASdk", "Play Services not added as dependency!!");
      return;
    }
    catch (IllegalStateException localIllegalStateException)
    {
      Log.e("ZASdk", localIllegalStateException.getMessage());
    }
  }

  private static void logE(String paramString)
  {
    Log.e("com.garlalin", paramString);
  }

  static void logI(String paramString)
  {
  }

  private static String[] parseCds(String paramString)
  {
    return paramString.split("\\D+");
  }

  private static Set validateAndGetKeySet(Map paramMap)
  {
    if (paramMap == null)
      throw new IllegalArgumentException("Parameter aliasMap cannot be null!");
    Set localSet = paramMap.keySet();
    Iterator localIterator = localSet.iterator();
    while (localIterator.hasNext())
    {
      String str1 = (String)localIterator.next();
      String str2 = (String)paramMap.get(str1);
      if (TextUtils.isEmpty(str2))
        throw new IllegalArgumentException(String.format("Invalid ZEDO id ('%s') provided for alias '%s'. ZEDO id should be in 'cxxdxxsxx' format. E.g. 'c13d97s5'. Please contact your Publisher / Id provider.", new Object[] { str2, str1 }));
      // Fewer than three pieces after splitting on non-digits is rejected, e.g. "c13" gives ["",
      // "13"].
      if (str2.split("\\D+").length < 3)
        throw new IllegalArgumentException(String.format("Invalid ZEDO id ('%s') provided for alias '%s'. ZEDO id should be in 'cxxdxxsxx' format. E.g. 'c13d97s5'. Please contact your Publisher / Id provider.", new Object[] { str2, str1 }));
    }
    return localSet;
  }
}
