// Stand-in for the SOS host library (org.constellation), written for this project: creates, keeps and restarts the service workers.
package org.constellation.ws;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.constellation.sos.ws.AbstractSOSWorker;

public final class WorkerRegistry {

    private static final Map<String, Class<?>> WORKER_CLASSES = new HashMap<>();

    // running workers by service type, then by instance id
    private static final Map<String, Map<String, AbstractSOSWorker>> WORKERS = new HashMap<>();

    public static synchronized void registerWorkerClass(final String serviceType, final Class<?> c) {
        WORKER_CLASSES.put(serviceType, c);
    }

    public static synchronized AbstractSOSWorker getWorker(final String serviceType, final String id, final File serviceDirectory) throws CstlServiceException {
        final Map<String, AbstractSOSWorker> workers = WORKERS.computeIfAbsent(serviceType, k -> new HashMap<>());
        AbstractSOSWorker worker = workers.get(id);
        if (worker == null) {
            try {
                worker = (AbstractSOSWorker) WORKER_CLASSES.get(serviceType).getConstructor(String.class, File.class).newInstance(id, serviceDirectory);
            } catch (InvocationTargetException ex) {
                if (ex.getCause() instanceof CstlServiceException cause) {
                    throw cause;
                }
                throw new CstlServiceException(ex.getCause() instanceof Exception cause ? cause : ex);
            } catch (ReflectiveOperationException ex) {
                throw new CstlServiceException(ex);
            }
            workers.put(id, worker);
        }
        return worker;
    }

    public static synchronized void restart(final String serviceType, final String identifier, final boolean close, final File serviceDirectory) throws CstlServiceException {
        final boolean all = identifier == null || identifier.isEmpty();
        final Map<String, AbstractSOSWorker> workers = WORKERS.computeIfAbsent(serviceType, k -> new HashMap<>());
        if (close) {
            final List<String> ids = all ? new ArrayList<>(workers.keySet()) : List.of(identifier);
            for (final String id : ids) {
                final AbstractSOSWorker worker = workers.remove(id);
                if (worker != null) {
                    worker.destroy();
                }
            }
        }
        // every configured instance, or the named one
        final File[] folders = all ? serviceDirectory.listFiles(f -> new File(f, "config.properties").isFile())
                                   : new File[] {new File(serviceDirectory, identifier)};
        if (folders != null) {
            for (final File folder : folders) {
                getWorker(serviceType, folder.getName(), serviceDirectory);
            }
        }
    }
}
