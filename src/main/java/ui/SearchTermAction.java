/*
 * Swing action that, when fired, passes the field's current text to the subject table model as its
 * search term; the model builds and applies the matching criterion.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

final class SearchTermAction
    extends AbstractAction
{
    private final SearchPanel panel;
    private final SubjectTableModel subjectTableModel;
    private final JTextField searchBox;

    SearchTermAction(final SearchPanel panel, final SubjectTableModel model, final JTextField field)
    {
        this.panel = panel;
        subjectTableModel = model;
        searchBox = field;
    }

    public void actionPerformed(final ActionEvent e)
    {
        subjectTableModel.setSearchTerm(searchBox.getText());
    }
}
