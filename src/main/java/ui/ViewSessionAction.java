package ui;

import data.TestInfo;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import reports.AnalysisXMLReader;

/**
 * Shows the report of each selected session in a window of its own.
 */
public class ViewSessionAction extends AbstractAction
{
    private final ListSelectionModel selection;
    private final TestTableModel model;

    public ViewSessionAction(String name, ListSelectionModel selection, TestTableModel model)
    {
        super(name);
        this.selection = selection;
        this.model = model;
    }

    public void actionPerformed(ActionEvent e)
    {
        for(TestInfo test : getSelected())
            show(List.of(test));
    }

    /**
     * @return the selected sessions, in table order
     */
    protected List<TestInfo> getSelected()
    {
        final List<TestInfo> tests = new ArrayList<TestInfo>();
        for(int i = selection.getMinSelectionIndex(); i >= 0 && i <= selection.getMaxSelectionIndex(); i++)
            if(selection.isSelectedIndex(i))
                tests.add(model.getRow(i));
        return tests;
    }

    /**
     * Open a window with the report XML of the tests, or an error dialog.
     */
    protected static void show(List<TestInfo> tests)
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            new AnalysisXMLReader().runReport(tests, null, out);
        }
        catch(Exception e)
        {
            new ExceptionDialog(e);
            return;
        }
        final StringJoiner title = new StringJoiner(", ", "Report: ", "");
        for(TestInfo test : tests)
            title.add(test.getSubject().getName() + " session " + test.getSession());
        final JFrame frame = new JFrame(title.toString());
        // One tag a line: the written XML has no whitespace between tags, and escapes < and > in text.
        final JTextArea text = new JTextArea(out.toString(StandardCharsets.UTF_8).replace("><", ">\n<"), 30, 80);
        text.setEditable(false);
        frame.add(new JScrollPane(text));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
