package db;

import javax.swing.table.TableModel;

/**
 * A table model that can be sorted by one of its columns.
 */
public interface SortableTableModel extends TableModel
{
    void sort(int column);
}
