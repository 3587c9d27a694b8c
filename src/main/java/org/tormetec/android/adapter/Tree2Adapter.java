package org.tormetec.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** 
 * Represents a 2-level tree with GENERICS support
 */
public abstract class Tree2Adapter<T, Q> extends BaseAdapter {
	
	/**
	 * Keys iterate in constructor order. Every parentIndex relies on headers listing the same keys
	 * in the same order.
	 */
	public final Map<T, Section> sections;
	public final ArrayAdapter<T> headers;
	
	/** 
	 * Creates an adapter for a tree with different layouts of parent/child elements<br>
	 * @param context - context of the views 
	 * @param resHeader - resource id of the headers
	 * @param resChild - resource id of the children
	 * @param linesMap - a map object containing headers as keys, and lists of children as values
	 */
	public Tree2Adapter(Context context, int resHeader, int resChild, Map<T, List<Q>> linesMap) {
		sections = new LinkedHashMap<T, Section>();
		// Built from the same keySet iteration as the sections below, so header positions and
		// section order line up.
		headers = new ArrayAdapter<T>(context, resHeader, new ArrayList<T>(linesMap.keySet()));
		for (T title : linesMap.keySet()) {
			sections.put(title, new Section(new ArrayAdapter<Line>(
					context, resChild, processSection(linesMap.get(title)))));
		}
	}
	
	@Override
	public final int getCount() {
		// Flat row count is one header per section plus its children when expanded. Section A
		// expanded with 3 children and section B collapsed give 4 + 1 = 5.
		int result = 0;
		for (Section section : sections.values()) {
			result += section.size();
		}
		return result;
	}

