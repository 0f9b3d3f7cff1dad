package ui;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;
// PLACEHOLDER
public class CompareSessionAction extends AbstractAction { public CompareSessionAction(String n, ListSelectionModel s, TestTableModel m) { super(n); }
public void actionPerformed(ActionEvent e) { throw new UnsupportedOperationException("placeholder"); } }
