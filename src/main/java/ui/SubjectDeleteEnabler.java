/*
 * Keeps a delete action enabled exactly while a selection value model holds a non-null value. The
 * constructor applies the rule once, and each property change re-applies it without reading the
 * event.
 */
package ui;

import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

final class SubjectDeleteEnabler
    implements PropertyChangeListener
{
    private final SearchPanel panel;
    private final ValueModel subjectSelection;
    private final Action deleteSubjectAction;

    SubjectDeleteEnabler(final SearchPanel panel, final ValueModel model, final Action action)
    {
        this.panel = panel;
        subjectSelection = model;
        deleteSubjectAction = action;
        propertyChange(null);
    }

    public void propertyChange(final PropertyChangeEvent event)
    {
        final boolean hasSelection = subjectSelection.getValue() != null;
        deleteSubjectAction.setEnabled(hasSelection);
    }
}
