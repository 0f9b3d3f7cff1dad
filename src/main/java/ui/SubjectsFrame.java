/*
 * Builds and shows the main window: a decor strip on the left, the logo on top, the subject search
 * panel in the middle and a row of buttons below. Once the window is visible, a background thread
 * starts the transactional layer with a progress dialog owned by this frame. If the preferences
 * ask for automatic update checks, another thread checks for an update. When one is found, that
 * thread stores it and shows a button naming its version, and pressing the button downloads it on
 * a separate thread. Errors during the check are dropped silently; download errors appear in an
 * exception dialog.
 */
package ui;

import data.Prefs;

import db.TransactionalAspect;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import util.DownloadUpdate;

public class SubjectsFrame
    extends JFrame
{
    public SubjectsFrame()
    {
        super("T.O.V.A.");

        add(new Decor(), BorderLayout.WEST);

        final JPanel main = new JPanel();
        main.setLayout(new BorderLayout());

        final JPanel top = new JPanel();

        top.add(new JLabel(new ImageIcon(SubjectsFrame.class.getResource("tova_desktop_logo.png"))), BorderLayout.NORTH);

        main.add(top, BorderLayout.NORTH);

        final JPanel bottom = new JPanel();

        {
            final JButton b;
            // Each block keeps its own b, so the button can get its mnemonic after it is added.
            bottom.add(
                b = new JButton(new ImportAction("Import", this)));
            b.setMnemonic('I');
        }

        {
            final JButton b;
            bottom.add(
                b = new JButton(new SingletonFrame("Help", HelpFrame.class)));
            b.setMnemonic('H');
        }

        {
            final JButton b;
            bottom.add(
                b = new JButton(new SingletonFrame("Preferences", PreferencesFrame.class)));
            b.setMnemonic('P');
        }

        {
            final JButton b;
            bottom.add(
                b = new JButton(new SingletonFrame("Credits", CreditsFrame.class)));
            b.setMnemonic('C');
        }

        // Hidden until a check finds an update. The field update is assigned before the button is
        // shown, so the listener never sees it unset.
        final JButton updateButton = new JButton();
        updateButton.setAlignmentX(.5f);
        updateButton.setVisible(false);
        updateButton.setMnemonic('S');
        updateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent ev)
            {
                // The download runs off the event thread, so the window keeps responding.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            update.download();
                        }
                        catch(IOException e)
                        {
                            new ExceptionDialog(e);
                        }
                    }
                }.start();
            }
        });
        bottom.add(updateButton, BorderLayout.SOUTH);

        main.add(bottom, BorderLayout.SOUTH);

        main.add(new SearchPanel(), BorderLayout.CENTER);

        this.add(main);
        this.add(Box.createRigidArea(new Dimension(10, 0)), BorderLayout.EAST);
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        this.setPreferredSize(new Dimension(800, 550));
        this.pack();
        this.setLocationRelativeTo(null);
        // The frame is visible before either background thread starts.
        this.setVisible(true);

        new Thread()
        {
            @Override
            public void run()
            {
                TransactionalAspect.init(new ProgressDialog(SubjectsFrame.this));
            }
        }.start();

        if(Prefs.getPrefs().getAutomaticUpdate().isCheck())
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        update = DownloadUpdate.check(SubjectsFrame.this);
                    }
                    catch(final IOException e)
                    {
                        return;
                    }
                    // A null result means no update. The button is changed through invokeLater
                    // because this code runs on a worker thread.
                    if(update != null)
                        SwingUtilities.invokeLater(() ->
                        {
                            updateButton.setText("Install version " + update.getAvailableVersion());
                            updateButton.setVisible(true);
                        });
                }
            }.start();
    }

    /**
     * Written by the update check thread. It stays null when the check fails or finds nothing.
     */
    DownloadUpdate update;
}
