package ui;
import com.jgoodies.binding.value.ValueModel;
import data.TestInfo;
import db.HibernateQueryTableModel;
import db.QueryThread;
// PLACEHOLDER
public class TestTableModel extends HibernateQueryTableModel<TestInfo> { public TestTableModel(QueryThread q, ValueModel subject) { super(TestInfo.class, q, "visual", "date", "tester"); } }
