package ej.microui.io;

import ej.microui.MicroUI;

/**
 * The <code>ComponentView</code> is the view of a {@link Component}.<br>
 * This class is abstract because you should use {@link Composer}, or
 * {@link CompositeView} to create a view. A View is responsible for showing the
 * component, handling events or layout. This class must be extended to create
 * view. If the view is notified the position of its children, like a backward
 * arrangement, the updateLocation and updateSize method must be overriden and be
 * responsible of children translation.
 */
public abstract class ComponentView
{

	/**
	 * Coordinate x relative of the top left corner to its parent top left corner.
	 */
	public short x;
		
	/**
	 * Coordinate y relative of the top left corner to its parent view top left corner.
	 */
	public short y;

	/**
	 * Width of the view.
	 */
	public short realWidth;
	
	/**
	 * Height of the view.
	 */
	public short realHeight;

	/**
	 * Absolute X position of the component 
	 */
	short absoluteX;
	
	/**
	 * Absolute Y position of the component 
	 */
	short absoluteY;
	
	/**
	 * Clip position and size using absolute position and real size.
	 * Used to clip view graphic context drawing. 
	 */
	short clipX, clipY, clipWidth, clipHeight;
	
	/**
	 * The current viewable which contains this view or null.
	 */
	public Viewable viewable;

	/**
	 * Creates a <code>ComponentView</code> at the specified position and specified size.
	 * Normally you should extend {@link Composer} or {@link CompositeView} and
	 * pass arguments to constructors.
	 * 
	 * @param x The view location relative to its parent top left.
	 * @param y The view location relative to its parent top left.
	 * @param width The width of the view.
	 * @param height The height of the view.
	 */
	public ComponentView(int x, int y, int width, int height)
	{
		// viewable is still null here, so the absolute and clip values start at 0.
		this.update(x, y, width, height);
	}

	/**
	 * Updates the coordinates and dimension of the view.
	 * @param x The view location relative to its parent top left.
	 * @param y The view location relative to its parent top left.
	 * @param width The width of the view.
	 * @param height The height of the view.
	 */
	public void update(int x, int y, int width, int height)
	{
		// update position and realWidth /height
		simpleUdpate(x, y, (width < 0) ? 0 : width, (height < 0) ? 0 : height);
		
		// update absolute location and clip values
		if(viewable != null)
		{
			// With a viewable, the whole tree's absolute and clip values are recomputed, not just
			// this view's.
			viewable.computeAbsoluteXY();
		}
		else
		{
			// A detached view has no visible area.
			absoluteX = clipX = clipWidth = clipY = absoluteY = clipHeight = 0;
		}
	}

	/**
	 * Updates the location of the view.
	 * @param x The view location x relative to its parent top left.
	 * @param y The view location y relative to its parent top left.
	 */
	public void updateLocation(int x, int y)
	{
		// Passes the stored size back through update, so it is re-clamped and recomputed.
		update(x, y, this.realWidth, this.realHeight);
		
	}

	/**
	 * Updates the size of the view.
	 * @param width The width of the view. Negative size is interpreted as zero.
	 * @param height The height of the view. Negative size is interpreted as zero.
	 */
	public void updateSize(int width, int height)
	{
		update(this.x, this.y, width, height);
	}
	

	/**
	 * Returns the x location of this view.
	 * @return the x location of this view.
	 */
	public int getX()
	{
		return this.x;
	}

	/**
	 * Returns the y location of this view.
	 * @return the y location of this view.
	 */
	public int getY()
	{
		return this.y;
	}
	
	/**
	 * Returns the view's absolute x coordinate relative to the display's top-left corner.
	 * @return the view's absolute x coordinate.
	 * @throws IllegalArgumentException if this view is not in a viewable tree
	 */
	public int getAbsoluteX()
	{
		// Absolute values are meaningful only while attached, since they are zeroed otherwise.
		if(viewable == null)
		{
			throw new IllegalArgumentException();
		}
		return this.absoluteX;
	}

	/**
	 * Returns the view's absolute y coordinate relative to the display's top-left corner.
	 * @return the view's absolute y coordinate.
	 * @throws IllegalArgumentException if this view is not in a viewable tree
	 */
	public int getAbsoluteY()
	{
		if(viewable == null)
		{
			throw new IllegalArgumentException();
		}
		return this.absoluteY;
	}


	/**
	 * Returns the view's width.
	 * @return the view's width.
	 */
	public int getWidth()
	{
		return this.realWidth;
	}

	/**
	 * Returns the view's height.
	 * @return the view's height.
	 */
	public int getHeight()
	{
		return this.realHeight;
	}

	/**
	 * Repaints the view.
	 */
	public void repaint()
	{
		Viewable viewable = this.viewable;
		// Nothing is queued unless the viewable is shown.
		if(Displayable.isShown(viewable))
		{
			viewable.repaintView(this);
		}
	}

	/**
	 * Repaints a region of the view.
	 * @param x The region's location x relative to the view.
	 * @param y The region's location y relative to the view.
	 * @param width The region's width.
	 * @param height The region's height.
	 */
	public void repaint(int x, int y, int width, int height)
	{
		Viewable viewable = this.viewable;
		if(Displayable.isShown(viewable))
		{
			viewable.repaintView(this, x, y, width, height);
		}
	}

