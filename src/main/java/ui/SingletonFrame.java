/*
 * An action that keeps one window of a given JFrame class per action instance. The first run
 * builds it through its no-argument constructor, packs and centres it. Every later run shows it
 * and brings it forward.
 */
package ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Opens one window of a class, or brings the open one forward.
 */
public class SingletonFrame extends AbstractAction
{
    private final Class<? extends JFrame> type;
    private JFrame frame;

    public SingletonFrame(String name, Class<? extends JFrame> type)
    {
        super(name);
        this.type = type;
    }

    public void actionPerformed(ActionEvent e)
    {
        // isDisplayable turns false once the window is disposed, so a closed window is rebuilt
        // rather than reshown.
        if(frame == null || !frame.isDisplayable())
        {
            try
            {
                frame = type.getDeclaredConstructor().newInstance();
            }
            catch(ReflectiveOperationException ex)
            {
                // A class with no accessible no-argument constructor ends here, and nothing is
                // shown.
                new ExceptionDialog(ex);
                return;
            }
            frame.pack();
            frame.setLocationRelativeTo(null);
        }
        frame.setVisible(true);
        frame.toFront();
    }
}
