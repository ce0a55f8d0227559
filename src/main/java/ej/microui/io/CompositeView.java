package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.tools.ArrayTools;

import ej.microui.Rectangle;

/**
 * ComponentView definition for default Composer.  The <code>CompositeView</code> is the base
 * class for the compositeView{@link Composer} view.
 */
public class CompositeView extends ComponentView {

	public static final int BRING_TO_FRONT = 0;

	public static final int BRING_FORWARD = 1;

	public static final int SEND_BACKWARD = 2;

	public static final int SEND_TO_BACK = 3;

	/**
	 * Never null in this class; index 0 is the back and the last index is the front.
	 */
	public ComponentView[] componentViews = new ComponentView[0];

	private boolean fill;

	/**
	 * Constructs a new <code>CompositeView</code> container.
	 * 
	 * @param x The x location relative to parent view.
	 * @param y The y location relative to parent view.
	 * @param width The width.
	 * @param height The height.
	 */
	public CompositeView(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Defines the fill state of the control.
	 * @param fill Is the background is filled by default fore color?
	 */
	public final void fillBackground(boolean fill) {
		this.fill = fill;
	}

	public void paint(GraphicsContext g) {
		// - draw background ?
		if (fill)
		{
			fillBackground(g);
		}
	}

	public void fillBackground(GraphicsContext g)
	{
		try
		{
			NSystemDisplay.setAvailableColor(g.sd, -1, -1, -1);
			// The finally restores the current colour, forced opaque, even if drawing throws.
			NSystemDisplay.drawRect(g.sd, g.clipX, g.clipY, g.clipWidth, g.clipHeight, 1, true);
		}
		finally
		{
			// - back to current color
			NSystemDisplay.setAvailableColor(g.sd, g.currentColor | 0xFF000000, -1, -1);
		}
	}

	/**
	 * Adds a view to the composite view instance. 
	 * 
	 * @param inner An instance of <code>ComponentView</code>.
	 */
	public final void add(ComponentView inner) {
		// - set the child viewable
		inner.setViewable(viewable);
		// - add to children
		basicAddComponentView(inner);
		// - initialize view x,y,width,height
		new VisitorComputeXY().generate(inner, new Rectangle(absoluteX, absoluteY, clipX, clipY, clipWidth, clipHeight), 1);
	}

	/**
	 * Removes a view from composite view.
	 * 
	 * @param view A View instance already used by the composite view. 
	 */
	public final void remove(ComponentView view)
	{

		// - if removed really in children
		if (basicRemoveComponentView(view))
		{
			// - dettach viewable
			view.setViewable(null);
			// - reset x,y , width, height
			view.computeAbsoluteXY(0, 0, 0, 0, 0, 0);
		}
	}

	/**
	 * Removes all views of the composite view.
	 */
	public final void removeAllViews()
	{
		// - for all view
		ComponentView[] inner = componentViews;
		// Every child is detached and zeroed before the array is replaced.
		int i = inner.length;

		while (--i >= 0)
		{
			// - for each view
			ComponentView view = inner[i];
			// - dettach viewable
			view.setViewable(null);
			// - reset x,y , width, height
			view.computeAbsoluteXY(0, 0, 0, 0, 0, 0);
		}
		
		// - clear children.
		componentViews = new ComponentView[0];
	}

	/**
	 * Changes the view position of one view.<br />
	 * Views may be ordered by <code>BRING_TO_FRONT</code>, 
	 * <code> BRING_FORWARD </code>, <code> SEND_BACKWARD</code>, or 
	 * <code> SEND_TO_BACK </code>.
	 *  
	 * @param view One elements of the children.
	 * @param arrangement An integer to use in order to swap elements.
	 * @see #BRING_TO_FRONT
	 * @see #SEND_TO_BACK
	 * @see #BRING_FORWARD
	 * @see #SEND_BACKWARD
	 */
	public final void arrange(ComponentView view, int arrangement) {
		// - arrange the view arrangement
		basicArrangeComponentView(view, arrangement);
	}

	/**
	 * Returns a copy, so callers cannot reorder the children directly.
	 */
	public final ComponentView[] getViews() {
		// - return a copy of children
		return (ComponentView[])ArrayTools.copy(componentViews);
	}


	/**
	 * Registers a ComponentView.
	 *
	 * @param view the view to add.
	 */
	private void basicAddComponentView(ComponentView view)
	{
		// - add it to components
		componentViews = (ComponentView[]) ArrayTools.add(componentViews, view);
	}

	/**
	 * Removes a view.
	 * @param view the component to remove.
	 * @return true if really removed from children else false (not in children)
	 */
	private boolean basicRemoveComponentView(ComponentView view)
	{
		// - remove from children.
		int oldLength = componentViews.length;
		componentViews = (ComponentView[]) ArrayTools.remove(componentViews, view);
		// Removal is detected only by the change in length.
		return oldLength != componentViews.length;
	}

	/**
	 * BringForward,BringBackward, BringFrontMost or SendBackMost for a view : <br/>
	 *
	 * eg : views 0 1 2 3 4 5 6 <br/>
	 *
	 * - BRING_TO_FRONT 1 =>  0 2 3 4 5 6 1 <br/>
	 * - BRING_FORWARD 4 =>   0 1 2 3 5 4 6 <br/>
	 * - SEND_BACKWARD 3 =>   0 1 2 4 3 5 6 <br/>
	 * - SEND_TO_BACK 6  =>   6 0 1 2 3 4 5 <br/>
	 *
	 * @param view the view to rearrange.
	 * @param arrangement a type of arrangement
	 */
	private void basicArrangeComponentView(ComponentView view, int arrangement)
	{
		ComponentView[] components = componentViews;
		// - we should have more than one element
		int length = components.length;
		// With zero or one child this returns early, even for an invalid arrangement.
		if (length <= 1)
		{
			return;
		}
		// Working on a copy means an unknown arrangement throws with the order unchanged. A view
		// that is not a child leaves it unchanged too.
		ComponentView[] copy = new ComponentView[length];

		// - copy to operate
		System.arraycopy(components, 0, copy, 0, length);

		int i = length;
		while (--i >= 0)
		{
			if (copy[i] == view)
			{
				switch (arrangement)
				{
					case BRING_TO_FRONT :
						if (i != length - 1)
						{
							// For length 7 and i = 1, elements 2..6 shift down one place and the
							// view goes last.
							System.arraycopy(copy, i + 1, copy, i, (length - i) - 1);
							copy[length - 1] = view;
						}
						break;
					case BRING_FORWARD :
						if (i != length - 1)
						{
							copy[i] = copy[i + 1];
							copy[i + 1] = view;
						}
						break;
					case SEND_BACKWARD :
						if (i != 0)
						{
							copy[i] = copy[i - 1];
							copy[i - 1] = view;
						}
						break;
					case SEND_TO_BACK :
						if (i != 0)
						{
							// For i = 6, elements 0..5 shift up one place and the view goes first.
							System.arraycopy(copy, 0, copy, 1, i);
							copy[0] = view;
						}
						break;
					default :
						throw new IllegalArgumentException();
				}
				// - copy modified array
				componentViews = copy;
				break;
			}
		}
	}

	/**
	 * The parent is checked first, so an already attached composite throws before any child
	 * changes. Nested composites propagate recursively.
	 */
	public void setViewable(Viewable container)
	{
		// - change children
		super.setViewable(container);

		ComponentView[] compos = componentViews;
		if (compos != null)
		{
			int len = compos.length;
			while (--len >= 0)
			{
				compos[len].setViewable(container);
			}
		}
	}
}
