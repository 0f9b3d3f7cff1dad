/*
 * Displays one subject as a header row of buttons and labels, above a collapsible panel listing
 * that subject's sessions. A SpringLayout places the row left to right and hangs the sessions
 * panel below it. A toggle moves the box's bottom edge between the panel and the row, and that is
 * how the panel is hidden. getColumns exposes the row's constraints so a containing list can force
 * equal column widths across boxes. The session table's selection decides which session buttons
 * are enabled, and the Delete and Backspace keys reach the same delete action as its button.
 */
package ui;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;

import db.QueryThread;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SubjectBox
    extends JPanel
{
    /**
     * The 10 pixels of empty space below the etched frame separate this box from the next one in a
     * list.
     */
    private static final Border SESSIONS_BORDER = BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(0, 0, 10, 0),
        BorderFactory.createEtchedBorder());

    public final SubjectInfo subject;
    /**
     * Header row constraints, one per component from the toggle to the birth date, in
     * left-to-right order.
     */
    private final SpringLayout.Constraints[] columns;

    private static TableColumn column(final int modelIndex, final String name, final TableCellRenderer renderer)
    {
        final TableColumn column = new TableColumn(modelIndex);
        column.setHeaderValue(name);
        column.setCellRenderer(renderer);
        return column;
    }

    /**
     * Date, Time and Age all read model column 1, each through its own renderer, and Age also
     * reads the subject's birth date. Tester has no renderer set, so the table's default is used.
     */
    private static TableColumnModel makeSessionColumnModel(final ValueModel birthDate)
    {
        final TableColumnModel model = new DefaultTableColumnModel();
        model.addColumn(column(0, "Type", new EnumRenderer("Auditory", "Visual")));
        model.addColumn(column(1, "Date", new DateRenderer(DateFormat.getDateInstance(DateFormat.SHORT))));
        model.addColumn(column(1, "Time", new DateRenderer(DateFormat.getTimeInstance(DateFormat.SHORT))));
        model.addColumn(column(1, "Age", new AgeRenderer(birthDate)));
        model.addColumn(column(2, "Tester", null));
        return model;
    }

    public SubjectBox(final SubjectInfo subject, final QueryThread update)
    {
        final SpringLayout layout = new SpringLayout()
        {
            // SpringLayout keeps the sizes of its last layout in its springs, so the box's
            // preferred height would lag one change behind its table; laying out first clears
            // them.
            @Override
            public Dimension preferredLayoutSize(final Container parent)
            {
                layoutContainer(parent);
                return super.preferredLayoutSize(parent);
            }
        };
        setLayout(layout);

        this.subject = subject;

        // Gives the labels and the session table value models for the subject's properties.
        final PresentationModel<SubjectInfo> subjectModel =
            new PresentationModel<SubjectInfo>(subject);

        final JPanel main = addSessionsPanel(subjectModel, update);
        main.setBorder(SESSIONS_BORDER);
        add(main);

        final JButton toggle = new JButton();
        toggle.setBorderPainted(false);
        toggle.setContentAreaFilled(false);
        toggle.setFocusPainted(false);
        toggle.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        toggle.setAction(new AbstractAction()
        {
            // Starts true because the initializer below flips it once, leaving the box collapsed
            // with [+] shown.
            private boolean visible = true;

            // starts collapsed
            {
                actionPerformed(null);
            }

            public void actionPerformed(final ActionEvent event)
            {
                visible = !visible;
                final Component bottom;
                if(visible)
                {
                    putValue(NAME, "[-]");
                    bottom = main;
                }
                else
                {
                    putValue(NAME, "[+]");
                    bottom = toggle;
                }
                // Pinning the box's south edge to the toggle cuts the sessions panel off below the
                // row; pinning it to the panel's south edge shows the panel again.
                layout.putConstraint(
                    SpringLayout.SOUTH, SubjectBox.this,
                    0, SpringLayout.SOUTH, bottom);
            }
        });
        // The box is as wide as the sessions panel reaches. The panel starts 5 pixels right of the
        // toggle, directly under the header row.
        layout.putConstraint(
            SpringLayout.EAST, this,
            0, SpringLayout.EAST, main);
        layout.putConstraint(
            SpringLayout.WEST, main,
            5, SpringLayout.EAST, toggle);
        layout.putConstraint(
            SpringLayout.NORTH, main,
            0, SpringLayout.SOUTH, toggle);

        // Header row of six columns: toggle, Edit, Delete, subject number, name and birth date.
        // SearchPanel aligns these across boxes.
        columns = addrow(layout, toggle,
            button(new AbstractAction("Edit")
            {
                public void actionPerformed(ActionEvent e)
                {
                    new EditSubjectFrame(subject).setLocationRelativeTo(SubjectBox.this);
                }
            }),
            button(new AbstractAction("Delete")
            {
                public void actionPerformed(ActionEvent e)
                {
                    DeleteSubjectInfo.confirm(subject);
                }
            }),
            BasicComponentFactory.createLabel(
                subjectModel.getModel("subject"), NumberFormat.getIntegerInstance()),
            BasicComponentFactory.createLabel(subjectModel.getModel("name")),
            BasicComponentFactory.createLabel(
                new CalendarConverter(subjectModel.getModel("birthDate")),
                DateFormat.getDateInstance(DateFormat.SHORT)));

        setTransferHandler(ReassignSubjectHandler.getInstance());
    }

    /**
     * Lays components in one row, each 5 pixels right of the one before; the first gets no west
     * constraint. Every component gets the tallest one's height, so heights of 20, 26 and 16 all
     * become 26.
     */
    private SpringLayout.Constraints[] addrow(final SpringLayout layout, final Component... components)
    {
        final SpringLayout.Constraints[] cs = new SpringLayout.Constraints[components.length];

        Spring height = Spring.constant(0);
        for(int i = 0; i < cs.length; i++)
        {
            cs[i] = new SpringLayout.Constraints(components[i]);
            this.add(components[i], cs[i]);
            height = Spring.max(height, cs[i].getHeight());
            if(i > 0)
                layout.putConstraint(
                    SpringLayout.WEST, components[i],
                    5, SpringLayout.EAST, components[i - 1]);
        }
        for(int i = 0; i < cs.length; i++)
            cs[i].setHeight(height);

        return cs;
    }

    /**
     * Returns the array itself, so setting a width on its entries resizes this box's columns.
     */
    public SpringLayout.Constraints[] getColumns()
    {
        return columns;
    }

    private JPanel addSessionsPanel(final PresentationModel<SubjectInfo> subjectModel, final QueryThread update)
    {
        final JPanel main = new JPanel();
        main.setLayout(new BorderLayout());

        // The table model gets the subject through the bean channel, together with the shared
        // query thread.
        final TestTableModel testModel = new TestTableModel(update, subjectModel.getBeanChannel());
        final JTable tests = new JTable(testModel, makeSessionColumnModel(subjectModel.getModel("birthDate")));
        tests.setColumnSelectionAllowed(false);
        tests.getTableHeader().setReorderingAllowed(false);
        // The table is not inside a scroll pane, so its header is added by hand above it.
        main.add(tests.getTableHeader(), BorderLayout.NORTH);
        main.add(tests, BorderLayout.CENTER);

        final NewTestAction newTest = new NewTestAction("New", subjectModel.getBeanChannel());

        final ViewSessionAction viewSession = new ViewSessionAction("Show", tests.getSelectionModel(), testModel);

        final CompareSessionAction compare = new CompareSessionAction("Compare", tests.getSelectionModel(), testModel);

        final Action save = new AbstractAction("Export")
        {
            public void actionPerformed(ActionEvent e)
            {
                // Exports only the first selected row, even when several rows are selected.
                new ExportFrame(testModel.getRow(tests.getSelectedRow()));
            }
        };

        final DeleteSessionAction deleteSessionAction = new DeleteSessionAction("Delete", tests.getSelectionModel(), testModel);
        addDeleteHandler(tests, deleteSessionAction);

        final JPanel sessionsButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sessionsButtons.add(button(newTest));
        sessionsButtons.add(button(viewSession));
        sessionsButtons.add(button(compare));
        sessionsButtons.add(button(save));
        sessionsButtons.add(button(deleteSessionAction));
        main.add(sessionsButtons, BorderLayout.SOUTH);

        tests.addMouseListener(new DoubleClickAdapter(viewSession));

        // Show, Export and Delete need at least one selected session, and Compare needs two. The
        // initializer runs this once with no event, so the buttons start disabled while nothing is
        // selected.
        tests.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            {
                valueChanged(null);
            }

            public void valueChanged(final ListSelectionEvent e)
            {
                final int numSelected = tests.getSelectedRowCount();
                viewSession.setEnabled(numSelected > 0);
                compare.setEnabled(numSelected > 1);
                save.setEnabled(numSelected > 0);
                deleteSessionAction.setEnabled(numSelected > 0);
            }
        });

        // Sessions can be dragged out of the table. The table and the whole box use the same
        // handler instance for drag and drop.
        tests.setDragEnabled(true);
        tests.setTransferHandler(ReassignSubjectHandler.getInstance());

        return main;
    }

    private static void addDeleteHandler(final JComponent component, final Action action)
    {
        final String name = "delete";
        // getInputMap returns the WHEN_FOCUSED map, so Backspace and Delete work only while the
        // table has focus. Swing does not run the action while it is disabled.
        final InputMap map = component.getInputMap();
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), name);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), name);
        component.getActionMap().put(name, action);
    }

    private static JButton button(final Action action)
    {
        // Borderless, unfilled buttons that draw only their text.
        final JButton button = new JButton(action);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        return button;
    }
}
