/*
 * Drives the subject search panel, the subject editor, delete confirmation and SubjectTableModel
 * against the test database. A single SearchPanel in a shown frame is shared by every test.
 * `search` types a term or picks a sort entry, then `await` polls until the subject numbers of the
 * laid-out boxes match. Each test saves subjects with its own numbers and last-name prefixes, and
 * searches for those prefixes.
 */
package ui;

import static javax.swing.JOptionPane.*;
import static javax.swing.SwingUtilities.*;
import static org.junit.Assert.*;
import static ui.MainWindowTest.onEdt;

import data.*;
import db.*;
import java.awt.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.stream.*;
import javax.swing.*;
import org.hibernate.criterion.Restrictions;
import org.junit.*;

/**
 * Subject search and sort, new, edit, delete, and the table model.
 */
public class SubjectsTest
{
    /**
     * Search terms and typed birth dates are produced with this formatter, so they match the form
     * the panel and editor read.
     */
    static final java.text.Format F = util.SmartCalendarFormat.getDateInstance(-1);
    static SearchPanel panel;

    @BeforeClass
    public static void start() throws Exception
    {
        TestDatabase.start();
        // Built on the event thread. `add` returns its argument, so the cast yields the panel just
        // added.
        panel = onEdt(() -> {
            JFrame f = new JFrame();
            f.setSize(800, 500);
            f.setVisible(true);
            return (SearchPanel)f.add(new SearchPanel());
        });
    }

    static <T> List<T> find(Container c, Class<T> type)
    {
        // Breadth-first: the list grows while it is walked, so each level's children are appended
        // after it. Casting every entry to Container holds for Swing components.
        List<Component> l = new ArrayList<>(Arrays.asList(c.getComponents()));
        for(int i = 0; i < l.size(); i++)
            l.addAll(Arrays.asList(((Container)l.get(i)).getComponents()));
        return l.stream().filter(type::isInstance).map(type::cast).toList();
    }

    static void await(Callable<List<Integer>> got, Integer... want) throws Exception
    {
        List<Integer> g = null;
        // `got` runs on the event thread and may return null when it is not ready. Polling repeats
        // every 50 ms, up to 100 times, until the list equals `want`.
        for(int i = 0; i < 100 && !List.of(want).equals(g); i++, Thread.sleep(50))
            g = onEdt(got);
        assertEquals(List.of(want), g);
    }

    static Calendar cal(int y, int m, int d)
    {
        return new GregorianCalendar(y, m, d);
    }

    @Transactional
    static SubjectInfo subject(int n, String last, Calendar birth, Calendar... sessions)
    {
        SubjectInfo s = new SubjectInfo();
        s.setSubject(n);
        s.setLastName(last);
        s.setBirthDate(birth);
        s.getCustomFields().add("Cf" + last);
        TransactionalAspect.getCurrentSession().save(s);
        for(Calendar c: sessions)
        {
            SessionInfo i = new SessionInfo();
            i.setSubject(s);
            i.setDate(c);
            TransactionalAspect.getCurrentSession().save(i);
        }
        return s;
    }

    @Transactional
    static List<?> rows(Class<?> c, String property, Object value)
    {
        return TransactionalAspect.getCurrentSession().createCriteria(c).add(Restrictions.eq(property, value)).list();
    }

    /** Searches a String or sorts by an Integer; awaits the laid out rows. */
    static void search(Object term, Integer... want) throws Exception
    {
        invokeAndWait(() -> {
            JTextField f = find(panel, JTextField.class).get(0);
            // A String goes into the filter field; an Integer selects that index in the first
            // combo box. Either way `postActionEvent` then fires the field's action to run the
            // search.
            if(term instanceof String)
                f.setText((String)term);
            else
                find(panel, JComboBox.class).get(0).setSelectedIndex((Integer)term);
            f.postActionEvent();
        });
        // Boxes are read only once the viewport's view is valid, that is, laid out. Until then
        // null keeps `await` polling.
        await(() -> find(panel, JViewport.class).get(0).getView().isValid()
            ? find(panel, SubjectBox.class).stream().map(b -> b.subject.getSubject()).toList()
            : null, want);
    }

    static void answer(int option) throws Exception
    {
        // Takes any showing dialog and throws if there is none. The option is set with
        // `invokeLater`; the empty `onEdt` call then waits until that queued event has run.
        Window d = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findAny().get();
        invokeLater(() -> find(d, JOptionPane.class).get(0).setValue(option));
        onEdt(() -> null);
    }

