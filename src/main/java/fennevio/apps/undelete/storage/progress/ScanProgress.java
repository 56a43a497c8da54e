package fennevio.apps.undelete.storage.progress;

/**
 * Bytes done of a known total, as a percentage.
 */
public final class ScanProgress {
	private final long total;
	private long done;

	public ScanProgress(long total, long done) {
		this.total = total;
		this.done = done;
	}

	/** Bit 2 of mask leaves done at 0. */
	public ScanProgress(long total, long done, int mask, Object marker) {
		this(total, (mask & 2) != 0 ? 0L : done);
	}

	public void addBytes(long bytes) {
		done += bytes;
	}

	/** Percent done, 0 to 100; 0 while the total is unknown. */
	public float getFraction() {
		return total <= 0 ? 0f : Math.min(100f, done * 100f / total);
	}
}
