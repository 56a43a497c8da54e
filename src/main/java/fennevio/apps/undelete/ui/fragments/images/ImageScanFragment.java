/*
 * Scans external storage for JPEG, GIF and PNG images, both as whole files and embedded inside
 * other files, and lists them for selection, preview and restore. A job started in onViewCreated
 * walks the storage tree, matches each file's first bytes against the analyzers, then searches
 * unmatched files block by block, sending every hit through the items channel. That channel stores
 * each hit in the master list items and, if it passes the size and EXIF filters, in the adapter's
 * SortedList. Sort and filter changes send on the rescan channel, which rebuilds the SortedList
 * from items. ItemsAdapter2 and ImageHolder draw the rows and drive the action mode.
 */
package fennevio.apps.undelete.ui.fragments.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.squareup.picasso.Picasso;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.GenericFileObject;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.deep.analyzers.FileAnalyzer;
import fennevio.apps.undelete.storage.progress.ScanProgress;
import fennevio.apps.undelete.ui.AboutActivity;
import fennevio.apps.undelete.ui.ImageScanActivity;
import fennevio.apps.undelete.ui.PreviewActivity;
import fennevio.apps.undelete.ui.base.BaseViewHolder;
import fennevio.apps.undelete.ui.base.JobActivity;
import fennevio.apps.undelete.ui.base.JobFragment;
import fennevio.apps.undelete.ui.base.SelectableAdapter;
import fennevio.apps.undelete.ui.base.ThumbnailView;
import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.ui.fragments.FiltersFragment;
import fennevio.apps.undelete.ui.widgets.DividerItemDecoration;
import fennevio.apps.undelete.util.AnalyzerProvider;
import fennevio.apps.undelete.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.text.RegexOption;

import app.init.annotations.ContentLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.IntentExtensions;
import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.kt.actions.ViewExtensions;
import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.kt.dialog.Dialogs;
import tiny.lib.kt.dialog.Threads;
import tiny.lib.log.TinyLogger;
import tiny.lib.misc.app.ViewBindings;

