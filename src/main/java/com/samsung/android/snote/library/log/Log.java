package com.samsung.android.snote.library.log;

import android.util.SparseArray;

/**
 * This is a wrapper class of android.util.Log.
 * 
 * This class is made to log for debugging.
 * Its method are same with android.util.Log. 
 * 
 * <ex> d(Object objOfClass, String message)
 * 
 * Always put an instance of the using class as 1st parameter; its simple class name is used as the tag. 
 *  <ex> if you use Log class in A class,
 *  
 *  Log.d(this, message); 
 */
public class Log {

    private static final SparseArray<Long> sBeginTimes = new SparseArray<Long>();

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * @param tagObject     Used to provide the tag. If it is a String, it is
     *                      used as the tag; otherwise its simple class name is used.
     *                      Preferably, it is the instance of a class which is using this |d()|.
     * @param strFormatLog  The format string (see {@link java.util.Formatter}
     *                      for more).
     * @param args          The list of arguments passed to the formatter.
     */
    public static void d(final Object tagObject, final String strFormatLog,
            final Object... args) {
        // The tag and message are built only while logging is enabled.
        if (LogConfigManager.isEnabledLog()) {
            android.util.Log.d(//
                    Log.getTag(true, tagObject), //
                    Log.getLog(true, tagObject, strFormatLog, args));
        }
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message.
     *
     * @param tagObject     Used to provide the tag. If it is a String, it is
     *                      used as the tag; otherwise its simple class name is used.
     * @param strFormatLog  The format string (see {@link java.util.Formatter}
     *                      for more).
     * @param args          The list of arguments passed to the formatter.
     */
    public static void e(final Object tagObject, final String strFormatLog,
            final Object... args) {
        if (LogConfigManager.isEnabledLog()) {
            android.util.Log.e(//
                    Log.getTag(true, tagObject), //
                    Log.getLog(true, tagObject, strFormatLog, args));
        }
    }

    /**
     * @brief Get the class name of input object.
     * This is simple class name, not full class name.
     * @param formatted             Select formatted log or not.
     * @param tagObject             If this parameter is String object, it is
     * used for tag string.
     * @return                      Simple class name
     *
     * **/
    private static String getTag(final boolean formatted, final Object tagObject) {
        String strOut;
        // A String argument is the tag itself. Any other object gives its simple class name; for
        // example, this inside CheckboxtDialog gives "CheckboxtDialog". tagObject must not be
        // null, since getClass would throw NullPointerException.
        if (tagObject instanceof String) {
            strOut = (String) tagObject;
        } else {
            strOut = tagObject.getClass().getSimpleName();
        }
        return strOut;
    }

    /**
     * @brief For getting the log string
     * @param formatted             Select formatted log or not.
     * @param tagObject             Used to get class name for the enclosing
     * class.
     * @param strFormatLog          log format string
     * @param args                  Details in java.util.Formatter
     * @return The formatted log string
     */
    private static String getLog(final boolean formatted,
            final Object tagObject, final String strFormatLog,
            final Object... args) {
        String strOut = strFormatLog;

        // The message is formatted only when arguments are passed, so a plain message keeps its
        // percent signs. For example, d(this, "100%") logs "100%", while String.format would throw
        // on it.
        if (args.length > 0) {
            strOut = String.format(strFormatLog, args);
        }
        return strOut;
    }
}
