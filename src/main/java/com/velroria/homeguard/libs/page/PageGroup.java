/*
 * Hosts a horizontal row of PageLayout pages plus a dock bar and its preview image pinned to the
 * bottom, fills the pages from the page_layout XML resource, and opens the dock on an upward
 * swipe. loadPagesFromXml inflates one widget per tag, records it in widgetEntries and adds it
 * either to the page named by its page attribute or inside a container widget read earlier.
 * setPageWidth, setPageHeight and setDensity must be called before loading because the percent and
 * margin math reads them. widgetEntries is the shared registry that updateWidget, the find methods
 * and the pause, resume and destroy calls walk. Touch handling spans onInterceptTouchEvent and
 * onTouchEvent through lastTouchY, activePointerId, dragState and a lazily obtained
 * VelocityTracker.
 */
package com.velroria.homeguard.libs.page;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velroria.homeguard.R;
import com.velroria.homeguard.defaulttheme.MediaInfoManager;
import com.velroria.homeguard.libs.widget.HgAbstractWidget;
import com.velroria.homeguard.libs.widget.HgClockWidget;
import com.velroria.homeguard.libs.widget.HgImageWidget;
import com.velroria.homeguard.libs.widget.HgMemoWidget;
import com.velroria.homeguard.libs.widget.HgUnlockWidget;
import com.velroria.homeguard.libs.widget.HgVideoWidget;
import com.velroria.homeguard.libs.widget.HgWeatherWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PageGroup extends FrameLayout {
	Context context;
	/**
	 * Posted by scheduleMediaInit when loadPagesFromXml finishes, so it runs on the UI thread
	 * after the widgets exist.
	 */
	Runnable mediaInitTask;
	MediaInfoManager mediaInfo;
	private DockBar dockBar;
	private ImageView dockImage;
	/**
	 * state is the group mode set by setState and handed to pages and new widgets. dragState
	 * belongs to one gesture: it becomes STATE_DRAG only after an upward move past the touch slop
	 * and is reset on up or cancel. activePointerId is -1 while no pointer is tracked.
	 */
	private int pageWidth,pageHeight,dragState,state,activePointerId;

	private float density,lastTouchY;
	/**
	 * Every widget created by the last load, in XML order. Lookups return the first match in this
	 * order.
	 */
	private ArrayList<PageItemBase> widgetEntries = new ArrayList<PageItemBase>();
	private VelocityTracker velocityTracker;
	private boolean videoFlag;
	private int touchSlop,maxFlingVelocity;

	/**
	 * These values are shared by state and dragState.
	 */
	static final int STATE_NORMAL = 0;
	static final int STATE_DRAG = 1;

	public PageGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.state = STATE_NORMAL;
		this.activePointerId = -1;
		this.dragState = STATE_NORMAL;
		this.mediaInitTask = new MediaInitRunnable(this);
		// init runs before mediaInfo is created, so context and the touch constants are set
		// first.
		init(context,attrs);
		this.mediaInfo = new MediaInfoManager(context);
	}

	public PageGroup(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	/**
	 * touchSlop is the distance in pixels a finger must travel before the intercept treats it as a
	 * drag. maxFlingVelocity caps the velocity computed on release.
	 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		ViewConfiguration vcf = ViewConfiguration.get(context);
		this.touchSlop = vcf.getScaledTouchSlop();
		this.maxFlingVelocity = vcf.getScaledMaximumFlingVelocity();
	}

	/**
	 * When the dock is expanded it is hidden, otherwise toggle is called. Without a dock bar
	 * nothing happens.
	 */
	public void toggleDock() {
		if (this.dockBar != null) {
			if (this.dockBar.isExpanded())
				this.dockBar.hide();
			else
				this.dockBar.toggle();
		}
	}

	public boolean isDockOpen() {
		if (this.dockBar != null)
			return this.dockBar.isExpanded();
		return false;
	}

	public MediaInfoManager getMediaInfo() {
		return this.mediaInfo;
	}

	private void scheduleMediaInit() {
		post(this.mediaInitTask);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.dockBar = findViewById(R.id.dockbar);
		this.dockImage = findViewById(R.id.dockImage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super measures every child first. Pages are then measured again with the group's own
		// specs so each page takes the group's size, while the dock bar and image keep their first
		// measurement.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i=0; i < count ; i++) {
			View child = getChildAt(i);
   			if (child instanceof PageLayout) {
   				child.measure(widthMeasureSpec, heightMeasureSpec);
   			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int changeLeft, int changeTop, int changeRight, int changeBottom) {
	     // Pages are placed side by side from x 0, each starting where the previous visible one
	     // ended. For example, three visible pages 1080 wide land at 0, 1080 and 2160, and a GONE
	     // page takes no space.
	     final int childTop = 0;
	     final int childBottom = changeBottom - changeTop;
	     final int count = getChildCount();
	     int childLeft = 0;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof PageLayout) {
				if (child.getVisibility() != GONE) {
					final int childWidth = child.getMeasuredWidth();
					child.layout(childLeft, childTop, childLeft + childWidth,
							childTop + child.getMeasuredHeight());
					childLeft += childWidth;
				}
			} else if (child instanceof DockBar) {
				// The dock bar and the image both span the full width and sit on the bottom edge
				// at their measured height, so they overlap each other.
				child.layout(0,childBottom-child.getMeasuredHeight(), changeRight - changeLeft, childBottom);				
			} else if (child instanceof ImageView) {
				child.layout(0,childBottom-child.getMeasuredHeight(), changeRight - changeLeft, childBottom);				
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No interception happens while the group is in drag mode, without a dock bar, or while
		// the unlock widget reports a non-zero touch state. These checks run before the velocity
		// tracker sees the event.
		if (this.state == STATE_DRAG || this.dockBar == null)
			return false;
		final HgUnlockWidget unlockWidget = findUnlockWidget();
		if (unlockWidget != null) {
			if (unlockWidget.getTouchState() != 0)
				return false;
		}
		final int action = ev.getAction();
		boolean result = false;
		trackVelocity(ev);
		switch (action & MotionEvent.ACTION_MASK) {
		default:
			break;
		case MotionEvent.ACTION_MOVE:
			// activePointerId is -1 when the down landed outside the dock zone. findPointerIndex
			// then returns a negative index and the move is ignored.
			final int pointerIndex = ev.findPointerIndex(this.activePointerId);
			if (pointerIndex < 0)
			{
				Log.d("Homeguard.PageGroup", "pointerIndex:" + pointerIndex);
				break;
			} else {
				final float y = ev.getY(pointerIndex);
				final int dy = (int) Math.abs(y - this.lastTouchY);
				// Only an upward move beyond the slop starts a drag, and a downward move of any
				// size leaves dragState unchanged. For example, with slop 24 and a down at y 1800,
				// a move to 1770 (dy 30) sets STATE_DRAG, while a move to 1830 does not.
				boolean yMoved = dy > this.touchSlop;
				if (yMoved) {
					if (y < this.lastTouchY)
						this.dragState = STATE_DRAG;
				}
			}	
			// lastTouchY stays where the finger went down, so the slop is measured from there.
			break;
		case MotionEvent.ACTION_DOWN:
    		final float y = ev.getY();
    		// Only downs no more than 100 px above the dock bar's top, or anywhere below it, are
    		// tracked. With the dock top at 1800, a down at 1750 qualifies and one at 1650 clears
    		// the pointer.
    		if ( y > (this.dockBar.getTop()-100)) {
    			this.lastTouchY = y;
    			this.activePointerId = ev.getPointerId(0);    					
    		} else {
    			this.lastTouchY = 0;
    			this.activePointerId = -1;
    		}
    		break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.dragState = STATE_NORMAL;
			this.activePointerId = -1;
    		recycleVelocityTracker();
    		break;
		}
		// Once dragState is set, the gesture is taken from the children and its remaining events
		// go to onTouchEvent, which reuses activePointerId and the velocity tracker filled here.
		if (this.dragState != STATE_NORMAL)
		     result = true;
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true for every event, so this view keeps any gesture that reaches it.
		trackVelocity(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
    		// A down arriving here was not taken by any child. It records the pointer without the
    		// dock zone check and leaves dragState as it was.
    		this.lastTouchY = event.getY();
    		this.activePointerId = event.getPointerId(0);
    		break;
		case MotionEvent.ACTION_UP:
    		if (this.dragState == STATE_DRAG) {
    			final VelocityTracker velocityTracker = this.velocityTracker;
    			// Units of 1000 give pixels per second, capped at maxFlingVelocity, and a negative
    			// Y velocity means upward. For example, -900 px/s passes the -600 threshold and
    			// toggles the dock, while -400 does not.
    			velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
    			final int velocityY = (int) velocityTracker.getYVelocity(this.activePointerId);
    			if ((velocityY < -600) && (this.dockBar != null)) {
    				this.dockBar.toggle();
    			}
    		}
			this.dragState = STATE_NORMAL;
	    	this.activePointerId = -1;
	    	recycleVelocityTracker();
	    	break;
		case MotionEvent.ACTION_MOVE:
			if (this.dragState == STATE_DRAG) {
				final int pointerIndex = event.findPointerIndex(this.activePointerId);
				if (pointerIndex < 0) {
					Log.d("Homeguard.PageGroup", "pointerIndex:" + pointerIndex);
					break;
				}
				final float y = event.getY(pointerIndex);
				// A y below 0 means the finger has been dragged above the top edge of this view.
				if ((y < 0) && (this.dockBar != null))
					this.dockBar.toggle();
			}
			break;
		case MotionEvent.ACTION_CANCEL:			
			// Cancel resets the gesture the same way as up but never toggles the dock.
			this.dragState = STATE_NORMAL;
	    	this.activePointerId = -1;
			recycleVelocityTracker();
			break;

		}
		return true;
	}

	/**
	 * Pages receive the design size from setPageWidth and setPageHeight along with the mode, so
	 * those must be set first. In normal mode the dock bar is also handed this group.
	 */
	public void setState(int state) {
		this.state = state;
		for (int i = 0; i < getChildCount(); i++) {
			// The dock bar and its image are children too, but only pages take the mode.
			if (!(getChildAt(i) instanceof PageLayout))
				continue;
			PageLayout pageLayout = (PageLayout) getChildAt(i);
			pageLayout.setDesignSize(this.pageWidth, this.pageHeight);
			pageLayout.setLayoutMode(this.state);
		}
		if ((this.state == STATE_NORMAL) && (this.dockBar != null))
			this.dockBar.setPageGroup(this);
	}

	/**
	 * Only the first entry whose slot equals id is refreshed, according to its type. A memo
	 * reloads its data, an unlock widget re-lays out, and a container refreshes its children and
	 * then the first unlock widget in the registry. An id with no entry, or a view of another
	 * type, does nothing.
	 */
	public void updateWidget(int id) {
		Log.d("HomeGuard", "PageGroup : updateid id:" + id);
		View view = null;
		for (PageItemBase pageItem : this.widgetEntries) {
			Log.d("HomeGuard", " id : " + pageItem.slot);
			if (pageItem.slot == id) {
				view = pageItem.view;
				break;
			}
		}
		if (view != null) {
			Log.d("HomeGuard", "view :" + view);
			if ((view instanceof HgMemoWidget))
				((HgMemoWidget) view).onDataChanged();
			else if ((view instanceof HgUnlockWidget))
				((HgUnlockWidget) view).refreshLayout();
			else if ((view instanceof HgContainerWidget)) {
				((HgContainerWidget) view).refreshChildren();
				HgUnlockWidget unlockWidget = findUnlockWidget();
				if (unlockWidget != null)
					unlockWidget.refreshLayout();				
			}
		}
	}

	public void loadPagesFromXml(Context context) {
		this.widgetEntries.clear();
		XmlResourceParser xpp = null;
		try {
			xpp = context.getResources().getXml(R.xml.page_layout);
			// attrs reads from the parser itself, so each obtainStyledAttributes call below sees
			// the element the parser is currently on.
			AttributeSet attrs = Xml.asAttributeSet(xpp);
			// Skips to the first start tag. A document with none throws, and the root must be
			// pagelayout, otherwise the load is logged and abandoned.
			while ((xpp.next() != XmlPullParser.START_TAG)&& (xpp.getEventType() != XmlPullParser.END_DOCUMENT))
				continue;
			if (xpp.getEventType() != XmlPullParser.START_TAG) {
				throw new XmlPullParserException("No start tag found");
			}
			if (xpp.getName().equals("pagelayout")) {
				int depth = xpp.getDepth();
				int type;
				// Walks every descendant until the root's own end tag, because an end tag deeper
				// than depth keeps the loop going. Start tags at any depth are handled, and an
				// unknown tag name still reads attributes but adds nothing.
				while (((type = xpp.next()) != XmlPullParser.END_TAG || xpp.getDepth() > depth)
						&& type != XmlPullParser.END_DOCUMENT) {
					if (type == XmlPullParser.START_TAG) {
						String name = xpp.getName();
						TypedArray a = context.obtainStyledAttributes(attrs,
								R.styleable.PageWidget);
						int pageIndex = a.getInt(R.styleable.PageWidget_page, 0);
						int gravity = a.getInt(R.styleable.PageWidget_gravity, 1);
						int top = a.getDimensionPixelSize(R.styleable.PageWidget_top, -1);
						int left = a.getDimensionPixelSize(R.styleable.PageWidget_left, -1);
						int width = a.getDimensionPixelSize(R.styleable.PageWidget_width, -1);
						int height = a.getDimensionPixelSize(R.styleable.PageWidget_height, -1);
						int id = a.getInt(R.styleable.PageWidget_widgetId, -1);
						int container_id = a.getInt(R.styleable.PageWidget_containerId, -1);
						boolean ignore_percent = a.getBoolean(R.styleable.PageWidget_ignorePercent, false);
						// Missing pixel values fall back to percentages of the page size. For
						// example, topPercent 25 with pageHeight 1920 gives top 480. With
						// ignorePercent set, missing values stay -1.
						if (!ignore_percent) {
							if (top < 0)
								top = a.getInt(R.styleable.PageWidget_topPercent, 0) * this.pageHeight / 100;
							if (width < 0)
								width = a.getInt(R.styleable.PageWidget_widthPercent, 0) * this.pageWidth / 100;
							if (height < 0)
								height = a.getInt(R.styleable.PageWidget_heightPercent, 0) * this.pageHeight / 100;
							if (left < 0)
								left = a.getInt(R.styleable.PageWidget_leftPercent, 0) * this.pageWidth / 100;
						}
						if ("videowidget".equals(name)) {
							this.videoFlag = false;
							addVideoWidget(a, pageIndex, id, left, top, 0, 0,	gravity);
						} else if ("textwidget".equals(name)) {
							// textwidget, clockwidget and weatherwidget with a containerId go
							// inside that container, which must appear earlier in the XML. A
							// clockwidget without one is skipped.
							if (container_id >= 0)
								addClockOrWeather(a, pageIndex, id,
										container_id, left, top, width,
										height, gravity, name);
							else
								addMemoWidget(a, pageIndex, id, left, top, 0, 0,
										gravity);
						} else if ("unlockwidget".equals(name)) {
							addUnlockWidget(a, pageIndex, id, left, top, width,
									height, gravity);
						} else if ("containerwidget".equals(name)) {
							addContainerWidget(a, pageIndex, id, left, top,
									width, height, gravity);
						} else if ("clockwidget".equals(name)) {
							if (container_id >= 0)
								addClockOrWeather(a, pageIndex, id,
										container_id, left, top, width,
										height, gravity, name);
						} else if ("imageviewwidget".equals(name)) {
							addImageWidget(a, pageIndex, id, 0, 0, 0, 0, gravity);
						} else if ("weatherwidget".equals(name)) {
							if (container_id >= 0)
								addClockOrWeather(a, pageIndex, id,
										container_id, left, top, width,
										height, gravity, name);
							else
								addWeatherWidget(a, pageIndex, 0, 0, 0, 0, gravity);
						}
						// Recycled per element, so no add method may hold on to the TypedArray
						// after it returns.
						a.recycle();
					}
				}
			} else {
				throw new XmlPullParserException("Unexpected start tag: found " + xpp.getName()
						+ ", expected pagelayout");
			}
		} catch (XmlPullParserException e) {
			// Parse and I/O errors are only logged. Widgets added before the error stay in place,
			// and media init is still scheduled below.
			Log.w("Homeguard.PageGroup", "Got exception parsing favorites.", e);
		} catch (IOException e) {
			Log.w("Homeguard.PageGroup", "Got exception parsing favorites.", e);
		} finally {
			if (xpp != null)
				xpp.close();
		}
		// Posted rather than run, so media setup happens after this call returns and the widgets
		// are in place.
		scheduleMediaInit();
	}

	public void setPageHeight(int height) {
		this.pageHeight = height;
	}

	public void setPageWidth(int width) {
		this.pageWidth = width;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	/**
	 * The index counts every child in child order, and an out-of-range index gives null.
	 */
	public PageLayout getPageLayout(int index) {
		PageLayout pageLayout = null;
		int childCount = getChildCount();
		if ((index >= 0) && (index < childCount)) {
			pageLayout = (PageLayout) getChildAt(index);
			if (!(pageLayout instanceof PageLayout))
				pageLayout = null;
		}
		return pageLayout;
	}

	public void applyBlurredVideo(PageLayout pageLayout,
			HgVideoWidget videoWidget) {
		// When the widget has a thumbnail, the page must already have a non-zero size, because
		// Bitmap.createBitmap rejects a zero width or height. Without a thumbnail the background
		// is set from a null bitmap.
		videoWidget.show();
		pageLayout
				.setBackgroundBitmap(renderBlurredFrame(videoWidget,
						pageLayout.getWidth(), pageLayout.getHeight(), true));
	}

	/**
	 * Draws the video thumbnail scaled to fill width x height and centre-cropped to that aspect
	 * ratio. Returns null when the widget has no thumbnail. With blur set the frame is blurred
	 * with radius 50 and drawn at half alpha.
	 */
	public Bitmap renderBlurredFrame(HgVideoWidget videoWidget, int width,
			int height, boolean blur) {
		Bitmap thumbnail = videoWidget.getThumbnail();
		Bitmap result = null;
		Paint paint;
		float cropY;
		if (thumbnail != null) {
			// A new bitmap is created on each call and handed to the caller.
			result = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(result);
			int thumbWidth = thumbnail.getWidth();
			int thumbHeight = thumbnail.getHeight();
			float srcRatio = (float) thumbWidth / thumbHeight;
			float dstRatio = (float) width / height;
			// crop the sides when the source is wider than the target, else top and bottom
			boolean cropSides = srcRatio > dstRatio;
			float cropX = 0.0F;
			cropY = 0.0F;
			// Example: a 1280x720 thumbnail (ratio 1.778) into 1080x1920 (ratio 0.5625) gives
			// cropX = 1280 * (1 - 0.3164) / 2 = 437.5. The source rect then runs from 437 to 843,
			// which is 406 wide, about the target ratio against 720.
			if (cropSides)
				cropX = thumbWidth * (1.0F - dstRatio / srcRatio) / 2.0F;
			else
				cropY = thumbHeight * (1.0F - srcRatio / dstRatio) / 2.0F;
			paint = new Paint();
			if (blur) {
				paint.setMaskFilter(new BlurMaskFilter(50.0F,
						BlurMaskFilter.Blur.NORMAL));
				paint.setAlpha(128);
			}
			// Without blur the paint is the default, so the frame is drawn fully opaque.
			if (cropSides) {
				Rect srcRect = new Rect((int) cropX, 0, thumbnail.getWidth() - (int) cropX, thumbnail.getHeight());
				Rect dstRect = new Rect(0, 0, width, height);
				canvas.drawBitmap(thumbnail, srcRect,
						dstRect, paint);
			} else {
				Rect srcRect = new Rect(0, (int) cropY, thumbnail.getWidth(), thumbnail.getHeight() - (int) cropY);
				Rect dstRect = new Rect(0, 0, width, height);
				canvas.drawBitmap(thumbnail, srcRect,
						dstRect, paint);
			}
		}
		return result;
	}

	/**
	 * The widget is always wrapped and centred on its page, whatever size and gravity are passed.
	 * widgetType 1 marks video entries.
	 */
	private void addVideoWidget(TypedArray array, int pageIndex,
			int id, int left, int top, int width,
			int height, int gravity) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService("layout_inflater");
		HgVideoWidget widget = (HgVideoWidget) inflater
				.inflate(R.layout.video_widget_frame, null);
		widget.setIndex(id);
		widget.setMode(this.state);
		PageItemBase item = new PageItemBase();
		item.slot = id;
		item.widgetType = 1;
		item.view = widget;
		this.widgetEntries.add(item);
		addToPage(widget, pageIndex, left, top, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
	}

	/**
	 * Spans the page width at its own height. widgetType 4 marks memo entries, including memos
	 * placed in a container.
	 */
	private void addMemoWidget(TypedArray array, int pageIndex,
			int id, int left, int top, int width,
			int height, int gravity) {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
		HgMemoWidget widget = (HgMemoWidget) inflater.inflate(R.layout.memo_widget_frame, null);
		widget.setIndex(id);
		PageItemBase item = new PageItemBase();
		item.slot = id;
		item.widgetType = 4;
		item.view = widget;
		this.widgetEntries.add(item);
		addToPage(widget, pageIndex, left, top, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				gravity);
		// The mainView attribute makes this widget the dock's main view, but only in normal mode
		// and only when a dock bar exists.
		boolean mainview = array.getBoolean(R.styleable.PageWidget_mainView, false);
		if ((this.state == STATE_NORMAL) && (this.dockBar != null)
				&& mainview) {
			this.dockBar.setMainView(widget);
			this.dockBar.setPreviewImage(this.dockImage);
		}
	}

	/**
	 * The width from the XML, in pixels or percent, is applied and the height wraps. The method
	 * always returns true. As with memos, a mainView attribute hands the widget to the dock bar in
	 * normal mode.
	 */
	private boolean addUnlockWidget(TypedArray array, int pageIndex,
			int id, int left, int top, int width,
			int height, int gravity) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService("layout_inflater");
		HgUnlockWidget widget = (HgUnlockWidget) inflater
				.inflate(R.layout.unlock_widget_frame, null);
		widget.setIndex(id);
		PageItemBase item = new PageItemBase();
		item.slot = id;
		item.widgetType = 3;
		item.view = widget;
		this.widgetEntries.add(item);
		addToPage(widget, pageIndex, left, top,
				width, LayoutParams.WRAP_CONTENT, gravity);
		boolean mainview = array.getBoolean(R.styleable.PageWidget_mainView, false);
		if (this.state == STATE_NORMAL && this.dockBar != null && mainview) {
			this.dockBar.setMainView(widget);
			this.dockBar.setPreviewImage(this.dockImage);
		}
		return true;
	}

	/**
	 * Recorded as a PageItemState so that its XML width and height can later size children in
	 * addClockOrWeather. On the page it fills the width and wraps its height, and it enters the
	 * registry only after it has been added to the page.
	 */
	private void addContainerWidget(TypedArray array, int pageIndex,
			int id, int left, int top, int width,
			int height, int gravity) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService("layout_inflater");
		HgContainerWidget widget = (HgContainerWidget) inflater
				.inflate(R.layout.container_layout, null);
		widget.setIndex(id);
		PageItemState item = new PageItemState();
		item.slot = id;
		item.view = widget;
		item.width = width;
		item.height = height;
		item.gravity = gravity;
		addToPage(widget, pageIndex, left, top, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				gravity);
		this.widgetEntries.add(item);
	}

	/**
	 * Fills its page. The coordinates passed are zero, so its top margin is 0.
	 */
	private void addImageWidget(TypedArray array, int pageIndex,
			int id, int left, int top, int width,
			int height, int gravity) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService("layout_inflater");
		HgImageWidget widget = (HgImageWidget) inflater
				.inflate(R.layout.simpleview_widget_frame, null);
		widget.setIndex(id);
		widget.setMode(this.state);
		PageItemBase item = new PageItemBase();
		item.slot = id;
		item.widgetType = 7;
		item.view = widget;
		this.widgetEntries.add(item);
		addToPage(widget, pageIndex, left, top, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity);
	}

	private void addWeatherWidget(TypedArray array, int pageIndex,
			int left, int top, int width, int height,
			int gravity) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService("layout_inflater");
		HgWeatherWidget widget = (HgWeatherWidget) inflater
				.inflate(R.layout.weather_widget_frame, null);
		// Listed like the other widgets, so pause, resume and detach reach it; it has no slot id.
		PageItemBase item = new PageItemBase();
		item.slot = -1;
		item.widgetType = 6;
		item.view = widget;
		this.widgetEntries.add(item);
		addToPage(widget, pageIndex, left, top, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
	}

	/**
	 * Views inflated with a null root normally carry no layout params, so new ones are built from
	 * width, height and gravity. pageIndex indexes all children in child order.
	 */
	private void addToPage(View view, int pageIndex, int left,int top, int width , int height, int gravity){
		PageLayout pageLayout = (PageLayout) getChildAt(pageIndex);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
				.getLayoutParams();
		if (params == null)
			params = new FrameLayout.LayoutParams(width,height, gravity);
		// top is divided by density, so setDensity must run before loading. For example,
		// top 300 with density 1.5 gives a margin of 200. Only topMargin is applied; left is not
		// used.
		params.topMargin = (int) (top / this.density);
		pageLayout.addView(view, params);
	}

	/**
	 * Searches the registry for container entries whose slot equals containerId. For each match it
	 * inflates a widget chosen by tagName and adds it to that container. Missing values are
	 * percentages of the container's recorded size rather than the page's: a container 400 high
	 * with topPercent 50 gives top 200. The item is appended even when no container matched.
	 */
	private void addClockOrWeather(TypedArray array, int pageIndex,
			int id, int containerId, int left, int top,
			int width, int height, int gravity, String tagName) {
		PageItemBase item = new PageItemBase();
		Iterator<PageItemBase> it = this.widgetEntries.iterator();
		HgContainerWidget containerWidget;

		while (it.hasNext()) {
			PageItemBase entry = it.next();
			if ((entry instanceof PageItemState)
					&& (entry.slot == containerId)) {
				containerWidget = (HgContainerWidget) entry.view;
				int containerWidth = ((PageItemState) entry).width;
				int containerHeight = ((PageItemState) entry).height;
				Object normalWidget = null;
				if (width < 0)
					width = containerWidth * array.getInt(R.styleable.PageWidget_widthPercent, 0) / 100;
				if (height < 0)
					height = containerHeight * array.getInt(R.styleable.PageWidget_heightPercent, 0) / 100;
				if (top < 0)
					top = containerHeight * array.getInt(R.styleable.PageWidget_topPercent, 0) / 100;
				if (left < 0)
					left = containerWidth * array.getInt(R.styleable.PageWidget_leftPercent, 0) / 100;
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService("layout_inflater");
				if ("clockwidget".equals(tagName)) {
					HgClockWidget hgClockWidget = (HgClockWidget) inflater
							.inflate(R.layout.clock_widget_frame, null);
					item.widgetType = 5;
					normalWidget = hgClockWidget;
				} else if ("weatherwidget".equals(tagName)) {
					HgWeatherWidget weatherWidget  = (HgWeatherWidget) inflater	.inflate(R.layout.weather_widget_frame, null);
					item.widgetType = 6;
					normalWidget = weatherWidget;
				} else if ("textwidget".equals(tagName)) {
					HgMemoWidget memoWidget = (HgMemoWidget) inflater.inflate(R.layout.memo_widget_frame, null);
					item.widgetType = 4;
					normalWidget = memoWidget;
				}
				item.view = ((HgAbstractWidget) normalWidget);
				item.slot = id;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
				// Unlike addToPage, this top margin is not divided by density.
				params.topMargin = top;
				if (normalWidget != null)
					containerWidget.addView((View) normalWidget,
							params);
			}
		}

		this.widgetEntries.add(item);
	}

	/**
	 * Obtained lazily on the first tracked event and kept until up or cancel recycles it.
	 */
	private void trackVelocity(MotionEvent event) {
		if (this.velocityTracker == null)
			this.velocityTracker = VelocityTracker.obtain();
		this.velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (this.velocityTracker != null) {
			this.velocityTracker.recycle();
			this.velocityTracker = null;
		}
	}

	/**
	 * Returns the first unlock widget in load order, or null.
	 */
	private HgUnlockWidget findUnlockWidget() {
		Iterator<PageItemBase> it = this.widgetEntries.iterator();
		PageItemBase item;
		View view;

		while (it.hasNext()) {
			item = it.next();
			view = item.view;
			if ((view instanceof HgUnlockWidget)){
				return (HgUnlockWidget) view;
			}
		}
		return null;
	}

	/**
	 * Returns the first image widget in load order, or null.
	 */
	public HgImageWidget findImageWidget() {
		Iterator<PageItemBase> it = this.widgetEntries.iterator();
		PageItemBase item;
		View view;

		while (it.hasNext()) {
			item = it.next();
			view = item.view;
			if ((view instanceof HgImageWidget))
				return (HgImageWidget) view;			
		}
		return null;
	}

	/**
	 * Returns the first video widget in load order, or null.
	 */
	public HgVideoWidget findVideoWidget() {
		Iterator<PageItemBase> it = this.widgetEntries.iterator();
		PageItemBase item;
		View view;

		while (it.hasNext()) {
			item = it.next();
			view = item.view;
			if ((view instanceof HgVideoWidget)) 
				return (HgVideoWidget) view;
		}
		return null;
	}

	/**
	 * Widgets are paused in load order, skipping entries with no view, and then dock sound is
	 * turned off. onResume does not turn the sound back on.
	 */
	public void onPause() {
		Log.d("HomeGuard", "PageGroup : onPause");
		for (PageItemBase pageItem : this.widgetEntries) {
			HgAbstractWidget widget = (HgAbstractWidget) pageItem.view;
			if (widget != null)
				widget.onPause2();
		}
		if (this.dockBar != null)
			this.dockBar.setSoundEnabled(Boolean.valueOf(false));
	}

	public void onResume() {
		Log.d("HomeGuard", "PageGroup : onResume");
		for (PageItemBase pageItem : this.widgetEntries) {
			HgAbstractWidget widget = (HgAbstractWidget) pageItem.view;
			if (widget != null)
				widget.onResume2();
		}
	}

	/**
	 * Preview pause and resume reach the same widgets as onPause and onResume but leave the dock
	 * bar alone.
	 */
	public void onPreviewPause() {
		Log.d("HomeGuard", "PageGroup : previewPause");
		for (PageItemBase pageItem : this.widgetEntries) {
			HgAbstractWidget widget = (HgAbstractWidget) pageItem.view;
			if (widget != null)
				widget.onPreviewPause();
		}
	}

	public void onPreviewResume() {
		Log.d("HomeGuard", "PageGroup : previewResume");
		for (PageItemBase pageItem : this.widgetEntries) {
			HgAbstractWidget widget = (HgAbstractWidget) pageItem.view;
			if (widget != null)
				widget.onPreviewResume();
		}
	}

	public void onDestroy() {
		Log.d("HomeGuard", "PageGroup : destroy");
		// Released once and nulled, so a second call skips it. After this, getMediaInfo
		// returns null.
		if (this.mediaInfo != null) {
			this.mediaInfo.release();
			this.mediaInfo = null;
		}
		// Every widget is then detached. The registry itself is kept, so later lifecycle calls
		// still reach these widgets.
		for (PageItemBase pageItem : this.widgetEntries) {
			HgAbstractWidget widget = (HgAbstractWidget) pageItem.view;
			if (widget != null)
				widget.onDetach();
		}
	}
}