@ContentLayout("R.layout.fragment_image_scan")
public final class ImageScanFragment extends JobFragment {
	/**
	 * Property descriptors passed to the delegates: index 0 is itemsView, 1 is adapter and 2 is
	 * fastScroller, matching getItemsView, getAdapter and getFastScroller.
	 */
	static final KProperty[] PROPERTIES = {Reflection.property1(new PropertyReference1Impl(ImageScanFragment.class, "itemsView", "getItemsView()Landroidx/recyclerview/widget/RecyclerView;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(ImageScanFragment.class, "adapter", "getAdapter()Lfahrbot/apps/undelete/ui/fragments/images/ImageScanFragment$ItemsAdapter2;", 0)), Reflection.property1(new PropertyReference1Impl(ImageScanFragment.class, "fastScroller", "getFastScroller()Lcom/futuremind/recyclerviewfastscroll/FastScroller;", 0))};
	/**
	 * Set when the action mode's onCreate runs and cleared in its onDestroy; selection changes
	 * request a new mode only while this is null.
	 */
	private ActionMode actionMode;
	@NotNull
	private final ReadOnlyProperty itemsView = ViewBindings.bindView(this, null, 1, null);
	/**
	 * A notNull delegate, so getAdapter throws until onViewCreated has called setAdapter; neither
	 * channel may deliver before then.
	 */
	private final ReadWriteProperty adapter = Delegates.INSTANCE.notNull();

	{
		new kotlin.text.Regex(".*\\.(jp(e)?g|png|gif|bmp)$", RegexOption.IGNORE_CASE);
	}

	// Names of files that are skipped by the deep scan
	private final kotlin.text.Regex filePattern = new kotlin.text.Regex(".*\\.(apk|dex|zip|avi|mov|mkv|mp.|pdf|epub|gz|rar)$", RegexOption.IGNORE_CASE);
	/**
	 * One handler per fragment, created on first use; both the items channel and the rescan
	 * channel register on it.
	 */
	private final Lazy handler$delegate = LazyKt.lazy(HandlerFactory.INSTANCE);
	/**
	 * Master list of every found object in arrival order. Its size before each add becomes that
	 * object's file kind, which later serves as the stable row id. Rescans filter from this list,
	 * so objects hidden by filters can come back.
	 */
	private final ArrayList<GenericFileObject> items = new ArrayList<>();
	/**
	 * AnalyzerProvider from the registry, resolved on the first getFileManager call inside the
	 * scan job.
	 */
	private final Lazy fileManager$delegate = LazyKt.lazy(FileManagerLazy.INSTANCE);
	/**
	 * Channel that the scan sends each hit into. The callback is registered on the shared handler,
	 * so changes to the list and the adapter are made through it and not directly by the sender.
	 */
	private final Lazy itemsProvider$delegate = LazyKt.lazy(new Function0() {
		@Override
		@NotNull
		public Object invoke() {
			return Threads.LooperHandler.register$default(getHandler(), 0, new Function1<GenericFileObject, Unit>() {
				@Override
				public Unit invoke(@NotNull GenericFileObject it) {
					// Example: the first hit gets kind 0 and the third gets 2. No kind repeats,
					// because items is only ever added to.
					it.setFileKind(items.size());
					items.add(it);
					boolean exifMatches;
					// With EXIF-only on, an object needs a non-empty attribute map that holds
					// HAVE_EXIF; with it off, every object passes this test.
					if (getErrorHandler().isExifOnly()) {
						Map map = it.getAttributes();
						exifMatches = !map.isEmpty() && it.getAttributes().containsKey(FileType.MetaTag.HAVE_EXIF);
					} else {
						exifMatches = true;
					}
					// The size test is strictly greater, so an object exactly at the limit is
					// hidden, though it stays in items.
					if (it.getContentSize() > getErrorHandler().getSizeLimit() && exifMatches) {
						getAdapter().getItems().add(it);
					}
					return Unit.INSTANCE;
				}
			}, 1, null);
		}
	});
	/**
	 * Rescan channel: rebuilds the visible list from items with the current sorter and filters. It
	 * is sent after sort or filter changes.
	 */
	private final Lazy scanProvider$delegate = LazyKt.lazy(new Function0() {
		@Override
		@NotNull
		public Object invoke() {
			return Threads.LooperHandler.register$default(getHandler(), 0, new Function1<Unit, Unit>() {
				@Override
				public Unit invoke(@NotNull Unit it) {
					// The old list is emptied inside a batch, so the adapter gets grouped removal
					// notices before the list is swapped out.
					getAdapter().getItems().beginBatchedUpdates();
					getAdapter().getItems().clear();
					getAdapter().getItems().endBatchedUpdates();
					// A new SortedList is needed because the comparator is fixed when its callback
					// is created; the old list would keep the old order.
					SortedList<GenericFileObject> list = new SortedList<>(GenericFileObject.class, createSortCallback(getErrorHandler().getFileSorter()));
					getAdapter().setItems(list);
					// The selection is dropped because rows now map to different objects.
					getAdapter().clearSelection();
					// The adds are batched, so the adapter receives grouped insert notices instead
					// of one per object.
					list.beginBatchedUpdates();
					for (GenericFileObject object : items) {
						boolean exifMatches;
						if (getErrorHandler().isExifOnly()) {
							Map map = object.getAttributes();
							exifMatches = !map.isEmpty() && object.getAttributes().containsKey(FileType.MetaTag.HAVE_EXIF);
						} else {
							exifMatches = true;
						}
						// This is the same rule as in the items channel, so direct adds and
						// rescans agree on what is visible.
						if (object.getContentSize() > getErrorHandler().getSizeLimit() && exifMatches) {
							list.add(object);
						}
					}
					list.endBatchedUpdates();
					// Any failure while scrolling is swallowed; the list rebuild above has already
					// finished.
					try {
						getItemsView().scrollToPosition(0);
					} catch (Exception ignored) {
					}
					return Unit.INSTANCE;
				}
			}, 1, null);
		}
	});
	private final ReadOnlyProperty fastScroller = ViewBindings.bindView(this, null, 1, null);

	/**
	 * Static access to the rescan channel for SortDialogListener, which cannot call the private
	 * provideScan.
	 */
	public static final Threads.LooperHandler.HandlerChannel scanProviderOf(ImageScanFragment fragment) {
		return fragment.provideScan();
	}

	/**
	 * Opens the filters dialog and rescans the found items when the filters change.
	 */
	private final void showFilters() {
		FragmentManager fragmentManager = this.getFragmentManager();
		if (fragmentManager != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			if (ft != null) {
				FragmentManager fragmentManager1 = this.getFragmentManager();
				if (fragmentManager1 != null) {
					// An earlier filters dialog with the same tag is removed in this transaction,
					// so only one is shown.
					Fragment previous = fragmentManager1.findFragmentByTag(FiltersFragment.Companion.getTAG());
					if (previous != null) {
						ft.remove(previous);
					}
				}
				ft.addToBackStack(null);
				FiltersFragment fragment = new FiltersFragment();
				Bundle arguments = new Bundle();
				// Arguments for FiltersFragment: shredding off and generic-scan mode on.
				arguments.putBoolean("extra_shred_files", false);
				arguments.putBoolean("extra_generic_scan", true);
				fragment.setArguments(arguments);
				fragment.addCallback(new Function1<Boolean, Unit>() {
					@Override
					public Unit invoke(Boolean areFiltersChanged) {
						// Only a real change triggers the rescan; closing the dialog without
						// changes leaves the list as it is.
						if (areFiltersChanged) {
							provideScan().send(Unit.INSTANCE);
						}
						return Unit.INSTANCE;
					}
				});
				fragment.show(ft, FiltersFragment.Companion.getTAG());
			}
		}
	}

	/**
	 * Shows the sort dialog and rescans the found items with the chosen order.
	 */
	private final void showSortDialog() {
		ContextHolder.instance.getPropertyDelegates();
		Dialogs.ChoiceBuilder dialog = new Dialogs.ChoiceBuilder();
		dialog.title(R.string.title_sort);
		// Index 0 is "by scan", followed by size, type and date. The checked index comes from the
		// stored sort mode, and SortDialogListener saves the chosen index back.
		dialog.addItems(R.string.sort_item_by_scan, new int[]{R.string.sort_item_by_size, R.string.sort_item_by_type, R.string.sort_item_by_date});
		dialog.setCheckedItem(this.getErrorHandler().getSortMode());
		// SortDialogListener stores descending only for BUTTON_POSITIVE; any other button gives
		// ascending.
		dialog.buttons(R.string.descending, R.string.ascending, 0, new SortDialogListener(dialog, this));
		dialog.create().show();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Entries from other sources are cleared, so only the scan_activity items show.
		menu.clear();
		inflater.inflate(R.menu.scan_activity, menu);
		MenuItem purchaseItem = menu.findItem(R.id.menu_item_purchase);
		if (purchaseItem != null) {
			// The purchase entry shows only when isPremium is false; the tips entry is always
			// hidden.
			purchaseItem.setVisible(!this.getErrorHandler().isPremium());
		}

		MenuItem tipsItem = menu.findItem(R.id.menu_item_tips);
		if (tipsItem != null) {
			tipsItem.setVisible(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_item_sort) {
			// Errors from the dialog are logged and swallowed, and the item still counts as
			// handled.
			try {
				this.showSortDialog();
			} catch (Exception e) {
				LogExtensions.logWarnSelf(this, "Error", e);
			}

			return true;
		}
		if (itemId == R.id.menu_item_filters) {
			try {
				this.showFilters();
			} catch (Exception e) {
				LogExtensions.logWarnSelf(this, "Error", e);
			}

			return true;
		}
		if (itemId == R.id.menu_item_purchase) {
			// Requires the hosting activity to implement PurchaseGate; otherwise this cast throws.
			fennevio.apps.undelete.ui.base.PurchaseGate.PurchaseGateHelper.showPurchaseDialogWithDefaults((fennevio.apps.undelete.ui.base.PurchaseGate) this.requireActivity(), this.requireActivity(), false, 0, 0, 0, 0, null, false, false, null, 894, null);
			return true;
		}
		if (itemId == R.id.menu_item_about) {
			this.startActivity(IntentExtensions.asIntent(AboutActivity.class, null, 1, null));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
		this.getItemsView().setLayoutManager(layoutManager);
		this.getItemsView().setItemAnimator(null);
		this.getItemsView().addItemDecoration(new DividerItemDecoration(view.getContext(), null));
		// The adapter must exist before the job starts, because the items channel and the progress
		// text both read getAdapter.
		this.setAdapter(new ItemsAdapter2(new SortedList<>(GenericFileObject.class, this.createSortCallback(this.getErrorHandler().getFileSorter()))));
		this.getItemsView().setHasFixedSize(false);
		this.getItemsView().setAdapter(this.getAdapter());
		this.getFastScroller().setRecyclerView(this.getItemsView());
		// startJob receives a setup block. The scan itself runs in onStart, and returning from it
		// ends the scan, including the early returns on cancel.
		this.startJob(new Function1<JobFragment.Job, Unit>() {
			@Override
			public Unit invoke(@NotNull JobFragment.Job job) {
				// ResetProgress calls resetShowCondition on whatever the job's notification passes
				// in.
				job.setOnNotification(ResetProgress.INSTANCE);
				job.setOnStart(new Function0<Unit>() {
					@Override
					public Unit invoke() {
						JobFragment.Job.updateProgress(job, -1, R.string.message_initializing, false, false, 8, null);
						File sdDir = Environment.getExternalStorageDirectory();
						if (TinyLogger.debugEnabled) {
							LogExtensions.logDebugSelf(job, "External directory: " + sdDir.getAbsolutePath(), null);
						}

						String sdPath = sdDir.getAbsolutePath();
						StatFs stat = new StatFs(sdPath);
						// Used space of the storage is the total for the scan progress
						long occupiedBytes = stat.getTotalBytes() - stat.getFreeBytes();
						job.getProgress().setMax2(100);
						// Three analyzers are tried in this order at each position: JPG, GIF, PNG.
						// The first that identifies the bytes wins.
						FileAnalyzer[] analyzers = new FileAnalyzer[3];
						AnalyzerProvider provider = getFileManager();
						FragmentActivity activity = ImageScanFragment.this.getActivity();
						// checkNotNull throws if the fragment has lost its activity before the
						// scan starts.
						Intrinsics.checkNotNull(activity);
						analyzers[0] = provider.createAnalyzer(activity, FileType.JPG);
						AnalyzerProvider provider1 = getFileManager();
						FragmentActivity activity1 = ImageScanFragment.this.getActivity();
						Intrinsics.checkNotNull(activity1);
						analyzers[1] = provider1.createAnalyzer(activity1, FileType.GIF);
						AnalyzerProvider provider2 = getFileManager();
						FragmentActivity activity2 = ImageScanFragment.this.getActivity();
						Intrinsics.checkNotNull(activity2);
						analyzers[2] = provider2.createAnalyzer(activity2, FileType.PNG);
						Iterable analyzerList = kotlin.collections.CollectionsKt.listOf(analyzers);
						// One 16384-byte buffer is shared by the header check and the block
						// search.
						byte[] buffer = new byte[16384];
						File dummyDir = new File(".");
						// Scratch object handed to identify. It is reset before each file's block
						// search and after each position, and each hit is built from it together
						// with the file.
						GenericFileObject dummyObject = new GenericFileObject(dummyDir);
						// The progress total is occupiedBytes. Bytes are added as they are read,
						// and getFraction reports the share done.
						ScanProgress progress = new ScanProgress(occupiedBytes, 0L, 2, null);
						// Walks top-down through SmallFileFilter: directories and files under 500
						// MB pass, and larger files are never visited or counted.
						for (Iterator files = kotlin.sequences.SequencesKt.filter(kotlin.io.FilesKt.walkTopDown(sdDir), SmallFileFilter.INSTANCE).iterator(); files.hasNext();) {
							File file = (File) files.next();
							// Cancellation is checked once per entry here and again once per block
							// inside the search.
							if (job.isCancelled()) {
								return Unit.INSTANCE;
							}

							if (TinyLogger.debugEnabled) {
								LogExtensions.logDebugSelf(job, "Scanning " + file.getAbsolutePath(), null);
							}

							// Directories only refresh the title and the found-count and ETA
							// message; they add no bytes to progress.
							if (file.isDirectory()) {
								float fraction = progress.getFraction();
								String title = ImageScanFragment.this.getString(R.string.image_restore_scanning, file.getName());
								String message = ImageScanFragment.this.getString(R.string.count_items_found_eta, ContextHolder.instance.getResources().getQuantityString(R.plurals.items_found_quantity, getAdapter().getItems().size(), Integer.valueOf(getAdapter().getItems().size())), job.getProgress().formatEta());
								JobFragment.Job.updateProgress(job, fraction, title, message, false, 8, null);
							} else {
								try {
									float fraction = progress.getFraction();
									File parentFile = file.getParentFile();
									String parentName;
									if (parentFile != null) {
										parentName = parentFile.getName();
										// Falls back to an empty name when there is no parent.
										if (parentName == null) {
											parentName = "";
										}
									} else {
										parentName = "";
									}
									String title = ImageScanFragment.this.getString(R.string.image_restore_scanning, parentName);
									job.updateProgress(fraction, title, false, true);
									FileInputStream headStream = new FileInputStream(file);
									int totalRead;
									Throwable headError = null;
									try {
										// Only the first 1024 bytes are read for the header check.
										// closeFinally closes the stream whether or not the read
										// throws.
										totalRead = headStream.read(buffer, 0, 1024);
									} catch (Throwable t) {
										headError = t;
										throw t;
									} finally {
										CloseableKt.closeFinally(headStream, headError);
									}

									boolean found;
									// Reading 20 bytes or fewer, or -1 at end of file, skips the
									// header check and goes straight to the content-search rule.
									if (totalRead > 20) {
										FileAnalyzer headAnalyzer = null;
										for (Object candidate : analyzerList) {
											if (((FileAnalyzer) candidate).identify(dummyObject, buffer, 0)) {
												headAnalyzer = (FileAnalyzer) candidate;
												break;
											}
										}
										if (headAnalyzer != null) {
											// A header hit covers the whole file: offset 0 and a
											// content size equal to the file length. It is sent
											// whether analyze returns true or false.
											GenericFileObject go = new GenericFileObject(dummyObject, file);
											go.setSize(0L);
											go.setContentSize(file.length());
											headAnalyzer.analyze(go, buffer, 0);
											provideItems().send(go);
											found = true;
										} else {
											found = false;
										}
									} else {
										found = false;
									}

									// Files without a header match are searched by content unless
									// filePattern.matches accepts the name. Files not searched still add
									// their full length to progress.
									if (!found && !filePattern.matches(file.getName())) {
										// Scratch state is cleared before this file is searched.
										dummyObject.reset();
										RandomAccessFile raf = new RandomAccessFile(file, "r");
										Throwable rafError = null;
										try {
											long fileLength = raf.length();
											Ref.LongRef offset = new Ref.LongRef();
											offset.element = 0L;
											// Blocks overlap by 64 bytes because the offset
											// advances by numRead minus 64. Example with a
											// 40000-byte file: blocks start at 0, 16320 and 32640.
											// After the third block the offset is 39936, which is
											// not below 40000 minus 64, so the loop ends.
											while (offset.element < fileLength - 64) {
												if (job.isCancelled()) {
													return Unit.INSTANCE;
												}
												raf.seek(offset.element);
												int numRead = raf.read(buffer);
												// Each block's bytes are added to progress as they
												// are read.
												progress.addBytes(numRead);
												JobFragment.Job.updatePercent(job, progress.getFraction(), false, false, 4, null);
												// A read shorter than 64 bytes, including -1 at end
												// of file, ends the search of this file.
												if (numRead < 64) {
													break;
												}

												// Positions before 32 in a later block were already
												// tried at the end of the previous block.
												int position = offset.element > 0L ? 32 : 0;
												// The last 32 bytes of a block are never tried as a
												// start position. Example: the first 16384-byte
												// block tries positions 0 to 16351. The next block
												// starts at 16320 and begins at position 32, which
												// is absolute 16352, so no position is tried twice
												// or skipped.
												while (position < numRead - 32) {
													try {
														// Every analyzer is tried at the same position, which
														// then advances by one.
														FileAnalyzer header = null;
														for (Object candidate : analyzerList) {
															if (((FileAnalyzer) candidate).identify(dummyObject, buffer, position)) {
																header = (FileAnalyzer) candidate;
																break;
															}
														}
														// position is advanced before the hit is built,
														// which is why the offset below subtracts one.
														position++;
														if (header != null) {
															GenericFileObject go = new GenericFileObject(dummyObject, file);
															// Example: a match at position 100 in the block at
															// 16320 leaves position at 101, so the stored offset
															// is 16320 + 101 - 1 = 16420.
															go.setSize(offset.element + position - 1L);
															// Like a header match, it may run to the end of the file
															// until analyze finds its real size.
															go.setContentSize(fileLength - go.getSize2());
															if (TinyLogger.debugEnabled) {
																LogExtensions.logDebugSelf(job, "Got header " + go.getFileType() + ": " + go.getFile() + " at offset " + go.getSize2(), null);
															}

															// The found file is read from its own start into a
															// separate buffer, so the block being searched stays intact.
															byte[] head = new byte[buffer.length];
															RandomAccessFile fileStream = new RandomAccessFile(file, "r");
															Throwable fileError = null;
															try {
																fileStream.seek(go.getSize2());
																// head is read from the match's offset. If fewer
																// bytes remain in the file, the rest of head stays
																// zero.
																fileStream.read(head);
															} catch (Throwable t) {
																fileError = t;
																throw t;
															} finally {
																CloseableKt.closeFinally(fileStream, fileError);
															}

															// Unlike a header hit, a content hit is sent only
															// when analyze returns true.
															if (header.analyze(go, head, 0)) {
																provideItems().send(go);
																if (TinyLogger.debugEnabled) {
																	LogExtensions.logDebugSelf(job, "Got " + go.getFileType() + ": " + go.getFile() + " at offset " + go.getSize2() + " with size: " + go.getContentSize(), null);
																}
															}
														}
													} catch (Exception e) {
														// An error at one position is logged and the search
														// moves on; position has already been advanced.
														LogExtensions.logWarnSelf(job, "Error", e);
													}
													// Scratch state is cleared after each position,
													// whether or not a hit was found.
													dummyObject.reset();
												}

												// coerceAtLeast keeps the step from going negative.
												offset.element += (long) kotlin.ranges.RangesKt.coerceAtLeast(numRead - 64, 0);
												// If the offset is still zero, the same first block
												// would be read again, so the search of this file
												// stops.
												if (offset.element == 0L) {
													break;
												}
											}
										} catch (Throwable t) {
											rafError = t;
											throw t;
										} finally {
											CloseableKt.closeFinally(raf, rafError);
										}
									} else {
										// Files that are not searched add their full length at
										// once, so progress still covers their share.
										progress.addBytes(file.length());
									}
								} catch (Exception e) {
									// Any exception on one file is logged, and the walk continues
									// with the next entry.
									LogExtensions.logWarnSelf(job, "Error", e);
								}

								// Progress and the found count are refreshed after every file,
								// whether or not anything was found. The count is the size of the
								// visible list, not of items.
								JobFragment.Job.updatePercent(job, progress.getFraction(), false, false, 4, null);
								job.getProgress().setFormattedStatus(R.string.count_items_found_eta, new Object[]{ContextHolder.instance.getResources().getQuantityString(R.plurals.items_found_quantity, getAdapter().getItems().size(), Integer.valueOf(getAdapter().getItems().size())), job.getProgress().formatEta()});
							}
						}
						return Unit.INSTANCE;
					}
				});
				return Unit.INSTANCE;
			}
		});
	}

	/**
	 * Bridges SortedList to the adapter: the order comes from comparator, and each change is
	 * forwarded as the matching RecyclerView notification.
	 */
	private final SortedList.Callback<GenericFileObject> createSortCallback(Comparator<FileObject> comparator) {
		return new SortedList.Callback<GenericFileObject>() {
			@Override
			public boolean areContentsTheSame(@Nullable GenericFileObject oldItem, @Nullable GenericFileObject newItem) {
				File oldFile = oldItem != null ? oldItem.getFile() : null;
				String oldPath = oldFile != null ? oldFile.getAbsolutePath() : null;
				File newFile = newItem != null ? newItem.getFile() : null;
				String newPath = newFile != null ? newFile.getAbsolutePath() : null;
				// Path plus getSize2 identify an item, so several images found at different
				// offsets of one file appear as separate rows.
				return Intrinsics.areEqual(oldPath, newPath) && Intrinsics.areEqual(oldItem != null ? Long.valueOf(oldItem.getSize2()) : null, newItem != null ? Long.valueOf(newItem.getSize2()) : null);
			}

			@Override
			public boolean areItemsTheSame(@Nullable GenericFileObject item1, @Nullable GenericFileObject item2) {
				File file1 = item1 != null ? item1.getFile() : null;
				String path1 = file1 != null ? file1.getAbsolutePath() : null;
				File file2 = item2 != null ? item2.getFile() : null;
				String path2 = file2 != null ? file2.getAbsolutePath() : null;
				// Identity and content equality use the same test, so a pair judged the same item
				// is never reported as changed.
				return Intrinsics.areEqual(path1, path2) && Intrinsics.areEqual(item1 != null ? Long.valueOf(item1.getSize2()) : null, item2 != null ? Long.valueOf(item2.getSize2()) : null);
			}

			@Override
			public int compare(@Nullable GenericFileObject a, @Nullable GenericFileObject b) {
				// Null items are passed straight to comparator.
				return comparator.compare(a, b);
			}

			@Override
			public void onChanged(int position, int count) {
				ImageScanFragment.this.getAdapter().notifyItemRangeChanged(position, count);
			}

			@Override
			public void onInserted(int position, int count) {
				ImageScanFragment.this.getAdapter().notifyItemRangeInserted(position, count);
			}

			@Override
			public void onMoved(int fromPosition, int toPosition) {
				ImageScanFragment.this.getAdapter().notifyItemMoved(fromPosition, toPosition);
			}

			@Override
			public void onRemoved(int position, int count) {
				ImageScanFragment.this.getAdapter().notifyItemRangeRemoved(position, count);
			}
		};
	}

	private final void setAdapter(ItemsAdapter2 value) {
		this.adapter.setValue(this, PROPERTIES[1], value);
	}

	/**
	 * Throws until setAdapter has run, as the notNull delegate requires.
	 */
	private final ItemsAdapter2 getAdapter() {
		return (ItemsAdapter2) this.adapter.getValue(this, PROPERTIES[1]);
	}

	/**
	 * The first call creates the channel, which registers its callback on the handler.
	 */
	private final Threads.LooperHandler.HandlerChannel<GenericFileObject> provideItems() {
		return (Threads.LooperHandler.HandlerChannel<GenericFileObject>) this.itemsProvider$delegate.getValue();
	}

	private final AnalyzerProvider getFileManager() {
		return (AnalyzerProvider) this.fileManager$delegate.getValue();
	}

	private final FastScroller getFastScroller() {
		return (FastScroller) this.fastScroller.getValue(this, PROPERTIES[2]);
	}

	private final Threads.LooperHandler.HandlerChannel<Unit> provideScan() {
		return (Threads.LooperHandler.HandlerChannel<Unit>) this.scanProvider$delegate.getValue();
	}

	private final Threads.LooperHandler getHandler() {
		return (Threads.LooperHandler) this.handler$delegate.getValue();
	}

	@NotNull
	public final RecyclerView getItemsView() {
		return (RecyclerView) this.itemsView.getValue(this, PROPERTIES[0]);
	}

	/**
	 * Adapter over a replaceable SortedList. Row ids are the objects' file kinds, and selection
	 * changes drive the activity's action mode.
	 */
	public final class ItemsAdapter2 extends SelectableAdapter<FileObject, BaseViewHolder> {
		@NotNull
		private SortedList<GenericFileObject> items;
		private final int thumbnailColor;
		@NotNull
		private final PorterDuffColorFilter colorFilter;
		@NotNull
		private final Lazy picasso$delegate;
		@NotNull
		private final StringBuilder sizeBuilder;
		@NotNull
		private final Formatter formatter;
		@NotNull
		private final StringBuilder metaBuilder;
		@NotNull
		private final String fileSizePrefix;

		public ItemsAdapter2(@NotNull SortedList<GenericFileObject> items) {
			this.items = items;
			Context context = ImageScanFragment.this.getContext();
			Intrinsics.checkNotNull(context);
			Resources resources = context.getResources();
			Intrinsics.checkNotNull(resources);
			this.thumbnailColor = resources.getColor(R.color.thumbnails_color);
			// SRC_ATOP tints the placeholder thumbnails with thumbnailColor while keeping their
			// shape.
			this.colorFilter = new PorterDuffColorFilter(this.thumbnailColor, PorterDuff.Mode.SRC_ATOP);
			this.picasso$delegate = LazyKt.lazy(PicassoLazy.INSTANCE);
			this.sizeBuilder = new StringBuilder(100);
			LayoutInflater.from(ImageScanFragment.this.getContext());
			// formatter writes into sizeBuilder, which is why onBindViewHolder empties it before
			// each use.
			this.formatter = new Formatter(this.sizeBuilder);
			this.metaBuilder = new StringBuilder(50);
			Context context1 = ImageScanFragment.this.getContext();
			Intrinsics.checkNotNull(context1);
			this.fileSizePrefix = context1.getString(R.string.fileSizePrefix);
			// Stable ids come from getItemId, which returns the index assigned in the items
			// channel.
			this.setHasStableIds(true);
			this.setOnSelectionChanged(new Function1<FileObject, Unit>() {
				@Override
				public Unit invoke(@NotNull FileObject it) {
					// With no selection left, the action mode is closed.
					if (ItemsAdapter2.this.getSelectedItems().size() == 0) {
						JobActivity jobActivity = ImageScanFragment.this.getJobActivity();
						if (jobActivity != null) {
							jobActivity.finishActionMode();
						}
					} else {
						// A mode is requested only while actionMode is null; the mode's onCreate
						// stores it.
						if (ImageScanFragment.this.actionMode == null) {
							JobActivity jobActivity = ImageScanFragment.this.getJobActivity();
							if (jobActivity != null) {
								jobActivity.requestActionMode(new Function1<JobActivity.ActionModeCallback, Unit>() {
									@Override
									public Unit invoke(@NotNull JobActivity.ActionModeCallback callback) {
										callback.onCreate(new Function2<ActionMode, Menu, Boolean>() {
											@Override
											public Boolean invoke(@NotNull ActionMode actionMode, @NotNull Menu menu) {
												AppCompatActivity activity = ImageScanFragment.this.getJobActivity();
												if (activity != null) {
													MenuInflater menuInflater = activity.getMenuInflater();
													if (menuInflater != null) {
														menuInflater.inflate(R.menu.files_list_action_mode, menu);
													}
												}
												ImageScanFragment.this.actionMode = actionMode;
												// Shred is hidden both on create and on every
												// prepare.
												MenuItem shredItem = menu.findItem(R.id.menu_item_shred);
												if (shredItem != null) {
													shredItem.setVisible(false);
												}
												actionMode.setTitle(ImageScanFragment.this.getString(R.string.cab_selected, Integer.valueOf(ItemsAdapter2.this.getSelectedItems().size())));
												return true;
											}
										});
										callback.onPrepare(new Function2<ActionMode, Menu, Boolean>() {
											@Override
											public Boolean invoke(@NotNull ActionMode actionMode, @NotNull Menu menu) {
												MenuItem shredItem = menu.findItem(R.id.menu_item_shred);
												if (shredItem != null) {
													shredItem.setVisible(false);
												}
												actionMode.setTitle(ImageScanFragment.this.getString(R.string.cab_selected, Integer.valueOf(ItemsAdapter2.this.getSelectedItems().size())));
												return true;
											}
										});
										callback.onDestroy(new Function1<ActionMode, Unit>() {
											@Override
											public Unit invoke(@NotNull ActionMode it) {
												// Closing the mode clears every selection and lets a
												// new mode be requested later.
												ImageScanFragment.this.getAdapter().clearSelection();
												ImageScanFragment.this.actionMode = null;
												return Unit.INSTANCE;
											}
										});
										callback.onItemClicked(new Function2<ActionMode, MenuItem, Boolean>() {
											@Override
											public Boolean invoke(@NotNull ActionMode actionMode, @NotNull MenuItem menuItem) {
												int itemId = menuItem.getItemId();
												if (itemId == R.id.menu_item_save) {
													JobActivity activity = ImageScanFragment.this.getJobActivity();
													// The save, menu_item_upload_gdrive and
													// menu_item_upload_dropbox entries act only when the
													// host is an ImageScanActivity, and each still
													// counts as handled otherwise. Each passes a copy of
													// the selection: save to requestRestoreToDrive,
													// upload_gdrive to scanFiles and upload_dropbox to
													// reviewFiles.
													ImageScanActivity scanActivity = activity instanceof ImageScanActivity ? (ImageScanActivity) activity : null;
													if (scanActivity != null) {
														scanActivity.requestRestoreToDrive(kotlin.collections.CollectionsKt.toList(ItemsAdapter2.this.getSelectedItems()));
													}
													return true;
												}
												if (itemId == R.id.menu_item_upload_gdrive) {
													JobActivity activity = ImageScanFragment.this.getJobActivity();
													ImageScanActivity scanActivity = activity instanceof ImageScanActivity ? (ImageScanActivity) activity : null;
													if (scanActivity != null) {
														scanActivity.scanFiles(kotlin.collections.CollectionsKt.toList(ItemsAdapter2.this.getSelectedItems()));
													}
													return true;
												}
												if (itemId == R.id.menu_item_upload_dropbox) {
													JobActivity activity = ImageScanFragment.this.getJobActivity();
													ImageScanActivity scanActivity = activity instanceof ImageScanActivity ? (ImageScanActivity) activity : null;
													if (scanActivity != null) {
														scanActivity.reviewFiles(kotlin.collections.CollectionsKt.toList(ItemsAdapter2.this.getSelectedItems()));
													}
													return true;
												}
												if (itemId == R.id.menu_item_select_all) {
													// Each row is marked with setSelected's third
													// argument set to false, then one
													// notifyDataSetChanged redraws every row.
													int size = ImageScanFragment.this.getAdapter().getItems().size();
													for (int index = 0; index < size; index++) {
														SelectableAdapter selectableAdapter = ImageScanFragment.this.getAdapter();
														GenericFileObject selected = ImageScanFragment.this.getAdapter().getItems().get(index);
														selectableAdapter.setSelected(selected, true, false);
													}
													ImageScanFragment.this.getAdapter().notifyDataSetChanged();
													return true;
												}
												// Any other id returns false.
												return false;
											}
										});
										return Unit.INSTANCE;
									}
								});
							}
						}

						// The title shows the current count. If the mode was only just requested,
						// actionMode may still be null here, and onCreate sets the title instead.
						ActionMode mode = ImageScanFragment.this.actionMode;
						if (mode != null) {
							mode.setTitle(ImageScanFragment.this.getString(R.string.cab_selected, Integer.valueOf(ItemsAdapter2.this.getSelectedItems().size())));
						}
					}
					return Unit.INSTANCE;
				}
			});
		}

		public final void setItems(@NotNull SortedList<GenericFileObject> items) {
			this.items = items;
		}

		@NotNull
		public final SortedList<GenericFileObject> getItems() {
			return this.items;
		}

		@Override
		public int getItemCount() {
			return this.items.size();
		}

		@Override
		public long getItemId(int position) {
			// Returns the file kind, the arrival index, so an item keeps its id across rescans and
			// resorts.
			return this.items.get(position).getFileKind();
		}

		@Override
		public void onBindViewHolder(@NotNull BaseViewHolder holder, int position) {
			// Only ImageHolder rows are bound, and onCreateViewHolder always returns one.
			if (holder instanceof ImageHolder) {
				GenericFileObject item = this.items.get(position);
				View.OnClickListener listener = (View.OnClickListener) holder;
				// The holder itself handles clicks on the row and on the thumbnail panel, telling
				// them apart by view id.
				holder.itemView.setOnClickListener(listener);
				ImageHolder imageHolder = (ImageHolder) holder;
				imageHolder.getThumbnail().setOnClickListener(listener);
				imageHolder.getNameView().setText(item.computeDisplayName());
				imageHolder.getThumbnail().setItem(item);
				View itemView = holder.itemView;
				Checkable checkable = itemView instanceof Checkable ? (Checkable) itemView : null;
				if (checkable != null) {
					// The checked state mirrors the selection each time the row is bound.
					checkable.setChecked(this.isSelected(item));
				}

				// Both builders are cleared because formatter appends into sizeBuilder across
				// binds.
				this.sizeBuilder.setLength(0);
				this.metaBuilder.setLength(0);
				imageHolder.getSizeView().setText(this.fileSizePrefix + " " + FileUtils.formatFileSize(ImageScanFragment.this.getContext(), this.formatter, item.getContentSize(), false));
				Iterable keys = item.getAttributes().keySet();
				Iterator iterator = keys.iterator();

				Object found;
				// Finds the first attribute key whose tag is indexed. When several tags are
				// indexed, the map's iteration order decides which one is shown.
				while (true) {
					if (!iterator.hasNext()) {
						found = null;
						break;
					}

					Object element = iterator.next();
					if (((FileType.MetaTag) element).isIndexed) {
						found = element;
						break;
					}
				}

				FileType.MetaTag meta = (FileType.MetaTag) found;
				imageHolder.getAdvancedView().setVisibility(meta == null ? View.GONE : View.VISIBLE);
				if (meta != null) {
					TextView advancedView = imageHolder.getAdvancedView();
					Context context = ImageScanFragment.this.getContext();
					Intrinsics.checkNotNull(context);
					// The tag's int value is used as a string resource id for the label, followed
					// by the tag's value.
					advancedView.setText(context.getString(item.getAttributes().getIntValue(meta)) + ": " + item.getAttributes().getValue(meta));
				}

				Context context = ImageScanFragment.this.getContext();
				Intrinsics.checkNotNull(context);
				Resources resources = context.getResources();
				fennevio.apps.undelete.ui.items.SingleDrawableLayer errorImage = null;
				if (resources != null) {
					Drawable drawable = resources.getDrawable(item.getFileType().thumbResId);
					if (drawable != null) {
						// mutate keeps the tint from spreading to other uses of the same drawable
						// resource.
						Drawable mutated = drawable.mutate();
						if (mutated != null) {
							mutated.setColorFilter(this.colorFilter);
							errorImage = new fennevio.apps.undelete.ui.items.SingleDrawableLayer(mutated);
						}
					}
				}

				Picasso picasso = this.getPicasso();
				File file = item.getFile();
				// The request URI carries the path, getSize2 and the content size, so two images
				// in one file produce different requests. The tinted type icon serves as the error
				// image.
				picasso.load("undeleter://gfo/" + file.getAbsolutePath() + ":" + item.getSize2() + ":" + item.getContentSize()).error(errorImage).into(imageHolder.getImageView());
			}
		}

		@Override
		@NotNull
		public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(ImageScanFragment.this.getContext()).inflate(R.layout.file_object_list_item, parent, false);
			return new ImageHolder(view);
		}

		@NotNull
		public final Picasso getPicasso() {
			return (Picasso) this.picasso$delegate.getValue();
		}
	}

	/**
	 * Row view holder that finds its views once and routes clicks: the main item toggles
	 * selection, and the image panel opens a preview.
	 */
	public final class ImageHolder extends BaseViewHolder implements View.OnClickListener {
		@NotNull
		private final ThumbnailView thumbnailView;
		@NotNull
		private final ImageView imageView;
		@NotNull
		private final TextView nameText;
		@NotNull
		private final TextView displayText;
		@NotNull
		private final TextView advancedText;

		public ImageHolder(@NotNull View view) {
			super(view, false);
			this.thumbnailView = (ThumbnailView) ViewExtensions.findViewByIdEx(view, R.id.imagePanel);
			this.imageView = (ImageView) ViewExtensions.findViewByIdEx(view, R.id.image);
			this.nameText = (TextView) ViewExtensions.findViewByIdEx(view, R.id.name);
			this.displayText = (TextView) ViewExtensions.findViewByIdEx(view, R.id.size);
			this.advancedText = (TextView) ViewExtensions.findViewByIdEx(view, R.id.advanced);
			TextView debugInfo = (TextView) ViewExtensions.findViewByIdEx(view, R.id.debugInfo);
		}

		@NotNull
		public final TextView getAdvancedView() {
			return this.advancedText;
		}

		@NotNull
		public final ThumbnailView getThumbnail() {
			return this.thumbnailView;
		}

		@NotNull
		public final TextView getSizeView() {
			return this.displayText;
		}

		@NotNull
		public final ImageView getImageView() {
			return this.imageView;
		}

		@NotNull
		public final TextView getNameView() {
			return this.nameText;
		}

		@Override
		public void onClick(@Nullable View view) {
			try {
				Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
				// Id mainItemView toggles selection and imagePanel opens PreviewActivity; other
				// ids and a null view do nothing.
				if (viewId == null || viewId.intValue() != R.id.mainItemView) {
					if (viewId != null && viewId.intValue() == R.id.imagePanel) {
						File externalDir = Environment.getExternalStorageDirectory();
						String externalPath = externalDir.getAbsolutePath();
						// The preview receives a StorageVolume built from /storage and the
						// external storage path.
						StorageVolume workVolume = new StorageVolume("/storage", externalPath, "fuse");
						Fragment fragment = ImageScanFragment.this;
						PreviewActivity.Companion companion = PreviewActivity.Companion;
						GenericFileObject item = ImageScanFragment.this.getAdapter().getItems().get(this.getAdapterPosition());
						// Request code 32 comes back with the preview's result to
						// onActivityResult.
						fragment.startActivityForResult(companion.createIntent(item, workVolume, false), 32);
					}
				} else {
					SelectableAdapter selectableAdapter = ImageScanFragment.this.getAdapter();
					GenericFileObject item = ImageScanFragment.this.getAdapter().getItems().get(this.getAdapterPosition());
					selectableAdapter.toggleSelection(item);
				}
			} catch (Exception e) {
				// Any failure, such as getAdapterPosition returning -1 for a row being removed, is
				// logged here.
				LogExtensions.logWarnSelf(this, "Error", e);
			}
		}
	}
}
