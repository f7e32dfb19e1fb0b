package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * QuerySession provides a way to extract information on the status
 * of a database query.  In addition, it provides a way to cancel
 * the query from another thread.
 */
public class QuerySession {

    private String status = "Working ...";
    private int minimumValue = 0;
    private int maximumValue = 100;
    private int value = 0;
    
    private volatile boolean canceled = false;
    private volatile Statement statement;

    /** 
     * @return the last reported status of the query session.
     */
    public String getStatus() {
        return status;
    }

    /** 
     * Set the status for the session.
     * @param status a status string that may be fetched at a later time.
     * @see #getStatus
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the minimum value for a progress.  Generally should be 0.
     */
    public int getMinimumValue() {
        return minimumValue;
    }
    
    /**
     * Set the minimum value for a progress.  Generally should be 0.
     * This will also reset the note as to the current value.
     * @param minimum the minimum value for the range.  generally 0.
     */
    public void setMinimumValue(int minimum) {
        minimumValue = minimum;
        // Changing the minimum also moves the current value to it.
        value = minimum;
    }

    /**
     * @return the maximum value for a progress.  Generally should be 100.
     */
    public int getMaximumValue() {
        return maximumValue;
    }

    /**
     * Set the maximum value for a progress.  Generally should be 100.
     * @param maximum the maximum value for the range.  generally 100.
     */
    public void setMaximumValue(int maximum) {
        maximumValue = maximum;
    }

    /**
     * Get the current progress/value that has been reached.
     * @return the current value reached.
     */
    public int getValue() {
        return value;
    }

    /**
     * Set the current progress/value that has been reached.
     * Values outside the minimum/maximum range are ignored.
     * @param val the current value reached.
     */
    public void setValue(int val) {
        // Out-of-range values are dropped, not clamped, so the last valid value stays.
        if (val >= minimumValue && val <= maximumValue) {
            value = val;
        }
    }

    // Methods which would use JDBC and might need cancelling 
    
    public void startExecute(Statement st) {
        // Registering the statement lets cancel(), usually called from another thread, stop the
        // running query.
        statement = st;
    }
    
    public void endExecute() {
        // Clearing it keeps a later cancel() from touching a statement that has finished.
        statement = null;
    }

    public void cancel() {
        // The flag is set before cancelling the statement, so check() fails even if nothing is
        // running; it is never reset, so the session stays cancelled.
        canceled = true;
        Statement st = statement;
        if (st != null) {
            try {
                st.cancel();
            } catch (SQLException e) {
                // A failed cancel is only logged; the flag is already set, so check() still
                // throws.
                Categories.dataDb().warn("Exception during statement cancel.", e);
            }
        }
    }
    
    public void check() throws SQLException {
        if (canceled) {
            throw new SQLException("Session cancelled by user.");
        }
    }
    
}
