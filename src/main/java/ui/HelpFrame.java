/*
 * A help window with the program's usage notes in a read-only text area. The constructor neither
 * sizes nor shows the window, so the caller has to do both.
 */
package ui;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * How to use the program.
 */
public class HelpFrame extends JFrame
{
    public HelpFrame()
    {
        super("Help");
        // The text area is 12 rows by 60 columns, and the scroll pane handles any text beyond
        // that.
        final JTextArea text = new JTextArea(
            "Search: type part of a name, a subject number, a birth or session date, or custom\n"
            + "field text, and press Enter. Several words find subjects matching any of them.\n\n"
            + "New Subject adds a subject; Edit and Delete change one.\n"
            + "[+] shows a subject's sessions. New uploads a test to the device; Import reads\n"
            + "the finished session back. Show, Compare and Export give the analysis report.\n"
            + "Drag sessions onto another subject to move them there.", 12, 60);
        text.setEditable(false);
        add(new JScrollPane(text));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}