	@Override
	public final Object getItem(int position) {
		// In that example, position 0 is A, 1..3 are A's children 0..2, and 4 is B. Headers return
		// the T key, children return the Line wrapper, and a position past the end returns null.
		for (T section : sections.keySet()) {
			final Section item = sections.get(section);
			int size = item.size();
			if (position == 0) return section;
			if (position < size) return item.adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the flat position, so it shifts whenever a section above expands or collapses.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Same walk as getItem. section counts every header, collapsed or not, so it matches
		// positions in headers.
		int section = 0;
		for (T title : sections.keySet()) {
			final Section sec = sections.get(title);
			int size = sec.size();
			if (position == 0) return getParentView(section, convertView, parent);
			if (position < size) return getChildView(section, position - 1, convertView, parent);
			position -= size;
			section++;
		}
		return null;
	}

	/**
	 * Returns parent view for the current position
	 * @param parentIndex - parent position in the list <u>ignoring collapsed parts</u>
	 * @param convertView - a view to re-use
	 * @param parent - parent layout
	 * @return a ready view
	 */
	public abstract View getParentView(int parentIndex, View convertView, ViewGroup parent);
	/**
	 * Returns child view for the current position
	 * @param parentIndex - parent position in the list <u>ignoring collapsed parts</u>
	 * @param childIndex - child position, starting from parent
	 * @param convertView - a view to re-use
	 * @param parent - parent layout
	 * @return a ready view
	 */
	public abstract View getChildView(int parentIndex, int childIndex, View convertView, ViewGroup parent);
	
	/**
	 * Gets parent object in the current position
	 * @param parentIndex - parent position in the list <u>ignoring collapsed parts</u>
	 * @return a parent object
	 */
	public T getParentItem(int parentIndex) {
		return headers.getItem(parentIndex);
	}
	
	/**
	 * Gets child object in the current position
	 * @param parentIndex - parent position in the list <u>ignoring collapsed parts</u>
	 * @param childIndex - child position, starting from parent
	 * @return a child object
	 */
	public Q getChildItem(int parentIndex, int childIndex) {
		return sections.get(headers.getItem(parentIndex)).adapter.getItem(childIndex).data;
	}
	
	/**
	 * Checks if parent is expanded
	 */
	public boolean isParentExpanded(int parentIndex) {
		return sections.get(headers.getItem(parentIndex)).expanded;
	}
	
	/**
	 * Gets current status of the parent (unselected, partialy or full)
	 */
	public Selection getParentSelection(int parentIndex) {
		return sections.get(headers.getItem(parentIndex)).selected;
	}
	
	/**
	 * Indicates if the current child's selected or not
	 */
	public boolean isChildSelected(int parentIndex, int childIndex) {
		return sections.get(headers.getItem(parentIndex)).adapter.getItem(childIndex).selected;
	}
	
	/**
	 * Transforms the list of child elements into the list of individual wrapper objects <br>
	 * Use this +after+ the full list is ready
	 */
	private List<Line> processSection(List<Q> list) {
		List<Line> result = new ArrayList<Line>();
		for (Q element : list) {
			result.add(new Line(element));
		}
		return result;
	}
	
	/**
	 * Returns a map with selected indicies
	 * @return map containing parent index and a set of child indicies
	 */
	public Map<Integer, Set<Integer>> getSelectedIndicies() {
		Map<Integer, Set<Integer>> result = new TreeMap<Integer, Set<Integer>>();
		// Keys are parent positions over all sections. Unselected sections are skipped but still
		// advance the counter, and children are indexed within their section whether or not it is
		// expanded.
		int currentParent = -1;
		for (Section section : sections.values()) {
			if (section.selected != Selection.UNSELECTED) {
				Set<Integer> children = new TreeSet<Integer>();
				int count = section.adapter.getCount();
				for (int i = 0; i < count; i++) {
					Line item = section.adapter.getItem(i);
					if (item.selected) {
						children.add(i);
					}
				}
				result.put(++currentParent, children);
			} else {
				currentParent++;
			}
		}
		return result;
	}

	/**
	 * Expands/collapses parent in the given position <br>
	 * and sends a notification about data change
	 * @param parentIndex - parent position in the list <u>ignoring collapsed parts</u>
	 */
	public void toggleParentExpansion(int parentIndex) {
		sections.get(headers.getItem(parentIndex)).toggleExpansion();
		notifyDataSetChanged();
	}
	
	/**
	 * Expands all parents in the list
	 */
	public void expandAll() {
		for (Section section : sections.values()) {
			section.expanded = true;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Collapses all parents in the list
	 */
	public void collapseAll() {
		for (Section section : sections.values()) {
			section.expanded = false;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Sets all selections to unselected status
	 */
	public void deselectAll() {
		int parentIndex = 0;
		// The listener fires only for children whose state actually changes, and the list is
		// notified once at the end.
		for (Section section : sections.values()) {
			section.selected = Selection.UNSELECTED;
			int childIndex = 0;
			for (int i = 0; i < section.adapter.getCount(); i++) {
				Line item = section.adapter.getItem(childIndex);
				if (item.selected) {
					item.selected = !item.selected;
					onChildSelectionChange(parentIndex, childIndex, item.selected);
				}
				childIndex++;
			}
			parentIndex++;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Tries to select/unselect parent in the given position <br>
	 * In the case of success notifies about the data change
	 * @param parentIndex - parent position in the list <u>ignoring collapsed parts</u>
	 */
	public void toggleParentSelection(int parentIndex) {
		Section section = sections.get(headers.getItem(parentIndex));
		int childIndex;
		// PARTIALY selects every child; only SELECTED clears them. A section with no children
		// still flips between SELECTED and UNSELECTED.
		switch (section.selected) {
		case UNSELECTED:
		case PARTIALY:
			section.selected = Selection.SELECTED;
			childIndex = 0;
			for (int i = 0; i < section.adapter.getCount(); i++) {
				Line item = section.adapter.getItem(childIndex);
				if (!item.selected) {
					item.selected = !item.selected;
					onChildSelectionChange(parentIndex, childIndex, item.selected);
				}
				childIndex ++;
			}
			break;
		case SELECTED:
			section.selected = Selection.UNSELECTED;
			childIndex = 0;
			for (int i = 0; i < section.adapter.getCount(); i++) {
				Line item = section.adapter.getItem(childIndex);
				if (item.selected) {
					item.selected = !item.selected;
					onChildSelectionChange(parentIndex, childIndex, item.selected);
				}
				childIndex ++;
			}
			break;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Tries to select/unselect child in a given position<br>
	 * In the case of success notifies about the data change
	 * @param parentIndex - position of child's parent in the list <u>ignoring collapsed parts</u>
	 * @param childIndex - position of child in the list , starting from parent 
	 */
	public void toggleChildSelection(int parentIndex, int childIndex) {
		Section section = sections.get(headers.getItem(parentIndex));
		Line item = section.adapter.getItem(childIndex);
		// The listener runs before the section state below is recomputed, so it still sees the old
		// parent state.
		item.selected = !item.selected;
		onChildSelectionChange(parentIndex, childIndex, item.selected);
		boolean atLeast1Selected = false;
		boolean atLeast1Unselected = false;
		// Section state is rebuilt from all children. A section with no children ends up
		// UNSELECTED.
		for (int i = 0; i < section.adapter.getCount(); i++) {
			if (section.adapter.getItem(i).selected) {
				atLeast1Selected = true;
			} else {
				atLeast1Unselected = true;
			}
		}
		if (atLeast1Selected && atLeast1Unselected) {
			section.selected = Selection.PARTIALY;
		} else if (atLeast1Selected) {
			section.selected = Selection.SELECTED;
		} else {
			section.selected = Selection.UNSELECTED;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Tries to select/unselect an item in a given position (can be either child or parent item)<br>
	 * In the case of success notifies about the data change
	 * @param gen - position of generic object in the list, <u>excluding collapsed parts</u>
	 */
	public void toggleGenericItemSelection(int gen) {
		int parentGeneralIndex = 0;
		// Uses the same flat layout as getView. A position past the last row toggles nothing.
		for (T section : sections.keySet()) {
			int count = sections.get(section).size();
			if (gen >= count) {
				gen -= count;
				parentGeneralIndex++;
			} else {
				if (gen == 0) {
					toggleParentSelection(parentGeneralIndex);
				} else {
					toggleChildSelection(parentGeneralIndex, gen - 1);
				}
				break;
			}
		}
	}

	/**
	 * Listener of the selection change for a child
	 * @param parentIndex of the child's parent
	 * @param childIndex in which selection was changed
	 * @param newState of the selection (if selected)
	 */
	protected void onChildSelectionChange(int parentIndex, int childIndex, boolean newState) {};

	/**
	 * Defines 3 possible state of the selection
	 */
	public enum Selection {
		UNSELECTED,
		SELECTED,
		PARTIALY;
	}

	/**
	 * Wrapper class for holding child objects
	 */
	private class Line {

		/** User's data (hidden) */
		private Q data;
		/** Indicates if the line is selected or not */
		private boolean selected;
		
		/** Constructor */
		public Line(Q data) {
			this.data = data;
			this.selected = false;
		}
		
	}
	
	/**
	 * A wrapper object for a single parent with a group of children
	 */
	private class Section {
		
		/** Adapter with children elements */
		private ArrayAdapter<Line> adapter;
		/** Indicates expand/collapse state */
		private boolean expanded;
		/** Indicates selection state (unselected, partialy, full) */
		private Selection selected;
	
		/** Constructor */
		public Section(ArrayAdapter<Line> adapter) {
			this.adapter = adapter;
			// Sections start collapsed, so the list first shows headers only.
			this.expanded = false;
			this.selected = Selection.UNSELECTED;
		}

		/** Returns full count of the group, including parent and all children (if necessary) */
		public int size() {
			// This is the row count used by the position walks in getItem, getView and
			// toggleGenericItemSelection.
			return (expanded ? adapter.getCount() : 0) + 1;
		}

		/** Changes expansion state to opposite */
		public void toggleExpansion() {
			expanded = !expanded;
		}
		
	}

}
