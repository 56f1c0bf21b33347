import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PlistTableModel extends AbstractTableModel 
{
    /** Column names */
    final String[] columnNames = {
        "Nr.",
        "__BMO",
        "__Zusatz",
        "__DMS-Name"};

    /**Column classes */
    final Class[] columnClasses = {
        String.class,
        String.class,
        String.class,
        String.class
        };

    /** Holds the data for the table model.  The data may be added to
        while the table is shown. */
    final Vector<PlistData> data = new Vector<PlistData>();

    /** Add a list entry.
        @param lst The new entry to add
        @return The new number of elements in the table model
        */
    public int addPlist(PlistData lst)
    {
        // Add the entry to the data vector
        data.addElement(lst);

        // Get the index of the new item
        int nidx = data.size() - 1;

        // Inform the GUI that the table has been updated
        fireTableRowsInserted(nidx, nidx);

        // Return the number of elements in the data model
        return data.size();
    }

    /** Returns the number of columns in this data table model.
        @return The number of columns */
    public int getColumnCount() 
    {
        return columnNames.length;
    }
    /** Get the amount of rows in the model (line count)
        @return The amount of rows in the model */
    public int getRowCount() 
    {
        return data.size();
    }
    /** Returns the name of this column.
        @param col The column index
        @return The name of the column */
    public String getColumnName(int col) 
    {
        return columnNames[col];
    }
    /** Returns the least common type of the columns.
        @param c The column index
        @return The common column type */
    public Class getColumnClass(int c) 
    {
        return columnClasses[c];
    }
    /** Returns the value at the current position of the table.
        @param row The row of the queried table position
        @param col The column of the queried table position
        @return The value for this position */
    public Object getValueAt(int row, int col) 
    {
        int nsize = data.size();
        // A row past the end returns null instead of throwing, because the data may shrink while
        // the table still paints old rows.
        if(row < nsize) {
            PlistData lst = data.elementAt(row);
            if(col == 0) return lst.GetId();
            else if(col == 1) return lst.GetBMO();
            else if(col == 2) return lst.GetZusatz();
            else if(col == 3) return lst.GetDMS();
            else return null;
        } else
            return null;
    }
}
