/*
 * Deletes a subject together with all of its sessions once the user confirms. The deletion runs
 * first, and only then are listeners told that the subject's tests and the subject list have
 * changed.
 */
package ui;

import data.SessionInfo;
import data.SubjectInfo;

import db.SubjectTestModel;
import db.Transactional;
import db.TransactionalAspect;

import javax.swing.JOptionPane;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Deletes a subject and its sessions once the user agrees.
 */
public class DeleteSubjectInfo
{
    public static void confirm(SubjectInfo subject)
    {
        // Any answer other than Yes leaves the subject and its sessions untouched.
        if(JOptionPane.showConfirmDialog(null,
            "Delete " + subject.getName() + " and all of the subject's sessions?",
            "Delete Subject", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        delete(subject);
        SubjectTestModel.getInstance().fireTestsChanged(subject);
        SubjectTestModel.getInstance().fireSubjectsChanged();
    }

    @Transactional
    private static void delete(SubjectInfo subject)
    {
        final Session session = TransactionalAspect.getCurrentSession();
        // The sessions that refer to the subject are deleted before the subject itself.
        for(Object s: session.createCriteria(SessionInfo.class).add(Restrictions.eq("subject", subject)).list())
            session.delete(s);
        // The subject is looked up again by its identifier, so the instance deleted is the one
        // this session loads rather than the object that was passed in.
        session.delete(session.get(SubjectInfo.class, subject.getSubjectid()));
    }
}
