package ui;
import data.SubjectInfo;
import javax.swing.JFrame;
// PLACEHOLDER
public class EditSubjectFrame extends JFrame { public EditSubjectFrame(SubjectInfo s) { throw new UnsupportedOperationException("placeholder"); } }
