/*
 * Shows a throwable in an error dialog, with its message and its full stack trace in a scrollable,
 * read-only text area. The dialog closes when the option pane's button is pressed or the window is
 * closed.
 */
package ui;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an error with its details.
 */
public class ExceptionDialog extends JDialog
{
    public ExceptionDialog(Throwable error)
    {
        setTitle("Error");
        final StringWriter trace = new StringWriter();
        // The stack trace is printed into a string so the text area can show it.
        error.printStackTrace(new PrintWriter(trace));
        final JTextArea details = new JTextArea(trace.toString(), 10, 60);
        details.setEditable(false);
        // String.valueOf shows a null message as the text "null" instead of failing.
        add(new JOptionPane(new Object[] {String.valueOf(error.getMessage()), new JScrollPane(details)},
            JOptionPane.ERROR_MESSAGE)
        {
            {
                // Pressing the option pane's button sets its value property, and that change
                // closes the dialog.
                addPropertyChangeListener(VALUE_PROPERTY, e -> dispose());
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        // Passing null centres the dialog on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
