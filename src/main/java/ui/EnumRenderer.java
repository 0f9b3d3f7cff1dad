package ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a boolean cell as one of two names: false as the first, true as the second.
 */
public class EnumRenderer
    extends DefaultTableCellRenderer
{
    private final String[] names;

    public EnumRenderer(final String... names)
    {
        this.names = names;
    }

    @Override
    protected void setValue(final Object value)
    {
        setText(names[(Boolean)value ? 1 : 0]);
    }
}
