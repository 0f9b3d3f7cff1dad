package ui;

import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;
import data.TestInfo;

import java.util.Calendar;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a test date cell as the subject's age on that day, or nothing while the birth date is
 * unknown.
 */
public class AgeRenderer
    extends DefaultTableCellRenderer
{

    private final ValueModel birthDate;

    public AgeRenderer(final ValueModel birthDate)
    {
        this.birthDate = birthDate;
    }

    @Override
    protected void setValue(final Object value)
    {
        final Calendar birth = (Calendar)birthDate.getValue();
        setText(birth == null ? "" : SubjectInfo.ageString(TestInfo.getAge(birth, (Calendar)value)));
    }
}
