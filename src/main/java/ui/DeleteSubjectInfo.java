package ui;
import data.SubjectInfo;
// PLACEHOLDER
public class DeleteSubjectInfo { public static void confirm(SubjectInfo s) { throw new UnsupportedOperationException("placeholder"); } }
