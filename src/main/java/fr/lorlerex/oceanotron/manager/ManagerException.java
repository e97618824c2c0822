/*
 * Checked error of the managers, carrying a message and a cause that may be null.
 */
package fr.lorlerex.oceanotron.manager;

public class ManagerException extends Exception {

    public ManagerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
