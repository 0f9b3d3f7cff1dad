package ui;

import java.awt.event.ActionEvent;

import javax.swing.ListSelectionModel;

/**
 * Shows the reports of all selected sessions in one window.
 */
public class CompareSessionAction extends ViewSessionAction
{
    public CompareSessionAction(String name, ListSelectionModel selection, TestTableModel model)
    {
        super(name, selection, model);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        show(getSelected());
    }
}
