package fennevio.apps.undelete.storage;

import app.context.AppContext;

import fennevio.apps.undelete.core.R;

import java.io.File;
import java.util.Locale;

/**
 * Known file types with their category, thumbnail and chooser settings.
 */
public enum FileType {

	/**
	 * Ordinals are written into parcels and compared by fromInt and matchesTypeOrdinals, so new
	 * constants belong at the end. Reordering them changes what stored values mean. RAW is also
	 * the fallback for null or unmatched input.
	 */
	RAW(0, R.drawable.file_type_raw, false),
	
	// Images
	BMP(1, R.drawable.file_format_bmp, true), 
	JPG(1, R.drawable.file_format_jpg, true), 
	PNG(1, R.drawable.file_format_png, true), 
	MNG(1, R.drawable.file_format_png, true), 
	JNG(1, R.drawable.file_format_png, true),
	
	// Audio
	MP3(2, R.drawable.file_format_mp3, true), 
	OGG(2, R.drawable.file_type_audio, true), 
	OGM(2, R.drawable.file_type_audio, true), 
	WAV(2, R.drawable.file_format_wav, true), 
	FLAC(2, R.drawable.file_type_audio, true),
	AMR(2, R.drawable.file_type_audio, true),
	
	// Video
	MP4(4, R.drawable.file_format_mpeg, true), 
	/**
	 * This sits among the video types but has category 2, so it is counted as audio. Its extension
	 * is "m4a", not "mp4a".
	 */
	MP4A(2, R.drawable.file_format_mpeg, "m4a", true), 
	
	// Documents
	PDF(8, R.drawable.file_format_pdf, true),
	
	// Archive
	ZIP(16, R.drawable.file_format_zip, true), 
	APK(16, R.drawable.file_format_zip, true),
	
	// Books
	EPUB(32, R.drawable.file_type_text, true),
	
	// Documents
	SXC(8, R.drawable.file_type_text, true),
	SXD(8, R.drawable.file_type_text, true),
	SXI(8, R.drawable.file_type_text, true),
	SXW(8, R.drawable.file_type_text, true),
	ODT(8, R.drawable.file_format_doc, true),
	ODG(8, R.drawable.file_type_text, true),
	ODS(8, R.drawable.file_type_text, true),
	ODP(8, R.drawable.file_type_text, true),
	
	DOCX(8, R.drawable.file_format_doc, true),
	XLSX(8, R.drawable.file_format_xls, true),
	PPTX(8, R.drawable.file_format_ppt, true),
	
	LOG(8, R.drawable.file_type_text, false),
	TXT(8, R.drawable.file_type_text, false),
	XML(8, R.drawable.file_type_text, false),
	
	JAR(16, R.drawable.file_format_zip, true),
	
	AVI(4, R.drawable.file_format_avi, true), 	
	MKV(4, R.drawable.file_type_video, true),
	SRT(4, R.drawable.file_type_video, false),
	GIF(1, R.drawable.file_format_gif, true),
	
	FOLDER(0, R.drawable.file_folder, false),
	
	// Images
	ICO(1, R.drawable.file_type_raw, false), 
	KOALA(1, R.drawable.file_type_raw, false),  
	LBM(1, R.drawable.file_type_raw, false), 
	IFF(1, R.drawable.file_type_raw, false), 
	PBM(1, R.drawable.file_type_raw, false), 
	PCD(1, R.drawable.file_type_raw, false), 
	PCX(1, R.drawable.file_type_raw, false), 
	PGM(1, R.drawable.file_type_raw, false), 
	PPM(1, R.drawable.file_type_raw, false), 
	RAS(1, R.drawable.file_type_raw, false), 
	TGA(1, R.drawable.file_type_raw, false), 
	TIFF(1, R.drawable.file_type_raw, false), 
	WBMP(1, R.drawable.file_type_raw, false), 
	XBM(1, R.drawable.file_type_raw, false), 
	XPM(1, R.drawable.file_type_raw, false), 
	DDS(1, R.drawable.file_type_raw, false), 
	HDR(1, R.drawable.file_type_raw, false), 
	FAXG3(1, R.drawable.file_type_raw, false), 
	SGI(1, R.drawable.file_type_raw, false), 
	EXR(1, R.drawable.file_type_raw, false), 
	J2K(1, R.drawable.file_type_raw, false), 
	JP2(1, R.drawable.file_type_raw, false), 
	PFM(1, R.drawable.file_type_raw, false), 
	CRW(1, R.drawable.file_type_raw, false), 
	PSD(1, R.drawable.file_type_raw, false),
	CUT(1, R.drawable.file_type_raw, false),
	PIC(1, R.drawable.file_type_raw, false),
	
	// Databases
	SQLITE(8, R.drawable.file_type_text, "db", false),
	CONTACTS_DB(8, R.drawable.file_type_text, "db", false),
	MESSAGES_DB(8, R.drawable.file_type_text, "db", false),
	VIBER_MESSAGES_DB(8, R.drawable.file_type_text, "db", false),
	WHATSAPP_MESSAGES(8, R.drawable.file_type_text, "db", false),
	CALL_LOGS_DB(8, R.drawable.file_type_text, "db", false);	

	/**
	 * Category values, as named in CategoryNames: 1 images, 2 audio, 4 video, 8 documents, 16
	 * archives, 32 books, 0 none.
	 */
	public final int category;
	public final int thumbResId;
	public final boolean visibleInChooser;
	
	private final String ext;
	private final int chooserStringResId;

	/**
	 * A null extension makes getExtension fall back to the lower-cased constant name.
	 */
	private FileType(int category, int thumbResId, boolean visiblbeInChooser) {
		this(category, thumbResId, null, visiblbeInChooser);
	}

