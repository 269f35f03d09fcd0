/*
 * List model for a combo box whose entries are read live from a SourcesList, one per record, via
 * getTimeElement. The selection is kept apart as a String. dataChanged keeps the current selection
 * or falls back to the first entry, then notifies listeners.
 */
package PeltaTo;

import DigisondeLib.SourcesList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class ComboBoxDataModel extends AbstractListModel implements ComboBoxModel
{
		private SourcesList data = null;
		String currentSelection = null;

		ComboBoxDataModel(SourcesList d)
		{
				super();
				data = d;
		}

		public void setSelectedItem(Object anItem)
		{
				// anItem must be a String or null, or the cast throws ClassCastException.
				currentSelection = (String)anItem;
		}

		public Object getSelectedItem()
		{
				return(currentSelection);
		}

		public int getSize()
		{
				return(data.totalRecords());
		}

		public Object getElementAt(int index)
		{
				Object obj = null;
				// An index out of range yields null instead of an exception.
				if((index >= 0) && (index < getSize()))obj = data.getTimeElement(index);
				return(obj);
		}

		public void dataChanged()
		{
				if(currentSelection != null)setSelectedItem(currentSelection);
				else if (getSize() > 0)setSelectedItem(getElementAt(0));
				else setSelectedItem(null);
				fireContentsChanged(this, -1, -1);
		}
}
