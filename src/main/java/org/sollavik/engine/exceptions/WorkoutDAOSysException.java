/*
 * Checked exception for a workout DAO system failure; each constructor forwards its message and
 * cause to Exception.
 */
package org.sollavik.engine.exceptions;

public class WorkoutDAOSysException extends Exception {

    public WorkoutDAOSysException() {
        super();
    }

    public WorkoutDAOSysException(String m_msg) {
        super(m_msg);
    }

    /**
     * An Exception cause picks this overload over the Throwable one below.
     */
    public WorkoutDAOSysException(String m_msg, Exception m_exception) {
        super(m_msg, m_exception);
    }

    public WorkoutDAOSysException(String m_msg, Throwable m_cause) {
        super(m_msg, m_cause);
    }
}
