/*
 * Picasso asks canHandleRequest first. For undeleter URIs, load parses the gfo form into a
 * GenericFileObject typed RAW and hands it to decodeThumbnail, which resamples it through the
 * storage provider. A URI that yields no bitmap ends as an IOException.
 */
package fennevio.apps.undelete.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.GenericFileObject;
import tiny.lib.kt.actions.UnitConversions;

/**
 * Picasso's handler for found files. "undeleter://gfo/&lt;path&gt;:&lt;offset&gt;:&lt;size&gt;" names an image carved
 * out of an ordinary file; its thumbnail comes from decodeThumbnail.
 */
public class UndeleterRequestHandler extends RequestHandler {

	@Override
	public boolean canHandleRequest(Request data) {
		// Only the scheme is checked, so an undeleter URI with another host is accepted here and
		// fails later in load.
		return data.uri != null && "undeleter".equals(data.uri.getScheme());
	}

	@Override
	public Result load(Request request, int networkPolicy) throws IOException {
		FileObject item = fileOf(request.uri);
		Bitmap bitmap = item == null ? null : decodeThumbnail(item.getFileType(), item, request);
		if (bitmap == null) {
			// Throwing instead of returning an empty result makes Picasso report the load as
			// failed.
			throw new IOException("No thumbnail for " + request.uri);
		}
		return new Result(bitmap, Picasso.LoadedFrom.DISK);
	}

	/** The image resampled to the requested size, or to a thumbnail's when none is asked. */
	protected Bitmap decodeThumbnail(FileType type, FileObject item, Request request) throws IOException {
		// A target of 0 means the request set no size, and UnitConversions.formatCount(50) is used
		// instead.
		int width = request.targetWidth > 0 ? request.targetWidth : UnitConversions.formatCount(50);
		int height = request.targetHeight > 0 ? request.targetHeight : UnitConversions.formatCount(50);
		return FileUtils.decodeAndResample(AppStorage.instance.getStorageProvider(), item, width, height);
	}

	private static FileObject fileOf(Uri uri) {
		String path = uri.getPath();
		if (!"gfo".equals(uri.getHost()) || path == null) {
			return null;
		}
		// Colons are searched from the right, so the file path may itself hold colons. For
		// example, "/a:b/x.img:4096:2048" gives file "a:b/x.img" (leading slash dropped), passes
		// 4096 to setSize and sets content size 2048. A path with fewer than two colons makes
		// substring throw.
		int sizeAt = path.lastIndexOf(':');
		int offsetAt = path.lastIndexOf(':', sizeAt - 1);
		GenericFileObject item = new GenericFileObject(new File(path.substring(1, offsetAt)));
		item.setSize(Long.parseLong(path.substring(offsetAt + 1, sizeAt)));
		item.setContentSize(Long.parseLong(path.substring(sizeAt + 1)));
		item.setFileType(FileType.RAW);
		return item;
	}
}
