/*
 * Maps one row of the sessions table: a generated key, the subject it belongs to, a timestamp that
 * is set to the moment the object is built, and a list of custom field strings kept in a table of
 * their own keyed by sessionid.
 */
package data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * One session of a subject.
 */
@Entity
@Table(name = "sessions")
public class SessionInfo
{
    /**
     * Stays null until Hibernate assigns a key when the session is first saved.
     */
    @Id
    @GeneratedValue
    private Integer sessionid;
    /**
     * Loaded eagerly with the session; TestInfo.getAge reads the birth date through this
     * reference, so it must be set before that is called.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "subjectid")
    private SubjectInfo subject;
    /**
     * A TIMESTAMP keeps the time of day, while the subject's birth date is stored as a DATE only.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Calendar date = new GregorianCalendar();
    /**
     * One row per string in sessionCustomFields with the value in column elt; FetchMode.SELECT
     * loads them with a separate select instead of a join.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @CollectionTable(name = "sessionCustomFields", joinColumns = @JoinColumn(name = "sessionid"))
    @Column(name = "elt")
    private List<String> customFields = new ArrayList<String>();

    public Integer getSessionid()
    {
        return sessionid;
    }

    public SubjectInfo getSubject()
    {
        return subject;
    }

    public void setSubject(SubjectInfo subject)
    {
        this.subject = subject;
    }

    public Calendar getDate()
    {
        return date;
    }

    public void setDate(Calendar date)
    {
        this.date = date;
    }

    public List<String> getCustomFields()
    {
        return customFields;
    }

    /**
     * Replaces the list object itself rather than copying into the current one.
     */
    public void setCustomFields(List<String> customFields)
    {
        this.customFields = customFields;
    }
}
