/*
 * Drag-and-drop handler shared by subject tables and boxes. Starting a drag captures the selected
 * TestInfo rows of a table in a local list. Dropping finds the enclosing SubjectBox and repoints
 * each dragged test at that subject in one transaction. It then tells SubjectTestModel listeners
 * that the tests of both the old and the new subjects changed. Only MOVE is offered, and only data
 * in the SESSIONS flavour is accepted.
 */
package ui;

import data.SubjectInfo;
import data.TestInfo;

import db.SubjectTestModel;
import db.Transactional;
import db.TransactionalAspect;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Moves the sessions selected in one subject's table to the subject whose box or table they are
 * dropped on, then reloads the tables of the subjects concerned.
 */
public class ReassignSubjectHandler
    extends TransferHandler
{
    /** A java.util.List of the moved TestInfo rows, within this program only. */
    private static final DataFlavor SESSIONS = new DataFlavor(
        DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", "Sessions");
    /**
     * One shared handler; it keeps no per-drag state, as the dragged rows live in each
     * Transferable.
     */
    private static final ReassignSubjectHandler instance = new ReassignSubjectHandler();

    public static ReassignSubjectHandler getInstance()
    {
        return instance;
    }

    @Override
    public int getSourceActions(final JComponent c)
    {
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(final JComponent c)
    {
        // The source must be a JTable whose model is a TestTableModel, or the casts throw.
        final JTable table = (JTable)c;
        final List<TestInfo> tests = new ArrayList<TestInfo>();
        // The rows are captured when the drag starts, and the same list is handed to the drop.
        for(int row : table.getSelectedRows())
            tests.add(((TestTableModel)table.getModel()).getRow(row));
        return new Transferable()
        {
            public DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[] {SESSIONS};
            }

            public boolean isDataFlavorSupported(final DataFlavor flavor)
            {
                return SESSIONS.equals(flavor);
            }

            public Object getTransferData(final DataFlavor flavor)
            {
                // Returns the list for any flavour asked, since canImport has already limited
                // drops to SESSIONS.
                return tests;
            }
        };
    }

    @Override
    public boolean canImport(final TransferSupport support)
    {
        return support.isDataFlavorSupported(SESSIONS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean importData(final TransferSupport support)
    {
        final List<TestInfo> tests;
        try
        {
            tests = (List<TestInfo>)support.getTransferable().getTransferData(SESSIONS);
        }
        catch(UnsupportedFlavorException | IOException e)
        {
            return false;
        }
        Component target = support.getComponent();
        // The drop component must lie inside a SubjectBox, as the loop only stops at one.
        while(!(target instanceof SubjectBox))
            target = target.getParent();
        final SubjectInfo subject = ((SubjectBox)target).subject;
        move(tests, subject);
        // Notifies for the subject each dragged test reports, then for the target, so both tables
        // reload. A subject shared by several tests is notified once per test.
        for(TestInfo test : tests)
            SubjectTestModel.getInstance().fireTestsChanged(test.getSubject());
        SubjectTestModel.getInstance().fireTestsChanged(subject);
        return true;
    }

    /**
     * Runs in one transaction through the Transactional annotation. Each test is reloaded by its
     * session id from the current session and its subject set on that loaded copy, so the change
     * goes through the session rather than the dragged objects.
     */
    @Transactional
    private static void move(final List<TestInfo> tests, final SubjectInfo subject)
    {
        for(TestInfo test : tests)
            TransactionalAspect.getCurrentSession().get(TestInfo.class, test.getSessionid()).setSubject(subject);
    }
}
