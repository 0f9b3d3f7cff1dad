package ui;
import javax.swing.table.DefaultTableCellRenderer;
// PLACEHOLDER
public class EnumRenderer extends DefaultTableCellRenderer { public EnumRenderer(String... names) { } }
