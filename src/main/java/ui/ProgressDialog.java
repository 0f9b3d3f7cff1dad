/*
 * A modal dialog, centred on its owner, that shows an endlessly moving bar and ignores the close
 * button. The code that shows it must also hide it.
 */
package ui;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * Shown while the database starts.
 */
public class ProgressDialog extends JDialog
{
    public ProgressDialog(Frame owner)
    {
        // Modal, so setVisible(true) blocks its caller until the dialog is hidden.
        super(owner, "Starting the database", true);
        final JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        bar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(bar);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }
}
