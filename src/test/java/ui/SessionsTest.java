/*
 * Exercises the session table of a SubjectBox: cell rendering, deleting with a confirmation dialog
 * through both the action and the Delete key, moving a session to another subject with
 * ReassignSubjectHandler, and DoubleClickAdapter. One QueryThread, started once, serves every box.
 * Tables fill asynchronously, so `rows` polls the row count. Dialogs opened on the event thread
 * are answered from the test thread by `answer`.
 */
package ui;

import static org.junit.Assert.*;

import com.jgoodies.binding.value.ValueHolder;

import data.SubjectInfo;
import data.TestInfo;

import db.QueryThread;
import db.TestDatabase;
import db.Transactional;
import db.TransactionalAspect;

import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.*;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import javax.swing.*;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.BeforeClass;
import org.junit.Test;

public class SessionsTest
{
    /**
     * Shared by all boxes; `start` launches it only after the test database is up.
     */
    private static final QueryThread queries = new QueryThread();

    @BeforeClass
    public static void start()
    {
        TestDatabase.start();
        queries.start();
    }

    /** Born 2000-01-15; test i on 1 March 2006+i, 9:05, visual when i is odd. */
    private static SubjectBox box(int number, String... testers)
    {
        return new SubjectBox(save(number, testers), queries);
    }

    @Transactional
    private static SubjectInfo save(int number, String... testers)
    {
        final SubjectInfo s = new SubjectInfo();
        s.setSubject(number);
        s.setLastName("Sess" + number);
        // GregorianCalendar months start at 0, so 0 here is January and 2 below is March.
        s.setBirthDate(new GregorianCalendar(2000, 0, 15));
        TransactionalAspect.getCurrentSession().save(s);
        for(int i = 0; i < testers.length; i++)
        {
            final TestInfo t = new TestInfo();
            t.setSubject(s);
            t.setTester(testers[i]);
            t.setVisual(i % 2 == 1);
            t.setDate(new GregorianCalendar(2006 + i, 2, 1, 9, 5));
            TransactionalAspect.getCurrentSession().save(t);
        }
        return s;
    }

    private static JTable rows(SubjectBox box, int n) throws Exception
    {
        // Assumes the box's first child is a panel whose second child is the session table.
        final JTable table = (JTable)((JPanel)box.getComponent(0)).getComponent(1);
        // Polls up to 100 times at 50 ms intervals, about 5 seconds. The extra 100 ms afterwards
        // lets a count that only passed through `n` settle before the assertion.
        for(int i = 0; i < 100 && table.getRowCount() != n; i++)
            Thread.sleep(50);
        Thread.sleep(100);
        assertEquals(n, table.getRowCount());
        return table;
    }

    private static String text(JTable t, int row, int column)
    {
        // Returns the text the configured renderer would paint, rather than the model value. This
        // assumes every renderer used here is a JLabel.
        return ((JLabel)t.prepareRenderer(t.getCellRenderer(row, column), row, column)).getText();
    }

    /** Answers the confirm dialog the event thread shows. */
    private static void answer(int option) throws Exception
    {
        // The sleep sits in the update clause, so the first look happens at once, then every 50 ms
        // for up to about 5 seconds. Setting the option pane's value closes its dialog and hands
        // that option back to the code that showed it.
        for(int i = 0; i < 100; i++, Thread.sleep(50))
            for(Window w : Window.getWindows())
                if(w.isShowing() && w instanceof JDialog d
                    && d.getContentPane().getComponent(0) instanceof JOptionPane pane)
                {
                    SwingUtilities.invokeAndWait(() -> pane.setValue(option));
                    return;
                }
        fail("no dialog");
    }

