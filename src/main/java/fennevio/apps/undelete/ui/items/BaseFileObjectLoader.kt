/*
 * Loads thumbnails for FileObject rows and shows them in a list. The loader plugs into smoothie's
 * ItemLoader hooks: getItemParams picks the adapter item, loadItemPartFromMemory checks the LRU
 * cache, loadItemPart decodes an image or media thumbnail (or falls back to a tinted file-type
 * icon) and caches it, and displayItemPart puts it into the row's ImageView. FileObjectAdapter,
 * built through createAdapter, shares that cache, so a row bound after its thumbnail was loaded
 * shows it at once. ViewHolder binds the row layout's views.
 */
package fennevio.apps.undelete.ui.items

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import fennevio.apps.undelete.core.ui.R
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.FileType
import fennevio.apps.undelete.storage.StorageVolume
import fennevio.apps.undelete.ui.PreviewActivity
import fennevio.apps.undelete.ui.base.ThumbnailView
import fennevio.apps.undelete.util.AppStorage
import fennevio.apps.undelete.util.FileUtils
import tiny.lib.kt.dialog.Threads
import tiny.lib.kt.actions.UnitConversions.formatCount
import tiny.lib.kt.actions.logWarnSelf
import tiny.lib.misc.app.ViewHolderBase
import java.util.Formatter
import java.util.concurrent.ExecutorService

/**
 * Base image loading task, for loading (and caching) FileObjects background thumbnails
 */
open class BaseFileObjectLoader(private val context: Context) : org.lucasr.smoothie.ItemLoader<FileObject, Drawable>() {

    private val thumbnailColor = context.resources!!.getColor(R.color.thumbnails_color)
    /**
     * Tints the fallback icons; SRC_ATOP keeps the icon's alpha shape and paints the thumbnail
     * color over it.
     */
    private val colorFilter = PorterDuffColorFilter(thumbnailColor, PorterDuff.Mode.SRC_ATOP)

    /**
     * Shared with every adapter from createAdapter; as with any LruCache, hits depend on
     * FileObject's equals and hashCode.
     */
    private val cache = DrawableCache()

    /**
     * One retriever, created on the first media load and reused; each setDataSource call replaces
     * the previous source.
     */
    val retriever: MediaMetadataRetriever by lazy { MediaMetadataRetriever() }

    private val executor: ExecutorService = Threads.instance.ioPool

    /**
     * Memory-only lookup that ignores part and returns null on a miss.
     */
    override fun loadItemPartFromMemory(item: FileObject?, part: Int): Drawable? = cache.get(item)

    override fun loadItemPart(item: FileObject?, part: Int): Drawable? {
        if (item == null)
            return null

        var thumb = loadThumbnail(item)

        // mutate() gives this drawable its own state, so setting the filter does not tint other
        // users of the same resource; if resources or the drawable is null, thumb stays null and
        // nothing is cached.
        if (thumb == null) {
            context.resources?.getDrawable(item.fileType.thumbResId)?.mutate()?.let { mutated ->
                mutated.colorFilter = colorFilter
                thumb = SingleDrawableLayer(mutated)
            }
        }

        // Fallback icons are cached too; a drawable that is not a BitmapDrawable costs 1 in
        // sizeOf.
        thumb?.let { cache.put(item, it) }

        return thumb
    }

    /**
     * The adapter's item at position becomes the key handed to the load methods.
     */
    override fun getItemParams(adapter: Adapter?, position: Int): FileObject? = adapter?.getItem(position) as FileObject

