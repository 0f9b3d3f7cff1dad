package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import data.Prefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainWindowTest
{
    static <T> T onEdt(Callable<T> call) throws Exception
    {
        final FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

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

    static JButton button(Container root, String text)
    {
        for(JButton b : find(root, JButton.class))
            if(text.equals(b.getText()))
                return b;
        return null;
    }

    static <T extends Window> List<T> showing(Class<T> type)
    {
        final List<T> found = new ArrayList<T>();
        for(Window w : Window.getWindows())
            if(type.isInstance(w) && w.isShowing())
                found.add(type.cast(w));
        return found;
    }

    @Test
    public void mainWindowStartsTheDatabaseBehindAProgressDialog() throws Exception
    {
        final SubjectsFrame frame = onEdt(SubjectsFrame::new);
        assertTrue(frame.isShowing());
        assertEquals(1, find(frame, Decor.class).size());
        assertNotNull(find(frame, JLabel.class).get(0).getIcon());
        assertEquals(1, find(frame, JTextField.class).size());
        for(String name : new String[] {"New Subject", "Import", "Help", "Preferences", "Credits"})
            assertNotNull(name, button(frame, name));
        boolean shown = false;
        for(int i = 0; i < 200 && (!shown || !showing(ProgressDialog.class).isEmpty()); i++)
        {
            shown |= !showing(ProgressDialog.class).isEmpty();
            Thread.sleep(50);
        }
        assertTrue(shown);
        assertTrue(showing(ProgressDialog.class).isEmpty());
        frame.dispose();
    }

    @Test
    public void helpPreferencesAndCreditsOpenOneWindowEach() throws Exception
    {
        for(Class<? extends JFrame> type : List.of(HelpFrame.class, PreferencesFrame.class, CreditsFrame.class))
        {
            final SingletonFrame action = new SingletonFrame("open", type);
            SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
            final JFrame first = showing(type).get(0);
            SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
            assertEquals(1, showing(type).size());
            assertSame(first, showing(type).get(0));
            first.dispose();
        }
    }

    @Test
    public void automaticUpdateChoiceIsKept() throws Exception
    {
        final boolean before = Prefs.getPrefs().getAutomaticUpdate().isCheck();
        final JCheckBox check = find(onEdt(PreferencesFrame::new), JCheckBox.class).get(0);
        assertEquals(before, check.isSelected());
        SwingUtilities.invokeAndWait(check::doClick);
        java.util.prefs.Preferences.userNodeForPackage(Prefs.class).sync();
        assertEquals(!before, Prefs.getPrefs().getAutomaticUpdate().isCheck());
        assertEquals(!before, find(onEdt(PreferencesFrame::new), JCheckBox.class).get(0).isSelected());
    }
}
