package ui;
import java.text.DateFormat;
import javax.swing.table.DefaultTableCellRenderer;
// PLACEHOLDER
public class DateRenderer extends DefaultTableCellRenderer { public DateRenderer(DateFormat f) { } }
