/*
 * Shows an EPUB file as swipeable pages: displayFile reads the book through the shared loadPreview
 * builder and fills a TabStatePagerAdapter with an optional cover page followed by one page per
 * spine entry after the first. The builder's callback then attaches that adapter to the ViewPager.
 * The cover page holds a decoded Bitmap in an ImageView. Each text page keeps a reference to the
 * whole Book plus its spine index and renders that single resource into a WebView on an executor
 * once its view exists. Book, image and adapter are not-null delegates, so each must be set before
 * it is read.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.util.FileIndex;
import fennevio.apps.undelete.util.FileUtils;

import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.concurrent.Future;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.MediaType;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import app.init.annotations.ContentLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.AsyncKt;
import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.kt.actions.WeakContextRunner;
import tiny.lib.log.TinyLogger;
import tiny.lib.misc.app.ExKtFragment;
import tiny.lib.misc.app.TabStatePagerAdapter;
import tiny.lib.misc.app.ViewBindings;

@ContentLayout("R.layout.preview_fragment_epub")
public final class EpubPreviewFragment extends PreviewFragment {

  /**
   * Pager page that displays an already decoded cover Bitmap; the image must be assigned through
   * setImage before the fragment's view is created.
   */
  @ContentLayout("R.layout.preview_fragment_epub_image")
  public  static final class EpubCoverFragment extends ExKtFragment {
      private final ReadOnlyProperty imageView$delegate;
      @NotNull
      private final ReadWriteProperty image$delegate;
      /**
       * Property descriptors handed to the delegates; index 0 is the bound ImageView and index 1
       * is the image, matching the getters below.
       */
      static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(EpubCoverFragment.class, "imageView", "getImageView()Landroid/widget/ImageView;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(EpubCoverFragment.class, "image", "getImage()Landroid/graphics/Bitmap;", 0))};

      @Override
      public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
          Intrinsics.checkNotNullParameter(view, "view");
          super.onViewCreated(view, savedInstanceState);
          // getImage throws IllegalStateException if setImage was never called, because image is
          // backed by Delegates.notNull.
          getImageView().setImageBitmap(getImage());
      }

      private final ImageView getImageView() {
          return (ImageView)this.imageView$delegate.getValue(this, $$delegatedProperties[0]);
      }

      public final void setImage(@NotNull Bitmap image) {
          Intrinsics.checkNotNullParameter(image, "<set-?>");
          this.image$delegate.setValue(this, $$delegatedProperties[1], image);
      }

      @NotNull
      public final Bitmap getImage() {
          return (Bitmap)this.image$delegate.getValue(this, $$delegatedProperties[1]);
      }

      /**
       * The image delegate starts unset; only setImage fills it.
       */
      public EpubCoverFragment() {
          this.imageView$delegate = ViewBindings.bindView(this, null, 1, null);
          this.image$delegate = Delegates.INSTANCE.notNull();
      }
  }

  /**
   * Pager page that renders one spine resource of a shared Book in a WebView, chosen by
   * pageNumber.
   */
  @ContentLayout("R.layout.preview_fragment_epub_page")
  public static final class EpubPageFragment extends ExKtFragment {
      private final ReadOnlyProperty pageView$delegate;
      @NotNull
      private final ReadWriteProperty book$delegate;
      /**
       * Index into the book's spine; displayFile assigns 1 through spine size minus 1, so entry 0
       * is never shown here.
       */
      private int pageNumber;
      /**
       * Index 0 is the bound WebView and index 1 is the Book, matching getPageView and getBook.
       */
      static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(EpubPageFragment.class, "pageView", "getPageView()Landroid/webkit/WebView;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(EpubPageFragment.class, "book", "getBook()Lnl/siegmann/epublib/domain/Book;", 0))};


      @Override
      public void onViewCreated(@NotNull View view, @Nullable final Bundle savedInstanceState) {
          Intrinsics.checkNotNullParameter(view, "view");
          super.onViewCreated(view, savedInstanceState);
          // Reading and decoding the resource happens inside doAsync on the default executor, and
          // only the WebView call is passed back through the runner.
          AsyncKt.doAsync(this, ContextHolder.instance.defaultExecutor(), new Function1<WeakContextRunner<EpubPageFragment>, Future<Object>>() {
              @Override
              @NotNull
              public final Future<Object> invoke(@NotNull final WeakContextRunner<EpubPageFragment> receiver) {
                  try {
                      Intrinsics.checkNotNullParameter(receiver, "$receiver");
                      // getBook throws if setBook was not called first; getResource looks the page
                      // up by its spine position.
                      Resource res = EpubPageFragment.this.getBook().getSpine().getResource(EpubPageFragment.this.getPageNumber());
                      Intrinsics.checkNotNullExpressionValue(res, "res");
                      final String encoding = res.getInputEncoding();
                      byte[] data = res.getData();
                      Intrinsics.checkNotNullExpressionValue(data, "res.data");
                      // Raw bytes are turned into text with the resource's declared input
                      // encoding, and that same encoding name is passed to the WebView below.
                      final Charset charset = Charset.forName(encoding);
                      Intrinsics.checkNotNullExpressionValue(charset, "Charset.forName(encoding)");
                      final String text = new String(data, charset);
                      final MediaType mediaType = res.getMediaType();
                      Intrinsics.checkNotNullExpressionValue(mediaType, "res.mediaType");
                      // A file name is built from the media type's default extension only so
                      // URLConnection can map it to a MIME type; when no mapping is found the page
                      // is treated as text/html.
                      String guessedMime = URLConnection.guessContentTypeFromName("some." + mediaType.getDefaultExtension());
                      final String mime = guessedMime == null ? "text/html" : guessedMime;

                      // The WebView update is handed to receiver.execute, which passes the
                      // fragment in as its own argument.
                      return receiver.execute(new Function1<EpubPageFragment, Unit>() {
                          @Override
                          public Unit invoke(@NotNull EpubPageFragment receiver) {
                              Intrinsics.checkNotNullParameter(receiver, "$receiver");
                              if (TinyLogger.debugEnabled) {
                                  LogExtensions.logDebugSelf(receiver, "Loading mime " + mime + ", encoding " + encoding, null);
                              }

                              WebView pageView = EpubPageFragment.pageViewOf(receiver);
                              pageView.loadDataWithBaseURL(null, text, mime, encoding, null);
                              return Unit.INSTANCE;
                          }
                      });
                  } catch (Throwable thrown) {
                      // Checked exceptions from reading or decoding leave through Function1
                      // unchanged via rethrow.
                      throw rethrow(thrown);
                  }
              }
          });
      }

      public final int getPageNumber() {
          return this.pageNumber;
      }

      public final void setPageNumber(int pageNumber) {
          this.pageNumber = pageNumber;
      }

      private final WebView getPageView() {
          return (WebView)this.pageView$delegate.getValue(this, $$delegatedProperties[0]);
      }

      public final void setBook(@NotNull Book book) {
          Intrinsics.checkNotNullParameter(book, "<set-?>");
          this.book$delegate.setValue(this, $$delegatedProperties[1], book);
      }

      @NotNull
      public final Book getBook() {
          return (Book)this.book$delegate.getValue(this, $$delegatedProperties[1]);
      }

      /**
       * Static accessor that lets the nested callback reach the private WebView getter.
       */
      public static final WebView pageViewOf(EpubPageFragment fragment){
          return fragment.getPageView();
      }


      /**
       * The Book delegate starts unset, so setBook and setPageNumber must be called before the
       * fragment is shown.
       */
      public EpubPageFragment() {
          this.pageView$delegate = ViewBindings.bindView(this, null, 1, null);
          this.book$delegate = Delegates.INSTANCE.notNull();
      }
  }

  private final ReadOnlyProperty viewPager$delegate;
  /**
   * Adapter is created anew in displayFile; reading it earlier throws because it is a not-null
   * delegate.
   */
  private final ReadWriteProperty adapter$delegate;
  /**
   * Index 0 is the ViewPager and index 1 is the adapter, matching getViewPager and getAdapter.
   */
  static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(EpubPreviewFragment.class, "viewPager", "getViewPager()Landroidx/viewpager/widget/ViewPager;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(EpubPreviewFragment.class, "adapter", "getAdapter()Ltiny/lib/misc/app/TabStatePagerAdapter;", 0))};

  /**
   * Returns the display height in pixels, or 600 when the resources report no DisplayMetrics; a
   * null Resources throws in the check instead.
   */
  private final int computeScreenHeight() {
      Resources resources = this.getResources();
      Intrinsics.checkNotNullExpressionValue(resources, "resources");
      DisplayMetrics displayMetrics = resources.getDisplayMetrics();
      return displayMetrics != null ? displayMetrics.heightPixels : 600;
   }

  /**
   * Same as computeScreenHeight but for width, with the same 600 fallback.
   */
  private final int computeScreenWidth() {
      Resources resources = this.getResources();
      Intrinsics.checkNotNullExpressionValue(resources, "resources");
      DisplayMetrics displayMetrics = resources.getDisplayMetrics();
      return displayMetrics != null ? displayMetrics.widthPixels : 600;
   }

  private final TabStatePagerAdapter getAdapter() {
        return (TabStatePagerAdapter)this.adapter$delegate.getValue(this, $$delegatedProperties[1]);
  }

  private final ViewPager getViewPager() {
        return (ViewPager)this.viewPager$delegate.getValue(this, $$delegatedProperties[0]);
  }

  /**
   * Builds all pages inside the load step and attaches them to the pager only in the callback.
   */
  @Override
  protected void displayFile(@NotNull final FileObject file) {
      Intrinsics.checkNotNullParameter(file, "file");
      // A fresh adapter per call replaces any pages from a previously displayed file.
      this.setAdapter(new TabStatePagerAdapter(this.getChildFragmentManager(), this.getActivity(), this.getViewPager(), null));
      this.loadPreview(file, new Function1<PreviewFragment.PreviewBuilder<Unit>, Unit>() {
          @Override
          public Unit invoke(@NotNull final PreviewFragment.PreviewBuilder<Unit> $receiver) {
              Intrinsics.checkNotNullParameter($receiver, "$receiver");
              $receiver.setLoaded(false);
              $receiver.load(new Function1<FileObject, Unit>() {
                  @Override
                  public Unit invoke(@NotNull FileObject it) {
                      try {
                          Intrinsics.checkNotNullParameter(it, "it");
                          EpubReader reader = new EpubReader();
                          // The stream comes from the app's shared storage provider and is closed
                          // by closeFinally on both the success and failure paths.
                          InputStream in = it.openInputStream(FileIndex.AppStorage.getInstance().getStorageProvider());

                          try {
                              Book b = reader.readEpub(in);

                              // Cover handling is isolated so a book without a usable cover still
                              // gets its text pages.
                              try {
                                  Intrinsics.checkNotNullExpressionValue(b, "b");
                                  Resource cover = b.getCoverImage();
                                  Intrinsics.checkNotNullExpressionValue(cover, "b.coverImage");
                                  // readBounds receives the screen size so the returned options
                                  // can scale the cover to fit the display.
                                  BitmapFactory.Options options = FileUtils.readBounds(cover.getInputStream(), EpubPreviewFragment.screenWidthOf(EpubPreviewFragment.this), EpubPreviewFragment.screenHeightOf(EpubPreviewFragment.this));
                                  // A second stream is fetched for decoding rather than reusing
                                  // the one already passed to readBounds.
                                  cover = b.getCoverImage();
                                  Intrinsics.checkNotNullExpressionValue(cover, "b.coverImage");
                                  Bitmap coverBitmap = FileUtils.decodeWithOptions(cover.getInputStream(), options);
                                  // When decoding yields null, no cover page is added and the
                                  // first pager page is spine entry 1.
                                  if (coverBitmap != null) {
                                      TabStatePagerAdapter adapter = EpubPreviewFragment.adapterOf(EpubPreviewFragment.this);
                                      EpubCoverFragment page = new EpubCoverFragment();
                                      page.setImage(coverBitmap);
                                      adapter.addFragment(page);
                                  }
                              } catch (Exception coverError) {
                                  // Any cover failure, including a null coverImage tripping the
                                  // not-null check, is only logged.
                                  LogExtensions.logDebugSelf($receiver, "Error", coverError);
                              }

                              Intrinsics.checkNotNullExpressionValue(b, "b");

                              // Spine entry 0 is skipped: with 5 spine entries, pageCount is 4 and
                              // pages get numbers 1 to 4; an empty spine gives -1 and adds
                              // nothing.
                              int pageCount = b.getSpine().size() - 1;
                              for(int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
                                  if (TinyLogger.debugEnabled) {
                                      LogExtensions.logDebugSelf($receiver, "Adding page " + (pageIndex + 1), null);
                                  }

                                  TabStatePagerAdapter adapter = EpubPreviewFragment.adapterOf(EpubPreviewFragment.this);
                                  EpubPageFragment page = new EpubPageFragment();
                                  // Every page shares the same Book instance and differs only by
                                  // pageNumber.
                                  page.setBook(b);
                                  page.setPageNumber(pageIndex + 1);
                                  adapter.addFragment(page);
                              }
                          } catch (Throwable error) {
                              // closeFinally closes the stream while keeping the original error as
                              // the one rethrown.
                              CloseableKt.closeFinally(in, error);
                              throw error;
                          }
                          CloseableKt.closeFinally(in, null);
                          return Unit.INSTANCE;
                      } catch (Throwable thrown) {
                          // Lets IOException and similar checked errors from the reader escape the
                          // Function1 unchanged.
                          throw rethrow(thrown);
                      }
                  }
              });
              // Relies on the load step having filled the adapter; setting it on the ViewPager
              // makes the collected pages visible.
              $receiver.setCallback(new Function1<Unit, Unit>() {
                  @Override
                  public Unit invoke(@NotNull Unit it) {
                      Intrinsics.checkNotNullParameter(it, "it");
                      EpubPreviewFragment.viewPagerOf(EpubPreviewFragment.this).setAdapter(EpubPreviewFragment.adapterOf(EpubPreviewFragment.this));
                      return Unit.INSTANCE;
                  }
              });
              return Unit.INSTANCE;
          }
      });
  }

  /**
   * Static accessors let the anonymous callbacks reach this fragment's private getters and size
   * helpers.
   */
  public static final TabStatePagerAdapter adapterOf(EpubPreviewFragment $receiver){
     return $receiver.getAdapter();
  }

  public static final int screenHeightOf(EpubPreviewFragment $receiver) {
     return $receiver.computeScreenHeight();
  }

  public static final int screenWidthOf(EpubPreviewFragment $receiver) {
     return $receiver.computeScreenWidth();
  }

  public static final ViewPager viewPagerOf(EpubPreviewFragment $receiver){
     return $receiver.getViewPager();
  }


  /**
   * Stores the adapter in the not-null delegate that getAdapter reads.
   */
  private void setAdapter(TabStatePagerAdapter adapter){
     this.adapter$delegate.setValue(this, $$delegatedProperties[1], adapter);
  }

  // Lets checked exceptions pass through the Function1 callbacks unchanged
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
     throw (T) thrown;
  }

  /**
   * Binds the ViewPager lazily and leaves the adapter unset until displayFile runs.
   */
  public EpubPreviewFragment() {
     this.viewPager$delegate = ViewBindings.bindView(this, null, 1, null);
     this.adapter$delegate = Delegates.INSTANCE.notNull();
  }
  
}