    protected open fun loadThumbnail(params: FileObject): Drawable? {

        // Category 1 is resampled as a bitmap, categories 2 and 4 go through
        // MediaMetadataRetriever, and any other category returns null so loadItemPart uses the
        // icon.
        if (params.fileType.category == 1) {
            val bmp = FileUtils.decodeAndResample(AppStorage.instance.storageProvider, params, formatCount(40), formatCount(40))
            if (bmp != null)
                return BitmapDrawable(bmp)
        } else if (params.fileType.category == 2 || params.fileType.category == 4) {
            var thumbnail: BitmapDrawable? = null
            // Run on the executor and wait for the result
            executor.submit(Runnable {
                var source: java.io.Closeable? = null
                try {
                    val mediaDataSource = params.getMediaDataSource(AppStorage.instance.storageProvider)
                    source = mediaDataSource
                    retriever.setDataSource(mediaDataSource)
                    // Get embedded thumbnail if possible
                    val embeddedPicture = retriever.embeddedPicture
                    if (embeddedPicture != null) {
                        thumbnail = BitmapDrawable(BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.size))
                    } else {
                        val bmp = retriever.frameAtTime
                        if (bmp != null) {
                            thumbnail = BitmapDrawable(bmp)
                        } else {
                            val bitmap = retriever.getFrameAtTime(0)
                            if (bitmap != null) {
                                thumbnail = BitmapDrawable(bitmap)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure leaves thumbnail null, so loadItemPart falls back to the file type's
                    // tinted icon.
                    logWarnSelf("Error", e)
                } finally {
                    // Close runs in its own try, so a close failure is logged instead of escaping
                    // the task.
                    try {
                        source?.close()
                    } catch (e: Exception) {
                        logWarnSelf("Error", e)
                    }
                }
            }).get()

            return thumbnail
        }

        return null
    }

    override fun displayItemPart(view: View?, drawable: Drawable?, part: Int, fromMemory: Boolean) {
        view?.let {
            (ViewHolderBase.getHolder<ViewHolder>(view)).apply {
                // Skips resetting a drawable that is already shown; a null view is ignored.
                if (image.drawable != drawable)
                    image.setImageDrawable(drawable)
            }
        }
    }

    fun createAdapter(
        activityContext: Context,
        objects: List<FileObject>,
        storageVolume: StorageVolume? = null,
        clicker: (Int)->Unit = {},
    ): FileObjectAdapter {
        // Passes clickable as false, so thumbnails made through this path never start
        // PreviewActivity.
        return FileObjectAdapter(activityContext,  cache, storageVolume, objects, clicker, false)
    }

    // Cache limited to 30% of the maximum heap size
    class DrawableCache: android.util.LruCache<FileObject, Drawable>(Math.round(Runtime.getRuntime().maxMemory() * 0.3f)) {

        /**
         * Drawables are charged in bytes to match the byte budget: a heap maximum of 268435456
         * gives Math.round(80530636.8) = 80530637.
         */
        override fun sizeOf(key: FileObject, drawable: Drawable): Int {
            if (drawable is BitmapDrawable)
                // Charges rowBytes times height: a bitmap 40 pixels wide at 4 bytes per pixel has
                // rowBytes 160, so at height 40 it costs 6400; a null bitmap costs 0.
                return (drawable.bitmap?.rowBytes ?: 0) * (drawable.bitmap?.height ?: 0)
            else
                return 1
        }
    }

    /**
     * The row layout must hold each of these ids with the cast type, or construction throws
     * ClassCastException.
     */
    class ViewHolder(root: View) : ViewHolderBase(root) {
        val thumbnail = findViewByIdTyped<View>(R.id.imagePanel) as ThumbnailView
        val image = findViewByIdTyped<View>(R.id.image) as ImageView
        val name = findViewByIdTyped<View>(R.id.name) as TextView
        val size = findViewByIdTyped<View>(R.id.size) as TextView
        val adv = findViewByIdTyped<View>(R.id.advanced) as TextView

        init {
            // The debug info view is looked up but not kept
            findViewByIdTyped<View>(R.id.debugInfo) as TextView
        }
    }

    class FileObjectAdapter(
        context: Context,
        private val cache: android.util.LruCache<FileObject, Drawable>,
        val storageVolume: StorageVolume?,
        objects: List<FileObject>,
        clicker: (Int) -> Unit,
        private val clickable: Boolean
    ) : ArrayAdapter<FileObject>(context, 0, objects) {
        private val textBuilder = StringBuilder(100)
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private val formatter = Formatter(textBuilder)
        private val formatBuilder = StringBuilder(50)
        private val sizePrefix = context.getString(R.string.fileSizePrefix)

        override fun hasStableIds(): Boolean = true

        override fun getItemId(i: Int): Long = getItem(i)?.fileKind?.toLong() ?: -1L

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            // Reuses the holder attached to a recycled view; otherwise inflates a new row, whose
            // holder is built around it.
            val holder = convertView?.let { ViewHolderBase.getHolder<ViewHolder>(it) }
                ?: ViewHolder(inflater.inflate(R.layout.file_object_list_item, parent, false)!!)


            val item = getItem(position)
            if (item != null) {
                holder.name.text = item.computeDisplayName()
                holder.thumbnail.setItem(item)
                holder.thumbnail.setVolume(storageVolume)

                // Non-clickable rows also drop the foreground, so the thumbnail shows no click
                // feedback.
                if (clickable) {
                    holder.thumbnail.setOnClickListener {
                            context.startActivity(PreviewActivity.createIntent(item, storageVolume))
                        }
                } else {
                    holder.thumbnail.isClickable = false
                    holder.thumbnail.foreground = null
                }

                // Reset StringBuilders and display object size
                textBuilder.setLength(0)
                formatBuilder.setLength(0)

                holder.size.text = sizePrefix + " " + FileUtils.formatFileSize(context, formatter, item.contentSize, false)

                // Advanced property: first indexed meta tag
                var advancedMetaTag: FileType.MetaTag? = null
                // The first indexed tag in the attributes' key iteration order is chosen; with no
                // indexed tag the advanced line is hidden.
                for (meta in item.attributes.keys) {
                    if (meta.isIndexed) {
                        advancedMetaTag = meta
                        break
                    }
                }
                holder.adv.visibility = if (advancedMetaTag == null) View.GONE else View.VISIBLE
                if (advancedMetaTag != null) {
                    // Label is the string found through the tag's int value, then ": " and the
                    // tag's value.
                    holder.adv.text = holder.getString(item.attributes.getIntValue(advancedMetaTag)) + ": " + item.attributes.getValue(advancedMetaTag)
                }

                // Reads only the shared cache; on a miss null clears a recycled row's old image
                // until the loader supplies one through displayItemPart.
                holder.image.setImageDrawable(cache.get(item))
            }

            return holder.rootView
        }
    }

    companion object
}
