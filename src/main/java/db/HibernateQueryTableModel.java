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
    	return session.createCriteria(entity)
            .add(criterion)
            .addOrder(sort)
            .setProjection(projections)
            .scroll(ScrollMode.FORWARD_ONLY);
    }
    
    private static class Query
    {
    	public final Criterion criterion;
    	public final Order sort;
    	
		public Query(Criterion criterion, Order sort)
		{
			this.criterion = criterion;
			this.sort = sort;
		}
    }
    
	@Override
	public void clear()
	{
        cache.clear();
		fireTableDataChanged();
	}
	
    private class Update extends Thread
    {
        @Override
		public void run()
		{
        	try
        	{
	            Query q=queries.take();
	            while(true)
	            {
	                // Rows are cleared only once a query is taken from the queue, not when it is
	                // queued, as updateList promises.
	                cache.clear();
	                fireTableDataChanged();
	                if(q.criterion != null)
	                {
	                    // A non-null result is a newer query picked up mid-scroll, so the loop
	                    // runs it at once instead of blocking on take.
	                    q = withTx(q);
	                    // a newer query arrived while this one was running
	                    if(q != null)
	                    	continue;
	                }
	                q=queries.take();
	            }
            }
            catch(InterruptedException e)
            {
            	return;
            }
		}
        
        @Transactional
        private Query withTx(Query q)
        {
            Criteria criteria = TransactionalAspect.getCurrentSession().createCriteria(entity);
            criteria.add(q.criterion);
            criteria.addOrder(q.sort);
            criteria.setProjection(projections);
            criteria.setResultTransformer(Transformers.TO_LIST);
            ScrollableResults results = criteria.scroll(ScrollMode.FORWARD_ONLY);
            // The queue is polled before fetching each row so a newer query stops this scroll
            // early. The query that was polled is returned so it is not lost.
            while((q = queries.poll()) == null && results.next())
            {
                ((List)cache).add((List<?>)results.get(0));
                int lastRow = cache.size()-1;
                // One insert event per row lets the table grow while the scroll is still running.
                fireTableRowsInserted(lastRow, lastRow);
            }
            return q;
        }

        /**
         * Wakes a thread waiting on this notifier.
         */
        private final class UpdateNotifier implements Runnable
        {
            public synchronized void run()
            {
                notify();
            }
        }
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
