package db;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.engine.spi.SessionImplementor;

/**
 * One background thread that runs queued queries in turn and hands their rows to the event
 * thread.
 */
public class QueryThread extends Thread
{
    private final LinkedBlockingQueue<QueryResultHandler> queue = new LinkedBlockingQueue<QueryResultHandler>();

    public QueryThread()
    {
        super("queries");
        setDaemon(true);
    }

    /**
     * Queue a handler unless it is already waiting.
     * 
     * @param handler query to run
     */
    public synchronized void queue(QueryResultHandler handler)
    {
        if(!queue.contains(handler))
            queue.add(handler);
    }

    @Override
    public void run()
    {
        while(true)
        {
            try
            {
                run(queue.take());
            }
            catch(InterruptedException e)
            {
                return;
            }
            catch(RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Transactional
    private void run(final QueryResultHandler handler) throws InterruptedException
    {
        final Session session = TransactionalAspect.getCurrentSession();
        final ScrollableResults results = handler.setup(session);
        try
        {
            SwingUtilities.invokeAndWait(handler::clear);
        }
        catch(InvocationTargetException e)
        {
            throw new RuntimeException(e.getCause());
        }
        if(results == null)
            return;
        while(results.next())
        {
            final Object[] row = results.get();
            // A scroll leaves the eager collections of its entities unread until this is asked.
            ((SessionImplementor)session).getPersistenceContext().initializeNonLazyCollections();
            SwingUtilities.invokeLater(() -> handler.add(row));
        }
        results.close();
    }
}
