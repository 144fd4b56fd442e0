/*
 * Sends diagnostics to the Android log under tag "AOE", or "AOE_TEST" for showTestInfo, with the
 * caller's tag joined to the message by formatMessage. The two flags are compile-time constants:
 * DBG enables the Android log calls and SDCARD_DBG enables copying to a file. Only showTestInfo, e
 * and v have a file path. The w, i and d methods write to the Android log only. writeToFile opens
 * the shared stream on first use through init, appending to AOELog.txt in the external storage
 * root. It catches every failure, so logging never throws to callers.
 */
package com.cmcc.aoe.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public final class Log
{
    /**
     * With this true, every method writes to the Android log.
     */
    public static final boolean DBG = true;
    /**
     * With this false, every writeToFile branch is skipped, so no file is opened.
     */
    public static final boolean SDCARD_DBG = false;
    /**
     * Shared by all file writes; it is opened by init and stays null when external storage is
     * unusable or opening fails.
     */
    private static PrintStream printStream;
    
    private Log()
    {
    }
    
    public static void showTestInfo(String tag, String msg)
    {
        if (DBG)
        {
            android.util.Log.i("AOE_TEST", formatMessage(tag, msg));
        }
        if (SDCARD_DBG)
        {
            writeToFile("AOE_TEST", formatMessage(tag, msg), null);
        }
    }
    
    public static void e(String tag, String msg)
    {
        if (DBG)
        {
            android.util.Log.e("AOE", formatMessage(tag, msg));
        }
        if (SDCARD_DBG)
        {
            writeToFile("AOE_TEST", formatMessage(tag, msg), null);
        }
    }
    
    public static void e(String tag, String msg, Throwable tr)
    {
        if (DBG)
        {
            android.util.Log.e("AOE", formatMessage(tag, msg), tr);
        }
        if (SDCARD_DBG)
        {
            writeToFile("AOE_TEST", formatMessage(tag, msg), tr);
        }
    }
    
    public static void w(String tag, String msg)
    {
        if (DBG)
        {
            android.util.Log.w("AOE", formatMessage(tag, msg));
        }
    }
    
    public static void w(String tag, String msg, Throwable tr)
    {
        if (DBG)
        {
            android.util.Log.w("AOE", formatMessage(tag, msg), tr);
        }
    }
    
    public static void i(String tag, String msg)
    {
        if (DBG)
        {
            android.util.Log.i("AOE", formatMessage(tag, msg));
        }
    }
    
    public static void i(String tag, String msg, Throwable tr)
    {
        if (DBG)
        {
            android.util.Log.i("AOE", formatMessage(tag, msg), tr);
        }
    }
    
    public static void d(String tag, String msg)
    {
        if (DBG)
        {
            android.util.Log.d("AOE", formatMessage(tag, msg));
        }
    }
    
    public static void d(String tag, String msg, Throwable tr)
    {
        if (DBG)
        {
            android.util.Log.d("AOE", formatMessage(tag, msg), tr);
        }
    }
    
    /**
     * Unlike showTestInfo and e, the file write here sits inside the DBG check, so it needs both
     * flags.
     */
    public static void v(String tag, String msg)
    {
        if (DBG)
        {
            android.util.Log.v("AOE", formatMessage(tag, msg));
            if (SDCARD_DBG)
            {
                writeToFile("AOE", formatMessage(tag, msg), null);
            }
        }
    }
    
    public static void v(String tag, String msg, Throwable tr)
    {
        if (DBG)
        {
            android.util.Log.v("AOE", formatMessage(tag, msg), tr);
            if (SDCARD_DBG)
            {
                writeToFile("AOE", formatMessage(tag, msg), tr);
            }
        }
    }
    
    private static String formatMessage(String tag, String msg)
    {
        // For example, ("AoiSDK", "unBind") becomes "AoiSDK<---->unBind".
        return tag + "<---->" + msg;
    }
    
    /**
     * Being static synchronized, the method already holds the Log.class lock, which is the same
     * lock the inner block takes.
     */
    private static synchronized void writeToFile(String mark, String info, Throwable e)
    {
        try
        {
            if (printStream == null)
            {
                synchronized (Log.class)
                {
                    if (printStream == null)
                    {
                        init();
                    }
                }
            }
            Date now = new Date();
            if (printStream != null)
            {
                // %tF and %tT print the date as yyyy-MM-dd and the time as HH:mm:ss inside
                // brackets, followed by [mark] and the message.
                printStream.printf("[%tF %tT]", now, now);
                printStream.printf("[%s]%s", mark, info);
                printStream.print("\n");
            }
            if (e != null)
            {
                e.printStackTrace(printStream);
                if (printStream != null)
                {
                    printStream.print("\n");
                }
            }
        }
        catch (Throwable ignore)
        {
            // Failures are only echoed to standard output, so a logging call never fails its
            // caller.
            System.out.println(ignore.getLocalizedMessage());
        }
    }
    
    public static void init()
    {
        try
        {
            String status = android.os.Environment.getExternalStorageState();
            // Storage counts as usable unless its state is removed, unmountable, unmounted or
            // mounted read-only; in any of those four states no file is opened.
            boolean sdCardExist = status.equals(android.os.Environment.MEDIA_REMOVED)
                    || status.equals(android.os.Environment.MEDIA_UNMOUNTABLE)
                    || status.equals(android.os.Environment.MEDIA_UNMOUNTED)
                    || status.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY) ? false : true;
            File sdDir = null;
            if (sdCardExist)
            {
                sdDir = android.os.Environment.getExternalStorageDirectory();
            }
            if (sdDir != null)
            {
                File logFile = new File(sdDir, "AOELog.txt");
                // Opened in append mode with autoflush on, so earlier logs are kept and each
                // println is flushed.
                printStream = new PrintStream(new FileOutputStream(logFile, true), true);
            }
        }
        catch (Throwable ignore)
        {
            if (DBG)
            {
                android.util.Log.d("AOE", formatMessage("Log", ignore.getMessage()));
            }
        }
    }
    
    @Override
    protected final void finalize()
    {
        try
        {
            super.finalize();
            if (printStream != null)
            {
                printStream.close();
            }
        }
        catch (Throwable e)
        {
            if (SDCARD_DBG)
            {
                android.util.Log.d("AOE", formatMessage("Log", e.getMessage()));
            }
        }
    }
}
