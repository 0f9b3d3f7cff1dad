package ui;

import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;
import data.TestInfo;

import db.HibernateQueryTableModel;
import db.QueryThread;
import db.SubjectTestListener;
import db.SubjectTestModel;

import org.hibernate.criterion.Restrictions;

/**
 * The tests of one subject, sorted by date: column 0 is the type (visual), 1 the date and 2 the
 * tester. It reloads when the tests of its subject change.
 */
public class TestTableModel
    extends HibernateQueryTableModel<TestInfo>
    implements SubjectTestListener
{
    private final SubjectInfo subject;

    public TestTableModel(QueryThread queries, ValueModel subjectChannel)
    {
        super(TestInfo.class, queries, "visual", "date", "tester");
        subject = (SubjectInfo)subjectChannel.getValue();
        sort(1);
        setCriterion(Restrictions.eq("subject", subject));
        SubjectTestModel.getInstance().addListener(this);
    }

    public void fireSubjectsChanged()
    {
    }

    public void fireTestsChanged(SubjectInfo changed)
    {
        if(changed.getSubjectid().equals(subject.getSubjectid()))
            updateList();
    }
}
