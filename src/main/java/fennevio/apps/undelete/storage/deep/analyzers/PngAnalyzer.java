package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import d.a.a.a.q;
import d.a.a.a.u;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableInputStream;

import java.util.Locale;

@ProvidesTypes({FileType.PNG, FileType.MNG, FileType.JNG})
public class PngAnalyzer extends ImageAnalyzer {
	
	private static byte[] PNG_SIGNATURE = new byte[]{};
	private static byte[] MNG_SIGNATURE = new byte[]{};
	private static byte[] JNG_SIGNATURE = new byte[]{};
	
	public PngAnalyzer(Context ctx) {
		super(ctx);
	}
	
	@Override
	public boolean identify(FileObject file, byte[] header, int headerLength) throws Exception {
		if (matchesAt(PNG_SIGNATURE, header, headerLength)) {
			file.setFileType(FileType.PNG);
			file.setDeletionTime(10485760L);
			return true;
		}

		if (this.matchesAt(MNG_SIGNATURE, header, headerLength)) {
			file.setFileType(FileType.MNG);
			file.setDeletionTime(10485760L);
			return true;
		}

		if (this.matchesAt(JNG_SIGNATURE, header, headerLength)) {
			file.setFileType(FileType.JNG);
			file.setDeletionTime(10485760L);
			return true;
		}

		return false;
	}

	@Override
	public boolean analyzeDeep(FileObject file, byte[] header, int headerLength) throws Exception
	{
		final SeekableInputStream inputPath = file.createTask(file.getStorageSource());
		final u reader = new u(inputPath);

		final q info;
		if ((info = reader.d()) == null || info.a <= 0 || info.b <= 0)
				return false;

		reader.f();
		reader.a();
		reader.f();
		file.setContentSize( inputPath.getOffset() );

		final FileObject.AttributeMap attrs = file.getAttributes();
		attrs.putIfNotEmpty(FileType.MetaTag.WIDTH, R.string.meta_key_width, reader.a.a);
		file.getAttributes().putIfNotEmpty(FileType.MetaTag.HEIGHT, R.string.meta_key_height, reader.a.b);
		file.getAttributes().putIfNotEmpty(FileType.MetaTag.DIMENSIONS, R.string.meta_key_dimensions,
				String.format(Locale.getDefault(), "", reader.a.a, reader.a.b));

		inputPath.seek(0L);
		extractExifInfo(file, inputPath);

		return true;
	}
}
