package ui;
import javax.swing.TransferHandler;
// PLACEHOLDER
public class ReassignSubjectHandler extends TransferHandler { public static ReassignSubjectHandler getInstance() { return new ReassignSubjectHandler(); } }
