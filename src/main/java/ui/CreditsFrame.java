/*
 * A credits window showing the program's version and the libraries it is built with. The
 * constructor neither sizes nor shows the window, so the caller has to do both.
 */
package ui;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

import util.DownloadUpdate;

/**
 * Who made the program and what it is built with.
 */
public class CreditsFrame extends JFrame
{
    public CreditsFrame()
    {
        super("Credits");
        // The HTML label allows the line breaks, and the version comes from
        // DownloadUpdate.getCurrentVersion.
        final JLabel text = new JLabel("<html>Attention test desktop, version " + DownloadUpdate.getCurrentVersion()
            + "<br><br>Built with Hibernate, H2, JGoodies Binding, AspectJ and Apache Commons Math.</html>");
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(text);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}
