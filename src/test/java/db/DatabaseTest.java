/*
 * Checks against the test database that a Transactional method which throws leaves nothing saved.
 * It also checks that QueryThread runs each queued handler as setup, then clear, then add once per
 * row. The edge cases are a query that gives null and one handler queued twice.
 */
package db;

import static org.junit.Assert.assertEquals;

import data.SubjectInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

public class DatabaseTest
{
    @Transactional
    private static void save(int number)
    {
        final SubjectInfo subject = new SubjectInfo();
        subject.setSubject(number);
        TransactionalAspect.getCurrentSession().save(subject);
        // Throwing after the save should roll it back, so subject 5001 is never found later.
        if(number == 5001)
            throw new IllegalStateException();
    }

    /** Records the calls; lists the subjects of one number, or gives null for 0. */
    private static QueryResultHandler recorder(int number, List<String> calls)
    {
        return new QueryResultHandler()
        {
            public ScrollableResults setup(Session session)
            {
                calls.add("setup");
                // Null stands for a query with no result set; the handler is still expected to be
                // set up and cleared.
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
        };
    }

    @Test
    public void aThrowRollsBackAndQueriesClearThenAddEachRowOnce() throws Exception
    {
        TestDatabase.start();
        try
        {
            save(5001);
        }
        catch(IllegalStateException e)
        {
        }
        save(5002);
        final List<String> rolledBack = new CopyOnWriteArrayList<>(), saved = new CopyOnWriteArrayList<>(),
            none = new CopyOnWriteArrayList<>();
        final QueryThread queries = new QueryThread();
        final QueryResultHandler twice = recorder(5002, saved);
        queries.queue(recorder(5001, rolledBack));
        queries.queue(twice);
        // The same handler is queued twice, yet the saved assertion expects a single setup, so the
        // repeat is expected to run once.
        queries.queue(twice);
        queries.queue(recorder(0, none));
        // An anonymous subclass built with no column names; its criterion also selects subject
        // 5002 and should load one row.
        final var unsorted = new HibernateQueryTableModel<>(SubjectInfo.class, queries) {};
        unsorted.setCriterion(Restrictions.eq("subject", 5002));
        queries.start();
        // The sleep gives the query thread time to finish. The empty invokeAndWait then waits for
        // anything already posted to the event queue before the checks.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("setup", "clear"), rolledBack);
        assertEquals(List.of("setup", "clear", "add 5002"), saved);
        assertEquals(List.of("setup", "clear"), none);
        assertEquals(1, unsorted.getRowCount());
    }
}
