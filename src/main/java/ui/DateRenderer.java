/*
 * A table cell renderer that writes each Calendar cell as text through the DateFormat given at
 * construction.
 */
package ui;

import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a Calendar cell with a date format.
 */
public class DateRenderer
    extends DefaultTableCellRenderer
{
    private final DateFormat format;

    public DateRenderer(final DateFormat format)
    {
        this.format = format;
    }

    @Override
    protected void setValue(final Object value)
    {
        // Every cell in the column is expected to hold a Calendar, because the value is cast
        // without a check.
        setText(format.format(((Calendar)value).getTime()));
    }
}
