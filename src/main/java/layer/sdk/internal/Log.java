/*
 * Routes log calls to the Android log and, when enabled, appends them to a file on external
 * storage. Each logging method first calls checkConfigDebug to settle the shared debugLevel. A
 * level set through setDebugLevel takes precedence, then a recognised LayerLogLevel build value,
 * and otherwise the ERROR default stays. Verbose calls reach the file only when they also pass the
 * level check. All other levels append to the file whenever writeToFile is set, whatever
 * debugLevel is.
 */
package layer.sdk.internal;

import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Layer logger. Replaces android.util.Log.
 */
public class Log {
    /**
     * Mirrors the Android priority values (VERBOSE 2 up to ASSERT 7), so a higher number means a
     * more severe message and the checks below use plain comparisons.
     */
    private final static int VERBOSE = android.util.Log.VERBOSE;
    private final static int DEBUG = android.util.Log.DEBUG;
    private final static int INFO = android.util.Log.INFO;
    private final static int WARN = android.util.Log.WARN;
    private final static int ERROR = android.util.Log.ERROR;
    private final static int ASSERT = android.util.Log.ASSERT;
    /**
     * Minimum level that reaches the Android log; a message passes when debugLevel is at or below
     * its own level.
     */
    private static int debugLevel = ERROR;
    /**
     * Holds the value from setDebugLevel until checkConfigDebug copies it into debugLevel.
     */
    private static int methodDebugLevel = ERROR;
    /**
     * Set only after the build value matches one of the five known names, so the build config is
     * parsed at most once when it is valid.
     */
    private static boolean configDebugSet = false;
    private static boolean methodDebugSet = false;
    /**
     * Shared by every file write; appendLogToFile is synchronized, which keeps this
     * non-thread-safe formatter from being used concurrently.
     */
    private static final SimpleDateFormat logSDF = new SimpleDateFormat("HH:mm:ss.SSS");
    private final static File file = new File(Environment.getExternalStorageDirectory() + "/layer.log");
    /**
     * Written only by setWriteToFile and read without locking by the logging methods.
     */
    private static boolean writeToFile = false;


    /**
     * Refreshes the level first, so a pending setDebugLevel value is returned rather than the old
     * one.
     */
    public static int getDebugLevel() {
        checkConfigDebug();
        return debugLevel;
    }

    /**
     * Clamps the level into VERBOSE..ASSERT, so 0 becomes 2 and 9 becomes 7. The value reaches
     * debugLevel on the next logging call or getDebugLevel.
     */
    public static void setDebugLevel(int level) {
        if (level < VERBOSE ) {
            methodDebugLevel = VERBOSE;
        } else if (level > ASSERT) {
            methodDebugLevel = ASSERT;
        } else {
            methodDebugLevel = level;
        }

        methodDebugSet = true;
    }

    /**
     * Log to file. Requires android.permission.WRITE_EXTERNAL_STORAGE and android.permission.READ_EXTERNAL_STORAGE.
     * @param enabled flag to enable logging to a file
     */
    public static void setWriteToFile(boolean enabled) {
        String WRITE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
        String READ_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";

        // Both checks run even when enabled is false, so turning file logging off also throws
        // without the permissions.
        int writeResult = LayerImpl.getInstance().getContext().checkCallingOrSelfPermission(WRITE_PERMISSION);

        if ( writeResult == PackageManager.PERMISSION_DENIED) {
            throw new SecurityException("Requires " + WRITE_PERMISSION);
        }

        int readResult = LayerImpl.getInstance().getContext().checkCallingOrSelfPermission(READ_PERMISSION) ;


        if ( readResult == PackageManager.PERMISSION_DENIED) {
            throw new SecurityException("Requires " + READ_PERMISSION);
        }

        // Logs the full log file path at info level, even when disabling.
        android.util.Log.i("LOG", file.toString());
        writeToFile = enabled;
    }

