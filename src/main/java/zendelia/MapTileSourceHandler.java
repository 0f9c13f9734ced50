/*
 * Runs a "maptile-source" query and reports each tile source it learns of to a TileMapRequest.
 * fillRequest adds screen and language details when option 22 is on. onResponse turns every
 * url-args-template under each maptile-source element into a MapSource. fillRequest, onError and
 * onComplete also each report whatever road, traffic, route, satellite and hybrid entries
 * ServiceRegistry holds, so the same defaults can reach the listener more than once per request.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.util.Enumeration;

public final class MapTileSourceHandler extends AsyncQuery
{
    private TileMapRequest listener;
    private SearchContext delegate;

    /**
     * One object fills both fields: as a SearchContext it receives the request callbacks, and as a
     * TileMapRequest it receives the tile sources.
     */
    public MapTileSourceHandler(TileMapRequest listener)
    {
        this.delegate = listener;
        this.listener = listener;
    }

    private void addDefaultLayers()
    {
        // Lookups go in a fixed order, and a name with no registry entry is skipped.
        MapSource maptileSource = null;

	maptileSource = ServiceRegistry.getEntry("road");
	if (null != maptileSource)
	{
	    listener.onTileSource(maptileSource);
	}

        maptileSource = ServiceRegistry.getEntry("traffic");
        if (null != maptileSource)
	{
	    listener.onTileSource(maptileSource);
	}

	maptileSource = ServiceRegistry.getEntry("route");
	if (null != maptileSource)
	{
	    listener.onTileSource(maptileSource);
	}

        maptileSource = ServiceRegistry.getEntry("satellite");
        if (null != maptileSource)
	{
	    listener.onTileSource(maptileSource);
	}

        maptileSource = ServiceRegistry.getEntry("hybrid");
        if (null != maptileSource)
	{
	    listener.onTileSource(maptileSource);
	}
    }

    @Override
    public final void onStart(BaseRequest request)
    {
        super.onStart(request);
        delegate.onStart(request);
    }

    @Override
    public final void onProgress(BaseRequest request, int state)
    {
        super.onProgress(request, state);
        delegate.onProgress(request, state);
    }

    @Override
    public final void onError(BaseRequest request, NBException exception)
    {
        super.onError(request, exception);
        delegate.onError(request, exception);
        addDefaultLayers();
    }

    @Override
    public final void onResponse(BaseRequest request, TreeNode root)
    {
        Enumeration maptiles = root.childrenNamed("maptile-source");

        while (maptiles.hasMoreElements())
        {
            TreeNode treenode = (TreeNode)maptiles.nextElement();
            // The mere presence of an internal-source child marks the source as internal; its
            // content is not read.
            boolean internalSource = ChildElements.getChild(treenode, "internal-source") != null;
            TreeNode urlNode = ChildElements.getChild(treenode, "url");
            // Without a url child the base is empty, and each template string is used as the full
            // URL.
            String baseUrl = "";
            if (urlNode != null)
                baseUrl = FieldCodec.readStringOrEmpty(urlNode, "value");
            String gen = FieldCodec.readStringOrEmpty(treenode, "gen");
            String projection = FieldCodec.readStringOrEmpty(treenode, "projection");
            Enumeration templates = treenode.childrenNamed("url-args-template");
            while (templates.hasMoreElements())
            {
                TreeNode template = (TreeNode)templates.nextElement();
                // The template is appended to the base, so base "X" and template "Y" give "XY".
                String url = baseUrl + FieldCodec.readString(template, "template");
                // These numeric fields are read as long and narrowed to int.
                int minZoom = (int)TileMapRequest.readLong(template, "min-zoom");
                int maxZoom = (int)TileMapRequest.readLong(template, "max-zoom");
                int cacheId = (int)TileMapRequest.readLong(template, "cache-id");
                int tileSize = (int)TileMapRequest.readLong(template, "tile-size");
                String type = FieldCodec.readString(template, "type");


                MapSource tilesource = new MapSource(type, url, gen, projection, internalSource, minZoom, maxZoom, cacheId, "", "", tileSize);
                // Each source is passed to removeEntry before the listener sees it.
                ServiceRegistry.removeEntry(tilesource);
                // The delegate gets this handler and the whole response root once per template,
                // not once per response.
                delegate.onResponse(this, root);
                listener.onTileSource(tilesource);
            }
        }
    }

    @Override
    public final void fillRequest(XmlNode xmlnode)
    {
        if (Debug.logEvents)
            EventLogger.logDTSRequest();
        if (AppContext.getInstance().isEnabled(22))
        {
            TileMapRequest.writeLongField(xmlnode, "screen-width", AppContext.getInstance().getNumber(26));
            TileMapRequest.writeLongField(xmlnode, "screen-height", AppContext.getInstance().getNumber(27));
            TileMapRequest.writeLongField(xmlnode, "screen-resolution", AppContext.getInstance().getNumber(28));
            DataSource stringpropertyholder = AppContext.getInstance().getDataSource();
            // With no data source the language falls back to "en-US".
            String language = stringpropertyholder != null ? stringpropertyholder.getString(29) : "en-US";
            xmlnode.setStringAttribute("language", language);
            xmlnode.addChild(new XmlNode("want-extended-maps"));
        }
        addDefaultLayers();
    }

    @Override
    public final void onComplete(BaseRequest request)
    {
        super.onComplete(request);
        delegate.onComplete(request);
        addDefaultLayers();
    }

    /**
     * Names the query; onResponse looks for child elements with this same name in the reply.
     */
    @Override
    protected final String getType()
    {
        return "maptile-source";
    }
}
