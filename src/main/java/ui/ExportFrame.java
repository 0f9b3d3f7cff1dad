package ui;

import data.TestInfo;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import reports.AnalysisXMLReader;

/**
 * A window where the user picks the file that a session's report is written to.
 */
public class ExportFrame extends JFrame
{
    public ExportFrame(TestInfo test)
    {
        super("Export session " + test.getSession() + " of " + test.getSubject().getName());
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setSelectedFile(new File(test.getSubject().getSubject() + "-" + test.getSession() + ".xml"));
        chooser.addActionListener(e ->
        {
            // On a failure the window stays open, so that another file can be picked.
            if(JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()))
                try(OutputStream out = Files.newOutputStream(chooser.getSelectedFile().toPath()))
                {
                    new AnalysisXMLReader().runReport(List.of(test), null, out);
                }
                catch(Exception ex)
                {
                    new ExceptionDialog(ex);
                    return;
                }
            dispose();
        });
        add(chooser);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
