package ui;
import com.jgoodies.binding.value.ValueModel;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
// PLACEHOLDER
public class NewTestAction extends AbstractAction { public NewTestAction(String n, ValueModel subject) { super(n); }
public void actionPerformed(ActionEvent e) { throw new UnsupportedOperationException("placeholder"); } }
