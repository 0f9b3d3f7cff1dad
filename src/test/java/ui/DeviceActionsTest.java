/*
 * Drives NewTestAction and ImportAction through their dialogs with USBDTest as the device, then
 * checks what reaches the database. The test queues device replies with USBDTest.replies and reads
 * what was sent from USBDTest.OUT. The actions run on the event thread while the test polls for
 * their dialogs by title and confirms them there. Device state is reset after every test.
 */
package ui;

import static org.junit.Assert.*;
import static ui.MainWindowTest.find;

import com.jgoodies.binding.value.ValueHolder;

import data.SubjectInfo;
import data.TestInfo;
import data.TestPattern;

import db.TestDatabase;
import db.Transactional;
import db.TransactionalAspect;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.*;

import org.junit.After;
import org.junit.Test;

import usbd.USBDTest;

/**
 * New test and Import against the stand-in device.
 */
public class DeviceActionsTest
{
    @After
    public void clear()
    {
        // Resets USBDTest after each test, whether it passed or failed.
        new USBDTest().clear();
    }

    /** Saves a subject with sessions 1 to sessions. */
    @Transactional
    private static SubjectInfo subject(int number, int sessions)
    {
        final SubjectInfo s = new SubjectInfo();
        s.setSubject(number);
        s.setLastName("Dev" + number);
        s.setBirthDate(new GregorianCalendar(2010, 0, 1));
        TransactionalAspect.getCurrentSession().save(s);
        // Sessions are numbered from 1, so a new test is expected to get number sessions + 1.
        for(int i = 1; i <= sessions; i++)
        {
            final TestInfo t = new TestInfo();
            t.setSubject(s);
            t.setSession(i);
            TransactionalAspect.getCurrentSession().save(t);
        }
        return s;
    }

    @Transactional
    @SuppressWarnings("unchecked")
    private static List<TestInfo> tests(SubjectInfo s)
    {
        // Ordered by session, so index 2 is the third session.
        return TransactionalAspect.getCurrentSession()
            .createQuery("from TestInfo where subject = :s order by session").setParameter("s", s).list();
    }

    /** Waits for the dialog with this title and answers OK after the edit. */
    private static JOptionPane answer(String title, Consumer<JOptionPane> edit) throws Exception
    {
        // Polls every 50 ms with no time limit, so a dialog that never appears keeps the test
        // waiting.
        for(;; Thread.sleep(50))
            for(Window w : Window.getWindows())
                if(w.isShowing() && w instanceof JDialog && title.equals(((JDialog)w).getTitle()))
                {
                    final JOptionPane pane = find(w, JOptionPane.class).get(0);
                    // The edit and the answer run on the event thread, where Swing components are
                    // touched. Setting the pane's value is what answers the dialog.
                    EventQueue.invokeAndWait(() -> {
                        edit.accept(pane);
                        pane.setValue(JOptionPane.OK_OPTION);
                    });
                    return pane;
                }
    }

    @Test
    public void newTest() throws Exception
    {
        TestDatabase.start();
        final SubjectInfo s = subject(3001, 2);
        final NewTestAction action = new NewTestAction("New", new ValueHolder(s));
        for(int run = 0; run < 2; run++)
        {
            // invokeLater keeps the action's dialogs from blocking this thread, which must go on
            // to answer them.
            EventQueue.invokeLater(() -> action.actionPerformed(new ActionEvent(new JDialog(), 0, null)));
            answer("New test", form -> {
                find(form, JComboBox.class).get(0).setSelectedIndex(1);
                find(form, JTextField.class).get(0).setText("Dev");
            });
            // The first run has no replies queued, so it is expected to show an error and save
            // nothing. Replies are then queued for the second run.
            if(run == 0)
            {
                // No device: the error shows and nothing is saved.
                answer("Error", pane -> {});
                assertEquals(2, tests(s).size());
                USBDTest.replies("");
            }
        }
        // The save is awaited by polling until a third session appears.
        while(tests(s).size() < 3)
            Thread.sleep(50);
        final TestInfo t = tests(s).get(2);
        // Session 3, tester Dev and visual false, after choosing index 1 in the first combo box.
        assertEquals("3Devfalse", "" + t.getSession() + t.getTester() + t.isVisual());
        // One stimulus an interval: ",7;" is the target, ",9;" the non-target.
        assertEquals(TestPattern.getForTest(t).size(), USBDTest.OUT.toString().split(",[79];").length - 1);
    }

    @Test
    public void importResults() throws Exception
    {
        TestDatabase.start();
        final SubjectInfo s = subject(3003, 1);
        final String device = "version=8.1\nserial=TV-3\ngetsession=3003\\n";
        USBDTest.replies(device + "2\\n2024-05-06 10:20:30\\n400\\n\\n");
        new ImportAction("Import", null).actionPerformed(null);
        // The replies name session 2, which this subject lacks, so the import is refused with a
        // message and the session keeps no version.
        assertTrue(answer("Import", pane -> {}).getMessage().toString().contains("no session 2"));
        assertNull(tests(s).get(0).getVersion());

        USBDTest.replies(device + "1\\n2024-05-06 10:20:30\\n400;;380,700\\n2\\n1");
        new ImportAction("Import", null).actionPerformed(null);
        answer("Import", pane -> {});
        final TestInfo t = tests(s).get(0);
        String got = t.getVersion() + t.getSerial() + t.getDate().get(GregorianCalendar.YEAR);
        for(var r : t.getResponses())
            got += " " + java.util.Arrays.toString(r.getTime()) + r.isInterrupt() + r.isError();
        // Version, serial and year come from the device. Three responses follow: the second is
        // flagged as an error and the third, with two times, as an interrupt.
        assertEquals("8.1TV-32024 [400]falsefalse []falsetrue [380, 700]truefalse", got);
    }
}
