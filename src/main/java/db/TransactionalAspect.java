package db;

import data.SessionInfo;
import data.SubjectInfo;
import data.TestInfo;

import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

import ui.ProgressDialog;

/**
 * Runs every method annotated {@link Transactional} in a session and transaction of its own
 * thread, committed when the method returns and rolled back when it throws. Nested calls join
 * the transaction already open.
 */
@Aspect
public class TransactionalAspect
{
    /** The database URL setting. */
    public static final String URL = "db.url";

    private static final ThreadLocal<Session> current = new ThreadLocal<Session>();
    private static final CountDownLatch ready = new CountDownLatch(1);
    private static SessionFactory factory;

    /**
     * Build the session factory while the dialog shows progress, then close the dialog.
     * 
     * @param progress dialog shown while the database starts
     */
    public static synchronized void init(final ProgressDialog progress)
    {
        SwingUtilities.invokeLater(() -> progress.setVisible(true));
        try
        {
            factory = new Configuration()
                .setProperty("hibernate.connection.url",
                    System.getProperty(URL, "jdbc:h2:" + System.getProperty("user.home") + "/attention-tests"))
                .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
                .setProperty("hibernate.hbm2ddl.auto", "update")
                .addAnnotatedClass(SubjectInfo.class)
                .addAnnotatedClass(SessionInfo.class)
                .addAnnotatedClass(TestInfo.class)
                .buildSessionFactory();
            ready.countDown();
        }
        finally
        {
            SwingUtilities.invokeLater(progress::dispose);
        }
    }

    /**
     * @return the session of this thread's transaction
     */
    public static Session getCurrentSession()
    {
        return current.get();
    }

    @Around("execution(@db.Transactional * *(..))")
    public Object transaction(ProceedingJoinPoint point) throws Throwable
    {
        if(current.get() != null)
            return point.proceed();
        ready.await();
        final Session session = factory.openSession();
        current.set(session);
        try
        {
            final Transaction tx = session.beginTransaction();
            try
            {
                final Object result = point.proceed();
                tx.commit();
                return result;
            }
            catch(Throwable e)
            {
                tx.rollback();
                throw e;
            }
        }
        finally
        {
            current.remove();
            session.close();
        }
    }
}
