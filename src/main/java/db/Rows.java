package db;

/**
 * Table rows backed by entities.
 * 
 * @param <E> row entity type
 */
public interface Rows<E>
{
    E getRow(int row);
}
