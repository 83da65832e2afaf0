package com.tortavel.storageoptimizer;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;

/**
 * Storage figures of the data partition, size formatting and a short vibration.
 */
public class Util
{
    public static long getTotalInternalMemorySizeLong()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableInternalMemorySizeLong()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static String getTotalInternalMemorySize()
    {
        return formatSize(getTotalInternalMemorySizeLong());
    }

    public static String getAvailableInternalMemorySize()
    {
        return formatSize(getAvailableInternalMemorySizeLong());
    }

    /**
     * Bytes below 1 KB stay in bytes; larger sizes take the biggest unit up to GB that keeps the
     * number at 1 or more, with one decimal.
     */
    public static String formatSize(long size)
    {
        String[] units = {"bytes", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + " bytes" : String.format(java.util.Locale.US, "%.1f %s", value, units[unit]);
    }

    public static void Vibrated(Context context, int ms)
    {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(ms);
        }
    }
}
