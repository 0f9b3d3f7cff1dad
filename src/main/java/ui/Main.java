/*
 * Starts the program by creating the subjects window on the Swing event thread.
 */
package ui;

import javax.swing.SwingUtilities;

/**
 * Starts the program.
 */
public class Main
{
    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(SubjectsFrame::new);
    }
}
