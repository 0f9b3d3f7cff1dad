package db;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;

/**
 * Receives the rows of a query run by {@link QueryThread}.
 */
public interface QueryResultHandler
{
    /**
     * Build and run the query in the given session.
     * 
     * @param session open session inside a transaction
     * @return the results to deliver, or null to only clear
     */
    ScrollableResults setup(Session session);

    /**
     * Drop the rows of the previous query. Called on the event thread.
     */
    void clear();

    /**
     * Add one result row. Called on the event thread.
     * 
     * @param row result row
     */
    void add(Object[] row);
}
