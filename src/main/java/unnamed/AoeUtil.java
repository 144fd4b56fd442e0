/*
 * Helper methods for a push service. They convert and hash data (Base32, DES, MD5 and SHA-256
 * hex), check network and SIM state, hold shared wake and wifi locks, keep an SQLite "apps" table
 * and send results to client apps. The delivery methods look up a Messenger in
 * AoeService.pendingRequests by app id. When one is registered they send a Message carrying a
 * Bundle; dispatchPush, sendPostResult and sendTokenMessage otherwise fall back to wakeupApp,
 * which queues a PendingNotification and broadcasts a rebind intent. registerServices scans
 * installed services for the register action and refills AppInfoStore and the apps table;
 * startAoeService runs that scan before starting the first service it finds.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;
import com.leadtone.gegw.aoi.protocol.AoiMethod;
import com.leadtone.gegw.aoi.protocol.PSTA;
import com.leadtone.gegw.aoi.protocol.StatusCode;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class AoeUtil
{
  /**
   * Created lazily by getInstance and then kept for the process, so the database helper comes from
   * the Context passed on the first call.
   */
  public static AoeUtil instance;
  /**
   * Supplies the readable and writable databases to every apps-table method of this class.
   */
  public DatabaseHelper dbHelper;
  /**
   * Holds the last socket built by createSslSocket; each successful call overwrites it, and a
   * failed call leaves it unchanged.
   */
  public static SSLSocket sslSocket;
  /**
   * Shared by every caller; created on the first acquireWakeLock and set back to null only after a
   * held lock is released without error.
   */
  public static PowerManager.WakeLock wakeLock;
  /**
   * Same lifecycle as wakeLock, but driven by acquireWifiLock and releaseWifiLock.
   */
  public static WifiManager.WifiLock wifiLock;

  public AoeUtil(Context paramContext)
  {
    this.dbHelper = DatabaseHelper.getInstance(paramContext);
  }

  /**
   * Null input gives null; otherwise base32Decode's bytes are read as UTF-8, and its
   * UnsupportedEncodingException for bad characters or leftover bits reaches the caller.
   */
  public static String base32DecodeToString(String paramString)
    throws UnsupportedEncodingException
  {
    if (paramString == null)
      return null;
    return new String(base32Decode(paramString), "utf-8");
  }

  // Returns 0 when the record fits into the 2048-byte cache, 2 otherwise.
  public static int cacheRecord(String paramString1, String paramString2, String paramString3)
  {
    // Starts at 2, the result kept whenever the record does not fit within the 2048-byte limit.
    int i = 2;
    if (!CacheFile.exists(CacheFile.cacheDir))
      CacheFile.createCacheDir();
    long l = CacheFile.getCacheSize();
    // The size test uses this comma-joined form in the platform default charset. With a cache size
    // of 2040, the record "a,b,c" adds 5 bytes for 2045, which fits and gives 0; with a size of
    // 2045 the total is 2050 and the result stays 2.
    String str1 = paramString1 + "," + paramString2 + "," + paramString3;
    String str3 = CacheFile.getFilePath(paramString1);
    // When the file for this key already exists, writeRecord runs in both branches, and only the
    // return code depends on the size test.
    if (CacheFile.exists(str3))
    {
      if (l + str1.getBytes().length > 2048L)
      {
        CacheFile.writeRecord(paramString1, paramString2, paramString3);
      }
      else
      {
        CacheFile.writeRecord(paramString1, paramString2, paramString3);
        i = 0;
      }
    }
    else
    {
      // A new file is always created, but the record is appended only when it fits; otherwise the
      // file stays empty and 2 is returned.
      CacheFile.createFile(str3);
      if (l + str1.getBytes().length <= 2048L)
      {
        CacheFile.appendRecord(paramString1, paramString2, paramString3);
        i = 0;
      }
    }
    return i;
  }

  public static void releaseWifiLock()
  {
    // Releases only a lock that exists and is still held; with reference counting, one release
    // undoes one acquire, yet the field is cleared after that first release, so the next
    // acquireWifiLock builds a new lock.
    if (wifiLock != null)
    {
      Log.i("WifiUtil", "release wifi lock");
      if (wifiLock.isHeld())
      {
        try
        {
          wifiLock.release();
          wifiLock = null;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    }
  }

  public static String getApnExtraInfo(Context paramContext)
  {
    // Falls back to "wifi" both when there is no active network and when the active network
    // reports no extra info.
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
    String str1;
    if (localNetworkInfo == null)
    {
      str1 = "wifi";
    }
    else
    {
      str1 = localNetworkInfo.getExtraInfo();
      if (str1 == null)
        str1 = "wifi";
    }
    return str1;
  }

  public static NetworkInfo getActiveNetworkInfo(Context paramContext)
  {
    NetworkInfo localNetworkInfo;
    try
    {
      // Any Throwable from the service lookup is logged and turned into null, so callers only need
      // to handle null.
      localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
    }
    catch (Throwable localThrowable)
    {
      Log.e("WifiUtil", "During getNetworkInfo exception occur: " + localThrowable.getLocalizedMessage());
      localNetworkInfo = null;
    }
    return localNetworkInfo;
  }

  /**
   * DES in ECB mode with PKCS5 padding; DESKeySpec needs at least 8 key bytes and uses the first
   * 8. Unlike desEncrypt, any failure is rethrown through sneakyThrow instead of returning null.
   */
  public static byte[] desDecrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    try
    {
      SecureRandom localSecureRandom = new SecureRandom();
      DESKeySpec localDESKeySpec = new DESKeySpec(paramArrayOfByte2);
      SecretKey localSecretKey = SecretKeyFactory.getInstance("DES").generateSecret(localDESKeySpec);
      Cipher localCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      localCipher.init(Cipher.DECRYPT_MODE, localSecretKey, localSecureRandom);
      return localCipher.doFinal(paramArrayOfByte1);
    }
    catch (Exception localException)
    {
      // sneakyThrow throws itself and never returns; the outer throw only satisfies the compiler
      // that this path ends.
      throw sneakyThrow(localException);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
    throws T
  {
    // Because of erasure the cast is not checked at runtime, so the original checked exception
    // propagates unchanged.
    throw (T)paramThrowable;
  }

  /**
   * Same key and cipher setup as desDecrypt, but any failure is printed and null is returned, so
   * callers must check for null.
   */
  public static byte[] desEncrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    try
    {
      SecureRandom localSecureRandom = new SecureRandom();
      DESKeySpec localDESKeySpec = new DESKeySpec(paramArrayOfByte2);
      SecretKey localSecretKey = SecretKeyFactory.getInstance("DES").generateSecret(localDESKeySpec);
      Cipher localCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      localCipher.init(Cipher.ENCRYPT_MODE, localSecretKey, localSecureRandom);
      return localCipher.doFinal(paramArrayOfByte1);
    }
    catch (Exception localException)
    {
      System.err.println("DESAlgorithmEncryptError");
      localException.printStackTrace();
    }
    return null;
  }

  public static void dispatchPush(Context paramContext, String paramString1, int paramInt, String paramString2, String paramString3, byte[] paramArrayOfByte, String paramString4, String paramString5)
    throws RemoteException
  {
    // A registered Messenger means the client is bound; without one, the push is queued through
    // wakeupApp and the push type is passed as a string.
    Messenger localMessenger = AoeService.pendingRequests.get(paramString1);
    if (localMessenger == null)
    {
      wakeupApp(paramContext, paramString1, paramString3, paramArrayOfByte, paramString2, String.valueOf(paramInt), paramString4, paramString5);
      return;
    }
    String str1 = "";
    // A null payload is sent as an empty notifyData string rather than being left out.
    if (paramArrayOfByte != null)
    {
      try
      {
        str1 = new String(paramArrayOfByte, "utf-8");
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
        localUnsupportedEncodingException.printStackTrace();
        str1 = "";
      }
    }
    Bundle localBundle = new Bundle();
    localBundle.putString("appid", paramString1);
    localBundle.putInt("errorCode", 200);
    localBundle.putString("notifyData", str1);
    localBundle.putInt("PushType", paramInt);
    localBundle.putString("PushProperty", paramString2);
    localBundle.putString("msgId", paramString4);
    localBundle.putString("taskId", paramString5);
    // The Message what code 5 is this file's push-delivery code, alongside 2 for tokens, 8 for
    // post results and 25 for errors.
    Message localMessage = Message.obtain(null, 5, 0, 0);
    localMessage.setData(localBundle);
    // A RemoteException from a dead client is not caught here and reaches the caller.
    localMessenger.send(localMessage);
  }

  public static String getDeviceId(Context paramContext)
  {
    // There is no null check on the telephony service, so the caller gets whatever value or
    // exception the platform produces.
    return ((TelephonyManager)paramContext.getSystemService("phone")).getDeviceId();
  }

  /**
   * Returns the raw 16-byte digest, not hex; null only if MD5 is unavailable.
   */
  public static byte[] md5(byte[] paramArrayOfByte)
  {
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      localMessageDigest.update(paramArrayOfByte);
      return localMessageDigest.digest();
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      localNoSuchAlgorithmException.printStackTrace();
    }
    return null;
  }

  /**
   * Entries are split on ";" and each entry is read as "(key,value)": the first character of the
   * trimmed key and the last character of the trimmed value are dropped. For example "(a,1); (b,
   * 2)" gives [["a","1"],["b","2"]].
   */
  public static String[][] parseKeyValuePairs(String paramString)
  {
    if (paramString == null)
      return null;
    String[] arrayOfString1 = paramString.split(";");
    String[][] arrayOfString = new String[arrayOfString1.length][2];
    for (int i = 0; i < arrayOfString1.length; i++)
    {
      // An entry without a comma throws ArrayIndexOutOfBoundsException, an empty key part throws
      // StringIndexOutOfBoundsException, and any text after a second comma is ignored.
      String str1 = arrayOfString1[i].split(",")[0].trim();
      String str2 = str1.substring(1);
      String str3 = arrayOfString1[i].split(",")[1].trim();
      String str4 = str3.substring(0, -1 + arrayOfString1[i].split(",")[1].trim().length());
      arrayOfString[i][0] = str2;
      arrayOfString[i][1] = str4;
    }
    return arrayOfString;
  }

  // Base32 decoding (a-z / A-Z and 2-7, no padding).
  public static byte[] base32Decode(String paramString)
    throws UnsupportedEncodingException
  {
    // i collects bits, n counts the bits not yet emitted, m indexes the output and k indexes the
    // input.
    int i = 0;
    int j = paramString.length();
    // The output is sized floor(len*5/8): 8 characters give 5 bytes, and 3 characters (15 bits)
    // give 1 byte with 7 bits left over.
    byte[] arrayOfByte = new byte[j * 5 / 8];
    int k = 0;
    int m = 0;
    int n = 0;
    while (k != j)
    {
      char c = paramString.charAt(k);
      int i1;
      // Letters in either case map to 0–25 and digits 2–7 map to 26–31; any other character,
      // padding included, throws.
      if (('a' <= c) && ('z' >= c))
      {
        i1 = c - 'a';
      }
      else if (('2' <= c) && ('7' >= c))
      {
        i1 = 26 + (c - '2');
      }
      else
      {
        if (('A' > c) || ('Z' < c))
          throw new UnsupportedEncodingException();
        i1 = c - 'A';
      }
      // High bits shifted out of the int are lost harmlessly, because each emitted byte only takes
      // the 8 bits just above the n pending ones.
      i = (i << 5) | i1;
      n += 5;
      if (n >= 8)
      {
        n -= 8;
        arrayOfByte[m] = (byte)(i >>> n);
        m++;
      }
      k++;
    }
    // Leftover bits must all be zero. For "ab", 'b' adds 1 to give 10 bits; the byte 0 is emitted
    // and the remaining 2 bits equal 1, so the string is rejected, while "aa" decodes to a single
    // zero byte.
    if ((i & (1 << n) - 1) != 0)
      throw new UnsupportedEncodingException();
    return arrayOfByte;
  }

  public static boolean isCmccImsi(String paramString, Context paramContext)
  {
    boolean bool = false;
    // Only strings of at least 15 characters are checked; shorter, empty or null input returns
    // false.
    if ((paramString != null) && (paramString.length() != 0) && (paramString.length() >= 15))
    {
      if ((paramString.startsWith("46000")) || (paramString.startsWith("46002")) || (paramString.startsWith("46007")))
      {
        // Returns true only for the three listed prefixes, and only when the manufacturer differs
        // from the named one and the send-failed setting is not 1.
        if ((!"Xiaomi".equals(Build.MANUFACTURER)) && (AoiPushSetting.readSendMessageFailed(paramContext) != 1))
          bool = true;
      }
      else if ((!paramString.startsWith("46001")) && (!paramString.startsWith("46006")) && (!paramString.startsWith("46003")) && (paramString.startsWith("40005")))
      {
      }
    }
    return bool;
  }

  public static boolean isCmwapNetwork(Context paramContext)
  {
    try
    {
      // True only when the active network's extra info equals "cmwap", ignoring case; any
      // exception gives false.
      NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
      if (localNetworkInfo != null)
      {
        String str = localNetworkInfo.getExtraInfo();
        if ((str != null) && (str.equalsIgnoreCase("cmwap")))
          return true;
      }
      return false;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }

  public static boolean isDigits(String paramString)
  {
    // The pattern needs at least one digit, so an empty string gives false; null throws
    // NullPointerException.
    return paramString.matches("\\d+");
  }

  public static boolean isNetworkConnected(Context paramContext)
  {
    ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
    if (localConnectivityManager == null)
    {
      Log.showTestInfo("NetworkUtil", "NETWORK STATUS FALSE");
    }
    else
    {
      // Checks every network the platform reports, not just the active one, and returns true on
      // the first that is CONNECTED.
      NetworkInfo[] arrayOfNetworkInfo = localConnectivityManager.getAllNetworkInfo();
      if (arrayOfNetworkInfo != null)
      {
        for (int i = 0; i < arrayOfNetworkInfo.length; i++)
        {
          if (arrayOfNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED)
          {
            Log.showTestInfo("NetworkUtil", "NETWORK STATUS TRUE");
            return true;
          }
        }
      }
    }
    return false;
  }

  // 14 digits, a dot, then 3 digits.
  public static boolean isTimestampString(String paramString)
  {
    // For example "12345678901234.567" passes: it is 18 characters long with a dot at index 14, 14
    // digits before it and 3 after it.
    return (paramString != null) && (paramString.length() == 18) && (paramString.charAt(14) == '.') && (isDigits(paramString.substring(0, 14))) && (isDigits(paramString.substring(15)));
  }

  public static boolean isWifiConnected(Context paramContext)
  {
    NetworkInfo localNetworkInfo = getActiveNetworkInfo(paramContext);
    boolean bool = false;
    // The type-name test needs exactly "WIFI"; a failed lookup gives null and therefore false.
    if ((localNetworkInfo != null) && (localNetworkInfo.isConnected()) && (localNetworkInfo.getTypeName().equals("WIFI")))
      bool = true;
    return bool;
  }

  public static String sha256(String paramString)
  {
    // Hashes the string's default-charset bytes and returns 64 lowercase hex characters.
    return hexDigest(paramString.getBytes(), "SHA-256");
  }

  public static void startWorker(Context paramContext, String paramString)
  {
    // Each call starts a separate new thread; nothing tracks or reuses it.
    new ServiceStarterThread(paramContext, paramString).start();
  }

  public static void sendErrorCode(String paramString, int paramInt)
    throws RemoteException
  {
    // Unlike the other senders, an unbound client gets no wakeup fallback, and the error is simply
    // dropped.
    Messenger localMessenger = AoeService.pendingRequests.get(paramString);
    if (localMessenger == null)
      return;
    Bundle localBundle = new Bundle();
    localBundle.putString("appid", paramString);
    localBundle.putInt("errorCode", paramInt);
    Message localMessage = Message.obtain(null, 25, 0, 0);
    localMessage.setData(localBundle);
    localMessenger.send(localMessage);
  }

  public static void acquireWifiLock(Context paramContext, Object paramObject)
  {
    // The lock is built once and tagged with the canonical class name of the first caller's
    // object; later callers reuse it.
    if (wifiLock == null)
    {
      wifiLock = ((WifiManager)paramContext.getSystemService("wifi")).createWifiLock(paramObject.getClass().getCanonicalName());
      // Reference counting means every acquire needs a matching release before the lock is
      // actually let go.
      wifiLock.setReferenceCounted(true);
    }
    try
    {
      Log.i("WifiUtil", "Acquiring wifi lock");
      wifiLock.acquire();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public static String readCallbackFromMeta(Context paramContext)
  {
    String str = null;
    try
    {
      ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), PackageManager.GET_META_DATA);
      // When the manifest has no meta-data block, the NullPointerException is caught and null is
      // returned.
      str = localApplicationInfo.metaData.getString("aoicallback");
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return str;
  }

  public static String getMacAddress(Context paramContext)
  {
    // Null is returned if either the wifi service or its connection info is missing.
    WifiManager localWifiManager = (WifiManager)paramContext.getSystemService("wifi");
    WifiInfo localWifiInfo = null;
    if (localWifiManager != null)
      localWifiInfo = localWifiManager.getConnectionInfo();
    String str = null;
    if (localWifiInfo != null)
      str = localWifiInfo.getMacAddress();
    return str;
  }

  public static int getAppIcon(Context paramContext, String paramString)
  {
    // Returns 0 when the app id is not in AppInfoStore, -1 when the package lookup fails, and
    // otherwise the icon resource id, which itself may be 0.
    int i = 0;
    VersionInfo localVersionInfo = AppInfoStore.getInstance(paramContext).findByAppId(paramString);
    if (localVersionInfo != null)
    {
      String str = localVersionInfo.packageName;
      PackageManager localPackageManager = paramContext.getPackageManager();
      try
      {
        // MATCH_UNINSTALLED_PACKAGES also finds packages that were uninstalled but whose data was
        // kept.
        ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(str, PackageManager.MATCH_UNINSTALLED_PACKAGES);
        i = localApplicationInfo.icon;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        i = -1;
      }
    }
    return i;
  }

  public synchronized long insertApp(AppRecord paramAppRecord)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("appid", paramAppRecord.appId);
    localContentValues.put("pkg_name", paramAppRecord.packageName);
    localContentValues.put("token", paramAppRecord.token);
    // Returns the new row id, or -1 if SQLite rejects the insert.
    return this.dbHelper.getWritableDatabase().insert("apps", null, localContentValues);
  }

  public static void registerServices(Context paramContext)
  {
    PackageManager localPackageManager = paramContext.getPackageManager();
    List<ResolveInfo> localList = localPackageManager.queryIntentServices(new Intent("com.cmcc.aoe.AOEService.Register"), PackageManager.GET_META_DATA);
    // The store is cleared first, so afterwards it holds only the services found by this scan.
    AppInfoStore.getInstance(paramContext).clear();
    for (int i = 0; i < localList.size(); i++)
    {
      if ((localList.get(i) != null) && (localList.get(i).serviceInfo != null) && (localList.get(i).serviceInfo.applicationInfo != null) && (localList.get(i).serviceInfo.applicationInfo.metaData != null))
      {
        Bundle localBundle = localList.get(i).serviceInfo.applicationInfo.metaData;
        String str1;
        if (localBundle.getString("appid_with_aoe") == null)
          str1 = "";
        else
          str1 = localBundle.getString("appid_with_aoe").substring(1 + localBundle.getString("appid_with_aoe").indexOf("("), -1 + localBundle.getString("appid_with_aoe").length());
        Bundle localBundle2 = localList.get(i).serviceInfo.metaData;
        // String concatenation turns a missing service meta-data block or version into the text
        // "null".
        String str2 = "" + (localBundle2 == null ? null : localBundle2.get("service_version"));
        String str3 = localList.get(i).serviceInfo.applicationInfo.packageName;
        long l;
        try
        {
          // Uses the APK file's modification time; 0 if the package disappeared between the query
          // and this lookup.
          l = getApkModifiedTime(localPackageManager.getApplicationInfo(str3, PackageManager.GET_META_DATA));
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
          localNameNotFoundException.printStackTrace();
          l = 0L;
        }
        String str4 = localList.get(i).serviceInfo.name;
        AppInfoStore.getInstance(paramContext).add(new VersionInfo(str2, str3, str1, String.valueOf(l), str4));
        // A row is inserted only for packages not already in the apps table, so an existing row
        // and its token are left as they are.
        if (getInstance(paramContext).queryAppByPackage(str3) == null)
          getInstance(paramContext).insertApp(new AppRecord(str1, str3));
      }
    }
  }

  public static void releaseWakeLock()
  {
    // Same release rule as releaseWifiLock: the field is cleared after one successful release of a
    // held lock.
    if ((wakeLock != null) && (wakeLock.isHeld()))
    {
      try
      {
        wakeLock.release();
        wakeLock = null;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  public static void sendPostResult(Context paramContext, String paramString1, String paramString2, byte[] paramArrayOfByte, String paramString3)
    throws RemoteException
  {
    int i = 0;
    // The code drops the first character of paramString3: "R200" gives 200. Null or a
    // one-character string gives 0, and non-digits throw NumberFormatException.
    if ((paramString3 != null) && (paramString3.length() > 1))
      i = Integer.valueOf(paramString3.substring(1, paramString3.length())).intValue();
    Messenger localMessenger = AoeService.pendingRequests.get(paramString1);
    // The command is upper-cased before every comparison; a null command throws
    // NullPointerException.
    String str1 = paramString2.toUpperCase();
    if (localMessenger == null)
    {
      // Unbound clients get the upper-cased command and payload queued with no push type, property
      // or ids.
      wakeupApp(paramContext, paramString1, str1, paramArrayOfByte, null, null, null, null);
      return;
    }
    // POSTSUCC and POSTFAILD send the same what-8 message with the parsed code and data; they
    // differ only in the log line.
    if ("POSTSUCC".equals(str1))
    {
      Log.showTestInfo("ProcessorUtil", "POST appid " + paramString1);
      Bundle localBundle5 = new Bundle();
      localBundle5.putString("appid", paramString1);
      localBundle5.putInt("errorCode", i);
      localBundle5.putByteArray("postData", paramArrayOfByte);
      Message localMessage5 = Message.obtain(null, 8, 0, 0);
      localMessage5.setData(localBundle5);
      localMessenger.send(localMessage5);
      Log.showTestInfo("ProcessorUtil", "POST SUCCEED 200");
      return;
    }
    if ("POSTFAILD".equals(str1))
    {
      Bundle localBundle4 = new Bundle();
      localBundle4.putString("appid", paramString1);
      localBundle4.putInt("errorCode", i);
      localBundle4.putByteArray("postData", paramArrayOfByte);
      Message localMessage4 = Message.obtain(null, 8, 0, 0);
      localMessage4.setData(localBundle4);
      localMessenger.send(localMessage4);
      Log.showTestInfo("ProcessorUtil", "POST FAILED 400");
      return;
    }
    // The remaining commands only log and send nothing to the client.
    if ("PSTASUCC".equals(str1))
    {
      Log.showTestInfo("ProcessorUtil", "PSTA SUCCEED 210");
      return;
    }
    if ("PSTAFAILD".equals(str1))
    {
      Log.showTestInfo("ProcessorUtil", "PSTA FAILED 410");
      return;
    }
    if ("MSG_UP_FULL".equals(str1))
    {
      Log.showTestInfo("ProcessorUtil", "MSG UP FULL 500");
      return;
    }
    if ("NO_NETWORK".equals(str1))
    {
      Log.showTestInfo("ProcessorUtil", "NO NETWORK 100");
      return;
    }
    if ("NETWORK_INVAILIDATE".equals(str1))
    {
      Log.showTestInfo("ProcessorUtil", "NETWORK CONN UNAVAILABLE 110");
    }
  }

  public synchronized void updateApp(AppRecord paramAppRecord)
  {
    // Matches rows by app id and rewrites all three columns; if no row matches, nothing is
    // inserted.
    String[] arrayOfString = { paramAppRecord.appId };
    SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("appid", paramAppRecord.appId);
    localContentValues.put("pkg_name", paramAppRecord.packageName);
    localContentValues.put("token", paramAppRecord.token);
    localSQLiteDatabase.update("apps", localContentValues, "appid=?", arrayOfString);
  }

  public synchronized int deleteAppByPackage(String paramString)
  {
    String[] arrayOfString = { paramString };
    SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
    int i = localSQLiteDatabase.delete("apps", "pkg_name=?", arrayOfString);
    // This method alone closes the database after use; the helper's next getWritableDatabase call
    // reopens it. Returns the number of rows deleted.
    localSQLiteDatabase.close();
    return i;
  }

  public synchronized void deleteAllApps()
  {
    String[] arrayOfString = new String[0];
    // An empty where clause makes SQLiteDatabase.delete remove every row.
    this.dbHelper.getWritableDatabase().delete("apps", "", arrayOfString);
  }

  public static void sendTokenMessage(Context paramContext, String paramString1, String paramString2, String paramString3)
    throws RemoteException
  {
    // A bound client receives the token in a what-2 message; otherwise the token's bytes become
    // the queued payload, and a null token throws there.
    Messenger localMessenger = AoeService.pendingRequests.get(paramString1);
    if (localMessenger != null)
    {
      Bundle localBundle = new Bundle();
      localBundle.putString("appid", paramString1);
      localBundle.putInt("errorCode", 200);
      localBundle.putString("token", paramString3);
      Message localMessage = Message.obtain(null, 2, 0, 0);
      localMessage.setData(localBundle);
      localMessenger.send(localMessage);
      return;
    }
    wakeupApp(paramContext, paramString1, paramString2, paramString3.getBytes(), null, null, null, null);
  }

  public static String padLeftZeros(String paramString, int paramInt)
  {
    // Only non-null strings shorter than paramInt are padded: ("42", 5) gives "00042"; longer
    // strings, equal-length strings and null come back unchanged.
    if ((paramString != null) && (paramString.length() < paramInt))
    {
      String str1 = "";
      for (int i = 0; i < paramInt - paramString.length(); i++)
      {
        str1 = "0" + str1;
      }
      paramString = str1 + paramString;
    }
    return paramString;
  }

  /**
   * ("a","b","c") gives "a|b|c"; no arguments give ""; a null element appears as "null".
   */
  public static String joinWithPipe(String... paramArrayOfString)
  {
    int i = 0;
    String str = "";
    for (String str1 : paramArrayOfString)
    {
      str = str + str1;
      i++;
      if (i < paramArrayOfString.length)
        str = str + "|";
    }
    return str;
  }

  public static VersionInfo buildServiceInfo(Context paramContext, String paramString)
  {
    PackageManager localPackageManager = paramContext.getPackageManager();
    VersionInfo localVersionInfo = null;
    try
    {
      // Null is returned when the package lacks the app-id meta entry or on any exception,
      // including missing meta-data or no service resolving for the register intent.
      ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(paramString, PackageManager.GET_META_DATA);
      String str1 = localApplicationInfo.metaData.getString("appid_with_aoe");
      if (str1 != null)
      {
        Intent localIntent = new Intent("com.cmcc.aoe.AOEService.Register");
        localIntent.setPackage(paramString);
        ResolveInfo localResolveInfo = localPackageManager.resolveService(localIntent, PackageManager.GET_META_DATA);
        String str2 = str1.substring(1 + str1.indexOf("("), -1 + str1.length());
        // String.valueOf turns a missing service_version into the text "null".
        String str3 = String.valueOf(localResolveInfo.serviceInfo.metaData.get("service_version"));
        String str4 = localResolveInfo.serviceInfo.name;
        String str5 = String.valueOf(getApkModifiedTime(localApplicationInfo));
        localVersionInfo = new VersionInfo();
        localVersionInfo.appId = str2;
        localVersionInfo.version = str3;
        localVersionInfo.packageName = paramString;
        localVersionInfo.className = str4;
        localVersionInfo.modifiedTime = str5;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localVersionInfo = null;
    }
    return localVersionInfo;
  }

  // Stores the message and asks the target app to rebind to the service.
  public static void wakeupApp(Context paramContext, String paramString1, String paramString2, byte[] paramArrayOfByte, String paramString3, String paramString4, String paramString5, String paramString6)
  {
    // The message is queued even when the app id is unknown; only the broadcast depends on the
    // lookup below.
    PendingNotification localPendingMessage = new PendingNotification();
    localPendingMessage.appId = paramString1;
    localPendingMessage.payload = paramArrayOfByte;
    localPendingMessage.command = paramString2;
    localPendingMessage.pushProperty = paramString3;
    localPendingMessage.messageId = paramString5;
    localPendingMessage.taskId = paramString6;
    localPendingMessage.pushType = paramString4;
    ConfigStore.getInstance(paramContext).add(localPendingMessage);
    VersionInfo localVersionInfo = AppInfoStore.getInstance(paramContext).findByAppId(paramString1);
    if (localVersionInfo != null)
    {
      // The rebind broadcast goes out only when the app is known and the store is not empty, and
      // it targets just that app's package.
      if (AppInfoStore.getInstance(paramContext).getFirst() != null)
      {
        Log.d("ProcessorUtil", "wakeup send rebind>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Intent localIntent = new Intent("com.aoe.action.WAKEUP_APP_REBIND");
        localIntent.setPackage(localVersionInfo.packageName);
        paramContext.sendBroadcast(localIntent);
      }
      else
      {
        Log.d("ProcessorUtil", "wakeup send rebind>>>>>>>>>>>>>>>>>>>>>>>>>>>>> first is null");
      }
    }
  }

  public static void startAoeService(Context paramContext)
  {
    // Detection relies only on a running process with that exact name.
    if (isAoeServiceRunning(paramContext))
    {
      Log.showTestInfo("Util", "AoeService is running, no longer start ");
    }
    else
    {
      // When the service is not running, this marks boot-complete as 1, rescans, and starts the
      // first service in AppInfoStore order; if none is registered, nothing starts.
      AoiPushSetting.updateBootComplete(1, paramContext);
      registerServices(paramContext);
      List<VersionInfo> localList = AppInfoStore.getInstance(paramContext).getAll();
      if (localList.size() > 0)
        startService(paramContext, localList.get(0).packageName, localList.get(0).className);
    }
  }

  public static byte[] buildPstaBody(PSTA paramPSTA)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    // With destinations {"a": true, "b": false} the body is "DST: (a,YES),(b,NO)\r\n\r\n"; with
    // none it is just "\r\n". Order follows the map's key iteration.
    if (paramPSTA.getDst().size() > 0)
    {
      localStringBuilder.append("DST: ");
      int i = 0;
      for (String str : paramPSTA.getDst().keySet())
      {
        if (i != 0)
          localStringBuilder.append(",");
        localStringBuilder.append("(").append(str).append(",").append(paramPSTA.getDst().get(str).booleanValue() ? "YES" : "NO").append(")");
        i = 1;
      }
      localStringBuilder.append("\r\n");
    }
    return localStringBuilder.append("\r\n").toString().getBytes();
  }

  public static long getApkModifiedTime(ApplicationInfo paramApplicationInfo)
  {
    String str = paramApplicationInfo.sourceDir;
    // File.lastModified gives 0 when the APK path does not exist.
    return new File(str).lastModified();
  }

  public static String getServiceVersion(Context paramContext)
  {
    String v;
    try
    {
      ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), PackageManager.GET_META_DATA);
      // Reads this app's own manifest meta-data; any failure, including a missing block, gives
      // null.
      v = localApplicationInfo.metaData.getString("service_version");
    }
    catch (Exception localException)
    {
      Log.e("Util", "aoi_versions_key NameNotFoundException-->" + localException.toString());
      localException.printStackTrace();
      v = null;
    }
    return v;
  }

  public static String hexDigest(byte[] paramArrayOfByte, String paramString)
  {
    String str1;
    try
    {
      // A null or empty algorithm name falls back to MD5.
      if ((paramString == null) || (paramString.equals("")))
        paramString = "MD5";
      MessageDigest localMessageDigest = MessageDigest.getInstance(paramString);
      localMessageDigest.update(paramArrayOfByte);
      byte[] arrayOfByte = localMessageDigest.digest();
      str1 = "";
      for (int i = 0; i < arrayOfByte.length; i++)
      {
        // Masking to 0xFF avoids negative values, and a single-digit result gets a leading zero,
        // so 0x0a becomes "0a".
        String str2 = Integer.toHexString(0xFF & arrayOfByte[i]);
        if (str2.length() == 1)
        {
          str1 = str1 + "0";
        }
        str1 = str1 + str2;
      }
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      localNoSuchAlgorithmException.printStackTrace();
      str1 = null;
    }
    return str1;
  }

  public static void appendMethodLine(StringBuilder paramStringBuilder, AoiMethod paramAoiMethod)
  {
    // Writes the method's text followed by " AOP/1.0" and CRLF as a request line.
    paramStringBuilder.append(paramAoiMethod.toString()).append(" AOP/1.0").append("\r\n");
  }

  public static void appendStatusLine(StringBuilder paramStringBuilder, AoiMethod paramAoiMethod, StatusCode paramStatusCode)
  {
    // "RSP" is appended directly after the method text; for method text "X", code 200 and
    // description "OK", the line is "XRSP AOP/1.0 200 OK\r\n".
    paramStringBuilder.append(paramAoiMethod.toString()).append("RSP AOP/1.0").append(" ").append(paramStatusCode.value()).append(" ").append(paramStatusCode.getDesc()).append("\r\n");
  }

  public static void appendHeader(StringBuilder paramStringBuilder, String paramString1, String paramString2)
  {
    // Writes one "Name: value" header line ending in CRLF.
    paramStringBuilder.append(paramString1).append(": ").append(paramString2).append("\r\n");
  }

  public static void appendIntHeader(StringBuilder paramStringBuilder, String paramString, int paramInt)
  {
    // The int form of appendHeader, written in decimal.
    paramStringBuilder.append(paramString).append(": ").append(paramInt).append("\r\n");
  }

  public static boolean isAoeServiceRunning(Context paramContext)
  {
    // Compares each running process name exactly against the service's process name.
    for (ActivityManager.RunningAppProcessInfo localRunningAppProcessInfo : ((ActivityManager)paramContext.getSystemService("activity")).getRunningAppProcesses())
    {
      if (localRunningAppProcessInfo.processName.equals("com.cmcc.aoe.AOEService"))
        return true;
    }
    return false;
  }

  public static String getSubscriberId(Context paramContext)
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
    String str;
    // Returns "" when the telephony service or its subscriber id is missing; the id is fetched
    // twice, and the second value is null-checked again.
    if ((localTelephonyManager != null) && (localTelephonyManager.getSubscriberId() != null))
    {
      str = localTelephonyManager.getSubscriberId();
      if (str == null)
        str = "";
    }
    else
    {
      str = "";
    }
    return str;
  }

  public static String nowPlusTenSeconds()
  {
    // The current epoch milliseconds plus 10 000, as decimal text.
    return String.valueOf(System.currentTimeMillis() + 10000L);
  }

  /**
   * Only the first matching row is used; null if there is none. The cursor is always closed before
   * returning.
   */
  public synchronized AppRecord queryAppByPackage(String paramString)
  {
    String[] arrayOfString1 = { "_id", "appid", "pkg_name", "token" };
    String[] arrayOfString2 = { paramString };
    SQLiteDatabase localSQLiteDatabase = this.dbHelper.getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.query("apps", arrayOfString1, "pkg_name=?", arrayOfString2, null, null, null);
    AppRecord localAppRecord = null;
    if (localCursor.moveToFirst())
    {
      localAppRecord = new AppRecord();
      localAppRecord.appId = localCursor.getString(1);
      localAppRecord.packageName = localCursor.getString(2);
      localAppRecord.token = localCursor.getString(3);
    }
    localCursor.close();
    return localAppRecord;
  }

  /**
   * Same as queryAppByPackage but matches on the app id column.
   */
  public synchronized AppRecord queryAppByAppId(String paramString)
  {
    String[] arrayOfString1 = { "_id", "appid", "pkg_name", "token" };
    String[] arrayOfString2 = { paramString };
    SQLiteDatabase localSQLiteDatabase = this.dbHelper.getReadableDatabase();
    Cursor localCursor = localSQLiteDatabase.query("apps", arrayOfString1, "appid=?", arrayOfString2, null, null, null);
    AppRecord localAppRecord = null;
    if (localCursor.moveToFirst())
    {
      localAppRecord = new AppRecord();
      localAppRecord.appId = localCursor.getString(1);
      localAppRecord.packageName = localCursor.getString(2);
      localAppRecord.token = localCursor.getString(3);
    }
    localCursor.close();
    return localAppRecord;
  }

  public static SSLSocket createSslSocket(Context paramContext, String paramString, int paramInt)
  {
    SSLSocket localSSLSocket;
    try
    {
      // TLS context using the client key from one asset keystore and trust anchors from another,
      // both BKS. Any failure returns null and leaves sslSocket unchanged.
      SSLContext localSSLContext = SSLContext.getInstance("TLS");
      KeyManagerFactory localKeyManagerFactory = KeyManagerFactory.getInstance("X509");
      TrustManagerFactory localTrustManagerFactory = TrustManagerFactory.getInstance("X509");
      KeyStore localKeyStore1 = KeyStore.getInstance("BKS");
      KeyStore localKeyStore2 = KeyStore.getInstance("BKS");
      localKeyStore1.load(paramContext.getResources().getAssets().open("users_key.keystore"), "KEYSTORE_PASSWORD".toCharArray());
      localKeyStore2.load(paramContext.getResources().getAssets().open("users_trust.bks"), "KEYSTORE_PASSWORD".toCharArray());
      localKeyManagerFactory.init(localKeyStore1, "KEYSTORE_PASSWORD".toCharArray());
      localTrustManagerFactory.init(localKeyStore2);
      localSSLContext.init(localKeyManagerFactory.getKeyManagers(), localTrustManagerFactory.getTrustManagers(), null);
      // createSocket with host and port connects immediately; the TLS handshake runs on first I/O
      // or an explicit startHandshake.
      localSSLSocket = (SSLSocket)localSSLContext.getSocketFactory().createSocket(paramString, paramInt);
      sslSocket = localSSLSocket;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localSSLSocket = null;
    }
    return localSSLSocket;
  }

  public static void startService(Context paramContext, String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    // An explicit intent naming both package and class, so exactly that component is started.
    localIntent.setClassName(paramString1, paramString2);
    Log.w("Util", "startService packageName=" + paramString1 + " serviceName=" + paramString2);
    paramContext.startService(localIntent);
  }

  public static void acquireWakeLock(Context paramContext, Object paramObject)
  {
    if (wakeLock == null)
    {
      // A partial wake lock keeps the CPU running while the screen may turn off; the tag and
      // reference counting follow the same rules as the wifi lock.
      wakeLock = ((PowerManager)paramContext.getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, paramObject.getClass().getCanonicalName());
      wakeLock.setReferenceCounted(true);
    }
    try
    {
      wakeLock.acquire();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Synchronized so concurrent first calls cannot create two instances.
   */
  public static synchronized AoeUtil getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new AoeUtil(paramContext);
    return instance;
  }

  public static String readAppIdFromMeta(Context paramContext)
  {
    String str1 = null;
    try
    {
      ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), PackageManager.GET_META_DATA);
      str1 = localApplicationInfo.metaData.getString("appid_with_aoe");
      // Takes the text between "(" and the final character; without "(" indexOf returns -1, so the
      // substring starts at 0. A missing entry leaves null.
      str1 = str1.substring(1 + str1.indexOf("("), -1 + str1.length());
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return str1;
  }
}
