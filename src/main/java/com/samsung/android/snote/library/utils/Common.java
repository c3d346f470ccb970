/*
 * Holds static storage paths and helpers that reach device framework members that stock Android
 * lacks. Most helpers go through reflection: callDeviceMethod looks up a public method by name and
 * returns null when it is absent, and getSamsungFlagsField does the same for the samsungFlags
 * field. Each caller therefore becomes a no-op or a zero result on devices without them. The
 * pen-selection check is computed once and cached behind a lock. The secret-box directory comes
 * from PrivateModeManager unless SECRET_BOX_DIR is set.
 */
package com.samsung.android.snote.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.samsung.android.privatemode.PrivateModeManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

public final class Common {
    /**
     * Every derived path below is built once, when the class loads, so a later assignment to the
     * non-final root names does not change the constants already built from them.
     */
    public static final String      SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static String            PATH_FULL_ROOT_NAME = SDCARD_PATH + "SnoteData";
    public static String            PATH_FULL_ROOT_NAME2 = SDCARD_PATH + ".ActionMemo";
    public static final String      PATH_FULL_SDK_ROOT_NAME = SDCARD_PATH + "SPenSDK30";
    public static final String      PATH_FULL_ROOT_NAME_WITHOUT_HELP = SDCARD_PATH + "SnoteData";
    public static final String      PATH_ACTION_MEMO_ROOT_NAME = PATH_FULL_ROOT_NAME + File.separator + "Action memo";
    public static final String      PATH_ACTION_MEMO_ROOT_NAME2 = PATH_FULL_ROOT_NAME2 + File.separator;
    public static final String      IMPORT_PATH = PATH_FULL_ROOT_NAME + "/S Note Import/";
    public static final String      EXPORT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/S Note Export/";
    public static final String      SNOTE_EBOOK_DIR = PATH_FULL_ROOT_NAME + "/Ebook";
    public static int               QUICKMEMO_CROP_STYLE = 1;

    private static boolean mIsPrivateMode = false;
    private static boolean mIsPerformanceCheckerEnabled = false;

    private static float            mTSPType = -1.0f;

    public static final Bitmap.CompressFormat  THUMB_FORMAT        = Bitmap.CompressFormat.JPEG;
    public static final Bitmap.CompressFormat  THUMB_FORMAT_COVER  = Bitmap.CompressFormat.PNG;

    public static  int IS_NOTE_OPENED           = 1;    
    public static  int IS_NOTE_NOT_OPENED       = 0;
    
    private static String       SECRET_BOX_DIR = null;

    // Feature - Cocktail Bar
    private static Boolean sCocktailBarStatus = null;
    // Feature - Specific Key - 'Insert menu' is only in More options
    public static Boolean sIsInsertmenuInMoreOption = false;
    private static final Object mLockFeatureCocktailBar = new Object();

    private static String sCurrentModel = null;

    /** set a flag when using new notification. **/
    public static void setFlagEnableStatusBarOpenByNotification(WindowManager.LayoutParams layoutParams)
    {
        // SEM_FLAG_ENABLE_STATUS_BAR_OPEN_BY_NOTIFICATION
        setSamsungFlags(layoutParams, getSamsungFlags(layoutParams) | 0x0002);
    }

    /**
     * The device's AdapterView.OnTwMultiSelectedListener callbacks, which stock Android lacks.
     * setTwMultiSelectedSNoteListener hands them on where the device has that listener.
     */
    public interface OnTwMultiSelectedSNoteListener {
        void onTwMultiSelected(AdapterView<?> view, View child, int position, long id, boolean shiftPressed, boolean ctrlPressed, boolean penPressed);

        void OnTwMultiSelectStart(int startX, int startY);

        void OnTwMultiSelectStop(int endX, int endY);
    }

