package ui;
import com.jgoodies.binding.value.ValueModel;
import javax.swing.table.DefaultTableCellRenderer;
// PLACEHOLDER
public class AgeRenderer extends DefaultTableCellRenderer { public AgeRenderer(ValueModel birthDate) { } }
