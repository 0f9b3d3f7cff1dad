/*
 * One shared instance relays subject and test change notices to every listener added to it, in the
 * order they were added.
 */
package db;

import data.SubjectInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands subject and test changes on to every registered listener.
 */
public class SubjectTestModel implements SubjectTestListener
{
    private static final SubjectTestModel instance = new SubjectTestModel();
    /**
     * A listener can be added while a notice is going out without disturbing that loop, which sees
     * the list as it was when the loop began.
     */
    private final List<SubjectTestListener> listeners = new CopyOnWriteArrayList<SubjectTestListener>();

    public static SubjectTestModel getInstance()
    {
        return instance;
    }

    public void addListener(SubjectTestListener listener)
    {
        listeners.add(listener);
    }

    public void fireSubjectsChanged()
    {
        for(SubjectTestListener l : listeners)
            l.fireSubjectsChanged();
    }

    public void fireTestsChanged(SubjectInfo subject)
    {
        for(SubjectTestListener l : listeners)
            l.fireTestsChanged(subject);
    }
}
