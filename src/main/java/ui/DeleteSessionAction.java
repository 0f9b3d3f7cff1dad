package ui;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;
// PLACEHOLDER
public class DeleteSessionAction extends AbstractAction { public DeleteSessionAction(String n, ListSelectionModel s, TestTableModel m) { super(n); }
public void actionPerformed(ActionEvent e) { throw new UnsupportedOperationException("placeholder"); } }
