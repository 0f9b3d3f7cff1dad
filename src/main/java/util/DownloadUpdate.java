package util;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.SwingUtilities;

/**
 * A newer version of the program, found at the update address: java.util.Properties with the
 * {@code version} and the installer's address {@code file}, relative to it.
 */
public class DownloadUpdate
{
    /** The update address setting; unset, nothing is checked. */
    public static final String URL = "update.url";

    private final Component parent;
    private final String version;
    private final URL file;

    private DownloadUpdate(Component parent, String version, URL file)
    {
        this.parent = parent;
        this.version = version;
        this.file = file;
    }

    private static Properties load(URL url) throws IOException
    {
        final Properties properties = new Properties();
        try(InputStream in = url.openStream())
        {
            properties.load(in);
        }
        return properties;
    }

    /**
     * @return the version of this build
     */
    public static String getCurrentVersion()
    {
        try
        {
            return load(DownloadUpdate.class.getResource("/version.properties")).getProperty("version");
        }
        catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @param parent component over which the download shows its progress
     * @return the available update, or null when there is none
     * @throws IOException when the update address cannot be read
     */
    public static DownloadUpdate check(Component parent) throws IOException
    {
        final String address = System.getProperty(URL);
        if(address == null)
            return null;
        final URL url = new URL(address);
        final Properties update = load(url);
        final String version = update.getProperty("version");
        if(version.equals(getCurrentVersion()))
            return null;
        return new DownloadUpdate(parent, version, new URL(url, update.getProperty("file")));
    }

    public String getAvailableVersion()
    {
        return version;
    }

    /**
     * Copy the installer into the user's home folder and say where it went.
     * 
     * @throws IOException when the installer cannot be read or written
     */
    public void download() throws IOException
    {
        final File target = new File(System.getProperty("user.home"), new File(file.getPath()).getName());
        try(InputStream in = new ProgressMonitorInputStream(parent, "Downloading version " + version, file.openStream());
            OutputStream out = new FileOutputStream(target))
        {
            in.transferTo(out);
        }
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(parent, "Version " + version + " was saved as " + target));
    }
}
