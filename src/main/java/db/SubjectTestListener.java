package db;

import data.SubjectInfo;

/**
 * Told when subjects or the tests of a subject change.
 */
public interface SubjectTestListener
{
    void fireSubjectsChanged();

    void fireTestsChanged(SubjectInfo subject);
}