    /**
     * Resolves debugLevel in a fixed order. A method-set level is copied on every call, so later
     * setDebugLevel calls take effect. Otherwise a build value parsed earlier is kept. Otherwise
     * the build value is parsed now.
     */
    private static void checkConfigDebug() {
        if (methodDebugSet){
            debugLevel = methodDebugLevel;
            return;
        }

        if (configDebugSet){
            return;
        }

        //if nothing is defined, default to logging only errors
        String debug = BuildConfig.LayerLogLevel;
        // Any value outside these five leaves debugLevel as it is and configDebugSet false. The
        // build config is then read again on every call.
        if(debug.equals("VERBOSE")){
            debugLevel = VERBOSE;
            configDebugSet = true;
        } else if (debug.equals("DEBUG")){
            debugLevel = DEBUG;
            configDebugSet = true;
        } else if (debug.equals("INFO")) {
            debugLevel = INFO;
            configDebugSet = true;
        } else if (debug.equals("WARN")) {
            debugLevel = WARN;
            configDebugSet = true;
        } else if (debug.equals("ERROR")){
            debugLevel = ERROR;
            configDebugSet = true;
        }
    }

    public static void v(String tag, String msg){
        checkConfigDebug();
        // Unlike the other levels, the file write sits inside this check, so verbose messages are
        // written to the file only when verbose logging is on.
        if (debugLevel <= VERBOSE){
            android.util.Log.v(tag, msg);
            if (writeToFile)
                appendLogToFile(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr){
        checkConfigDebug();
        if (debugLevel <= VERBOSE){
            android.util.Log.v(tag, msg, tr);
            if (writeToFile)
                appendLogToFile(tag, msg + tr.toString());
        }
    }

    public static void d(String tag, String msg){
        checkConfigDebug();
        if (debugLevel <= DEBUG){
            android.util.Log.d(tag, msg);
        }
        // Outside the level check, so with file logging on a debug message is written to the file
        // even at the default ERROR level.
        if (writeToFile)
            appendLogToFile(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr){
        checkConfigDebug();
        if (debugLevel <= DEBUG){
            android.util.Log.d(tag, msg, tr);
        }
        if (writeToFile)
            appendLogToFile(tag, msg + tr.toString());
    }

    public static void i(String tag, String msg){
        checkConfigDebug();
        if (debugLevel <= INFO){
            android.util.Log.i(tag, msg);
        }
        if (writeToFile)
            appendLogToFile(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr){
        checkConfigDebug();
        if (debugLevel <= INFO){
            android.util.Log.i(tag, msg, tr);
        }
        if (writeToFile)
            appendLogToFile(tag, msg + tr.toString());
    }

    public static void w(String tag, String msg){
        checkConfigDebug();
        if (debugLevel <= WARN){
            android.util.Log.w(tag, msg);
        }
        if (writeToFile)
            appendLogToFile(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr){
        checkConfigDebug();
        if (debugLevel <= WARN){
            android.util.Log.w(tag, msg, tr);
        }
        if (writeToFile)
            appendLogToFile(tag, msg + tr.toString());
    }

    public static boolean isLoggable(String tag, int level){
        // Compares against debugLevel as it stands, without calling checkConfigDebug, and ignores
        // the tag; with debugLevel WARN (5), INFO (4) gives false and ERROR (6) gives true.
        if(level >= debugLevel){
            return true;
        } else {
            return false;
        }
    }

    public static void w(String tag, Throwable tr){
        checkConfigDebug();
        if (debugLevel <= WARN){
            android.util.Log.w(tag, tr);
        }
        if (writeToFile)
            appendLogToFile(tag, tr.toString());
    }

    public static void e(String tag, String msg){
        checkConfigDebug();
        if (debugLevel <= ERROR){
            android.util.Log.e(tag, msg);
        }
        if (writeToFile)
            appendLogToFile(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr){
        checkConfigDebug();
        if (debugLevel <= ERROR){
            android.util.Log.e(tag, msg, tr);
        }
        if (writeToFile)
            appendLogToFile(tag, msg + tr.toString());
    }

    /**
     * Opens the file in append mode on each call and closes it through try-with-resources. An
     * IOException is swallowed, so a failed write drops only that line.
     */
    private static synchronized void appendLogToFile(String tag, String message)
    {
        try (FileWriter fileWriter = new FileWriter(file,true);
             BufferedWriter bufferWriter = new BufferedWriter(fileWriter))
        {
            // Produces one tab-separated line such as "14:03:07.125\tSync\t:started", with the
            // colon placed before the message rather than after the tag.
            bufferWriter.write(logSDF.format(System.currentTimeMillis()) + "\t" + tag + "\t:" + message + "\n");
        }
        catch(IOException e)
        {
        }

    }

}
