package ui;

import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;

import java.util.Calendar;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a test date cell as the subject's age on that day, or nothing while the birth date is
 * unknown.
 */
public class AgeRenderer
    extends DefaultTableCellRenderer
{
    private static final double YEAR = 365.2425 * 24 * 60 * 60 * 1000;

    private final ValueModel birthDate;

    public AgeRenderer(final ValueModel birthDate)
    {
        this.birthDate = birthDate;
    }

    @Override
    protected void setValue(final Object value)
    {
        final Calendar birth = (Calendar)birthDate.getValue();
        setText(birth == null ? "" : SubjectInfo.ageString(
            (((Calendar)value).getTimeInMillis() - birth.getTimeInMillis()) / YEAR));
    }
}
