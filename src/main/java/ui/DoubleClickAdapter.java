package ui;
import java.awt.event.MouseAdapter;
import javax.swing.Action;
// PLACEHOLDER
public class DoubleClickAdapter extends MouseAdapter { public DoubleClickAdapter(Action a) { } }
