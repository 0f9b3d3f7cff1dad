/*
 * Runs USBD against the test Device, which answers from a properties file named by the
 * `device.replies` system property. What USBD prints as "Sending: '…'" lines is captured in OUT
 * and counted to check the commands it sent. The tests cover the getters, the set commands and
 * firmware chunking, retry on a checksum mismatch, error replies, and which status wins when
 * several are reported. `clear` runs after each test to drop the property and restore the console.
 */
package usbd;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * USBD's calls against the stand-in device, and its protocol's branches.
 */
public class USBDTest
{
    /** What USBD prints. */
    public static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * Kept so `clear` can put the real console back after a test redirects it.
     */
    private static final PrintStream STDOUT = System.out;

    /** Gives the stand-in device these replies and catches what USBD prints. */
    public static void replies(String properties) throws Exception
    {
        // `replies` must run before `new USBD()` so that the Device picks up this file. OUT is
        // reset and System.out is replaced by an auto-flushing stream into it.
        final File f = File.createTempFile("replies", ".properties");
        f.deleteOnExit();
        Files.writeString(f.toPath(), properties);
        System.setProperty("device.replies", f.getPath());
        OUT.reset();
        System.setOut(new PrintStream(OUT, true));
    }

    @After
    public void clear()
    {
        System.clearProperty("device.replies");
        System.setOut(STDOUT);
    }

    private static int sent(String text)
    {
        // `Pattern.quote` makes the text, including its CR LF and quote, match literally. The
        // limit of -1 keeps a trailing empty part, so two occurrences always give 3 parts.
        return OUT.toString().split(Pattern.quote("Sending: '" + text + "'"), -1).length - 1;
    }

    @Test
    public void calls() throws Exception
    {
        // The doubled backslash leaves "\n" in the file, which Properties reads as a line break.
        // Each such value therefore becomes a multi-line reply that the Device follows with a
        // CRC32 line.
        replies("serial=TV-1\nuser=research\nsessiontypes=tova-visual,tova-auditory\n"
            + "getmessages=a\\nb\ngetbuttonpresscount=12\n"
            + "getstatus=sessionDataState/:/ready\\ntestCreditState/:/credited\\ncalibrationState/:/done"
            + "\\nsessionStatus\\nmicroswitchState/:/ready\\nerrorStates\n");
        final USBD u = new USBD();
        assertEquals("TV-1", u.getSerialNumber());
        assertEquals(USBD.UserType.RESEARCH, u.getUserType());
        assertArrayEquals(new String[] {"tova-visual", "tova-auditory"}, u.getSessionTypes());
        assertEquals(USBD.Status.CREDITED, u.getStatus());
        assertEquals(USBD.Status.READY, u.getStatusSessionDataState());
        // A `sessionStatus` entry without a "/:/" value yields null.
        assertNull(u.getStatusSessionStatus());
        assertEquals("[a, b]", u.getMessages(0).toString());
        assertEquals(12, u.getButtonPressCount());
        u.setAudioVolume(15);
        u.setScalingFactors(120, 400);
        // These assertions fix what USBD sends for the calls above: 10 for volume 15, and 120 then
        // 300 for factors 120 and 400.
        assertEquals(1, sent("10\r\n"));
        assertEquals(1, sent("120\r\n300\r\n"));

        final File firmware = File.createTempFile("firmware", ".bin");
        firmware.deleteOnExit();
        // A 600-byte all-zero image. The pattern captures each chunk's offset and the run of zero
        // digits after it.
        Files.write(firmware.toPath(), new byte[600]);
        u.loadflashfirmwareupdate(firmware);
        String chunks = "";
        final Matcher m = Pattern.compile("Sending: '(\\d+)\r\n(0*)\r\n'").matcher(OUT.toString());
        while(m.find())
            chunks += m.group(1) + ":" + m.group(2).length() + " ";
        // Offsets 0, 256 and 512 carry 256, 256 and 88 bytes (600 − 512), and the digit counts
        // 512, 512 and 176 are twice those.
        assertEquals("0:512 256:512 512:176 ", chunks);
    }

    @Test
    public void protocol() throws Exception
    {
        // "\r" splits a line: the checksum never matches.
        replies("getmessages=one\\rtwo\\nthree\ntonenontarget=Error: busy");
        assertThrows(USBDCRCException.class, () -> new USBD().getMessages(0));
        // A checksum failure makes USBD repeat the command; the third mismatch ends in
        // USBDCRCException.
        assertEquals(3, sent("getmessages"));
        // An "Error: busy" reply surfaces as USBDErrorException with that text, after a single
        // send.
        assertEquals("Error: busy", assertThrows(USBDErrorException.class, () -> new USBD().toneNonTarget()).getMessage());
        assertEquals(1, sent("tonenontarget"));
    }

    @Test
    public void statusPrecedence() throws Exception
    {
        // Each pair is a `getstatus` reply and the status expected from it. A state listed earlier
        // wins over those after it. An `errorStates` entry without a value does not count as an
        // error, and with two session statuses the first, paused, wins.
        final String[] cases = {
            "errorStates/:/lamp\\nsessionStatus/:/paused", "ERROR",
            "errorStates\\nsessionStatus/:/paused/,/progress", "PAUSED",
            "sessionStatus/:/progress\\ncalibrationState/:/calibrating", "PROGRESS",
            "calibrationState/:/calibrating\\nmicroswitchState/:/waiting", "CALIBRATING",
            "microswitchState/:/waiting\\ntestCreditState/:/credited", "WAITING",
            "sessionDataState/:/ready", "READY",
            "sessionDataState/:/finished", "FINISHED"};
        for(int i = 0; i < cases.length; i += 2)
        {
            replies("getstatus=" + cases[i]);
            assertEquals(cases[i + 1], new USBD().getStatus().name());
        }
    }
}
