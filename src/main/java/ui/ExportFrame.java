package ui;
import data.TestInfo;
import javax.swing.JFrame;
// PLACEHOLDER
public class ExportFrame extends JFrame { public ExportFrame(TestInfo t) { throw new UnsupportedOperationException("placeholder"); } }
