/*
 * Forms the common base of recovered-file entries: their metadata, a Parcel format that dispatches
 * on a leading type tag, and naming and MIME helpers. Subclasses supply block-level streams
 * through createTask and a storage path through formatPath. openInputStream and getMediaDataSource
 * first try a readable local file at that path under the default root and otherwise ask an
 * RtStorageClient for the content. writeToParcel writes the tag, then subclass data through
 * writeTypeSpecificData, then the shared fields, and CREATOR must read them back in that same
 * order.
 */
package fennevio.apps.undelete.storage;

import android.media.MediaDataSource;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.Nullable;

import app.context.AppContext;
import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.roots.StorageRoots;
import fennevio.apps.undelete.storage.io.BlockInputStream;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.svc.remote.MediaDataSourceKt;
import fennevio.apps.undelete.storage.svc.remote.RemoteFileSystem;
import fennevio.apps.undelete.storage.svc.remote.RemoteStreamsKt;
import fennevio.apps.undelete.storage.svc.remote.RtStorageClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

import tiny.lib.misc.utils.StringUtils;

public abstract  class FileObject
        implements Parcelable, BlockInputStream.LocatorProvider {
    /**
     * Reads the tag first and lets it choose the subclass creator. Tags 1 and 2 then get the
     * common fields read here. Any other tag yields null and leaves the rest of the parcel unread.
     */
    public static final Parcelable.Creator<FileObject> CREATOR =
            new Parcelable.Creator<FileObject>() {
                @Nullable
                public FileObject createFromParcel(Parcel source) {
                    FileObject inst = null;

                    int typeTag = source.readInt();

                    switch (typeTag) {
                        case 0:
                            // Tag 0 returns at once, so the common fields below are not read here
                            // and typeTag is not set here.
                            return GenericFileObject.CREATOR.createFromParcel(source);
                        case 1:
                            inst = FastScanFileObject.CREATOR.createFromParcel(source);
                            break;
                        case 2:
                            inst = DeepScanFileObject.CREATOR.createFromParcel(source);
                    }

                    if (inst != null) {
                        // Restores the tag so a later writeToParcel emits the same dispatch value.
                        inst.typeTag = typeTag;
                        inst.setNumber(source.readLong());
                        // Turns the ordinal that writeToParcel stored back into a FileType.
                        inst.setFileType(FileType.fromInt(source.readInt()));
                        inst.setOriginalName(source.readString());
                        inst.setPath(source.readString());
                        inst.setContentSize(source.readLong());
                        inst.setDeletionTime(source.readLong());
                        inst.setLastModified(source.readLong());
                        inst.attributes.readAttributes(source);
                        inst.setFileKind(source.readInt());
                        inst.setRecovered(source.readInt() != 0);
                        inst.setTimestamp(source.readLong());
                        // The display name is not parceled, so it is rebuilt from the restored
                        // name and type.
                        inst.computeDisplayName();
                    }
                    return inst;
                }

                @Override
                public FileObject[] newArray(int size) {
                    return new FileObject[size];
                }
            };
    /**
     * Keeps insertion order, which is also the order writeAttributes emits.
     */
    private final AttributeMap attributes = new AttributeMap();
    /**
     * Values 0, 1 and 2 select the subclass creator in CREATOR.
     */
    private int typeTag;
    private long number;
    private FileType fileType = FileType.RAW;
    private String originalName;
    private String path;
    private long contentSize;
    private long deletionTime;
    private int fileKind;
    private long lastModified;
    private boolean recovered;
    private long timestamp = 0L;
    /**
     * Filled by computeDisplayName and cleared by setOriginalName; never parceled or copied.
     */
    private String cachedDisplayName;
    /**
     * Set by the remote createTask and read by DeepScanFileObject.getLocator. It is not parceled,
     * so it is null after unparceling.
     */
    private RemoteFileSystem storageSource;
    private fennevio.apps.undelete.storage.FileSystem filesystem;

    /**
     * Entries of the attribute map are copied into this object's own map, but the pair objects and
     * storage references are shared. The cached display name starts empty.
     */
    public FileObject(FileObject another) {
        this.typeTag = another.typeTag;
        this.attributes.putAll(another.attributes);
        this.originalName = another.originalName;
        this.fileType = another.fileType;
        this.path = another.path;
        this.contentSize = another.contentSize;
        this.number = another.number;
        this.deletionTime = another.deletionTime;
        this.storageSource = another.storageSource;
        this.filesystem = another.filesystem;
        this.fileKind = another.fileKind;
        this.lastModified = another.lastModified;
        this.recovered = another.recovered;
        this.timestamp = another.timestamp;
    }

    protected FileObject(int typeTag) {
        this.typeTag = typeTag;
    }

    /**
     * Only a dot after the first character counts, so .nomedia stays whole, a.b.jpg becomes a.b
     * and a name without a dot is returned unchanged.
     */
    public static String stripExtension(String fullName) {
        int pos = fullName.lastIndexOf(".");
        if (pos > 0) {
            return fullName.substring(0, pos);
        } else {
            return fullName;
        }
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setContentSize(long size) {
        this.contentSize = size;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A deep-scan object with a name shows the uppercased extension first, as in JPG: photo, and
     * other subclasses show the name alone. Without a name, a localized default formatted with the
     * file type is used. If that lookup throws, the original (empty) name is cached instead.
     */
    public String computeDisplayName() {
        if (StringUtils.isNotEmpty(this.originalName)) {
            if ((this instanceof DeepScanFileObject)) {
                this.cachedDisplayName = String.format("%s: %s", new Object[]{this.fileType.getExtension().toUpperCase(), this.originalName});
            } else {
                this.cachedDisplayName = this.originalName;
            }
        } else {
            try {
                this.cachedDisplayName = AppContext.getFormattedString(R.string.default_file_name, new Object[]{this.fileType});
            } catch (Throwable e) {
                this.cachedDisplayName = this.originalName;
            }
        }
        return this.cachedDisplayName;
    }

    public final long getNumber() {
        return this.number;
    }

    /**
     * Guesses from the extension of getFileName, so restored_file_12.jpg gives image/jpeg. No
     * match or any exception gives application/octet-stream.
     */
    public String guessMimeType() {
        String mimeType = "application/octet-stream";
        try {
            String mtype = URLConnection.guessContentTypeFromName(getFileName());
            if (StringUtils.isEmpty(mtype)) {
                return mimeType;
            }
            return mtype;
        } catch (Exception e) {
        }
        return mimeType;
    }

    @NotNull
    public FileType getFileType() {
        return this.fileType;
    }

    public int describeContents() {
        return 0;
    }

    public RemoteFileSystem getStorageSource() {
        return this.storageSource;
    }

    public final int getFileKind() {
        return this.fileKind;
    }

    public final long getDeletionTime() {
        return this.deletionTime;
    }

    @NotNull
    public AttributeMap getAttributes() {
        return this.attributes;
    }

    public final String getOriginalName() {
        return this.originalName;
    }

    public final long getContentSize() {
        return this.contentSize;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final boolean isRecovered() {
        return this.recovered;
    }

    /**
     * The tag goes first so CREATOR can choose the subclass before anything else is read. Every
     * later field must keep the order and types that CREATOR reads.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.typeTag);
        writeTypeSpecificData(dest, flags);
        dest.writeLong(this.number);
        dest.writeInt(this.fileType.ordinal());
        dest.writeString(this.originalName);
        dest.writeString(this.path);
        dest.writeLong(this.contentSize);
        dest.writeLong(this.deletionTime);
        dest.writeLong(this.lastModified);
        // Attributes sit between lastModified and fileKind, matching the read sequence in CREATOR.
        this.attributes.writeAttributes(dest);
        dest.writeInt(this.fileKind);
        dest.writeInt(this.recovered ? 1 : 0);
        dest.writeLong(this.timestamp);
    }

    protected abstract void writeTypeSpecificData(Parcel dest, int flags);

    public final void setDeletionTime(long deletionTime) {
        this.deletionTime = deletionTime;
    }

    public abstract SeekableStream createTask(FileSystem source);

    public abstract SeekableStream createTask(RemoteFileSystem source);

    /**
     * Deep-scan and generic objects with a name give name_number.ext, such as photo_1500.jpg. A
     * nameless deep-scan object gives restored_file_1500.jpg, and a nameless generic object uses
     * its backing file's name without extension. Other subclasses return the original name
     * unchanged.
     */
    @NotNull
    public String getFileName() {
        String fileName;
        if ((this instanceof DeepScanFileObject)) {
            if (StringUtils.isNotEmpty(this.originalName)) {
                fileName = String.format("%s_%s.%s", new Object[]{this.originalName, Long.valueOf(getNumber()), getFileType().getExtension().toLowerCase()});
            } else {
                fileName = String.format("restored_file_%s.%s", new Object[]{Long.valueOf(getNumber()), getFileType().getExtension().toLowerCase()});
            }
        } else if ((this instanceof GenericFileObject)) {
            if (StringUtils.isNotEmpty(this.originalName)) {
                fileName = String.format("%s_%s.%s", new Object[]{this.originalName, Long.valueOf(getNumber()), getFileType().getExtension().toLowerCase()});
            } else {
                fileName = String.format("restored_file_%s.%s", new Object[]{stripExtension(((GenericFileObject) this).getFile().getName()), getFileType().getExtension().toLowerCase()});
            }
        } else {
            return getOriginalName();
        }
        return fileName;
    }

    public final long getLastModified() {
        return this.lastModified;
    }

    /**
     * Clearing the cache makes the next computeDisplayName rebuild it from the new name.
     */
    public final void setOriginalName(String value) {
        this.originalName = value;
        this.cachedDisplayName = null;
    }

    public abstract String formatPath(String root, String type, long size);

    public final void setNumber(long index) {
        this.number = index;
    }

    protected void clearAttributes() {
        if (this.attributes != null) {
            this.attributes.clear();
        }
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setStorageSource(RemoteFileSystem storageSource) {
        this.storageSource = storageSource;
    }

    public final void setFileKind(int fileKind) {
        this.fileKind = fileKind;
    }

    public final void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public final void setRecovered(boolean recovered) {
        this.recovered = recovered;
    }

    /**
     * Prefers a readable local file at the built path. Otherwise it wraps the status the storage
     * client returns for that absolute path, and a RemoteException from the client propagates.
     */
    public MediaDataSource getMediaDataSource(RtStorageClient storageClient) throws RemoteException {
        File file = new File(buildPath((String) null));
        return file.exists() && file.canRead() ? new FileDataSource(file) : MediaDataSourceKt.asMediaDataSource(storageClient.getStatus(file.getAbsolutePath()));
    }

    /**
     * Combines the default storage root with the subclass-specific layout and the current content
     * size.
     */
    public String buildPath(@Nullable String extension) {
        String root = StorageRoots.getDefaultRoot();
        return formatPath(root, extension, getContentSize());
    }

    public InputStream openInputStream(RtStorageClient storageClient)
            throws RemoteException {
        File file = new File(buildPath((String) null));
        // Opens a local file with a 16 KiB buffer when it passes the checks. If opening still
        // fails with FileNotFoundException, the content falls back to the storage client.
        if (file.exists() && file.canRead()) {
            InputStream stream = null;
            try {
                stream = new BufferedInputStream(new FileInputStream(file), 16384); // get local file stream
            } catch (FileNotFoundException e) {
                stream = RemoteStreamsKt.asInputStream(storageClient.getInfo(file.getAbsolutePath()));
            }
            return stream;
        } else {
            return RemoteStreamsKt.asInputStream(storageClient.getInfo(file.getAbsolutePath()));
        }
    }


    public void setFilesystem(fennevio.apps.undelete.storage.FileSystem source) {
        this.filesystem = source;
    }

    /**
     * Maps each meta tag to a pair of an integer id and a value.
     */
    public static class AttributeMap
            extends LinkedHashMap<FileType.MetaTag, Pair<Integer, Object>> {
        public void putWithValue(FileType.MetaTag tag, int id, Object value) {
            put(tag, new Pair(Integer.valueOf(id), value));
        }

        /**
         * Skips null and empty strings. Other values, including zero numbers, are stored.
         */
        public void putIfNotEmpty(FileType.MetaTag tag, int id, Object value) {
            if (value == null) {
                return;
            }

            if (((value instanceof String)) && (StringUtils.isEmpty((String) value))) {
                return;
            } else {
                putWithValue(tag, id, value);
            }
        }

        public Object getValue(FileType.MetaTag tag) {
            Pair<Integer, Object> value = (Pair) get(tag);
            return value != null ? value.second : null;
        }

        /**
         * Returns the integer id stored with the tag, not the value, and 0 when the tag is absent.
         */
        public int getIntValue(FileType.MetaTag tag) {
            Pair<Integer, Object> value = (Pair) get(tag);
            return value != null ? ((Integer) value.first).intValue() : 0;
        }

        /**
         * Clears first so a reused map holds only parceled entries. It reads a count and then that
         * many (tag ordinal, id, value) triples, loading values with the system class loader.
         */
        void readAttributes(Parcel source) {
            clear();
            int size = source.readInt();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    FileType.MetaTag metaTag = FileType.MetaTag.fromOrdinal(source.readInt());
                    int id = source.readInt();
                    Object value = source.readValue(ClassLoader.getSystemClassLoader());
                    putWithValue(metaTag, id, value);
                }
            }
        }

        /**
         * Writes the count, then one triple per key in insertion order, which is the layout
         * readAttributes expects.
         */
        void writeAttributes(Parcel dest) {
            dest.writeInt(keySet().size());
            for (FileType.MetaTag key : keySet()) {
                Pair value = (Pair) get(key);
                dest.writeInt(key.ordinal());
                dest.writeInt(((Integer) value.first).intValue());
                dest.writeValue(value.second);
            }
        }
    }

    /**
     * Serves media reads straight from a local file through native file calls.
     */
    private static class FileDataSource extends MediaDataSource {
        private final File file;

        public FileDataSource(File file) {
            this.file = file;
        }

        @Override
        public long getSize() throws IOException {
            return file.length();
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int count) throws IOException {

            // Each call opens, seeks to the absolute position (whence 0), reads and closes, so no
            // descriptor is held between calls. The return value is whatever the native read
            // gives.
            int fd = tiny.lib.natives.FileNativeUtils.open(file.getAbsolutePath(), 0);

            tiny.lib.natives.FileNativeUtils.lseek64(fd,position, 0 /*SEEK_SET*/);
            int read = tiny.lib.natives.FileNativeUtils.read(fd,buffer,offset,count);
            tiny.lib.natives.FileNativeUtils.close(fd);
            return read;
        }

        /**
         * Has nothing to release, since readAt closes its own descriptor every time.
         */
        @Override
        public void close() throws IOException {

        }
    }
}
