/*
 * A table action that asks for confirmation and then deletes every selected session row through
 * the current database session. Once the deletions have run, the subject of the last deleted row
 * goes to SubjectTestModel.fireTestsChanged so that listeners can refresh.
 */
package ui;

import data.SubjectInfo;
import data.TestInfo;

import db.SubjectTestModel;
import db.Transactional;
import db.TransactionalAspect;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/**
 * Asks, then deletes the selected sessions of a subject's table.
 */
public class DeleteSessionAction
    extends AbstractAction
{
    private final ListSelectionModel selection;
    private final TestTableModel model;

    public DeleteSessionAction(final String name, final ListSelectionModel selection, final TestTableModel model)
    {
        super(name);
        this.selection = selection;
        this.model = model;
    }

    public void actionPerformed(final ActionEvent e)
    {
        // The selected row indices are read through the shared selection model and resolved to
        // sessions with model.getRow.
        final int[] rows = selection.getSelectedIndices();
        // The prompt counts the rows, for example "Delete 1 session?" or "Delete 3 sessions?"; any
        // answer but Yes deletes nothing.
        if(JOptionPane.showConfirmDialog((Component)e.getSource(),
            "Delete " + rows.length + (rows.length == 1 ? " session?" : " sessions?"),
            "Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            SubjectTestModel.getInstance().fireTestsChanged(delete(rows));
    }

    /**
     * @return the subject whose sessions were deleted
     */
    @Transactional
    private SubjectInfo delete(final int[] rows)
    {
        // After the loop this holds the last row's session, and its subject is what the method
        // returns.
        TestInfo test = null;
        for(int row : rows)
        {
            test = model.getRow(row);
            // Each session is deleted in turn through TransactionalAspect's current session.
            TransactionalAspect.getCurrentSession().delete(test);
        }
        return test.getSubject();
    }
}
