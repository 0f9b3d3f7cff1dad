package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import data.SubjectInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

public class DatabaseTest
{
    @Transactional
    private static void save(int number, boolean fail)
    {
        final SubjectInfo subject = new SubjectInfo();
        subject.setSubject(number);
        TransactionalAspect.getCurrentSession().save(subject);
        if(fail)
            throw new IllegalStateException();
    }

    /** Records what the query thread calls; lists subjects of one number, or nothing for 0. */
    private static class Recorder implements QueryResultHandler
    {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        final CountDownLatch wait = new CountDownLatch(1);
        final int number;

        Recorder(int number)
        {
            this.number = number;
        }

        public ScrollableResults setup(Session session)
        {
            calls.add("setup");
            try
            {
                wait.await();
            }
            catch(InterruptedException e)
            {
                throw new RuntimeException(e);
            }
            return number == 0 ? null : session.createCriteria(SubjectInfo.class)
                .add(Restrictions.eq("subject", number)).scroll();
        }

        public void clear()
        {
            calls.add("clear");
        }

        public void add(Object[] row)
        {
            calls.add("add " + ((SubjectInfo)row[0]).getSubject());
        }
    }

    @Test
    public void aThrowRollsTheTransactionBack() throws Exception
    {
        TestDatabase.start();
        try
        {
            save(5001, true);
            fail();
        }
        catch(IllegalStateException e)
        {
        }
        save(5002, false);
        final Recorder found = new Recorder(5001), saved = new Recorder(5002);
        found.wait.countDown();
        saved.wait.countDown();
        final QueryThread queries = new QueryThread();
        queries.start();
        queries.queue(found);
        queries.queue(saved);
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("setup", "clear"), found.calls);
        assertEquals(List.of("setup", "clear", "add 5002"), saved.calls);
    }

    @Test
    public void aHandlerWaitingInTheQueueRunsOnceAndANullResultOnlyClears() throws Exception
    {
        TestDatabase.start();
        final Recorder busy = new Recorder(5002), waiting = new Recorder(0);
        waiting.wait.countDown();
        final QueryThread queries = new QueryThread();
        queries.start();
        queries.queue(busy);
        Thread.sleep(200);
        queries.queue(waiting);
        queries.queue(waiting);
        busy.wait.countDown();
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("setup", "clear"), waiting.calls);
    }
}
