/*
 * Filters debug output by focus category and writes it through the libGDX application logger with
 * tag GUM. Nothing is printed until addFocus has added at least one focus. A message prints when
 * its focus, or ALL, is enabled. The error and stack-trace helpers log through the GENERAL focus.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;

public class SmartLog {
    EngineController engine;

    static boolean verbose = true;

    /**
     * Null until the first addFocus; log returns at once while it is null or empty.
     */
    static List<LogFocus> logFocuses;

    /**
     * Creates the list on first use and ignores duplicates.
     */
    public static void addFocus(LogFocus lf) {
        if (logFocuses == null) {
            logFocuses = new ArrayList<LogFocus>();
        }
        if (!logFocuses.contains(lf)) {
            logFocuses.add(lf);
        }
    }

    public enum LogFocus {
        ALL,
        GENERAL,
        ROOM_MANAGEMENT,
        NET_INTENTS,
        UI,
        INPUT,
        PM
    }



    public SmartLog(EngineController initEngine) {
        engine = initEngine;
        verbose = true;
    }

    public static void log(String txt) {
        SmartLog.log(txt, LogFocus.GENERAL);
    }

    public static void log(String txt, SmartLog.LogFocus focus) {
        if(logFocuses == null) {
            return;
        }

        try {

            if(logFocuses.size() < 1) {
                return;
            }

            if (logFocuses.contains(focus) || logFocuses.contains(LogFocus.ALL)) {
                Gdx.app.log("GUM", txt);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs the label, cause, message and a trace built as one newline-separated string. All four
     * lines use GENERAL, so they appear only when GENERAL or ALL is enabled.
     */
    public static void logError(String error, Exception e) {
        StringBuilder builder = new StringBuilder();

        StackTraceElement[] elements = e.getStackTrace();
        for(StackTraceElement element : elements) {
            builder.append(element.toString());
            builder.append("\n");
        }

        log(error);
        log("Exception cause: " + e.getCause());
        log("Exception message: " + e.getMessage());
        log("Exception Trace: " + builder.toString());
    }

    /**
     * Logs one GENERAL line per frame of the current thread's stack, with class, method and line
     * number.
     */
    public static void logStackTrace(String last) {
        log(last);
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        for (StackTraceElement element : stackTrace) {
            log("trace: " + element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber());
        }
    }
}
