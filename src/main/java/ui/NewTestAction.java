package ui;

import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;
import data.TestInfo;

import db.SubjectTestModel;
import db.Transactional;
import db.TransactionalAspect;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

import usbd.USBD;

/**
 * Asks for the type, tester and comments of a new test for the subject on the channel, uploads
 * it to the device and then saves it as the subject's next session.
 */
public class NewTestAction
    extends AbstractAction
{
    private final ValueModel subjectChannel;

    public NewTestAction(String name, ValueModel subjectChannel)
    {
        super(name);
        this.subjectChannel = subjectChannel;
    }

    public void actionPerformed(ActionEvent e)
    {
        final JComboBox<String> type = new JComboBox<String>(new String[] {"Visual", "Auditory"});
        final JTextField tester = new JTextField(20);
        final JTextField comments = new JTextField(20);
        if(JOptionPane.showConfirmDialog((Component)e.getSource(),
            new Object[] {"Type", type, "Tester", tester, "Comments", comments},
            "New test", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        final TestInfo test = new TestInfo();
        test.setSubject((SubjectInfo)subjectChannel.getValue());
        test.setVisual(type.getSelectedIndex() == 0);
        test.setTester(tester.getText());
        test.setComments(comments.getText());
        // The upload waits on the device, so it runs off the event thread.
        new Thread(() -> {
            try
            {
                upload(test);
                SubjectTestModel.getInstance().fireTestsChanged(test.getSubject());
            }
            catch(Exception x)
            {
                new ExceptionDialog(x);
            }
        }).start();
    }

    /**
     * Numbers the test after the subject's highest session, uploads it and saves it; a failed
     * upload saves nothing.
     */
    @Transactional
    private static void upload(TestInfo test) throws Exception
    {
        final Session session = TransactionalAspect.getCurrentSession();
        final Integer last = (Integer)session.createCriteria(TestInfo.class)
            .add(Restrictions.eq("subject", test.getSubject()))
            .setProjection(Projections.max("session"))
            .uniqueResult();
        test.setSession(last == null ? 1 : last + 1);
        new USBD().newSession(test);
        session.save(test);
    }
}
