/*
 * Maps one row of the subjects table: a generated key, a subject number, the parts of the name,
 * birth date, sex, and custom field strings kept in a customFields table keyed by subjectid. It
 * extends a JGoodies Bean so screen bindings can register property change listeners on it. getName
 * joins the name parts for display, and ageString turns a fractional age in years into whole years
 * and months.
 */
package data;

import com.jgoodies.common.bean.Bean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A subject, with the custom fields that the user keeps for it. A bean that takes property change
 * listeners, as the binding of its screen row asks.
 */
@Entity
@Table(name = "subjects")
public class SubjectInfo extends Bean
{
    /**
     * The database key, separate from the subject number kept in the subject field.
     */
    @Id
    @GeneratedValue
    private Integer subjectid;
    private int subject;
    private String lastName;
    private String firstName;
    private String middleName;
    /**
     * Stored as a day only; TestInfo.getAge measures from this value to the test date.
     */
    @Temporal(TemporalType.DATE)
    private Calendar birthDate;
    private boolean male;
    /**
     * One row per string in customFields, value column elt, loaded with a separate select; the
     * table differs from the one sessions use for their own custom fields.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @CollectionTable(name = "customFields", joinColumns = @JoinColumn(name = "subjectid"))
    @Column(name = "elt")
    private List<String> customFields = new ArrayList<String>();

    public Integer getSubjectid()
    {
        return subjectid;
    }

    public int getSubject()
    {
        return subject;
    }

    public void setSubject(int subject)
    {
        this.subject = subject;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getMiddleName()
    {
        return middleName;
    }

    public void setMiddleName(String middleName)
    {
        this.middleName = middleName;
    }

    public Calendar getBirthDate()
    {
        return birthDate;
    }

    public void setBirthDate(Calendar birthDate)
    {
        this.birthDate = birthDate;
    }

    public boolean isMale()
    {
        return male;
    }

    public void setMale(boolean male)
    {
        this.male = male;
    }

    public List<String> getCustomFields()
    {
        return customFields;
    }

    public void setCustomFields(List<String> customFields)
    {
        this.customFields = customFields;
    }

    /**
     * @return first, middle and last name, leaving out the empty ones
     */
    public String getName()
    {
        // Null and empty parts are skipped and a space is added only between kept parts, so first
        // "A", middle "", last "B" gives "A B", and no parts give "".
        final StringBuilder name = new StringBuilder();
        for(String part : new String[] {firstName, middleName, lastName})
            if(part != null && part.length() > 0)
                name.append(name.length() > 0 ? " " : "").append(part);
        return name.toString();
    }

    /**
     * @param years age in years
     * @return the age as whole years and months, such as "7y 3m"
     */
    public static String ageString(double years)
    {
        // Months are rounded down before splitting: 7.3 years is 87.6 months, floored to 87, which
        // is 7 years and 3 months, giving "7y 3m".
        final int months = (int)Math.floor(years * 12);
        return months / 12 + "y " + months % 12 + "m";
    }
}
