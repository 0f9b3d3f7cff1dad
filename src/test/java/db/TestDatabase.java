package db;

import ui.ProgressDialog;

/**
 * Starts the in-memory test database once for all tests.
 */
public class TestDatabase
{
    private static boolean started;

    public static synchronized void start()
    {
        if(!started)
            TransactionalAspect.init(new ProgressDialog(null));
        started = true;
    }
}
