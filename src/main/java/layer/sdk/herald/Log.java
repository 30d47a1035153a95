package layer.sdk.herald;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Logging wrapper around android.util.Log with a configurable level and optional file output.
 */

public class Log {

	@SuppressWarnings("unused")
	public static final int VERBOSE = android.util.Log.VERBOSE;
	@SuppressWarnings("unused")
	public static final int DEBUG = android.util.Log.DEBUG;
	@SuppressWarnings("unused")
	public static final int INFO = android.util.Log.INFO;
	@SuppressWarnings("unused")
	public static final int WARN = android.util.Log.WARN;
	public static final int ERROR = android.util.Log.ERROR;
	@SuppressWarnings("unused")
	public static final int ASSERT = android.util.Log.ASSERT;

	private static int debugLevel = ERROR;
	private static int methodDebugLevel = ERROR;
	private static boolean configDebugSet = false;
	private static boolean methodDebugSet = false;
	/**
	 * The timestamp holds only the time of day, to the millisecond.
	 */
	private static final SimpleDateFormat logSDF = new SimpleDateFormat("HH:mm:ss.SSS");
	/**
	 * The path is resolved once, when the class loads.
	 */
	private static final File file = new File(Environment.getExternalStorageDirectory() + "/layer-herald.log");
	private static boolean writeToFile = false;

	public static int getDebugLevel(){
		return debugLevel;
	}

	/**
	 * Out-of-range levels are clamped, so 0 becomes VERBOSE (2) and 10 becomes ASSERT (7). The new
	 * level takes effect at the next logging call.
	 */
	public static void setDebugLevel(int level){
		if (level < VERBOSE){
			methodDebugLevel = VERBOSE;
		} else if (level > ASSERT) {
			methodDebugLevel = ASSERT;
		} else {
			methodDebugLevel = level;
		}
		methodDebugSet = true;
	}
	
	public static void setWriteToFile(boolean writeToFile_){
		// This goes straight to android.util.Log, so it appears whatever the level.
		android.util.Log.i("LOG", file.toString());
		writeToFile = writeToFile_;
	}

	/**
	 * Applies the level set through setDebugLevel, or else the configured default level.
	 */
	private static void checkConfigDebug(){
		// A level set through setDebugLevel always wins and is applied again on every call.
		if (methodDebugSet) {
			debugLevel = methodDebugLevel;
			return;
		}
		// The default level is applied only once.
		if (configDebugSet) return;
		// the configured default level is "ERROR"
		if("VERBOSE".equals("ERROR")) {
			debugLevel = VERBOSE;
			configDebugSet = true;
		}else if("DEBUG".equals("ERROR")) {
			debugLevel = DEBUG;
			configDebugSet = true;
		}else if("INFO".equals("ERROR")) {
			debugLevel = INFO;
			configDebugSet = true;
		}else if("ERROR".equals("ERROR")) {
			debugLevel = ERROR;
			configDebugSet = true;
		}
	}

	/**
	 * Logs a message with priority VERBOSE on "tag" if debug level is appropriate. 
	 * @param tag Category of the message,
	 * @param msg Message to log,
	 */
	public static void v(String tag, String msg) {
		checkConfigDebug();
		if(debugLevel <=android.util.Log.VERBOSE){
			android.util.Log.v(tag, msg);
			if(writeToFile) appendLogToFile(tag, msg);
		}
	}

	/**
	 * Logs a message with priority VERBOSE on "tag" with a Throwable if debug level is appropriate.
	 * @param tag Category of the message,
	 * @param msg Message,
	 * @param tr Throwable corresponding to the message.
	 */
	public static void v(String tag, String msg, Throwable tr) {
		checkConfigDebug();
		if(debugLevel <=android.util.Log.VERBOSE) {
			android.util.Log.v(tag, msg, tr);
			if(writeToFile) appendLogToFile(tag, msg + tr.toString());
		}
	}

	/**
	 * Logs a message with priority DEBUG on "tag" if debug level is appropriate. 
	 * @param tag Category of the message,
	 * @param msg Message to log,
	 */
	public static void d(String tag, String msg) {
		checkConfigDebug();
		if(debugLevel <=android.util.Log.DEBUG) {
			android.util.Log.d(tag, msg);
			if(writeToFile) appendLogToFile(tag, msg);
		}
	}