	private FileType(int category, int thumbResId, String inputExt, boolean visibleInChooser) {
		this(category, thumbResId, inputExt, visibleInChooser, 0);
	}
	
	private FileType(int category, int thumbResId, String inputExt, boolean visibleInChooser, int chooserStringResId) {
		this.category = category;
		this.thumbResId = thumbResId;
		this.ext = inputExt;
		this.visibleInChooser = visibleInChooser;
		this.chooserStringResId = chooserStringResId;
	}

	/**
	 * Every constant here is built with chooserStringResId 0, so this returns name().
	 */
	public CharSequence getChooserName() {
		return (chooserStringResId != 0) ? AppContext.getString(chooserStringResId) : name();
	}

	/**
	 * Returns the file type from a {@link File} object.
	 * 
	 * Directories are returned as {@link #FOLDER}; other files are resolved
	 * by their name via {@link #fromFileName(String)}.
	 * 
	 * @param file
	 *            <b>File</b> Object, may be null
	 * @return {@link FileType} instance, {@link #RAW} for null
	 */
	public static FileType fromFile(File file) {
		if (file == null)
			return FileType.RAW;

		if (file.isDirectory())
			return FOLDER;

		return fromFileName(file.getName());
	}

	/**
	 * Get FileType by the extension of the file name.
	 * 
	 * @param fileName
	 *            the name of the file, may be null
	 * @return Eligible FileType Instance or {@link #RAW} if there is none
	 */
	public static FileType fromFileName(String fileName) {
		if (fileName == null)
			return FileType.RAW;

		fileName = fileName.toUpperCase(Locale.ROOT);
		// The extension is compared as ".<EXT>" against the upper-cased file name, so matching
		// ignores case. For example, "photo.jpg" becomes "PHOTO.JPG" and matches JPG, "song.m4a"
		// matches MP4A. The first match in declaration order wins.
		for (FileType ft : values())
			if (fileName.endsWith("." + ft.getExtension().toUpperCase(Locale.ROOT)))
			{
				// A regular file named like "x.folder" never becomes FOLDER; only directories do,
				// via fromFile.
				return (ft == FOLDER) ? RAW : ft;
			}

		return RAW;
	}

	/**
	 * A null array means no filter, so every type matches. An empty array matches nothing.
	 */
	public boolean matchesTypeOrdinals(int[] ordinals) {
		if (ordinals == null)
			return true;

		for (int i : ordinals)
			if (i == ordinal())
				return true;

		return false;
	}

	/**
	 * Returns the file type from an integer which represents the type.
	 * 
	 * @param value
	 *            The integer representing the filetype.
	 * @return The filetype or RAW if it could not be determined.
	 */
	public static FileType fromInt(int value) {
		// Negative or out-of-range values fall back to RAW instead of throwing.
		FileType[] values = values();
		for (FileType ft : values)
			if (ft.ordinal() == value)
				return ft;

		return FileType.RAW;
	}

	/**
	 * Get The Extension of that FileType if Defined else Returns {@link #name()}
	 * <b>in lower case</b>
	 * 
	 * @return File Type static Extension
	 */
	public final String getExtension() {
		// Only MP4A ("m4a") and the database types ("db") override the extension. PNG, for
		// example, gives "png".
		return (ext == null) ? name().toLowerCase(Locale.ROOT) : ext;
	}

	public static final class CategoryNames {

		public static String getCategoryName(int category) {
			switch (category) {
			case 2:
				return "AUDIO";

			case 4:
				return "VIDEO";

			case 1:
				return "IMAGES";

			// Categories 8 and 16 share one name here, while getCategoryTitleRes gives them
			// separate tabs.
			case 8:
			case 16:
				return "DOCUMENTS";

			case 32:
				return "BOOKS";

			default:
				return "NONE";
			}
		}

		public static final int getCategoryTitleRes(final int categoryType) {
			switch (categoryType) {
			case 2:
				return R.string.tab_audio;

			case 4:
				return R.string.tab_video;

			case 1:
				return R.string.tab_images;

			case 8:
				return R.string.tab_documents;

			case 16:
				return R.string.tab_archives;

			case 32:
				return R.string.tab_books;

			// Category 0 and any unknown value map to the "all" tab.
			default:
				return R.string.tab_all;
			}
		}
	}
	
	public static enum MetaTag {
		UNKNOWN,

		HAVE_EXIF(false, false), 
		DATE_ISO(false, false), 
		DATE_CREATED, 
		CAMERA, 
		SOFTWARE, 
		ARTIST, 
		COPYRIGHT, 
		LENS, 
		LENS_MODEL, 
		CAMERA_OWNER,

		ALBUM, 
		TITLE, 
		VERSION, 
		LAYER, 
		BITRATE,
		DURATION(true, true), 
		DATE, 
		TIME,

		WIDTH(false, false), 
		HEIGHT(false, false), 
		DIMENSIONS(true, true),

		INT_MP3_COVER_OFFSET(false, false), 
		INT_MP3_COVER_SIZE(false,false), 
		INT_MP3_COVER_SYNC(false, false), 
		INT_MP3_COVER_OBSOLETE(false, false),

		AUTHOR(true, true);

		public final boolean isIndexed, isRequired;

		private MetaTag(boolean isIndexed, boolean isRequired) {
			this.isIndexed = isIndexed;
			this.isRequired = isRequired;
		}

		/**
		 * Tags declared without arguments are required but not indexed.
		 */
		private MetaTag() {
			this(false, true);
		}

		/**
		 * Unknown ordinals give UNKNOWN. Reordering the tags changes what stored ordinals mean.
		 */
		public static MetaTag fromOrdinal(int ord) {
			for (MetaTag tag : values())
				if (tag.ordinal() == ord)
					return tag;

			return UNKNOWN;
		}

	}

}