    /**
     * Calls a device framework method that stock Android lacks. Returns null where it is absent.
     */
    private static Object callDeviceMethod(Object target, String name, Class<?>[] types, Object... args) {
        try {
            // getMethod finds only public methods, inherited ones included. An exception thrown by
            // the invoked method itself arrives wrapped in InvocationTargetException, a
            // ReflectiveOperationException, so it is also swallowed and yields null.
            return target.getClass().getMethod(name, types).invoke(target, args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The device's samsungFlags field of WindowManager.LayoutParams, or null on stock Android. */
    private static Field getSamsungFlagsField() {
        try {
            return WindowManager.LayoutParams.class.getField("samsungFlags");
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**    
    * isPenSelectionEnabled  for checking Pen selection menu for using pen as mouse.  
    */
    private static Boolean sIsPenSelectionEnabled = null;
    public static boolean isPenSelectionEnabled(Context context) {
        // Double-checked locking: the outer check skips the lock once the flag is cached, and the
        // inner check stops a thread that waited on the lock from computing the flag a second
        // time.
        if (sIsPenSelectionEnabled == null) {
            synchronized (mLockFeaturePenSelection) {
                if (sIsPenSelectionEnabled == null) {
                    initPenSelectionFeature(context);
                }
            }
        }
        return sIsPenSelectionEnabled;
    }
    private static final Object mLockFeaturePenSelection = new Object();

    private static void initPenSelectionFeature(Context context) {
        boolean isUspVersionValid = false;
        try {
            // Stock Android has no feature levels, which reads as level 0.
            final Object level = callDeviceMethod(context.getPackageManager(), "getSystemFeatureLevel",
                    new Class<?>[] { String.class }, "com.sec.feature.spen_usp");
            final int uspVersion = level == null ? 0 : (Integer) level;
            // Example: a reported level of 3 or more enables pen selection, while level 2, or 0
            // from a stock device where the method returns null, leaves it false.
            if (uspVersion >= 3) {
                isUspVersionValid = true;
            }
            sIsPenSelectionEnabled =  isUspVersionValid ? true : false;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEnableDragBlock(AbsListView list, final boolean enable) {
        // On a list without this method the call does nothing, because callDeviceMethod returns
        // null and the result is ignored.
        callDeviceMethod(list, "setEnableDragBlock", new Class<?>[] { boolean.class }, enable);
    }

    public static void setEnableOnclickInMultiSelectMode(AbsListView list, final boolean enable) {
        callDeviceMethod(list, "setEnableOnclickInMultiSelectMode", new Class<?>[] { boolean.class }, enable);
    }
    public static void setTwMultiSelectedSNoteListener(AbsListView list, OnTwMultiSelectedSNoteListener listener) {
        try {
            // The device listener type is loaded by name. When it is absent, nothing is
            // registered. When it is present, the proxy sends Object methods such as equals and
            // hashCode to the given listener itself and maps each device callback by name and
            // parameter types.
            final Class<?> type = Class.forName("android.widget.AdapterView$OnTwMultiSelectedListener");
            // Each device callback goes to the listener's method of the same name and parameters.
            final Object deviceListener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                    (proxy, method, args) -> (method.getDeclaringClass() == Object.class ? method
                            : OnTwMultiSelectedSNoteListener.class.getMethod(method.getName(), method.getParameterTypes()))
                            .invoke(listener, args));
            // Registration goes through callDeviceMethod, so it silently does nothing if the list
            // has no setTwMultiSelectedListener.
            callDeviceMethod(list, "setTwMultiSelectedListener", new Class<?>[] { type }, deviceListener);
        } catch (ClassNotFoundException e) {
            // Stock Android has no multi-select listener.
        }
    }
    public static int getSamsungFlags(WindowManager.LayoutParams layoutParams){
        final Field field = getSamsungFlagsField();
        try {
            // Reading gives 0 when the field is absent or inaccessible, so helpers that OR bits
            // into the flags start from an empty set.
            return field == null ? 0 : field.getInt(layoutParams);
        } catch (IllegalAccessException e) {
            return 0;
        }
    }
    public static void setSamsungFlags(WindowManager.LayoutParams layoutParams, int flags){
        final Field field = getSamsungFlagsField();
        try {
            // On stock Android the write is skipped. For example,
            // setFlagEnableStatusBarOpenByNotification reads 0, ORs in 0x0002 and then writes
            // nothing.
            if (field != null) {
                field.setInt(layoutParams, flags);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**    
    * @return samsungflags  set enable status bar open by notification samsung flag.  
    */
    public static int setSamsungFlagsEnableStatusBarOpenByNotification(int samsungFlags){
        // SEM_FLAG_ENABLE_STATUS_BAR_OPEN_BY_NOTIFICATION
        samsungFlags |= 0x0002;
        // Only the given int is changed and returned; no LayoutParams is touched, so callers must
        // apply the result themselves.
        return samsungFlags;
    }

    public static boolean isSecretMode(Context c) {
        return isSecretDirMounted(c);
    }

    /**
     * Synchronized on the Common class. It ignores the context and reports the mIsPrivateMode flag
     * as it stands.
     */
    public synchronized static boolean isSecretDirMounted(Context c) {
        return mIsPrivateMode;
    }
    
    public static String getSecretBoxDir(Context context) {
        // A non-null SECRET_BOX_DIR takes priority and has "/SnoteData" appended; otherwise the
        // directory comes from PrivateModeManager.
        if (SECRET_BOX_DIR != null) {
            return SECRET_BOX_DIR + "/SnoteData";
        } else {
            try {
                // NoClassDefFoundError and NoSuchMethodError are Errors, not Exceptions, so each
                // needs its own catch clause. Every failure path returns null, which callers must
                // handle.
                return PrivateModeManager.getPrivateStorageDir(context);
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
