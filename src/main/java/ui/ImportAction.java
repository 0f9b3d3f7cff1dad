package ui;
import java.awt.Component;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
// PLACEHOLDER
public class ImportAction extends AbstractAction { public ImportAction(String n, Component parent) { super(n); }
public void actionPerformed(ActionEvent e) { throw new UnsupportedOperationException("placeholder"); } }
