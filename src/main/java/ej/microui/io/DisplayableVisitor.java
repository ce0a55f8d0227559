package ej.microui.io;

import com.fenreren.tools.ArrayTools;

import ej.microui.Rectangle;

/**
 * Utility class to visit all the displayable data of a MicroUI component.
 */
public abstract class DisplayableVisitor {

	private static final boolean DEBUG = false;

	/**
	 * Constructor.
	 */
	public DisplayableVisitor() {
		super();
	}

	/**
	 * Generates the hierarchy.
	 * 
	 * @param view The root of the hierarchy.
	 * @param r The bounds of the root.
	 * @param initialSize The initial size of the hierarchy arrays.
	 * @return The maximum size reached by the hierarchy arrays.
	 */
	public int generate(ComponentView view, Rectangle r, int initialSize) {
		// The initial size must be at least 1 because slot 0 holds the root.
		int maxIndex = initialSize;
		ComponentView[] hierarchy = new ComponentView[maxIndex];
		Rectangle[] rectangles = new Rectangle[maxIndex];
		hierarchy[0] = view;
		rectangles[0] = r;
		int current = 0;
		// Loop about every object in hierarchy
		while (current != -1) {
			ComponentView currentViewCandidate = hierarchy[current];
			// This pops the view; the rectangle returned for it is given to every child.
			Rectangle newRect = this.generate(currentViewCandidate, rectangles[current--]);
			if (currentViewCandidate instanceof CompositeView) {					
				final ComponentView[] componentViews = ((CompositeView)currentViewCandidate).componentViews;
				int i = componentViews.length;
				// Children are pushed last to first, so the first child is visited next.
				while(--i >= 0) {
					// Add child to checking
					hierarchy = (ComponentView[]) ArrayTools.add(hierarchy, componentViews[i], ++current);
					rectangles = (Rectangle[]) ArrayTools.add(rectangles, newRect, current);
				}
				// This tracks the deepest stack seen, which is the return value.
				if ((current + 1) > maxIndex) {
					maxIndex = current + 1;
				}
			} 

		}
		return maxIndex;
	}
	
	private static void printArray(StringBuffer sb, Object[] array, int maxIndex) {
		for (int i = -1; ++i < maxIndex;) {
			final Object m = array[i];
			sb.append(m).append(',');
		}
	}
	
	/**
	 * Visit one displayable of the hierarchy.
	 * 
	 * @param cv The displayable to visit.
	 * @param r The bounds of the displayable.
	 * @return The bounds given to the children of the displayable.
	 */
	protected abstract Rectangle generate(ComponentView cv, Rectangle r);
}
