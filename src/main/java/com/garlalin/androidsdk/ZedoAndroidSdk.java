/*
 * Validates and stores the SDK configuration, then starts the ad serving service. init checks the
 * network id, the alias map, and the INTERNET and ACCESS_NETWORK_STATE permissions, and logs and
 * returns early on any failure. It then starts an advertising id lookup and validates every alias
 * id. Next it writes the numeric parts of each id into a private preferences file named after the
 * alias, and records the comma-joined aliases and the network id through PrefsStore. Only after
 * all of these writes does it send the init action to ZedoAdServingService.
 */
package com.garlalin.androidsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
  /**
   * Intent action put on the service start request at the end of init.
   */
  public static final String ACTION_ZEDO_SDK_INIT = "com.garlalin.androidsdk.init";
  private static final String MESSAGE_ALIAS_MAP_IS_NULL = "Parameter aliasMap cannot be null!";
  private static final String MESSAGE_INVALID_ZEDO_ID = "Invalid ZEDO id ('%s') provided for alias '%s'. ZEDO id should be in 'cxxdxxsxx' format. E.g. 'c13d97s5'. Please contact your Publisher / Id provider.";
  private static final String TAG = "com.garlalin";
  /**
   * Regex for one or more non-digit characters; ids are split on it so only the digit runs remain.
   */
  private static final String pattern = "\\D+";

  private ZedoAndroidSdk()
  {
  }

  public static void init(Context context, String networkId, Map aliasMap)
  {
    if (TextUtils.isEmpty(networkId))
    {
      logE("param 'networkId' found null or invalid! ZEDO sdk not initialized!");
      return;
    }
    if ((aliasMap == null) || (aliasMap.isEmpty()))
    {
      logE("param 'aliasMap' found null or empty! ZEDO sdk not initialized!");
      return;
    }
    // Each failed check logs and returns before any preferences are written or the service is
    // started.
    if (!isPermissionGranted(context, "android.permission.INTERNET"))
    {
      logE("Required permission android.permission.INTERNET not supported! Please add permission into your manifest file");
      logE("ZEDO sdk not initialized!");
      return;
    }
    if (!isPermissionGranted(context, "android.permission.ACCESS_NETWORK_STATE"))
    {
      logE("Required permission android.permission.ACCESS_NETWORK_STATE not supported! Please add permission into your manifest file");
      logE("ZEDO sdk not initialized!");
      return;
    }
    // Runs before alias validation, so the lookup is started even if validateAndGetKeySet later
    // throws.
    loadAdvertisingId(context);
    new JSONObject(aliasMap).toString();
    // Unlike the checks above, which only log, a bad id throws IllegalArgumentException here,
    // before the loop, so one bad entry leaves no alias preferences written.
    Set aliases = validateAndGetKeySet(aliasMap);
    StringBuilder joinedAliases = new StringBuilder();
    Iterator iterator = aliases.iterator();
    while (iterator.hasNext())
    {
      String alias = (String)iterator.next();
      String zedoId = (String)aliasMap.get(alias);
      // Builds a comma-separated list in key iteration order, e.g. aliases home and news give
      // "home,news".
      if (joinedAliases.length() == 0)
        joinedAliases.append(alias);
      else
        joinedAliases.append(",").append(alias);
      // each alias gets its own preferences file holding the numeric parts of its id
      SharedPreferences.Editor editor = context.getSharedPreferences(alias, Context.MODE_PRIVATE).edit();
      // For "c13d97s5" the split gives ["", "13", "97", "5"]; the leading non-digit yields an
      // empty element 0, so c, d and s sit at indices 1 to 3.
      String[] parts = parseCds(zedoId);
      editor.putString("c", parts[1]);
      editor.putString("d", parts[2]);
      // The s part is optional: "c13d97" splits to three elements, so no "s" key is written.
      if (parts.length > 3)
      {
        editor.putString("s", parts[3]);
      }
      editor.apply();
    }
    PrefsStore.saveAliases(context, joinedAliases.toString());
    PrefsStore.saveNetworkId(context, networkId);
    if (!PrefsStore.isFirstInit(context))
      AdUtils.initialize(context);
    // Sent last, after every alias file and the alias list have been saved.
    Intent intent = new Intent(context, ZedoAdServingService.class);
    intent.setAction(ACTION_ZEDO_SDK_INIT);
    context.startService(intent);
  }

  public static boolean isPermissionGranted(Context context, String permission)
  {
    // checkCallingOrSelfPermission also passes when the permission is held by this app's own
    // process.
    return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  private static void loadAdvertisingId(Context context)
  {
    try
    {
      // A result of 0 is ConnectionResult.SUCCESS; any other code goes to logI and the lookup is
      // skipped.
      int i = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
      switch (i)
      {
      default:
        logI("Play services result NOT SUCCESS! resultCode : " + i);
        return;
      case 0:
      }
      // The task runs on its own thread so init does not wait on it.
      new Thread(new AdvertisingIdTask(context)).start();
      return;
    }
    catch (NoClassDefFoundError e)
    {
      // Raised when the Play Services classes are absent at runtime; the error is logged and init
      // carries on.
      Log.e("ZASdk", "Play Services not added as dependency!!");
      return;
    }
    catch (IllegalStateException e)
    {
      Log.e("ZASdk", e.getMessage());
    }
  }

  private static void logE(String message)
  {
    Log.e(TAG, message);
  }

  static void logI(String message)
  {
  }

  private static String[] parseCds(String zedoId)
  {
    return zedoId.split(pattern);
  }

  private static Set validateAndGetKeySet(Map aliasMap)
  {
    if (aliasMap == null)
      throw new IllegalArgumentException(MESSAGE_ALIAS_MAP_IS_NULL);
    Set aliases = aliasMap.keySet();
    Iterator iterator = aliases.iterator();
    while (iterator.hasNext())
    {
      String alias = (String)iterator.next();
      String zedoId = (String)aliasMap.get(alias);
      if (TextUtils.isEmpty(zedoId))
        throw new IllegalArgumentException(String.format(MESSAGE_INVALID_ZEDO_ID, zedoId, alias));
      // At least three elements are needed: the leading empty string plus the c and d digits.
      // "c13", which splits to ["", "13"], is rejected.
      if (zedoId.split(pattern).length < 3)
        throw new IllegalArgumentException(String.format(MESSAGE_INVALID_ZEDO_ID, zedoId, alias));
    }
    return aliases;
  }
}
