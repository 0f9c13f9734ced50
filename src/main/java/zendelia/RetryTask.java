package zendelia;

import com.navbuilder.nb.NBException;

import java.util.TimerTask;

/**
 * TimerTask that resubmits one tile list through the decorator's requestTiles; it does nothing
 * once destroy has cleared selfRef, and an NBException is only printed.
 */
final class RetryTask extends TimerTask {

	private MapTileDecorator decorator;
	private ItemList r;

	RetryTask(MapTileDecorator decorator,ItemList r) 
	{
		this.decorator = decorator;
		this.r = r;
	}

	@Override
	public final void run() 
	{
		try {			
			if(decorator.selfRef != null)
				decorator.selfRef.requestTiles(r);
		} catch (NBException e) 
		{
			e.printStackTrace();
		}
	}

}
