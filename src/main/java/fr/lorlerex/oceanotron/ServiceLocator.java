package fr.lorlerex.oceanotron;

import fr.lorlerex.oceanotron.manager.SessionManager;

/**
 * Entry point of the core services.
 */
public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    public static ServiceLocator instance() {
        return INSTANCE;
    }

    /**
     * A new session each call.
     */
    public SessionManager getSessionManager() {
        return new SessionManager();
    }
}
