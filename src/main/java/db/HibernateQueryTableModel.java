package db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.Transformers;

/**
 * Keep a table model populated from a criteria query, running it in
 * the background such that the GUI is not blocked.
 * 
 * <p>The query is built by {@link #setup(Session)} from the criterion given to
 * {@link #setCriterion(Criterion)} and the current sort column. Its projection
 * consists of the row identifier followed by one property per column, and
 * each result row is delivered to {@link #add(Object[])}.
 * 
 * @param <E> row entity type
 */
public abstract class HibernateQueryTableModel<E> extends AbstractTableModel
implements Rows<E>, SortableTableModel, QueryResultHandler
{
    /**
     * Each cached row is laid out as the query projection: element 0 is the entity id, then one
     * value per column in constructor order. getRow and getValueAt both depend on this layout.
     */
    private final List<Object[]> cache = new ArrayList<Object[]>();
    private final QueryThread queries;
    private final Class<E> entity;
    private final String[] columns;
    private final ProjectionList projections;
    
    private Criterion criterion;
    private String sortProperty;
    private boolean reverse;

    /**
     * Construct a table model.
     * 
     * @param entity row object class
     * @param update query thread
     * @param columns column property names
     */
    protected HibernateQueryTableModel(Class<E> entity, QueryThread update, String... columns)
    {
    	this.entity = entity;
    	queries = update;
    	this.columns = columns;
        projections = Projections.projectionList();
        // The id must be the first projection, because getValueAt shifts by one and getRow reads
        // index 0. For example, columns {"name","date"} give rows [id, name, date], so table
        // column 1 reads index 2.
        projections.add(Projections.id());
        for(String column : columns)
        	projections.add(Projections.property(column));
    }

    /**
     * Set the criterion.
     * 
     * @param criterion selection criterion
     */
    protected void setCriterion(Criterion criterion)
    {
    	this.criterion = criterion;
    	updateList();
    }
    
    public void sort(int column)
    {
    	String property = columns[column];
    	// Picking the same column again flips the direction, and picking any other column starts
    	// ascending.
    	if(property.equals(sortProperty))
    		reverse = !reverse;
    	else
    		reverse = false;
    	sortProperty = property;
    	updateList();
    }
    
    /**
     * Run the query in the background. The current table model
     * contents are not cleared until that query is actually running
     * (as opposed to just queued.)
     */
    protected void updateList()
    {
    	queries.queue(this);
    }
    
    /**
     * Get a selected row entity.
     * 
     * @param row selected row index
     * @return selected row entity
     */
    @Transactional
    public E getRow(int row)
    {
        // Only the id is cached, so the entity is loaded from the current session on every call.
        // This means it reflects the database state at that moment, not at query time.
        Serializable id = (Serializable)cache.get(row)[0];
        return entity.cast(TransactionalAspect.getCurrentSession().get(entity, id));
    }
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return cache.get(rowIndex)[columnIndex+1];
    }

    public int getRowCount()
    {
        return cache.size();
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public ScrollableResults setup(Session session)
    {
        // Without a criterion no query is built and null is returned.
        if(criterion == null)
    		return null;
    	Order sort = null;
    	if(sortProperty != null)
    	{
    		if(reverse)
    			sort = Order.desc(sortProperty);
    		else
    			sort = Order.asc(sortProperty);
    	}
    	final Criteria query = session.createCriteria(entity)
            .add(criterion);
    	if(sort != null)
    		query.addOrder(sort);
    	return query
            .setProjection(projections)
            .scroll(ScrollMode.FORWARD_ONLY);
    }
    
	@Override
	public void clear()
	{
        cache.clear();
		fireTableDataChanged();
	}
	
    /**
     * Add a row to the end of the table.
     * 
     * <p>If only some rows will end up being displayed, at least the first element
     * of the array should be an identifier from which the entity can be eventually
     * recovered; in other words, it is safe to lie about the other columns to save
     * resources, but not the first.
     * 
     * @param row row object
     */
    public void add(Object[] row)
    {
        // Rows are only ever appended, so the new row is always the last index.
        cache.add(row);
        int lastRow = cache.size()-1;
        fireTableRowsInserted(lastRow, lastRow);
    }
}
