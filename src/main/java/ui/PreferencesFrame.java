/*
 * A window holding one check box that mirrors the shared automatic update preference. Each click
 * writes CHECK when checked and NEVER when unchecked straight back to Prefs.
 */
package ui;

import data.Prefs;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * Edits the preferences.
 */
public class PreferencesFrame extends JFrame
{
    public PreferencesFrame()
    {
        super("Preferences");
        final JCheckBox check = new JCheckBox("Check for updates at start",
            Prefs.getPrefs().getAutomaticUpdate().isCheck());
        check.addActionListener(e -> Prefs.getPrefs().setAutomaticUpdate(
            check.isSelected() ? Prefs.AutomaticUpdate.CHECK : Prefs.AutomaticUpdate.NEVER));
        check.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(check);
        // Disposing on close releases the window, so an opener testing isDisplayable builds a
        // fresh one.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}