	/**
	 * Logs a message with priority DEBUG on "tag" with a Throwable if debug level is appropriate.
	 * @param tag Category of the message,
	 * @param msg Message,
	 * @param tr Throwable corresponding to the message.
	 */
	public static void d(String tag, String msg, Throwable tr) {
		checkConfigDebug();
		if(debugLevel <=android.util.Log.DEBUG) {
			android.util.Log.d(tag, msg, tr);
			if(writeToFile) appendLogToFile(tag, msg + tr.toString());
		}
	}

	/**
	 * Logs a message with priority INFO on "tag" if debug level is appropriate. 
	 * @param tag Category of the message,
	 * @param msg Message to log,
	 */
	public static void i(String tag, String msg) {
		checkConfigDebug();
		if(debugLevel <=android.util.Log.INFO) {
			android.util.Log.i(tag, msg);
			if(writeToFile) appendLogToFile(tag, msg);
		}
	}

	/**
	 * Logs a message with priority INFO on "tag" with a Throwable if debug level is appropriate.
	 * @param tag Category of the message,
	 * @param msg Message,
	 * @param tr Throwable corresponding to the message.
	 */
	public static void i(String tag, String msg, Throwable tr) {
		checkConfigDebug();
		if(debugLevel <=android.util.Log.INFO) {
			android.util.Log.i(tag, msg, tr);
			if(writeToFile) appendLogToFile(tag, msg + tr.toString());
		}
	}

	/**
	 * Logs a message with priority WARN on "tag" if debug level is appropriate. 
	 * @param tag Category of the message,
	 * @param msg Message to log,
	 */
	public static void w(String tag, String msg) {
		checkConfigDebug();
		if(debugLevel <=android.util.Log.WARN) {
			android.util.Log.w(tag, msg);
			if(writeToFile) appendLogToFile(tag, msg);
		}
	}


	/**
	 * Logs a message with priority WARN on "tag" with a Throwable if debug level is appropriate.
	 * @param tag Category of the message,
	 * @param msg Message,
	 * @param tr Throwable corresponding to the message.
	 */
	public static void w(String tag, String msg, Throwable tr) {
		// This overload writes nothing to the file.
		checkConfigDebug();
		if(debugLevel <=android.util.Log.WARN)
			android.util.Log.w(tag, msg, tr);
	}

	/**
	 * Checks whether a message with the given priority would be logged.
	 * @param tag Category of the message,
	 * @param priority priority of the message,
	 * @return if it's loggable.
	 */	
	public static boolean isLoggable(String tag, int priority) {
		// The tag is ignored, and the level is not refreshed here, so the result reflects the
		// level as of the last logging call. At ERROR, WARN (5) gives false and ERROR (6) gives
		// true.
		if (priority >= debugLevel) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Logs a message with priority WARN on "tag" with a Throwable if debug level is appropriate.
	 * @param tag Category of the message,
	 * @param tr Throwable corresponding to the message.
	 */
	public static void w(String tag, Throwable tr) {
		checkConfigDebug();
		if(debugLevel <=android.util.Log.WARN) {
			android.util.Log.w(tag, tr);
			if(writeToFile) appendLogToFile(tag, tr.toString());
		}
	}

	/**
	 * Logs a message with priority ERROR on "tag" if debug level is appropriate. 
	 * @param tag Category of the message,
	 * @param msg Message to log,
	 */
	public static void e(String tag, String msg) {
		checkConfigDebug();
		if(debugLevel <=android.util.Log.ERROR) {
			android.util.Log.e(tag, msg);
			if(writeToFile) appendLogToFile(tag, msg);
		}
	}

	/**
	 * Logs a message with priority ERROR on "tag" with a Throwable if debug level is appropriate.
	 * @param tag Category of the message,
	 * @param msg Message,
	 * @param tr Throwable corresponding to the message.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		checkConfigDebug();
		if(debugLevel <=android.util.Log.ERROR) {
			android.util.Log.e(tag, msg, tr);
			if(writeToFile) appendLogToFile(tag, msg + tr.toString());
		}
	}

	/**
	 * Appends a timestamped line to the log file. Synchronized, as the shared formatter is not
	 * thread-safe.
	 */

	private static synchronized void appendLogToFile(String tag, String message)
	{
		try
		{
			// The file is opened in append mode and closed after every line, also when writing fails.
			FileWriter fileWitter = new FileWriter(file,true);  
			BufferedWriter bufferWriter = new BufferedWriter(fileWitter); 
			try {
				bufferWriter.write(logSDF.format(System.currentTimeMillis())+"\t"+tag+"\t:"+ message+"\n");
			} finally {
				bufferWriter.close();
			}
		}
		catch (IOException e){
			//Ignore File errors
		}
	}
}