    /**
     * `texts[i]` goes into the i-th text component in breadth-first order, and null leaves that
     * field as it is. The first button is clicked through `invokeLater` because it may open a
     * modal dialog, which would block `invokeAndWait`.
     */
    static void save(EditSubjectFrame f, String... texts) throws Exception
    {
        invokeAndWait(() -> {
            for(int i = 0; i < texts.length; i++)
                if(texts[i] != null)
                    find(f, javax.swing.text.JTextComponent.class).get(i).setText(texts[i]);
        });
        invokeLater(find(f, JButton.class).get(0)::doClick);
        onEdt(() -> null);
    }

    @Test
    public void searchAndSort() throws Exception
    {
        // 1021 "SubjRB" was born 9 August 1994 with a session on 11 March 2003. 1022 "SubjRA" was
        // born 17 May 1993 with a session on 12 March 2003.
        subject(1021, "SubjRB", cal(1994, 7, 9), cal(2003, 2, 11));
        subject(1022, "SubjRA", cal(1993, 4, 17), cal(2003, 2, 12));
        // A name fragment in different case, a birth date and a session date each find one
        // subject. A blank term shows none. Two words, a custom field and a number, find both.
        // Sort entries 1 and 2 give opposite orders.
        search("JRb", 1021);
        search(F.format(cal(1993, 4, 17)), 1022);
        search(F.format(cal(2003, 2, 11)), 1021);
        search(" ");
        search("CfSubjRB  1022", 1022, 1021);
        search(1, 1021, 1022);
        search(2, 1022, 1021);
    }

    @Test
    public void newSubject() throws Exception
    {
        EditSubjectFrame f = onEdt(() -> new EditSubjectFrame(new SubjectInfo()));
        invokeAndWait(() -> find(f, JComboBox.class).get(0).setSelectedIndex(1));
        // The fifth field holds "abc", which is not a date, so saving brings up a dialog. After
        // OK, nothing is stored for 1031. The second save changes only that field to a valid date,
        // and the other texts are kept.
        save(f, "1031", "SubjNew", "Bo", "", "abc", "a\n\nb");
        answer(OK_OPTION);
        assertEquals(0, rows(SubjectInfo.class, "subject", 1031).size());
        save(f, null, null, null, null, F.format(cal(2001, 1, 2)));
        SubjectInfo s = (SubjectInfo)rows(SubjectInfo.class, "subject", 1031).get(0);
        // The blank line in "a\n\nb" is expected to be dropped, giving the custom fields [a, b].
        // The male flag is expected true after combo index 1 was chosen.
        assertEquals("Bo SubjNew true [a, b] " + F.format(cal(2001, 1, 2)),
            s.getName() + " " + s.isMale() + " " + s.getCustomFields() + " " + F.format(s.getBirthDate()));
        // A successful save disposes the editor.
        assertFalse(f.isDisplayable());
    }

    @Test
    public void editSubject() throws Exception
    {
        EditSubjectFrame f = onEdt(() -> new EditSubjectFrame(subject(1041, "SubjEdit", cal(1999, 0, 5))));
        save(f, null, "SubjEdited");
        List<?> l = rows(SubjectInfo.class, "subject", 1041);
        // Exactly one row with the new last name shows that the edit updated the subject rather
        // than adding another.
        assertEquals("SubjEdited 1", ((SubjectInfo)l.get(0)).getLastName() + " " + l.size());
    }

    /** With Delete: No keeps, Yes drops subject and session. */
    @Test
    public void tableModelAndDelete() throws Exception
    {
        // 1071 has one session, on 1 February 2004; 1072 has none. Neither has a birth date.
        SubjectInfo s = subject(1071, "SubjMB", null, cal(2004, 1, 1));
        subject(1072, "SubjMA", null);
        QueryThread q = new QueryThread();
        q.start();
        // The model gets its own query thread. `rows` reads column 0 of each row as a subject
        // number.
        SubjectTableModel m = onEdt(() -> new SubjectTableModel(q));
        Callable<List<Integer>> rows = () -> IntStream.range(0, m.getRowCount())
            .mapToObj(i -> (Integer)m.getValueAt(i, 0)).toList();
        invokeAndWait(() -> m.setSearchTerm("subjm"));
        await(rows, 1072, 1071);
        for(int o: new int[] {NO_OPTION, YES_OPTION})
        {
            // `confirm` opens a modal dialog, so it is queued. The empty `onEdt` call returns once
            // the modal loop has processed it, which means the dialog is showing before `answer`
            // looks for it.
            invokeLater(() -> DeleteSubjectInfo.confirm(s));
            onEdt(() -> null);
            answer(o);
            // No must leave the session stored; Yes must remove it. After Yes the model no longer
            // lists 1071.
            assertEquals(o == NO_OPTION ? 1 : 0, rows(SessionInfo.class, "subject", s).size());
        }
        await(rows, 1072);
    }
}
