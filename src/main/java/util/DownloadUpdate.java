package util;
import java.awt.Component;
import java.io.IOException;
// PLACEHOLDER
public class DownloadUpdate { public static String getCurrentVersion() { return "0"; }
public static DownloadUpdate check(Component parent) throws IOException { return null; }
public String getAvailableVersion() { throw new UnsupportedOperationException("placeholder"); } public void download() throws IOException { throw new UnsupportedOperationException("placeholder"); } }
