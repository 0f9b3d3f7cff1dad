package data;

import java.util.prefs.Preferences;

/**
 * The user's preferences, kept with java.util.prefs.
 */
public class Prefs
{
    /**
     * Whether the program looks for a newer version when it starts.
     */
    public static enum AutomaticUpdate
    {
        CHECK, NEVER;

        public boolean isCheck()
        {
            return this == CHECK;
        }
    }

    private static final Prefs prefs = new Prefs();
    private final Preferences node = Preferences.userNodeForPackage(Prefs.class);

    public static Prefs getPrefs()
    {
        return prefs;
    }

    /**
     * @return subject properties shown as columns
     */
    public String[] getSubjectColumns()
    {
        return node.get("subjectColumns", "subject lastName firstName birthDate").split(" ");
    }

    public AutomaticUpdate getAutomaticUpdate()
    {
        return AutomaticUpdate.valueOf(node.get("automaticUpdate", AutomaticUpdate.CHECK.name()));
    }

    public void setAutomaticUpdate(AutomaticUpdate update)
    {
        node.put("automaticUpdate", update.name());
    }
}
