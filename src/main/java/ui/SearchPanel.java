/*
 * Shows a search bar above a scrolling list of subject boxes, and runs subject searches on a
 * background query thread. Pressing Enter in the search field, or picking a new sort column,
 * queues the one shared query handler. That handler's setup builds the query, clear empties the
 * list, and add appends one box per result row. Each word of the search text becomes its own
 * criterion, and a subject matches if any one word does. As boxes arrive, the handler gives
 * matching columns of every box one shared width so the boxes line up.
 */
package ui;

import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.list.SelectionInList;

import data.SessionInfo;
import data.SubjectInfo;

import db.QueryResultHandler;
import db.QueryThread;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Spring;
import javax.swing.SpringLayout;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.type.StringType;

import util.SmartCalendarFormat;

public class SearchPanel
    extends JPanel
{
    /**
     * Sort choices for the combo box. Each constant's name is passed to Order.asc, so it must
     * match a SubjectInfo property; toString supplies the label the user sees.
     */
    private static enum SortColumn
    {
        lastName("Last Name"), subject("Subject ID"), birthDate("Birth Date");

        private final String description;

        SortColumn(String description)
        {
            this.description = description;
        }

        @Override
        public String toString()
        {
            return description;
        }
    }

    /**
     * Shared by every search; it decides whether a search word is read as a date.
     */
    private static final SmartCalendarFormat dateFormat = SmartCalendarFormat.getDateInstance(-1);

    public SearchPanel()
    {
        super(new BorderLayout());

        final Action newSubjectAction = new AbstractAction("New Subject")
        {
            public void actionPerformed(final ActionEvent e)
            {
                new EditSubjectFrame(new SubjectInfo())
                    .setLocationRelativeTo(SearchPanel.this);
            }
        };

        // Starts on the first constant, lastName, so searches sort by last name until the user
        // picks another column.
        final SelectionInList<SearchPanel.SortColumn> sort =
            new SelectionInList<SearchPanel.SortColumn>(SearchPanel.SortColumn.values());
        sort.setSelectionIndex(0);

        final Box search = Box.createHorizontalBox();
        search.add(new JButton(newSubjectAction));
        search.add(Box.createHorizontalStrut(5));
        search.add(new JLabel("Search:"));
        search.add(Box.createHorizontalStrut(3));
        final JTextField searchBox = new JTextField();
        search.add(searchBox);
        search.add(Box.createHorizontalStrut(5));
        search.add(new JLabel("Sort by:"));
        search.add(Box.createHorizontalStrut(3));
        search.add(BasicComponentFactory.createComboBox(sort));

        // The result boxes stack at the top of a BorderLayout panel with glue below, so a short
        // list stays at the top of the scroll pane instead of stretching to fill it.
        final Box subjects = Box.createVerticalBox();
        final JPanel padsubjects = new JPanel(new BorderLayout());
        padsubjects.add(subjects, BorderLayout.NORTH);
        padsubjects.add(Box.createVerticalGlue(), BorderLayout.CENTER);
        add(new JScrollPane(padsubjects), BorderLayout.CENTER);

        // This one thread serves the panel's searches and is also passed to each SubjectBox for
        // its session table.
        final QueryThread queries = new QueryThread();
        queries.start();
        final QueryResultHandler queryHandler = new QueryResultHandler()
        {
            // One spring per column, each the widest of that column across all boxes added since
            // the last clear.
            private final ArrayList<Spring> widths = new ArrayList<>();

            @Override
            public ScrollableResults setup(final Session session)
            {
                // A blank search builds no criterion, and setup then returns null instead of a
                // query.
                final Criterion query = setSearchTerm(searchBox.getText());
                if(query == null)
                    return null;
                else
                    return session
                        .createCriteria(SubjectInfo.class)
                        .add(query)
                        .addOrder(Order.asc(sort.getSelection().name()))
                        .scroll(ScrollMode.FORWARD_ONLY);
            }

            @Override
            public void clear()
            {
                // Dropping the stored widths lets a new result set size its columns from its own
                // boxes only.
                widths.clear();
                subjects.removeAll();
                subjects.revalidate();
                subjects.repaint();
            }

            @Override
            public void add(final Object[] row)
            {
                final SubjectBox toAdd = new SubjectBox((SubjectInfo)row[0], queries);
                subjects.add(toAdd);
                // keep the column widths aligned across all subject boxes
                final SpringLayout.Constraints[] cs = toAdd.getColumns();
                // Widens the columns both sides have, then the next loop appends any extra columns
                // of the new box. With widths [40, 60] and a new box of 50, 30, 70, the list
                // becomes [max(40,50), max(60,30), 70]. Springs are evaluated at layout time, so
                // the maxima follow later size changes.
                for(int i = Math.min(cs.length, widths.size()) - 1; i >= 0; i--)
                    widths.set(i, Spring.max(widths.get(i), cs[i].getWidth()));
                for(int i = widths.size(); i < cs.length; i++)
                    widths.add(cs[i].getWidth());
                // Every box, old and new, gets the same springs. The cast holds because only add
                // puts components here. No box has more columns than widths.size(), so get(i)
                // stays in range.
                for(Component box: subjects.getComponents())
                {
                    SpringLayout.Constraints[] cs1 = ((SubjectBox)box).getColumns();
                    for(int i = 0; i < cs1.length; i++)
                        cs1[i].setWidth(widths.get(i));
                }
                subjects.revalidate();
            }
        };

        searchBox.setAction(new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Enter in the field fires this action, which reruns the search with the current
                // text and sort.
                queries.queue(queryHandler);
            }
        });

        sort.getSelectionHolder().addValueChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Changing the sort column reruns the same search at once.
                queries.queue(queryHandler);
            }
        });

        this.add(search, BorderLayout.NORTH);
    }

    private static Criterion setSearchTerm(String term)
    {
        // Null counts as empty; an empty or all-space term yields null, meaning no query.
        term = term == null ? "" : term.trim();

        if(term.length() == 0)
            return null;

        final Disjunction d = Restrictions.disjunction();

        // Splits on single spaces, so a run of spaces gives empty words, which createCriteria
        // drops.
        for(final String t: term.split(" "))
        {
            final Criterion c = createCriteria(t);
            if(c != null)
                d.add(c);
        }

        return d;
    }

    /**
     * Builds the match for one word. A date matches subjects born that day or with a session
     * during it; any other word is matched against names, the subject number and custom field
     * text.
     */
    private static Criterion createCriteria(String term)
    {
        if(term == null)
            return null;
        term = term.trim();
        if(term.length() == 0)
            return null;

        try
        {
            // If the date format rejects the word, the ParseException switches to text matching.
            final Calendar date = dateFormat.parseObject(term);
            final Calendar end = (Calendar)date.clone();
            // The day runs from its midnight up to, but not including, the next.
            end.add(Calendar.DATE, 1);

            // Subquery of subject ids whose sessions fall on that day, from date inclusive to end
            // exclusive.
            final DetachedCriteria s = DetachedCriteria.forClass(SessionInfo.class)
                .setProjection(Projections.property("subject"))
                .add(Restrictions.ge("date", date)).add(Restrictions.lt("date", end));

            // The birth date must equal the parsed calendar exactly, while a session may fall
            // anywhere within the day.
            return Restrictions.disjunction()
                .add(Restrictions.eq("birthDate", date))
                .add(Subqueries.propertyIn("subjectid", s));
        }
        catch(ParseException e)
        {
            // Case-insensitive substring match on each of the three name parts.
            final Junction or = Restrictions.disjunction()
                .add(Restrictions.ilike("lastName", term, MatchMode.ANYWHERE))
                .add(Restrictions.ilike("firstName", term, MatchMode.ANYWHERE))
                .add(Restrictions.ilike("middleName", term, MatchMode.ANYWHERE));

            try
            {
                // Only a word that parses as an int also matches the subject number. For 42 this
                // adds subject = 42 beside the name matches; for abc the exception skips it.
                or.add(Restrictions.eq("subject", Integer.parseInt(term)));
            }
            catch(NumberFormatException e1)
            {
            }

            // Raw SQL binds the word wrapped in %, so a subject matches if any of its own custom
            // fields, or any custom field of its sessions, contains the word.
            or.add(Restrictions.sqlRestriction(
                "subjectid in (select subjectid from customFields where elt like ?)",
                "%" + term + "%", new StringType()));
            or.add(Restrictions.sqlRestriction(
                "subjectid in (select subjectid from sessions where sessionid in (select sessionid from sessionCustomFields where elt like ?))",
                "%" + term + "%", new StringType()));

            return or;
        }
    }
}
