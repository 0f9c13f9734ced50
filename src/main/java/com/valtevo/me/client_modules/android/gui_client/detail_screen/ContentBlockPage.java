/*
 * Renders one push event as a flip page: a DynamicListView of block renderers, one per content
 * block of the event. repopulate clears the list, re-registers this page as event listener for the
 * given service and builds a row for each block through createContentBlockRow. Renderers for
 * details, comments, address, checkin and attend are cached in fields and reused, so
 * updateEventDetails can push a changed block into the existing row instead of rebuilding. Input,
 * drawing and sizing calls from the flip host are forwarded to the list, and cleanUp detaches the
 * listener and releases the list and header.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.ABaseBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.ActionBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.ActionRenderingHelperFactory;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.AddressBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.CheckinBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.CommentsBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.DetailsBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.EventBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.ReviewBlockRenderer;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.tools.AqLog;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.AExpandingListRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.FlipHeader;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.android.widgets.IDrawable;
import com.valtevo.me.client_modules.android.widgets.IDynamicListHost;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.android.widgets.IFlipPageHost;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.client_modules.shared.gui.content.IAddressContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.ICallContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.ICheckinContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.ICommentContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IEventContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IReviewContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.ITextContentBlock;

public class ContentBlockPage implements FlipView.IFlipPage, IDynamicListHost, IEventListener {
	protected IFlipPageHost parent;
	protected DynamicListView list;
	protected FlipHeader.AHeaderDrawable header;
	/**
	 * Collects trackball movement across events until the list consumes one or the horizontal sum
	 * passes the flip threshold.
	 */
	private PointF trackBallMovementCollector = new PointF();
	private final ViewGroup root;
	private IService service;
	private IPushEvent event;
	/**
	 * These renderers are created once and reused on every repopulate; updateEventDetails relies
	 * on them to update rows in place.
	 */
	private DetailsBlockRenderer detailsBlock;
	private CommentsBlockRenderer commentsBlock;
	private AddressBlockRenderer addressBlock;
	private Activity activity;
	private CheckinBlockRenderer checkinBlock;
	private EventBlockRenderer attendBlock;

	public ContentBlockPage(Activity owner, String pageName, ViewGroup root) {
		this.root = root;
		activity = owner;
		list = new DynamicListView(this);
		list.setFadeColor(PluginColors.shadowColorLight);
		this.header = PluginLayout.pageHeaderFactory.createHeader(owner, pageName);
	}

	@Override
	public void setParentingPageHost(IFlipPageHost container) {
		this.parent = container;
	}

	@Override
	public int handleTrackBallInput(MotionEvent event) {
		// Example: two events of x = 0.25 that the list does not consume sum to 0.5, which passes
		// 0.4, so the second returns 1 and the collector resets; a single 0.25 returns 0 and keeps
		// accumulating. When the list consumes an event the sum is dropped.
		int result = 0;
		trackBallMovementCollector.x += event.getX();
		trackBallMovementCollector.y += event.getY();
		if (list.onTrackballEvent(event)) {
			trackBallMovementCollector.set(0, 0);
			result = 0;
		} else {
			if (trackBallMovementCollector.x > 0.4f) {
				trackBallMovementCollector.set(0, 0);
				result = 1;
			} else if (trackBallMovementCollector.x < -0.4f) {
				trackBallMovementCollector.set(0, 0);
				result = -1;
			}
		}

		return result;
	}

	@Override
	public void paint(Canvas c, int xOffset) {
		if (list != null)
			list.onDraw(c, xOffset, parent.getMyTop(this));
	}

	@Override
	public boolean handleTouchEvent(MotionEvent toHandle) {
		if (list != null)
			list.onTouchEvent(toHandle);
		return false;
	}

	@Override
	public int handleKeyInput(int keyCode, KeyEvent event) {
		// Back, right and left are answered before the list sees them (-3, 1, -1). Other keys go
		// to the list: handled gives 0, unhandled up gives -4, unhandled down -5, and anything
		// else -9. After cleanUp every key returns 0.
		if (list == null)
			return 0;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return -3;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return 1;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			return -1;
		}
		boolean handled = list.onKeyDown(keyCode, event);
		if (!handled) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				return -4;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				return -5;
			}
		}
		return handled ? 0 : -9;
	}

	public void repopulate(IService service, IPushEvent shownEvent, boolean animate) {
		if (list == null)
			return;
		// The listener is removed before being added again so the page is never registered twice
		// and stops hearing about the previous service.
		list.clearSynched(false);
		PushPluginController.instance().removeEventListener(this);
		this.service = service;
		this.event = shownEvent;
		PushPluginController.instance().addEventListener(this, service);

		// The Facebook state is read once per repopulate and decides whether the attend block may
		// be shown.
		boolean isConnected = PushPluginController.instance().getSocialController().getStatus().getFacebookState() == 2;

		IContentBlock[] blocks = event.getContent();
		for (IContentBlock block : blocks) {
			IDynamicListRow blockRow = createContentBlockRow(block);
			/*
			 * handling the case that facebook is not connected by special
			 * handling the event block
			 */
			if (attendBlock != null && blockRow == attendBlock) {
				// Without a Facebook connection and without timing info the attend row is hidden
				// at once; in any other case a row hidden earlier is shown again, because the
				// cached renderer keeps its hidden state between repopulates.
				if (!isConnected && !attendBlock.getBlock().hasTimingInfo()) {
					attendBlock.hideImmediately();
				} else if (attendBlock.isHidden()) {
					attendBlock.appear();
				}
			}

			if (blockRow != null)
				list.addRowSynch(blockRow);
			// With animate false each expanding row jumps straight to its final state.
			if (!animate && blockRow instanceof AExpandingListRow)
				((AExpandingListRow) blockRow).shortcutAnimation();
		}
		list.postInvalidate();
	}

	/**
	 * Updates all the parts of the event that can change.
	 */
	private void updateEventDetails(byte changeType) {
		// Each listed case searches the new content for the block of the matching interface and
		// hands it to the cached renderer; cases 4 and 6 change nothing, and any other value
		// rebuilds the whole list with animation.
		switch (changeType) {
		case 1:
			if (checkinBlock != null) {
				IContentBlock[] blocks = event.getContent();
				for (int i = 0; i < blocks.length; i++) {
					if (blocks[i] instanceof ICheckinContentBlock) {
						checkinBlock.setBlock(blocks[i]);
					}
				}
			}
			break;
		case 2:
			if (attendBlock != null) {
				IContentBlock[] blocks = event.getContent();
				for (int i = 0; i < blocks.length; i++) {
					if (blocks[i] instanceof IEventContentBlock) {
						attendBlock.setBlock(blocks[i]);
					}
				}
			}
			break;
		case 3:
			if (commentsBlock != null) {
				IContentBlock[] blocks = event.getContent();
				for (int i = 0; i < blocks.length; i++) {
					if (blocks[i] instanceof ICommentContentBlock) {
						commentsBlock.setBlock(blocks[i]);
					}
				}
			}
		case 4:
		case 6:
			break;
		case 7:
			if (addressBlock != null) {
				IContentBlock[] blocks = event.getContent();
				for (int i = 0; i < blocks.length; i++) {
					if (blocks[i] instanceof IAddressContentBlock) {
						addressBlock.setBlock(blocks[i]);
					}
				}
			}
			break;
		default:
			repopulate(service, event, true);
			break;

		}
	}

	/**
	 * @param block
	 *            - the block this renderer is created for
	 * @return the renderer - can be null if there's no case in the switch
	 *         statement for the given block type
	 */
	private ABaseBlockRenderer createContentBlockRow(IContentBlock block) {
		if (block == null) {
			AqLog.i(this, "createContentBlock() called but IContentBlock is null");
			return null;
		}
		// The block type chooses the renderer; a type without a case, or a type 6 block of the
		// wrong class, yields null and so no row.
		byte type = block.getType();
		ABaseBlockRenderer result = null;
		switch (type) {
		case 3:
			result = getDetailsBlock();
			result.setBlock(block);
			break;
		case 5:
			IAction action = block.getAction();
			if (action != null) {
				result = new ActionBlockRenderer(getContext(), list, root, (ICallContentBlock) block, event);
			}
			break;
		case 2:
			action = block.getAction();
			if (action != null) {
				String actionLabel = ActionRenderingHelperFactory.getLabel(action);
				// a label-less action of type 0 is attached to the details block if it has none yet
				if (getDetailsBlock().getAction() != null || action.getType() != 0
						|| (actionLabel != null && actionLabel.length() >= 1)) {
					result = new ActionBlockRenderer(getContext(), list, root, (ITextContentBlock) block, event);
				} else {
					// Example: an action of type 0 with an empty or null label while the details
					// block has no action is merged into the details block; result stays null
					// here, so the action gets no row of its own.
					getDetailsBlock().setAction(action);
				}
			} else {
				// A text block without an action is shown inside the shared details renderer
				// rather than as a separate row.
				getDetailsBlock().setBlock(block);
				result = getDetailsBlock();
			}
			break;
		case 4:
			if (commentsBlock == null) {
				commentsBlock = new CommentsBlockRenderer(getContext(), root, (ICommentContentBlock) block);
			} else {
				commentsBlock.setBlock(block);
			}
			result = commentsBlock;
			// The click listener is set only when the owning activity implements the row click
			// interface; otherwise these rows keep whatever listener they had.
			if (activity instanceof ADynamicListRow.IRowClickListener) {
				result.setRowClickListener((ADynamicListRow.IRowClickListener) activity);
			}
			break;
		case 6:
			// A type 6 block that is not an address block is logged and skipped instead of being
			// cast.
			if (!(block instanceof IAddressContentBlock)) {
				AqLog.w(this, "ContentBlock Type is " + block.getType() + ", but class is: " + block.getClass().getSimpleName());
			} else {
				if (addressBlock == null) {
					addressBlock = new AddressBlockRenderer(getContext(), list, root, (IAddressContentBlock) block,
							event);
				} else {
					addressBlock.setBlock(block);
				}
				result = addressBlock;
				if (activity instanceof ADynamicListRow.IRowClickListener) {
					result.setRowClickListener((ADynamicListRow.IRowClickListener) activity);
				}
			}
			break;
		case 1:
			result = new ReviewBlockRenderer(getContext(), list, root, (IReviewContentBlock) block);
			break;
		case 8:
			if (checkinBlock == null) {
				checkinBlock = new CheckinBlockRenderer(getContext(), list, root, (ICheckinContentBlock) block, event);
			} else {
				checkinBlock.setBlock(block);
			}
			result = checkinBlock;
			if (activity instanceof ADynamicListRow.IRowClickListener) {
				result.setRowClickListener((ADynamicListRow.IRowClickListener) activity);
			}
			break;
		case 9:
			if (attendBlock == null) {
				attendBlock = new EventBlockRenderer(getContext(), list, root, (IEventContentBlock) block, event);
			} else {
				attendBlock.setBlock(block);
			}
			result = attendBlock;
			if (activity instanceof ADynamicListRow.IRowClickListener) {
				result.setRowClickListener((ADynamicListRow.IRowClickListener) activity);
			}
			break;
		default:
			AqLog.e(this, "Unknown content block type: " + type);
			break;
		}
		// The instanceof test also filters out null, so only a renderer that was actually returned
		// gets resumed.
		if (result instanceof ABaseBlockRenderer) {
			result.onResume();
		}
		return result;
	}

	private DetailsBlockRenderer getDetailsBlock() {
		// Created lazily with the event current at the first call and reused afterwards.
		if (detailsBlock == null) {
			detailsBlock = new DetailsBlockRenderer(getContext(), root, event);
		}
		return detailsBlock;
	}

	@Override
	public void cleanUp() {
		// After this, list is null, so repopulate, paint, touch and key handling return without
		// work.
		PushPluginController.instance().removeEventListener(this);
		if (list != null) {
			list.cleanUp();
			list = null;
		}
		if (header != null)
			header.cleanUp();
		this.header = null;
		this.parent = null;
	}

	@Override
	public boolean acceptsDragable(FlipView.IDragable inQuestion) {
		return false;
	}

	@Override
	public void handleDragableEntered(FlipView.IDragable entered, int pixelX, int pixelY) {
	}

	@Override
	public void postInvalidate() {
		if (parent != null)
			parent.postInvalidate();
	}

	@Override
	public void runInUiThread(Runnable r) {
		if (parent != null)
			parent.runInUiThread(r);

	}

	@Override
	public int getHeight() {
		// The page's height comes from the bounds the flip host gives it, not from the list.
		return parent.getMyBottom(this) - parent.getMyTop(this);
	}

	@Override
	public int getWidth() {
		return parent.getMyWidth(this);
	}

	@Override
	public void reclaimFocus() {
		System.out.println("[ContentBlockPage] reclaimFocus not implemented yet!");
	}

	@Override
	public void bringToFront() {
		System.out.println("[ContentBlockPage] bringToFront not implemented yet!");
	}

	@Override
	public void setList(DynamicListView dynamicListView) {
		list = dynamicListView;

	}

	@Override
	public Context getContext() {
		return parent.getContext();
	}

	@Override
	public FlipHeader.AHeaderDrawable getHeader() {
		return this.header;
	}

	public void setPageBackground(IDrawable pageBackground) {
		list.setBackground(pageBackground);
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

	@Override
	public void handleEventChanged(IPushEvent changedEvent, IService inService, final byte changeType) {

		if (changedEvent == event) {
			// Matches the shown event by identity and moves the update onto the UI thread through
			// the list, since updateEventDetails changes rows.
			list.runInUiThread(new Runnable() {

				@Override
				public void run() {
					updateEventDetails(changeType);
				}
			});
		}
	}

	@Override
	public void handleNewEvent(IPushEvent newEvent, IService inService) {

	}

	@Override
	public void handleEventRemoved(IPushEvent removed, IService inService) {

	}

	@Override
	public void handleBulkEventChange(IService inService, IPushEvent[] removedEvents, IPushEvent[] newEvents) {

	}

	/**
	 * method gets called on resume of the activity in order to resume all
	 * action receivers
	 */
	public void onResume() {
		// Every non-null row is resumed as a block renderer, matching the onResume call made when
		// the row was created.
		IDynamicListRow[] rowsCopy = list.getRows();
		if (rowsCopy != null) {

			for (int i = 0; i < rowsCopy.length; i++) {
				if (rowsCopy[i] != null) {
					((ABaseBlockRenderer) rowsCopy[i]).onResume();
				}
			}
		}
	}

	/**
	 * method gets called on pause of the activity in order to pause all action
	 * receivers
	 */
	public void onPause() {
		// Pauses every non-null row so its action receivers stop while the activity is paused.
		IDynamicListRow[] rowsCopy = list.getRows();
		if (rowsCopy != null) {

			for (int i = 0; i < rowsCopy.length; i++) {
				if (rowsCopy[i] != null) {
					((ABaseBlockRenderer) rowsCopy[i]).onPause();
				}
			}
		}
	}

	@Override
	public void sizeChanged(int oldPageWidth, int oldPageHeight, int nuPageWidth, int nuPageHeight) {
		// Only width changes reach the list, with the new size passed first; a change from 480x800
		// to 480x700 is not forwarded.
		if (nuPageWidth != oldPageWidth)
			list.onSizeChanged(nuPageWidth, nuPageHeight, oldPageWidth, oldPageHeight);
		
	}
}
