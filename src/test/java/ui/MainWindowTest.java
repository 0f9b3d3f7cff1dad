/*
 * Drives the main window and the windows it opens, always on the Swing event thread, and checks
 * what they show. The static helpers (`onEdt`, `find`, `button`, `showing`, `open`) are shared by
 * other test classes in this package. `open` blocks until the startup progress dialog has both
 * opened and closed, so callers see a fully started window. The tests dispose each frame they open
 * so later tests start with no such window showing.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import data.Prefs;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainWindowTest
{
    /**
     * Wrapping the call in a FutureTask carries its result, or its exception wrapped in an
     * ExecutionException, back to the test thread. `invokeAndWait` returns only after the task has
     * run, so `get()` does not block; it must not itself be called from the event thread.
     */
    static <T> T onEdt(Callable<T> call) throws Exception
    {
        final FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * Depth-first search in child order; the root itself is never tested. A matching component
     * that is also a container is both added and searched, so nested matches follow their parent.
     */
    static <T extends Component> List<T> find(Container root, Class<T> type)
    {
        final List<T> found = new ArrayList<T>();
        for(Component c : root.getComponents())
        {
            if(type.isInstance(c))
                found.add(type.cast(c));
            if(c instanceof Container)
                found.addAll(find((Container)c, type));
        }
        return found;
    }

    /**
     * Returns the first button in tree order whose text equals `text` exactly, or null when none
     * matches.
     */
    static JButton button(Container root, String text)
    {
        for(JButton b : find(root, JButton.class))
            if(text.equals(b.getText()))
                return b;
        return null;
    }

    /**
     * `Window.getWindows()` can also list disposed or hidden windows, so only those currently
     * showing are kept.
     */
    static <T extends Window> List<T> showing(Class<T> type)
    {
        final List<T> found = new ArrayList<T>();
        for(Window w : Window.getWindows())
            if(type.isInstance(w) && w.isShowing())
                found.add(type.cast(w));
        return found;
    }

    /** Opens the main window; returns once the progress dialog of its database start has opened and closed. */
    static SubjectsFrame open() throws Exception
    {
        // The count is two: one for WINDOW_OPENED and one for WINDOW_CLOSED of a ProgressDialog
        // owned by a SubjectsFrame. Other windows' events are ignored.
        final CountDownLatch progress = new CountDownLatch(2);
        final AWTEventListener listener = e -> {
            if(e.getSource() instanceof ProgressDialog d && d.getOwner() instanceof SubjectsFrame
                && (e.getID() == WindowEvent.WINDOW_OPENED || e.getID() == WindowEvent.WINDOW_CLOSED))
                progress.countDown();
        };
        // The listener is registered before the frame is built so that neither dialog event can be
        // missed.
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
        final SubjectsFrame frame = onEdt(SubjectsFrame::new);
        // Fails the test unless both events arrive within 20 seconds.
        assertTrue(progress.await(20, TimeUnit.SECONDS));
        Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        return frame;
    }

    @Test
    public void mainWindowStartsTheDatabaseBehindAProgressDialog() throws Exception
    {
        final SubjectsFrame frame = open();
        assertTrue(frame.isShowing());
        // `get(0)` takes the first label in depth-first order, which must carry an icon.
        assertEquals(1, find(frame, Decor.class).size());
        assertNotNull(find(frame, JLabel.class).get(0).getIcon());
        assertEquals(1, find(frame, JTextField.class).size());
        // Passing the name as the assertion message makes a failure report which button is
        // missing.
        for(String name : new String[] {"New Subject", "Import", "Help", "Preferences", "Credits"})
            assertNotNull(name, button(frame, name));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    public void helpPreferencesAndCreditsOpenOneWindowEach() throws Exception
    {
        for(Class<? extends JFrame> type : List.of(HelpFrame.class, PreferencesFrame.class, CreditsFrame.class))
        {
            // The action is performed twice for each frame type. The second call must leave
            // exactly one window of that type showing, and it must be the same instance as before.
            final SingletonFrame action = new SingletonFrame("open", type);
            SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
            // This relies on no window of this type still showing from an earlier iteration; each
            // iteration disposes its window at the end.
            final JFrame first = showing(type).get(0);
            SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
            assertEquals(1, showing(type).size());
            assertSame(first, showing(type).get(0));
            SwingUtilities.invokeAndWait(first::dispose);
        }
    }

    @Test
    public void automaticUpdateChoiceIsKept() throws Exception
    {
        // The stored choice is read before the frame is built, so the check box's initial state
        // can be compared with it.
        final boolean before = Prefs.getPrefs().getAutomaticUpdate().isCheck();
        final JCheckBox check = find(onEdt(PreferencesFrame::new), JCheckBox.class).get(0);
        assertEquals(before, check.isSelected());
        SwingUtilities.invokeAndWait(check::doClick);
        // Syncing the preference node for Prefs' package brings the stored values up to date
        // before they are read back.
        java.util.prefs.Preferences.userNodeForPackage(Prefs.class).sync();
        assertEquals(!before, Prefs.getPrefs().getAutomaticUpdate().isCheck());
        // A newly built PreferencesFrame must also show the toggled value, so the choice is read
        // from storage and not from the first frame.
        assertEquals(!before, find(onEdt(PreferencesFrame::new), JCheckBox.class).get(0).isSelected());
    }
}
