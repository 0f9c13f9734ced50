package zendelia;

import android.content.Context;

import com.alvatec.common.NBIContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Decodes resource files stored under "directions/" in the respak.zip asset, using a template
 * library. The asset loader and the library are static, so every instance shares them, and the
 * first constructor call loads both. Once the library is loaded, later str arguments are ignored.
 * If loading fails, library stays null, so the next constructor tries again. getValue reads and
 * decodes filePath on each call and returns null after printing any failure.
 */
public final class TemplateLoader implements ValueSource {
    private static AttributeTable library = null;
    private static AssetBitmapLoader loader;
    private String filePath;
    private Context context;

    public TemplateLoader(final NBIContext nbiContext, final String str, final String filePath) {
        this.filePath = filePath;
        // Gets the Android Context from the NBIContext's internal object, which must be a
        // ContextWrapper.
        this.context = ((ContextWrapper)nbiContext.getInternalObject()).getContext();
        if (loader == null) {
            loader = new AssetBitmapLoader(this.context, "respak.zip");
        }
        if (library == null) {
            try {
                final byte[] assetEntry = loader.readAssetEntry(this.context, "directions/" + str);
                ByteArrayInputStream inputStream = null;
                if (assetEntry != null) {
                    inputStream = new ByteArrayInputStream(assetEntry);
                }
                // A missing library entry raises IOException, which the catch below prints,
                // leaving library null.
                if (inputStream == null) {
                    throw new IOException("Template Library not found");
                }
                library = TemplateLibrary.load(inputStream);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final Object getValue() {
        Object result = null;
        try {
            // The resource is read again on every call; no decoded result is cached.
            final byte[] assetEntry = loader.readAssetEntry(this.context, "directions/" + this.filePath);
            if (assetEntry == null) {
                throw new IOException("Resource File not found");
            }
            result = PackedResultReader.readResult(library, new StreamDataReader(assetEntry));
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (ServiceException ex2) {
            ex2.printStackTrace();
        }
        catch (RetryException ex3) {
            ex3.printStackTrace();
        }
        return result;
    }
}
