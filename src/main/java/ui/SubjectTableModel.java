/*
 * Table model of subjects backed by a Hibernate query; it turns search text into a criterion that
 * the superclass applies. It picks its first sort from the user's column preferences. It also
 * listens to the subject test model, so subject changes reload the list while test changes are
 * ignored. Search words are matched as in SearchPanel.
 */
package ui;

import data.Prefs;
import data.SessionInfo;
import data.SubjectInfo;

import db.HibernateQueryTableModel;
import db.QueryThread;
import db.SubjectTestListener;
import db.SubjectTestModel;

import java.text.ParseException;
import java.util.Calendar;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.type.StringType;

import util.SmartCalendarFormat;

public class SubjectTableModel
    extends HibernateQueryTableModel<SubjectInfo>
    implements SubjectTestListener
{
    private static final SmartCalendarFormat dateFormat = SmartCalendarFormat.getDateInstance(-1);

    public SubjectTableModel(QueryThread queries)
    {
        // Column property names; their order fixes the sort indexes used below, 0 for subject and
        // 1 for lastName.
        super(SubjectInfo.class, queries, new String[] { "subject", "lastName", "firstName", "middleName", "birthDate", "male" });
        final String[] columns = Prefs.getPrefs().getSubjectColumns();
        // Sorts by last name when the preferred subject columns include lastName, and by subject
        // number otherwise.
        boolean name = false;
        for(String c: columns)
            if(c.equals("lastName"))
            {
                name = true;
                break;
            }
        sort(name ? 1 : 0);
        SubjectTestModel.getInstance().addListener(this);
    }

    /**
     * A null or blank term removes the criterion. Otherwise each space-separated word adds one
     * alternative, so a subject matches if any word does; empty words from repeated spaces are
     * dropped.
     */
    public void setSearchTerm(String term)
    {
        term = term == null ? "" : term.trim();

        if(term.length() == 0)
        {
            setCriterion(null);
            return;
        }

        final Disjunction d = Restrictions.disjunction();

        for(final String t: term.split(" "))
        {
            final Criterion c = createCriteria(t);
            if(c != null)
                d.add(c);
        }

        setCriterion(d);
    }

    /**
     * Builds the criterion for one word. A word the date format accepts matches that birth date,
     * or any session from that midnight up to the next. Any other word matches the name parts
     * case-insensitively, the subject number when the word is an int, and custom field text of the
     * subject or its sessions.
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
            final Calendar date = dateFormat.parseObject(term);
            final Calendar end = (Calendar)date.clone();
            // The day runs from its midnight up to, but not including, the next.
            end.add(Calendar.DATE, 1);

            final DetachedCriteria s = DetachedCriteria.forClass(SessionInfo.class)
                .setProjection(Projections.property("subject"))
                .add(Restrictions.ge("date", date)).add(Restrictions.lt("date", end));

            return Restrictions.disjunction()
                .add(Restrictions.eq("birthDate", date))
                .add(Subqueries.propertyIn("subjectid", s));
        }
        catch(ParseException e)
        {
            final Junction or = Restrictions
                .disjunction()
                .add(Restrictions.ilike("lastName", term, MatchMode.ANYWHERE))
                .add(Restrictions.ilike("firstName", term, MatchMode.ANYWHERE))
                .add(Restrictions.ilike("middleName", term, MatchMode.ANYWHERE));

            try
            {
                or.add(Restrictions.eq("subject", Integer.parseInt(term)));
            }
            catch(NumberFormatException e1)
            {
            }

            or.add(Restrictions.sqlRestriction(
                "subjectid in (select subjectid from customFields where elt like ?)",
                "%" + term + "%", new StringType()));
            or.add(Restrictions.sqlRestriction(
                "subjectid in (select subjectid from sessions where sessionid in (select sessionid from sessionCustomFields where elt like ?))",
                "%" + term + "%", new StringType()));

            return or;
        }
    }

    /**
     * A change to the subject list reloads the rows through updateList.
     */
    public void fireSubjectsChanged()
    {
        updateList();
    }

    /**
     * Test changes do not touch this model; the method body is empty.
     */
    public void fireTestsChanged(SubjectInfo subject)
    {
    }
}
