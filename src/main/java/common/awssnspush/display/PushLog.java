/*
 * Writes debug log lines tagged with the caller's class name and prefixed with the caller's method
 * and line number, which it reads from the current stack trace.
 */
package common.awssnspush.display;

import android.util.Log;

import java.util.Locale;

public class PushLog {

	public static void log(String fmt, Object...args) {
		StackTraceElement callerElement = callerElement();
		String className = className(callerElement);
		String message = formatMessage(callerElement, fmt, args);
		Log.d(className, message);
		
	}

	private static String formatMessage(StackTraceElement element, String fmt, Object... args) {
		String header = String.format(Locale.ENGLISH, "%s(%d):", element.getMethodName(), element.getLineNumber());
	    return header + String.format(Locale.ENGLISH, fmt, args);
	}

	private static StackTraceElement callerElement() {
	    // Index 0 is this method, 1 is log and 2 is the code that called log. Calling this from
	    // any other path shifts the result.
	    return new Throwable().getStackTrace()[2];
	}
	private static String className(StackTraceElement element) {
		String className = element.getClassName();
		return className;
	}
}
