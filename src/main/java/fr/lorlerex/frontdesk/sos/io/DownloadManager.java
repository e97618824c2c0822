/*
 * Keeps one status per file name in a static concurrent map shared by all callers. Each call
 * overwrites the previous status, so a file goes from RUNNING to FINISHED or ERROR according to
 * the last call made for that name.
 */
package fr.lorlerex.frontdesk.sos.io;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Status of the files written by the asynchronous GetObservation, by file name.
 */
public final class DownloadManager {

    private enum Status { RUNNING, FINISHED, ERROR }

    private static final Map<String, Status> FILES = new ConcurrentHashMap<>();

    private DownloadManager() {
    }

    public static void putFile(final String name) {
        FILES.put(name, Status.RUNNING);
    }

    public static void finishFile(final String name) {
        FILES.put(name, Status.FINISHED);
    }

    public static void errorFile(final String name) {
        FILES.put(name, Status.ERROR);
    }
}