	/**
	 * This method is invoked with its paint context
	 * when the framework has detected that a part of the screen needs
	 * refreshment. Under some circumstances the framework will perform
	 * clipping for you but it is the responsibility of applications to
	 * check the clip and to avoid drawing outside it.
	 *
	 * @param g the graphics context of the paint.
	 */
	public abstract void paint(GraphicsContext g);

	/**
	 * Is this view  currently visible?<br>
	 * Visible means that the container is shown.
	 * @return true if the component is visible.
	 * @see Viewable#isShown()
	 */
	public boolean isVisible()
	{
		return Displayable.isShown(viewable);
	}
	
	/**
	 * Paints the view on underlying platform.
	 * 
	 * @param gc the {@link GraphicsContext} to use for painting
	 */
	public void paintComponentView(GraphicsContext gc)
	{
		try
		{
			// Errors from paint are logged instead of propagated, so one view cannot abort the
			// paint in progress.
			paint(gc);
		}
		catch (Throwable th)
		{
			MicroUI.MicroUI.errorLog(th);
		}
	}
	
	/**
	 * Changes this view using the specified viewable.
	 * @param viewable
	 */
	void setViewable(Viewable viewable)
	{
		// A view belongs to at most one viewable. Attaching again, even to the same viewable,
		// throws until it is detached with null.
		if(viewable != null && this.viewable != null)
		{
			throw new IllegalArgumentException();
		}	
		
		
		// - keep the context
		this.viewable = viewable;	
	}	
	
    /**
     * Computes absolute coordinates.
     * @param parentX
     * @param parentY
     * @param parentClipX
     * @param parentClipY
     * @param parentClipWidth
     * @param parentClipHeight
     */
    void computeAbsoluteXY(int parentX, int parentY, int parentClipX, int parentClipY, int parentClipWidth, int parentClipHeight)
    {
		// - compute absolute x, y
		int computedX = parentX + this.x;
		// The absolute position stays unclipped for translation; only the clip fields are cut to
		// the parent.
		this.absoluteX = (short) computedX;
		int computedY = parentY + this.y;
		this.absoluteY = (short) computedY;
		//- compute clip 
		int cWidth = this.getWidth();
		int cHeight = this.getHeight();
		// if inner view is more left side of parent
		if(computedX < parentClipX)
		{
			cWidth -= parentClipX - computedX;
			computedX = parentClipX;
		}
		// if inner view is over top of parent
		if(computedY < parentClipY)
		{
			cHeight -= parentClipY - computedY;
			computedY = parentClipY;
		}
		// if inner view is out of right side or under bottom parent
		cWidth = Math.max(0, Math.min(cWidth, (parentClipX - computedX) + parentClipWidth));
		cHeight = Math.max(0, Math.min(cHeight, (parentClipY - computedY) + parentClipHeight));
		this.clipX = (short) computedX;
		this.clipY = (short) computedY;
		this.clipWidth = (short) cWidth;
		// Values are narrowed to short, so anything outside -32768..32767 wraps.
		this.clipHeight = (short) cHeight;
    }	
    
	/**
	 * Clips the <code>GraphicsContext</code> on part of this component only.
	 * @param gc the {@link GraphicsContext} to clip
	 * @param cX The region x location or x coordinate
	 * @param cY The region y location or y coordinate
	 * @param cWidth The region width
	 * @param cHeight The region height
	 */
    void beforePaint(GraphicsContext gc, int cX, int cY, int cWidth, int cHeight)
    {
    	// - reset to default graphic context : clip-color-font-translate
		gc.reset();
		// - clip context to real dimensions of the composite
		gc.setSystemClip(clipX, clipY, clipWidth, clipHeight);

		// - initialize inner component user world using absolute x, y
		gc.translate(absoluteX,absoluteY);
		
		// - clip to zone to redraw
		gc.setClipAndUpdateSystemClip(cX, cY, cWidth, cHeight);
	}


	/**
	 * Clips the <code>GraphicsContext</code> on this component.
	 * @param gc The {@link GraphicsContext} to clip
	 */
    void beforePaint(GraphicsContext gc)
	{
		// - reset to default graphic context : clip-color-translate
		gc.reset();
		
		// - constraint the composite contents
		gc.setSystemClip(clipX, clipY, clipWidth, clipHeight);

		// - fully clip mapped view
		gc.setUserClipAndTranslate(clipX, clipY, clipWidth, clipHeight, absoluteX, absoluteY);
	}	
    
	/**
	 * Sets the location and size of the view.
	 * @param newX The x location relative to its parent.
	 * @param newY The y location relative to its parent.
	 * @param newWidth the new width.
	 * @param newHeight the new height.
	 */
	public void simpleUdpate(int newX, int newY, int newWidth, int newHeight)
	{
		// The cast to short wraps values outside -32768..32767. For example, 40000 becomes -25536.
		this.x = (short) newX;
		this.y = (short) newY;
		this.realWidth = (short) newWidth;
		this.realHeight = (short) newHeight;
	}    
}