    @Test
    public void tableShowsSessions() throws Exception
    {
        // Bob is session 0, auditory, on 1 March 2006; Ann is session 1, visual, on 1 March 2007.
        final JTable t = rows(box(2001, "Bob", "Ann"), 2);
        final GregorianCalendar date = new GregorianCalendar(2007, 2, 1, 9, 5);
        SwingUtilities.invokeAndWait(() ->
        {
            assertEquals("Auditory", text(t, 0, 0));
            assertEquals("Visual", text(t, 1, 0));
            assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(date.getTime()), text(t, 1, 1));
            assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(date.getTime()), text(t, 1, 2));
            // Born 15 January 2000 and tested 1 March 2006 gives 6 years and 1½ months, shown as
            // "6y 1m". The 2007 session gives "7y 1m".
            assertEquals("6y 1m", text(t, 0, 3));
            assertEquals("7y 1m", text(t, 1, 3));
            assertEquals("Ann", text(t, 1, 4));
        });
        // With null in its value holder the renderer gives empty text even for a real date.
        final JLabel age = (JLabel)new AgeRenderer(new ValueHolder(null))
            .getTableCellRendererComponent(t, date, false, false, 0, 3);
        assertEquals("", age.getText());
    }

    @Test
    public void deleteByActionAndKey() throws Exception
    {
        // Four sessions, A to D, shown in that row order.
        final SubjectBox box = box(2002, "A", "B", "C", "D");
        final JTable t = rows(box, 4);
        final Action delete = t.getActionMap().get("delete");
        final JFrame f = new JFrame();
        f.add(box);
        SwingUtilities.invokeAndWait(() ->
        {
            f.setVisible(true);
            // Selects B and C for the first deletion.
            t.setRowSelectionInterval(1, 2);
        });
        // `invokeLater` is used because the action blocks inside its modal confirmation until
        // `answer` replies from this thread. `invokeAndWait` would therefore wait forever.
        SwingUtilities.invokeLater(() -> delete.actionPerformed(new ActionEvent(t, 0, null)));
        answer(JOptionPane.YES_OPTION);
        // After Yes only A and D remain.
        rows(box, 2);
        // A Delete key press answered No must keep row 0. The next press, answered Yes, removes A
        // and leaves only D.
        for(int option : new int[] {JOptionPane.NO_OPTION, JOptionPane.YES_OPTION})
        {
            SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(0, 0));
            // The KEY_PRESSED event is dispatched straight to the table so that its own Delete key
            // binding fires.
            SwingUtilities.invokeLater(() -> t.dispatchEvent(new KeyEvent(
                t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
            answer(option);
        }
        rows(box, 1);
        assertEquals("D", text(t, 0, 4));
        SwingUtilities.invokeAndWait(f::dispose);
    }

    @Test
    public void moveToOtherSubject() throws Exception
    {
        // Subject 2003 gets sessions X and Y; subject 2004 gets none.
        final SubjectBox from = box(2003, "X", "Y"), to = box(2004);
        final JTable source = rows(from, 2), target = rows(to, 0);
        final TransferHandler handler = ReassignSubjectHandler.getInstance();
        final Clipboard clip = new Clipboard("test");
        SwingUtilities.invokeAndWait(() ->
        {
            source.setRowSelectionInterval(1, 1);
            // The selected row (Y) is exported to a private clipboard and imported on the target
            // SubjectBox itself. `importData` must accept it.
            handler.exportToClipboard(source, clip, TransferHandler.MOVE);
            assertTrue(handler.importData(new TransferSupport(to, clip.getContents(null))));
        });
        rows(from, 1);
        rows(to, 1);
        assertEquals("Y", text(target, 0, 4));
        // Moving back, this time dropped on the source table, restores both counts.
        SwingUtilities.invokeAndWait(() ->
        {
            target.setRowSelectionInterval(0, 0);
            handler.exportToClipboard(target, clip, TransferHandler.MOVE);
            assertTrue(handler.importData(new TransferSupport(source, clip.getContents(null))));
        });
        rows(from, 2);
        rows(to, 0);
    }

    @Test
    public void doubleClickRunsAction()
    {
        // A one-element array, so the anonymous action can increment it.
        final int[] runs = {0};
        final Action action = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                runs[0]++;
            }
        };
        final JLabel c = new JLabel();
        c.addMouseListener(new DoubleClickAdapter(action));
        // Only the event with a click count of 2 runs the action. The final double click on the
        // disabled action does nothing, so the total is 1.
        for(int clicks = 1; clicks <= 2; clicks++)
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, clicks, false));
        action.setEnabled(false);
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
        assertEquals(1, runs[0]);
    }
}
