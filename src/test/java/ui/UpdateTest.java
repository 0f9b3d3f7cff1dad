/*
 * Checks the update offer. A properties file in a temporary directory names a version and an
 * installer, and the system property named by `DownloadUpdate.URL` points to that file. The main
 * window must show an install button for a newer version, and clicking it must copy the installer
 * into `user.home`. `restore` runs after each test to clear the address and put `user.home` back.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ui.MainWindowTest.button;
import static ui.MainWindowTest.open;
import static ui.MainWindowTest.showing;

import data.Prefs;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import util.DownloadUpdate;

public class UpdateTest
{
    /**
     * Captured per test instance, before any test redirects `user.home`.
     */
    private final String home = System.getProperty("user.home");

    private static void offer(File dir, String version) throws Exception
    {
        // The installer, `setup.bin`, is named relative to the properties file, and the address is
        // its `file:` URI.
        Files.writeString(new File(dir, "update.properties").toPath(), "version=" + version + "\nfile=setup.bin\n");
        System.setProperty(DownloadUpdate.URL, new File(dir, "update.properties").toURI().toString());
    }

    @After
    public void restore()
    {
        System.clearProperty(DownloadUpdate.URL);
        System.setProperty("user.home", home);
    }

    @Test
    public void mainWindowOffersAndDownloadsANewerVersion() throws Exception
    {
        final File dir = Files.createTempDirectory("update").toFile();
        Files.writeString(new File(dir, "setup.bin").toPath(), "installer");
        offer(dir, "9.9");
        // With automatic update set to CHECK, opening the main window performs the check.
        Prefs.getPrefs().setAutomaticUpdate(Prefs.AutomaticUpdate.CHECK);
        final SubjectsFrame frame = open();
        JButton install = null;
        // Polls up to about 5 seconds for a visible button whose text names the offered version.
        for(int i = 0; i < 100 && (install == null || !install.isVisible()); i++, Thread.sleep(50))
            install = button(frame, "Install version 9.9");
        assertTrue(install.isVisible());
        final File home = Files.createTempDirectory("home").toFile();
        // `user.home` is redirected before the click, so the download lands in a fresh directory
        // that can be inspected.
        System.setProperty("user.home", home.getPath());
        SwingUtilities.invokeAndWait(install::doClick);
        // Waits up to about 5 seconds for a dialog titled "Message" before reading the copied
        // file.
        for(int i = 0; i < 100 && showing(JDialog.class).stream().noneMatch(d -> "Message".equals(d.getTitle())); i++)
            Thread.sleep(50);
        assertEquals("installer", Files.readString(new File(home, "setup.bin").toPath()));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    public void noUpdateForTheSameVersionOrWithoutAnAddress() throws Exception
    {
        // With no address set, `check` returns null. Offering the current version must also return
        // null.
        assertNull(DownloadUpdate.check(null));
        offer(Files.createTempDirectory("update").toFile(), DownloadUpdate.getCurrentVersion());
        assertNull(DownloadUpdate.check(null));
    }
}
