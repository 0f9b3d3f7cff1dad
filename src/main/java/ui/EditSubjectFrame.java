/*
 * A window that edits a subject, either new or stored, and on Save writes the fields back and
 * saves the subject. The subject number and birth date are parsed before anything changes, so bad
 * input shows a message and leaves the subject as it was. After a successful save, subject
 * listeners are notified and the window closes.
 */
package ui;

import data.SubjectInfo;

import db.SubjectTestModel;
import db.Transactional;
import db.TransactionalAspect;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Calendar;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import util.SmartCalendarFormat;

/**
 * Edits a subject (a new one too) and stores it on Save. The subject changes only when the
 * number and birth date both parse.
 */
public class EditSubjectFrame
    extends JFrame
{
    /**
     * One shared format is used for showing the birth date, for parsing it, and for the example
     * date in the error message.
     */
    private static final SmartCalendarFormat dateFormat = SmartCalendarFormat.getDateInstance(-1);

    private final SubjectInfo subject;

    public EditSubjectFrame(SubjectInfo subject)
    {
        super("Subject");
        this.subject = subject;

        // A subject with no identifier has not been stored yet, so its number field starts empty.
        final JTextField number = new JTextField(subject.getSubjectid() == null ? "" : "" + subject.getSubject());
        final JTextField last = new JTextField(subject.getLastName(), 20);
        final JTextField first = new JTextField(subject.getFirstName());
        final JTextField middle = new JTextField(subject.getMiddleName());
        // The text first shown is kept so that Save can tell whether the user changed the date.
        final String shownBirth = subject.getBirthDate() == null ? "" : dateFormat.format(subject.getBirthDate());
        final JTextField birth = new JTextField(shownBirth);
        final JComboBox<String> sex = new JComboBox<String>(new String[] {"Female", "Male"});
        // Index 0 is Female and index 1 is Male, which must agree with the check in the Save
        // action.
        sex.setSelectedIndex(subject.isMale() ? 1 : 0);
        // Each custom field is shown on its own line.
        final JTextArea custom = new JTextArea(String.join("\n", subject.getCustomFields()), 5, 20);

        final JPanel fields = new JPanel(new GridLayout(0, 2, 5, 2));
        // The array alternates between label text and field, so the two-column grid puts each
        // label to the left of its field.
        final Object[] rows = {"Subject ID:", number, "Last name:", last, "First name:", first,
            "Middle name:", middle, "Birth date:", birth, "Sex:", sex};
        // Strings become labels, and every other entry is added as the component it already is.
        for(Object o: rows)
            fields.add(o instanceof String ? new JLabel((String)o) : (Component)o);
        add(fields, BorderLayout.NORTH);

        final JScrollPane customPane = new JScrollPane(custom);
        customPane.setBorder(BorderFactory.createTitledBorder("Custom fields (one a line)"));
        add(customPane, BorderLayout.CENTER);

        add(new JButton(new AbstractAction("Save")
        {
            public void actionPerformed(ActionEvent e)
            {
                // Both values are parsed before any setter runs, so a parse failure leaves the
                // subject unchanged.
                final int n;
                final Calendar date;
                try
                {
                    // Surrounding spaces are trimmed, so " 42 " becomes 42; any other non-integer
                    // text falls through to the message.
                    n = Integer.parseInt(number.getText().trim());
                    // An unchanged text keeps the stored date, as its two-digit year could parse
                    // into another century.
                    date = shownBirth.length() > 0 && shownBirth.equals(birth.getText().trim())
                        ? subject.getBirthDate() : dateFormat.parseObject(birth.getText().trim());
                }
                catch(NumberFormatException | ParseException ex)
                {
                    // The message shows today's date in the same format as an example of what
                    // parses.
                    JOptionPane.showMessageDialog(EditSubjectFrame.this,
                        "The subject ID must be a whole number and the birth date a date such as "
                            + dateFormat.format(Calendar.getInstance()) + ".");
                    return;
                }
                // From here on every field is copied, since both parses have succeeded.
                subject.setSubject(n);
                subject.setLastName(last.getText().trim());
                subject.setFirstName(first.getText().trim());
                subject.setMiddleName(middle.getText().trim());
                subject.setBirthDate(date);
                subject.setMale(sex.getSelectedIndex() == 1);
                // Blank lines are dropped, so an empty text area gives an empty list.
                subject.setCustomFields(custom.getText().lines().filter(l -> !l.isBlank())
                    .collect(Collectors.toList()));
                // The subject is saved before listeners are notified, so any reload they do sees
                // the new values.
                save();
                SubjectTestModel.getInstance().fireSubjectsChanged();
                dispose();
            }
        }), BorderLayout.SOUTH);

        pack();
        setVisible(true);
    }

    @Transactional
    private void save()
    {
        // saveOrUpdate inserts a subject that has never been stored and updates one that has.
        TransactionalAspect.getCurrentSession().saveOrUpdate(subject);
    }
}
