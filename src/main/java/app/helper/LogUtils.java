/*
 * Small string helpers plus the app's logback setup on Android. configureLogging replaces whatever
 * configuration the logger context holds. Afterwards every logger writes to logcat through the
 * root. The shared sync package also writes to a size- and week-rolled file in the directory
 * chosen by getLogDir.
 */
package app.helper;

import android.content.Context;

import androidx.annotation.NonNull;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.File;

import org.slf4j.LoggerFactory;

public final class LogUtils
{
    public static boolean isEmpty(String value)
    {
        return value == null || value.equals("");
    }

    public static boolean isBlank(String value)
    {
        // Unlike isEmpty, whitespace-only strings such as "  " count as blank.
        return value == null || value.trim().equals("");
    }

    @SafeVarargs
    public static <T> String[] toStringArray(T... args)
    {
        String[] r = new String[args.length];
        for (int i = 0; i < args.length; i++)
        {
            r[i] = args[i] == null ? null : args[i].toString();
        }
        return r;
    }

    /**
     * Java picks this overload over the varargs one for any single argument, so an array passed
     * alone becomes one element holding the array's toString().
     */
    public static <T> String[] toStringArray(T arg)
    {
        String[] r = new String[1];
        r[0] = arg == null ? null : arg.toString();
        return r;
    }

    public static void configureLogging(@NonNull Context context)
    {
        // reset the default context (which may already have been initialized)
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        lc.reset();
        PatternLayoutEncoder encoder1 = new PatternLayoutEncoder();
        encoder1.setContext(lc);
        // The file encoder prints time, padded level, logger name shortened to 36 characters and
        // the message.
        encoder1.setPattern("%d{HH:mm:ss} %-5level %logger{36} - %msg%n");
        encoder1.start();

        TimeBasedRollingPolicy rollingPolicy = new TimeBasedRollingPolicy();
        // Rolls weekly by year and week number, with an index within the week, e.g.
        // sync.2024-07.0.log; five old periods are kept.
        rollingPolicy.setFileNamePattern(getLogDir(context) + "sync.%d{yyyy-ww}.%i.log");
        rollingPolicy.setMaxHistory(5);

        RollingFileAppender rollingFileAppender = new RollingFileAppender();
        rollingFileAppender.setContext(lc);
        rollingFileAppender.setEncoder(encoder1);

        rollingPolicy.setContext(lc);
        SizeAndTimeBasedFNATP triggeringPolicy = new SizeAndTimeBasedFNATP();
        // Within one week, a file reaching 2 MB rolls to the next %i index, e.g. .0 then .1.
        triggeringPolicy.setMaxFileSize("2 mb");
        triggeringPolicy.setContext(lc);
        rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(triggeringPolicy);
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.start();
        rollingFileAppender.setRollingPolicy(rollingPolicy);

        rollingFileAppender.start();

        PatternLayoutEncoder encoder3 = new PatternLayoutEncoder();
        encoder3.setContext(lc);
        // Logcat entries get only the message, as logcat already records time, level and tag.
        encoder3.setPattern("%msg%n");
        encoder3.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(lc);
        logcatAppender.setEncoder(encoder3);
        logcatAppender.start();

        // root level for all modules
        Logger monitorRoot = (Logger)LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        monitorRoot.addAppender(logcatAppender);
        // TRACE on the root lets every logger below it log at all levels unless it sets its own
        // level.
        monitorRoot.setLevel(Level.TRACE);

        Logger syncLogger = (Logger)LoggerFactory.getLogger("com.belsanex.shared");
        // The sync and service packages also write to the rolling file, at DEBUG; they still log
        // to logcat through the root.
        syncLogger.addAppender(rollingFileAppender);
        syncLogger.setLevel(Level.DEBUG);
        syncLogger.debug("Logging synchronization logs to " + getLogDir(context) + "sync.log");
        // print any status messages (warnings, etc) encountered in logback config
        StatusPrinter.print(lc, 0L);
    }

    public static boolean equalsOrBothEmpty(String s1, String s2)
    {
        // null and "" count as equal; otherwise the strings must match, e.g. ("", null) is true
        // and ("", "a") is false.
        return (isEmpty(s1) && isEmpty(s2)) || (!isEmpty(s1) && s1.equals(s2));
    }

    public static String getLogDir(Context context)
    {
        File dir = context.getExternalCacheDir();
        // Falls back to internal cache storage when external storage is absent or not writable;
        // the trailing separator lets callers append a file name directly.
        if (dir == null || !dir.canWrite())
        {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separatorChar;
    }
}
