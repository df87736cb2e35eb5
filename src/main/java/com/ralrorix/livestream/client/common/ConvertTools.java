/*
 * Turns a byte count into readable text with a binary unit.
 */
package com.ralrorix.livestream.client.common;

import java.text.DecimalFormat;

public class ConvertTools {

    /**
     * A byte count as text in B, KB, MB or GB (1024 steps), e.g. 1536 with "#0.00" gives
     * "1.50KB".
     */
    public static String setByteUnitConvert(long size, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        // Each bound is exclusive: 1023 gives "1023.00B" and 1048576 gives "1.00MB", and anything
        // from 1GB up stays in GB, so 2TB shows as "2048.00GB".
        if (size < 1024) {
            return format.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
