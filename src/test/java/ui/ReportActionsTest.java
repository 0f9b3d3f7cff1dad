/*
 * Checks the actions that build reports from selected sessions: show, compare and export. Setup
 * runs once: it stores one subject with two tests in the test database, loads both sessions into a
 * TestTableModel and selects both rows. Each test then runs one action and counts the `<tova `
 * elements in the report text it produces.
 */
package ui;

import static org.junit.Assert.assertEquals;

import com.jgoodies.binding.value.ValueHolder;

import data.TestInfo;

import db.QueryThread;
import db.TestDatabase;
import db.Transactional;
import db.TransactionalAspect;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import reports.ReportTest;

public class ReportActionsTest
{
    /**
     * Static because it is filled once in `setUp`; rows 0 and 1 stay selected for every test.
     */
    private static final DefaultListSelectionModel selection = new DefaultListSelectionModel();
    private static TestTableModel model;

    @Transactional
    private static TestInfo[] save()
    {
        // The two tests are built with different value lambdas, one returning {300} and the other
        // an empty array. Both are then given the same subject, numbered 4001.
        final TestInfo[] tests = {ReportTest.test(0, (i, t) -> new int[] {300}), ReportTest.test(0, (i, t) -> new int[0])};
        tests[0].getSubject().setSubject(4001);
        tests[1].setSubject(tests[0].getSubject());
        // The subject is saved before the tests that refer to it.
        for(Object row : new Object[] {tests[0].getSubject(), tests[0], tests[1]})
            TransactionalAspect.getCurrentSession().save(row);
        return tests;
    }

    @BeforeClass
    public static void setUp()
    {
        TestDatabase.start();
        final TestInfo[] tests = save();
        model = new TestTableModel(new QueryThread(), new ValueHolder(tests[0].getSubject()));
        for(TestInfo test : tests)
            model.add(new Object[] {test.getSessionid()});
        selection.setSelectionInterval(0, 1);
    }

    /** @return the sessions in each report window the action opens; closes them */
    private static String run(Action action) throws Exception
    {
        // `invokeAndWait` returns after `actionPerformed`, so any report window the action opened
        // on the event thread is already listed.
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
        String counts = "";
        for(Window w : Window.getWindows())
            if(w.isShowing() && w instanceof JFrame && ((JFrame)w).getTitle().startsWith("Report"))
            {
                final JScrollPane pane = (JScrollPane)((JFrame)w).getContentPane().getComponent(0);
                // Counts occurrences by splitting. For example, "a<tova x<tova y" splits into 3
                // parts, so 2 are counted. Counts are space-separated in `Window.getWindows()`
                // order.
                counts += ((JTextArea)pane.getViewport().getView()).getText().split("<tova ").length - 1 + " ";
                SwingUtilities.invokeAndWait(w::dispose);
            }
        return counts;
    }

    @Test
    public void show() throws Exception
    {
        // Show opens one window per selected session with one report each; Compare opens a single
        // window holding both.
        assertEquals("1 1 ", run(new ViewSessionAction("Show", selection, model)));
    }

    @Test
    public void compare() throws Exception
    {
        assertEquals("2 ", run(new CompareSessionAction("Compare", selection, model)));
    }

    @Test
    public void export() throws Exception
    {
        final File file = File.createTempFile("report", ".xml");
        SwingUtilities.invokeAndWait(() ->
        {
            // Approving the chooser inside the export frame writes the report for row 0. The file
            // is read right after `invokeAndWait` returns, so the write is expected to be finished
            // by then.
            final JFileChooser chooser = (JFileChooser)new ExportFrame(model.getRow(0)).getContentPane().getComponent(0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertEquals(1, Files.readString(file.toPath()).split("<tova ").length - 1);
        file.delete();
    }
}
