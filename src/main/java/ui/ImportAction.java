package ui;

import data.Response;
import data.TestInfo;

import db.SubjectTestModel;
import db.Transactional;
import db.TransactionalAspect;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.hibernate.criterion.Restrictions;

import usbd.USBD;

/**
 * Reads the finished session from the device and stores its responses, with the device's
 * version and serial number, in that subject's session.
 */
public class ImportAction
    extends AbstractAction
{
    private final Component parent;

    public ImportAction(String name, Component parent)
    {
        super(name);
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The device exchange takes a while, so it runs off the event thread.
        new Thread(() -> {
            try
            {
                final USBD usbd = new USBD();
                final List<String> lines = usbd.getSession();
                final TestInfo test = store(lines, usbd.getVersion(), usbd.getSerialNumber());
                final String message;
                if(test == null)
                    message = "Subject " + lines.get(0) + " has no session " + lines.get(1) + ". Nothing was imported.";
                else
                {
                    SubjectTestModel.getInstance().fireTestsChanged(test.getSubject());
                    message = "Imported " + test.getResponses().size() + " intervals into session "
                        + lines.get(1) + " of subject " + lines.get(0) + " (" + test.getSubject().getName() + ").";
                }
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(parent, message, "Import",
                    JOptionPane.INFORMATION_MESSAGE));
            }
            catch(Exception x)
            {
                new ExceptionDialog(x);
            }
        }).start();
    }

    /**
     * @param lines the device's session: subject number; session number; date and time; response
     *        times per interval (intervals separated by ";", times by ","); indices (from 0) of
     *        the intervals with a user interrupt; the same for hardware errors
     * @return the session stored, or null when the subject has no such session
     */
    @Transactional
    private static TestInfo store(List<String> lines, String version, String serial) throws Exception
    {
        final TestInfo test = (TestInfo)TransactionalAspect.getCurrentSession()
            .createCriteria(TestInfo.class)
            .createAlias("subject", "s")
            .add(Restrictions.eq("s.subject", Integer.parseInt(lines.get(0))))
            .add(Restrictions.eq("session", Integer.parseInt(lines.get(1))))
            .uniqueResult();
        if(test == null)
            return null;
        final List<String> interrupts = Arrays.asList(lines.get(4).split(","));
        final List<String> errors = Arrays.asList(lines.get(5).split(","));
        final String[] intervals = lines.get(3).split(";", -1);
        final List<Response> responses = new ArrayList<Response>();
        for(int i = 0; i < intervals.length; i++)
        {
            final String[] times = intervals[i].isEmpty() ? new String[0] : intervals[i].split(",");
            final int[] time = new int[times.length];
            for(int j = 0; j < times.length; j++)
                time[j] = Integer.parseInt(times[j]);
            responses.add(new Response(time, interrupts.contains("" + i), errors.contains("" + i)));
        }
        final GregorianCalendar date = new GregorianCalendar();
        date.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lines.get(2)));
        test.setDate(date);
        test.setResponses(responses);
        test.setVersion(version);
        test.setSerial(serial);
        return test;
    }
}
