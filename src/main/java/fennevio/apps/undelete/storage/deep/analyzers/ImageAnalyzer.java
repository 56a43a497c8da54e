/*
 * Recognises JPEG candidates from their leading bytes and, in the deep pass, confirms them by
 * decoding with Android's BitmapFactory, then records size, dimensions and EXIF metadata on the
 * FileObject. identify only compares four fixed four-byte signatures. analyzeDeep opens its own
 * stream on the candidate's storage source and rewinds it to the start before each of its three
 * reads: the bounds pass, the sampled decode and the metadata read. extractInfo is the hook
 * analyzeDeep calls for metadata, and by default it forwards to extractExifInfo, which parses the
 * stream with metadata-extractor and records dates, camera, software, lens and owner tags.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.util.FileUtils;

import tiny.lib.misc.utils.StringUtils;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class ImageAnalyzer extends TimeLimitedAnalyzer {
    /**
     * Each signature is compared at the candidate's offset, and a match on any one of the four is
     * enough for identify to accept the candidate.
     */
    static byte[] jfifSignature = {-1, -40, -1, -32};
    static byte[] exifSignature = {-1, -40, -1, -31};
    static byte[] adobeSignature = {-1, -40, -1, -20};
    static byte[] commentSignature = {-1, -40, -1, -2};

    public ImageAnalyzer(Context context) {
        super(context);
    }

    /**
     * Subclasses can override this to read other metadata; analyzeDeep passes the stream already
     * rewound to position 0.
     */
    protected void extractInfo(FileObject fo, SeekableStream os) {
        extractExifInfo(fo, os);
    }

    @Override
    public boolean identify(FileObject fo, byte[] data, int offset) throws Exception {
        // matchesAt gets the whole scan buffer plus the candidate's offset. A candidate that
        // matches none of the four signatures is rejected without changing fo.
        if (!matchesAt(jfifSignature, data, offset) && !matchesAt(exifSignature, data, offset) && !matchesAt(adobeSignature, data, offset) && !matchesAt(commentSignature, data, offset)) {
            return false;
        }
        fo.setFileType(FileType.JPG);
        // analyzeDeep sets the same deletion-time value again once the bounds decode succeeds.
        fo.setDeletionTime(31457280L);
        return true;
    }

    @Override
    public boolean analyzeDeep(FileObject fo, byte[] data, int offset) throws Exception {
        SeekableStream task = fo.createTask(fo.getStorageSource());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, BitmapFactory only parses the header into outWidth and
        // outHeight and allocates no pixels. A zero in either value means the bytes did not parse
        // as an image, so the stream is closed and the candidate rejected.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(task, null, opts);
        if (opts.outHeight == 0 || opts.outWidth == 0) {
            task.close();
            return false;
        }
        fo.setDeletionTime(31457280L);
        Bitmap bm;
        try {
            // The bounds pass consumed part of the stream, so it is rewound before the full
            // decode.
            task.seek(0L);
            // The original dimensions are saved here because the second decodeStream call
            // overwrites outWidth and outHeight with the values of the sampled bitmap.
            int ow = opts.outWidth;
            int oh = opts.outHeight;
            // opts goes to FileUtils.calculateInSampleSize with a 128 by 128 target before
            // inJustDecodeBounds is cleared, so whatever it sets applies to the real decode below.
            FileUtils.calculateInSampleSize(opts, 128, 128);
            opts.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeStream(task, null, opts);
            if (bm != null) {
                // After a successful decode, the stream position is where BitmapFactory stopped
                // reading, and that position becomes the recovered content size.
                fo.setContentSize(task.tell());
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.WIDTH, R.string.meta_key_width, Integer.valueOf(ow));
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.HEIGHT, R.string.meta_key_height, Integer.valueOf(oh));
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.DIMENSIONS, R.string.meta_key_dimensions, String.format(Locale.getDefault(), "%sx%s", Integer.valueOf(ow), Integer.valueOf(oh)));
                // The decode moved the stream, so it is rewound again before the metadata reader
                // parses the file from its first byte.
                task.seek(0L);
                extractInfo(fo, task);
            }
        } catch (Throwable th) {
            task.close();
            return false;
        }
        task.close();
        // A null bitmap means the full decode failed even though the bounds parsed; in that case
        // only the deletion time has been recorded.
        return bm != null;
    }

    /**
     * Reads EXIF in two passes: the first takes only the date from each directory, and the second
     * repeats the date and adds the text tags. Each step is wrapped so that a failing lookup is
     * skipped without stopping the rest. Within each pass SubIFD is handled after IFD0, so when
     * both carry a date, SubIFD's DateTimeOriginal sets the final original name and timestamp. If
     * metadata-extractor cannot parse the stream, the method returns with nothing recorded.
     */
    public void extractExifInfo(FileObject fo, InputStream stream) {
        Directory ifd0 = null;
        Directory subIfd = null;
        Metadata metadata;
        try {
            metadata = ImageMetadataReader.readMetadata(stream);
        } catch (Exception e) {
            return;
        }
        if (metadata != null) {
            try {
                subIfd = metadata.getDirectory(ExifSubIFDDirectory.class);
            } catch (Exception e) {
            }
            if (subIfd != null) {
                try {
                    // 36867: DateTimeOriginal
                    Date date = subIfd.getDate(36867);
                    if (date != null) {
                        // The original name becomes just the date, formatted in the default
                        // locale's date style.
                        fo.setOriginalName(DateFormat.getDateInstance().format(date));
                        fo.setTimestamp(date.getTime());
                        fo.getAttributes().putIfNotEmpty(FileType.MetaTag.HAVE_EXIF, R.string.meta_key_date, Boolean.valueOf(true));
                    }
                } catch (Exception e) {
                }
            }
            try {
                ifd0 = metadata.getDirectory(ExifIFD0Directory.class);
            } catch (Exception e) {
            }
            if (ifd0 != null) {
                try {
                    // 306: DateTime
                    Date date = ifd0.getDate(306);
                    if (date != null) {
                        fo.setOriginalName(DateFormat.getDateInstance().format(date));
                        fo.setTimestamp(date.getTime());
                        fo.getAttributes().putIfNotEmpty(FileType.MetaTag.HAVE_EXIF, R.string.meta_key_date, Boolean.valueOf(true));
                    }
                } catch (Exception e) {
                }
            }
        }
        // This block also runs when metadata is null; both directories are then still null, so it
        // records nothing.
        try {
            if (ifd0 != null) {
                Date date = ifd0.getDate(306);
                String dateText = date != null ? DateFormat.getDateInstance().format(date) : null;
                if (date != null) {
                    fo.setOriginalName(dateText);
                    fo.setTimestamp(date.getTime());
                }
                // 272: Model, 305: Software, 33432: Copyright, 315: Artist
                String camera = ifd0.getString(272);
                String software = ifd0.getString(305);
                String copyright = ifd0.getString(33432);
                String artist = ifd0.getString(315);
                // HAVE_EXIF is set when the date or any one of the four strings is present. For
                // example, an IFD0 holding only an Artist string still marks the file as having
                // EXIF.
                if (date != null || StringUtils.isNotEmpty(camera) || StringUtils.isNotEmpty(software)
                        || StringUtils.isNotEmpty(copyright) || StringUtils.isNotEmpty(artist)) {
                    fo.getAttributes().putIfNotEmpty(FileType.MetaTag.HAVE_EXIF, R.string.meta_key_date, Boolean.valueOf(true));
                }
                if (date != null) {
                    // Only IFD0's date is stored as a raw millisecond value; the SubIFD block
                    // below stores only the formatted text.
                    fo.getAttributes().putIfNotEmpty(FileType.MetaTag.DATE_ISO, R.string.meta_key_date, Long.valueOf(date.getTime()));
                }
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.DATE_CREATED, R.string.meta_key_created, dateText);
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.CAMERA, R.string.meta_key_camera, camera);
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.SOFTWARE, R.string.meta_key_software, software);
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.ARTIST, R.string.meta_key_artist, artist);
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.COPYRIGHT, R.string.meta_key_copyright, copyright);
            }
            if (subIfd != null) {
                Date date = subIfd.getDate(36867);
                String dateText = date != null ? DateFormat.getDateInstance().format(date) : null;
                if (date != null) {
                    fo.setOriginalName(dateText);
                    fo.setTimestamp(date.getTime());
                }
                // 42035: LensMake, 42036: LensModel, 42032: CameraOwnerName
                String lens = subIfd.getString(42035);
                String lensModel = subIfd.getString(42036);
                String owner = subIfd.getString(42032);
                // As with IFD0, any one of the date, lens make, lens model or owner marks
                // HAVE_EXIF.
                if (date != null || StringUtils.isNotEmpty(lens) || StringUtils.isNotEmpty(lensModel)
                        || StringUtils.isNotEmpty(owner)) {
                    fo.getAttributes().putIfNotEmpty(FileType.MetaTag.HAVE_EXIF, R.string.meta_key_date, Boolean.valueOf(true));
                }
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.DATE_CREATED, R.string.meta_key_created, dateText);
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.LENS, R.string.meta_key_lens, lens);
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.LENS_MODEL, R.string.meta_key_lens_model, lensModel);
                fo.getAttributes().putIfNotEmpty(FileType.MetaTag.CAMERA_OWNER, R.string.meta_key_camera_owner, owner);
            }
        } catch (Exception e) {
        }
    }
}
