/*
 * Shows a crash or debug-log dialog, turns a crash file into a text summary plus zipped
 * attachments, and lets the user close, view or email the report. onCreate reads the crash file
 * path, fatal flag and extra attachment URIs from the intent, or restores them from saved state.
 * onResume then starts ReportTask, whose background step runs prepareReport (createReportDir,
 * buildLogText, cleanDirectories) before CrashDialog is built and shown. The fields logText,
 * attachments and reportDir carry the results from that step to the button handler. Dialog buttons
 * are routed to this activity's onClick, which deletes the report, sends it by email chooser, or
 * swaps the message for the full log text.
 */
package tiny.lib.log.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.io.IteratorReader;
import app.init.layout.LayoutConstants;
import tiny.lib.log.TinyLogger;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.utils.AppPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Also acts as the DialogInterface listener that CrashDialog forwards every button press to, so
 * all button decisions are made in onClick.
 */
@SuppressWarnings("deprecation")
public class CrashReportActivity extends Activity implements DialogInterface.OnClickListener {
	
	/**
	 * Custom layout dialog: a weighted scroll view holding the message, a description box that
	 * starts hidden, and a content-area button that stands in for the neutral button through
	 * getButton and setButtonWithListener.
	 */
	class CrashDialog extends DialogUtils.CompatAlertDialog {
		
		/**
		 * When null, any button press only dismisses the dialog; otherwise the press is forwarded
		 * with its button id.
		 */
		private OnClickListener buttonListener;
		LinearLayout container;
		TextView messageView;
		Button viewReportButton;
		EditText descriptionInput;
		LinearLayout descriptionContainer;
		
		public CrashDialog(Context context) {
			super(context, true);
			
			Context ctx = getContext();
			container = new LinearLayout(ctx);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(LayoutConstants.defaultParams().build());
			
			ScrollView scroller = new ScrollView(ctx);
			
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			// Converts dp to pixels for the current density, e.g. 6 dp at density 2.0 becomes 12
			// px and 8 dp becomes 16 px.
			int buttonPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
			int messagePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

			LayoutConstants.ParamsBuilder scrollerParams = LayoutConstants.create(LayoutConstants.FILL, LayoutConstants.FILL);
			// Weight 1 lets the scroller take only the space left over, so the description box and
			// the view button below it stay on screen when the log is long.
			scrollerParams.setWeight(1);
			scrollerParams.margins(0, buttonPadding, 0, buttonPadding);
			container.addView(scroller, scrollerParams.build());

			messageView = new TextView(ctx);
			messageView.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
			messageView.setPadding(messagePadding, buttonPadding, messagePadding, buttonPadding);

			scroller.addView(messageView, LayoutConstants.create(LayoutConstants.FILL, LayoutConstants.WRAP).build());
			
			descriptionContainer = new LinearLayout(ctx);
			// Stays hidden unless showCrashDialog reveals it for a non-fatal report that allows a
			// description.
			descriptionContainer.setVisibility(View.GONE);
			
			container.addView(descriptionContainer, LayoutConstants.create(LayoutConstants.FILL, LayoutConstants.WRAP).build());
	
			descriptionInput = new EditText(ctx);
			descriptionInput.setMaxLines(5);
			descriptionInput.setMinLines(3);
			descriptionInput.setGravity(Gravity.TOP);
			descriptionInput.setHint(getLocalizedText("lib_log_crashdialog_description_hint"));
			LayoutConstants.LinearParamsBuilder inputParams = LayoutConstants.create(LayoutConstants.FILL, LayoutConstants.WRAP);
			inputParams.margins(buttonPadding, 0, buttonPadding, 0);
			descriptionContainer.addView(descriptionInput, inputParams.build());
			
			// Placed in the content area rather than the button bar; getButton returns it for
			// BUTTON_NEUTRAL so onStart wires it like the other buttons.
			viewReportButton = new Button(ctx);
	
			viewReportButton.setSingleLine();
			LayoutConstants.LinearParamsBuilder buttonParams = LayoutConstants.create(LayoutConstants.FILL, LayoutConstants.WRAP);
			buttonParams.margins(buttonPadding, 0, buttonPadding, 0);
			container.addView(viewReportButton, buttonParams.build());
	
			setView(container);
		}
		
		@Override
		public Button getButton(int whichButton) {
			// Returning the custom button here is what lets onStart and the neutral handling treat
			// it as the dialog's neutral button.
			if (whichButton==BUTTON_NEUTRAL) {
				return viewReportButton;
			}
			
			return super.getButton(whichButton);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Window window = getWindow();
			// Resize mode shrinks the layout when the keyboard opens so the description field
			// stays visible, while the keyboard itself starts hidden.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
	                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		
		@Override
		protected void onStart() {
			super.onStart();
		
			// Each button's id is stored in its tag so the shared click handler can recover which
			// one was pressed; buttons getButton cannot find are skipped.
			int[] buttons = new int[] { BUTTON_NEGATIVE, BUTTON_NEUTRAL, BUTTON_POSITIVE };
			for (int buttonId : buttons) {
				Button button = getButton(buttonId);
				if (button!=null) {
					button.setTag(buttonId);
					button.setOnClickListener(buttonClickHandler);
				}
			}
		}
	
		@Override
		protected void onStop() {
			super.onStop();
			// The activity exists only to host this dialog, so once the dialog stops, the activity
			// finishes too.
			finish();
		}
		
		public void setButtonListener(OnClickListener listener) {
			buttonListener = listener;
		}
		
		@Override
		public void setButtonWithListener(int whichButton, CharSequence text) {
			if (whichButton==BUTTON_NEUTRAL) {
				viewReportButton.setText(text);
			} else {
				// Other buttons get a null listener because onStart replaces their click listener
				// with buttonClickHandler anyway.
				super.setButton(whichButton, text, (OnClickListener)null);
			}
		}
		
		private View.OnClickListener buttonClickHandler = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListener==null) {
					dismiss();
				} else {
					// The tag holds the Integer id set in onStart; it is turned back into an int
					// by parsing its string form.
					int whichButton = Integer.valueOf(v.getTag().toString());
					buttonListener.onClick(CrashDialog.this, whichButton);
				}
				
			}
		};
		
	}
	
	/**
	 * Runs report preparation off the main thread while a non-cancelable progress dialog is shown,
	 * then opens the crash dialog on the main thread.
	 */
	class ReportTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// A 500 ms pause before and after the work keeps the progress dialog up for at least
			// about one second; interruptions are ignored.
			try { Thread.sleep(500); } catch (Exception e) {}
			// prepareReport returns true in every case, so the crash dialog is shown even when no
			// report directory could be made.
			boolean res = prepareReport();
			try { Thread.sleep(500); } catch (Exception e) {}
			return res;
		}

		@Override
		protected void onCancelled() {
			try {
				// Any exception, including one from a progress dialog that was never created, is
				// swallowed here.
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			} catch (Exception e) {}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CrashReportActivity.this, DialogUtils.CompatAlertDialog.themeIdDefault);
			progressDialog.setMessage(getLocalizedText("lib_log_crashdialog_collecting_message"));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			try {
				// A true result builds and shows the dialog; anything else closes the activity.
				// The progress dialog is closed afterwards in both cases, even when showing
				// failed.
				if (result!=null && result.booleanValue()) {
					showCrashDialog(CrashReportActivity.this);
					dialog.show();
				} else {
					finish();
				}
			} catch (Exception e) {}
			
			try {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			} catch (Exception e) {}
		}
		
	}
	
	/**
	 * Built-in fallback texts for getLocalizedText; %s entries are later filled with the
	 * application label via String.format.
	 */
	private static final HashMap<String, String> defaultTexts;
	
	static {
		
		defaultTexts = new HashMap<String, String>();
		
		defaultTexts.put("lib_log_crashdialog_title_appcrash", "%s crashed");
		defaultTexts.put("lib_log_crashdialog_title_appcrash_non_fatal", "%s debug log");
		defaultTexts.put("lib_log_crashdialog_message_appcrash", "Sorry, but %s was crashed.");
		defaultTexts.put("lib_log_crashdialog_message_appcrash_non_fatal", "%s want to send the debug log.");
		defaultTexts.put("lib_log_crashdialog_button_close", "Close");
		defaultTexts.put("lib_log_crashdialog_button_view_report", "View report");
		defaultTexts.put("lib_log_crashdialog_button_send_report", "Send report");
		defaultTexts.put("lib_log_crashdialog_collecting_message", "Gathering data, please wait");
		defaultTexts.put("lib_log_appcrash_text_wtf", "WTF!");
		defaultTexts.put("lib_log_appcrash_default_email", "noreply");
		defaultTexts.put("lib_log_appcrash_email_chooser_title", "Which email program to use");
		defaultTexts.put("lib_log_appcrash_mail_subj_text", "Error report for %s");
		defaultTexts.put("lib_log_notify_ticker_message", "%s crashed");
		defaultTexts.put("lib_log_notify_content_message", "I have crashed, select to send report");
		defaultTexts.put("lib_log_crashdialog_description_hint", "Describe the problem please");
		defaultTexts.put("lib_log_crashdialog_description_missing", "Description of the problem required!");
		
	}
	
	/**
	 * One report file source: either an existing file or in-memory lines. hasContent decides
	 * whether it is written at all.
	 */
	private static class ReportAttachment {
		
		public final List<String> lines;
		public final File file;
		public final boolean hasContent;
		public final String entryName;
		
		public ReportAttachment(File file) {
			this.file = file;
			this.lines = null;
			this.entryName = file.getName();
			// A file counts only if it is a regular file longer than 4 bytes, matching the
			// more-than-4 threshold used after writing.
			this.hasContent = this.file.isFile() && this.file.length()>4;
		}
		
		public ReportAttachment(String name, List<String> lines) {
			this.file = null;
			this.lines = lines;
			this.entryName = name;
			this.hasContent = !lines.isEmpty();
		}
		
		public boolean addToZip(ZipOutputStream zip) {
			if (!hasContent) {
				return false;
			}
			
			long written;
			if (file!=null) {
				written = copyFileToZip(file, zip, entryName);
			} else {
				// The lines are streamed through a reader over their iterator; lines coming from
				// buildLogText already end in a newline, so none are added here.
				written = writeZipEntry(new BufferedReader(new IteratorReader(lines.iterator())), zip, entryName);
			}
			// written is a character count, or -1 when writing failed; only more than 4 characters
			// counts as a successful entry.
			return written>4;
		}
		
		public File writeToDirectory(File directory) {
			if (!hasContent) {
				return null; 
			}
			
			// The ".zip" suffix makes writeToFile produce an archive with one entry named
			// entryName, e.g. logint.txt becomes logint.txt.zip containing logint.txt.
			File statsFile = new File(directory, entryName + ".zip");
			long written;
			if (file!=null) {
				written = copyFileToFile(file, statsFile);				
			} else {
				written = writeToFile(new BufferedReader(new IteratorReader(lines.iterator())), statsFile);
			}
			// Archives with fewer than 5 characters of content, or failed writes returning -1, are
			// deleted and reported as null.
			if (written<5) {
				statsFile.delete();
				return null;
			}
			
			return statsFile;
		}
		
	}
	
	private CrashDialog dialog;
	/**
	 * Set once the dialog has been shown from restored state, so onResume does not start another
	 * ReportTask.
	 */
	private boolean dialogShown;
	/**
	 * Picks the crash or the non-fatal title and message texts, and fatal reports never show the
	 * description box.
	 */
	private boolean crashFatal;
	private boolean noDescription;

	/**
	 * null means there is nothing to report; an empty string set in onCreate only marks that a
	 * crash file exists until buildLogText replaces it.
	 */
	private String logText;
	private String crashFile;

	private File reportDir;
	/**
	 * Holds the caller's extra URIs from the intent at first, and is replaced in buildLogText by
	 * the URIs of the archives actually produced.
	 */
	private ArrayList<Uri> attachments;

	/**
	 * Kept so onResume starts at most one task per activity instance.
	 */
	private ReportTask loadTask;
	
	/**
	 * Returns the number of characters copied, or -1 if opening or writing failed; the source
	 * stream is closed either way.
	 */
	private static long copyFileToFile(File srcFile, File dstFile) {
		long copied = -1;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(srcFile);
			copied = writeToFile(new BufferedReader(new InputStreamReader(fis)), dstFile);
		} catch (Exception e) {
			TinyLogger.error("Error reading from stream", e);
		} 
		if (fis!=null) {
			try { fis.close(); } catch (IOException e) { }
		}
		return copied;
	}

	private static long copyFileToZip(File srcFile, ZipOutputStream zipStream, String entryName) {
		long copied = -1;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(srcFile);
			copied = writeZipEntry(new BufferedReader(new InputStreamReader(fis)), zipStream, entryName);
		} catch (Exception e) {
			TinyLogger.error("Error reading from stream", e);
		} 
		if (fis!=null) {
			try { fis.close(); } catch (IOException e) { }
		}
		return copied;
	}
	
	/**
	 * Counts characters, not bytes, through a 1024-char buffer and returns -1 on any exception. It
	 * flushes but never closes the writer, so callers can still close a zip entry afterwards.
	 */
	private static long copyStream(BufferedReader reader, BufferedWriter writer) {
		
		char[] buffer =  new char[1024];
		
		long copied = 0;
		
		try {
			int read = 0;
			while((read=reader.read(buffer))>0) {
				writer.write(buffer, 0, read);
				copied += read;
			}
			
			writer.flush();
			
			return copied;
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Empties the crash file's parent directory and the logger's log directory; crashFile must be
	 * set, since its parent is derived from it.
	 */
	private void cleanDirectories() {
		// clean report dirs
		
		File crashDir = new File(crashFile).getParentFile();
		deleteRecursively(crashDir);
		File logDir = TinyLogger.getLogDirectory();
		
		deleteRecursively(logDir);
	}
	
	/**
	 * Splits the crash file into three parts: lines up to and including "======Internal log:" form
	 * the header, lines after it up to "======Logcat log:" are the internal log, and everything
	 * after that marker is logcat output.
	 */
	private String buildLogText() {
		if (crashFile==null) {
			return null;
		}
		
		FileInputStream is = null;
		InputStreamReader isReader = null;
		BufferedReader reader = null;
		
		try {
			is = new FileInputStream(crashFile);
			isReader = new InputStreamReader(is);
			reader = new BufferedReader(isReader);
			
			String line;
			// The first entry is an empty placeholder added when the internal-log marker is seen,
			// so a non-empty list also means the marker was found.
			ArrayList<String> intLines = new ArrayList<String>();
			
			StringBuilder logHead = new StringBuilder();
			
			while ((line=reader.readLine())!=null) {
				// The logcat marker line is consumed here and goes into neither the summary nor
				// logcat.txt.
				if ("======Logcat log:".equals(line)) {
					break;
				}
				
				// While the list is empty the reader is still in the header, so the marker line
				// itself lands in the header before the placeholder switches to the other branch.
				if (intLines.isEmpty()) {
					logHead.append(line).append("\n");
					if ("======Internal log:".equals(line)) {
						intLines.add("");
					}
				} else {
					intLines.add(line + "\n");
				}
			}			
			
			if (!intLines.isEmpty()) {
				logHead.append(intLines.get(0)).append("\n");
				
				int intLines_count = intLines.size();
				int[] ranges;
				// Short logs are copied whole; longer ones keep only the head and tail. With 25
				// entries the ranges are {0,10,15,25}: entries 0-9, a "..." line, then entries
				// 15-24. The counts include the empty placeholder at index 0.
				if (intLines_count<=20) {
					ranges = new int[] { 0, intLines_count };
				} else {
					ranges = new int[] { 0, 10, intLines_count-10, intLines_count  };
				}
				 for (int rangeIndex=0; rangeIndex<ranges.length; rangeIndex+=2) {
					 if (rangeIndex>0) {
						 logHead.append("...\n");
					 }
					 for (int i=ranges[rangeIndex]; i<ranges[rangeIndex+1]; i++) {
						logHead.append(intLines.get(i));
					}
				 }
			}			
			
			// the rest of the crash file is the logcat output
			File logFile = new File(reportDir, "logcat.txt");
			// The same reader continues after the logcat marker, so only the remainder is written;
			// a plain .txt name means no zipping here, and under 5 characters the file is dropped.
			if (writeToFile(reader, logFile)<5) {
				logFile.delete();
				logFile = null;
			}

			ArrayList<ReportAttachment> attachs = new ArrayList<ReportAttachment>();
			
			if (!intLines.isEmpty()) {
				attachs.add(new ReportAttachment("logint.txt", intLines));
			}
			if (logFile!=null) {
				attachs.add(new ReportAttachment(logFile));
			}
			
			if (attachments!=null) {
				for (Uri uri : attachments) {
					// The URI's scheme-specific part is used directly as a file path.
					attachs.add(new ReportAttachment(new File(uri.getSchemeSpecificPart())));
				}
			}
			
			ArrayList<Uri> result = new ArrayList<Uri>();
			
			File zipFile = null;
			ZipOutputStream zoStream = null;
			boolean zipFailed = false;
			// Every attachment with content is written as one entry of dump.zip; the archive is
			// offered only if at least one entry succeeded.
			try {
				zipFile = new File(reportDir, "dump.zip");					
				zoStream = new ZipOutputStream(new FileOutputStream(zipFile));
				int count = 0;
				for (ReportAttachment attach : attachs) {
					if (attach.addToZip(zoStream)) {
						count++;
					}
				}
				if (count>0) {
					result.add(Uri.fromFile(zipFile));
				}
			} catch (IOException e) {
				// Only an IOException at this level, such as failing to create dump.zip, triggers
				// the fallback; errors while writing a single entry are logged inside the helpers.
				zipFailed = true;
			} finally {
				if (zoStream!=null) {
					try { zoStream.close(); } catch (Exception e) { }
					zoStream = null;
				}
			}
			// fall back to one archive per attachment when the combined one can't be written
			if (zipFailed) {
				zipFile.delete();
				for (ReportAttachment attach : attachs) {					
					File statsFile = attach.writeToDirectory(reportDir);
					if (statsFile!=null) {
						result.add(Uri.fromFile(statsFile));
					}
				}
			}
			// logcat.txt is only a temporary source; its content is already inside an archive by
			// this point.
			if (logFile!=null) {
				logFile.delete();
			}
			
			for (Uri uri : result) {
				// Archives are made world-readable so the email app chosen later can open them.
				makeReadable(new File(uri.getPath()));
			}
			this.attachments = result;
			
			// The file names of the produced archives are listed at the end of the message body.
			if (!result.isEmpty()) {				
				logHead.append("\n").append("Attaches:").append("\n");
				for (Uri uri : result) {
					File file = new File(uri.getPath());
					String filePath = file.getName();
					logHead
						.append(" - ")
						.append(filePath)
						.append("\n");
				}
			}
			
			return logHead.toString();
		} catch (Exception e) {
			// On any failure the method returns null, which makes sendReport refuse and the view
			// button show the fallback text.
			TinyLogger.error("Error building crash report", e);
		} finally {
			try {
				if (reader!=null) {
					reader.close();
					reader = null;
				}
				if (isReader!=null) {
					isReader.close();
					isReader = null;
				}
				if (is!=null) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	private File createReportDir() {
		File reportRoot;
		Context appContext = getApplicationContext();
		// External storage is used when it is mounted, otherwise the app's directory under the
		// data partition.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			reportRoot = new File(Environment.getExternalStorageDirectory(), "Android/data/" + appContext.getPackageName() + "/cache/crash_log");
		} else {
			reportRoot = new File(Environment.getDataDirectory(), "data/" + appContext.getPackageName() + "/cache/crash_log");
		}
		
		// The subdirectory is named by the current time in hex, e.g. 4096 ms would give "1000".
		String dirName = Long.toHexString(System.currentTimeMillis());
		// Clears every older report under the root before creating the new directory.
		deleteRecursively(reportRoot);
		File reportDir = new File(reportRoot, dirName);
		if (reportDir.exists() || reportDir.mkdirs()) {
			return reportDir;
		}
		
		TinyLogger.error("Can't create streams directory %s", reportDir.getAbsolutePath());
		
		return null;
	}
	
	private String getDescription() {
		// Never returns null: with no dialog or empty input it returns an empty string.
		if (dialog==null || dialog.descriptionInput==null) {
			return "";
		}
		
		Editable editable = dialog.descriptionInput.getText();
		return editable==null ? "" : editable.toString();
	}
	
	private boolean isDescriptionVisible() {
		return dialog!=null && dialog.descriptionContainer.getVisibility()==View.VISIBLE;
	}
	
	@Override
	public void finish() {
		try {
			if (dialog!=null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) { }
		super.finish();
	}
	
	String getLocalizedText(@NonNull String key) {
		// Lookup order: the built-in default, else the key itself, and then any value stored in
		// AppPreferences under the same key replaces it.
		String value = defaultTexts.get(key);
		if (value==null) {
			value = key;
		}
		
		value = AppPreferences.getString(this, key, value);		
		
		return value==null ? key : value;
	}
	
	@Override
	public void onBackPressed() { }
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (which==DialogInterface.BUTTON_NEGATIVE) {
			// Close deletes the prepared report files before finishing.
			deleteReport();
			finish();
		} else if (which==DialogInterface.BUTTON_POSITIVE) {
			// The activity only finishes when the email chooser was actually started.
			if (sendReport(this)) {
				finish();
			}
		} else if (which==DialogInterface.BUTTON_NEUTRAL) {					
			if (dialog!=null && dialog.messageView!=null) {
				
				if (dialog.viewReportButton!=null) {
					// Hiding the button means the full log can be shown only once; it replaces the
					// message text in a small, horizontally scrolling font.
					dialog.viewReportButton.setVisibility(View.GONE);
				}
				
				TextView tv = dialog.messageView;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
				tv.setHorizontallyScrolling(true);
				tv.setText(logText == null ? getLocalizedText("lib_log_appcrash_text_wtf") : logText);
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Two paths: restored state rebuilds and shows the dialog at once; a fresh start only reads
	 * the intent and leaves report building to onResume. crashFile and reportDir are not saved, so
	 * after a restore Close finds no report directory and deletes nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dialogShown = false;
		
		if (savedInstanceState!=null) {
			crashFatal = savedInstanceState.getBoolean("crash_fatal", true);
			noDescription = savedInstanceState.getBoolean("no_desc", false);
			logText = savedInstanceState.getString("log");
			attachments = savedInstanceState.getParcelableArrayList("streams");
			String description = savedInstanceState.getString("descr");
			
			showCrashDialog(this);
			if (description!=null && !TextUtils.isEmpty(description)) {
				dialog.descriptionInput.setText(description);
			}
			
			dialogShown = true;
			dialog.show();
		} else {		
			Intent intent = getIntent();
			crashFatal = intent.getBooleanExtra("crash_fatal", true);
			crashFile = intent.getStringExtra("crash_file");
			intent.getStringExtra("crash_dir");
			noDescription = intent.getBooleanExtra("no_desc", false);
			attachments = intent.getParcelableArrayListExtra("crash_streams");
			
			TinyLogger.error("crash file=%s", crashFile);

			int notifyId = intent.getIntExtra("crash_notify_id", -1);
			// The default of -1 means no notification; only non-negative ids are cancelled.
			if (notifyId >= 0) {
				cancelNotification(this, notifyId);
			}
			
			if (crashFile!=null) {
				
				logText = "";
				
				// show log dialog in onResume
			}
			
			
		}
		
		// Without a crash file or a restored log there is nothing to show, so the activity closes
		// right away.
		if (logText==null) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!dialogShown && loadTask==null) {
			loadTask = new ReportTask();
			loadTask.execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("crash_fatal", crashFatal);
		outState.putBoolean("no_desc", noDescription);
		outState.putString("log", logText);
		outState.putParcelableArrayList("streams", attachments);
		// The current description text is saved so onCreate can put it back into the rebuilt
		// dialog.
		outState.putString("descr", getDescription());
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Walks from the file up through its parents, making directories searchable and files readable
	 * for everyone, and stops after the component whose name equals lastPartOfPath ignoring case.
	 * For .../data/pkg/cache/crash_log/abc with "pkg" it marks abc, crash_log, cache and pkg.
	 */
	private static void makeAccessibleUpTo(File file, String lastPartOfPath) {
        // The two-argument permission setters are only used from API level 9 upwards.
        if (file == null || !file.exists() || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }
        if (lastPartOfPath != null) {
            lastPartOfPath = lastPartOfPath.toLowerCase();
        }
        do {
            if (file.isDirectory()) {
                file.setExecutable(true, false);
            } else {
                file.setReadable(true, false);
            }
            if (lastPartOfPath != null && lastPartOfPath.equals(file.getName().toLowerCase())) {
                break;
            }
            file = file.getParentFile();
        } while (file != null && file.exists());
    }

    private static void makeReadable(File file) {
        if (file == null || !file.exists() || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }
        if (file.isDirectory()) {
            file.setExecutable(true, false);
        } else {
            file.setReadable(true, false);
        }
    }

    private void cancelNotification(Context ctx, int notifyId) {
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notifyId);
    }
	
	/**
	 * Deletes everything inside a directory, recursing into subdirectories, but leaves the
	 * directory itself; a plain file is deleted directly.
	 */
	private void deleteRecursively(File dir) {
		if (dir==null || !dir.exists()) {
			return;
		}
		
		if (dir.isFile()) {
			dir.delete();
		} else {
			for (File file : dir.listFiles()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory() && !".".equals(file.getName()) && !"..".equals(file.getName())) {
					deleteRecursively(file);
					file.delete();
				}
			}
		}
	}
	
	private void deleteReport() {
		if (reportDir==null) {
			return;
		}
		deleteRecursively(reportDir);
		// deleteRecursively keeps the top directory, so it is removed here separately.
		reportDir.delete();
	}
	
	/**
	 * Runs on the background thread. The log directories are cleaned even when no report directory
	 * could be created.
	 */
	private boolean prepareReport() {
		reportDir = createReportDir();
		if (reportDir!=null) {
			reportDir.getAbsolutePath();
			// Only a report directory on the data partition needs its path opened up to the
			// package directory, so other apps can reach the attachments.
			if (reportDir.getAbsolutePath().startsWith("/data/")) {
				makeAccessibleUpTo(reportDir, getPackageName());
			}
			logText = buildLogText();
		}
		cleanDirectories();
		return true;
	}
	
	/**
	 * Builds and configures the dialog without showing it; callers call show themselves.
	 */
	private void showCrashDialog(Activity context) {
		Context ctx = context;
		String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		
		String titleText = String.format(getLocalizedText(crashFatal 
				? "lib_log_crashdialog_title_appcrash" 
				: "lib_log_crashdialog_title_appcrash_non_fatal"), appName);

		dialog = new CrashDialog(ctx);
		dialog.setTitle(titleText);
		dialog.setButtonListener(this);
		dialog.setButtonWithListener(DialogInterface.BUTTON_NEGATIVE, getLocalizedText("lib_log_crashdialog_button_close"));
		dialog.setButtonWithListener(DialogInterface.BUTTON_NEUTRAL, getLocalizedText("lib_log_crashdialog_button_view_report"));
		dialog.setButtonWithListener(DialogInterface.BUTTON_POSITIVE, getLocalizedText("lib_log_crashdialog_button_send_report"));
		dialog.setCancelable(false);

		String messageText = String.format(getLocalizedText(crashFatal 
				? "lib_log_crashdialog_message_appcrash" 
				: "lib_log_crashdialog_message_appcrash_non_fatal"), appName);
		
		// A message that is blank after trimming hides the message view instead of showing empty
		// space.
		if (messageText.trim().length() > 0) {
			dialog.messageView.setText(messageText);
			dialog.messageView.setVisibility(View.VISIBLE);
		} else {
			dialog.messageView.setVisibility(View.GONE);
		}
		
		if (!crashFatal && !noDescription) {
			dialog.descriptionContainer.setVisibility(View.VISIBLE);
		}
		
	}
	
	private boolean sendReport(Context ctx) {
		
		if (ctx == null || logText == null) {
			return false;
		}
		
		if (isDescriptionVisible()) {
			String desc = getDescription();
	        // A visible description must have at least 5 characters after trimming, e.g. "bug  "
	        // trims to 3 and shows the error dialog instead of sending.
	        if (desc == null || desc.trim().length() < 5) {
	        	getDescription();
	        	DialogUtils.CompatAlertDialog errorMessageDialog = new DialogUtils.CompatAlertDialog(this, true);
	        	errorMessageDialog.setButtonWithListener(DialogInterface.BUTTON_POSITIVE, getLocalizedText("lib_log_crashdialog_button_close"));
	        	errorMessageDialog.setMessage(getLocalizedText("lib_log_crashdialog_description_missing"));
	        	errorMessageDialog.show();
	            return false;
	        }
		}
        
		String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();

		Intent emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
		emailIntent.setType("message/rfc822");
		String logBody = logText;
		
		if (isDescriptionVisible()) {
			// The user's description is prefixed to the body so it is the first thing in the
			// email.
			logBody = "DESCR: " + getDescription() + "\n\n" + logText;
		}
		emailIntent.putExtra("android.intent.extra.TEXT", logBody);
		
		if (attachments != null && attachments.size() > 0) {
			emailIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", attachments);
			// The MIME type changes to multipart when archive URIs are attached.
			emailIntent.setType("multipart/mixed");
			if (TinyLogger.debugEnabled) {
    			for (Uri uri : attachments) {
    				uri.toString();
    			}
    		}
		}
		
		// The recipient comes from AppPreferences, with the localized default text as fallback.
		emailIntent.putExtra("android.intent.extra.EMAIL", new String[] { AppPreferences.getStringValue(ctx, "log_appcrash_report_email", getLocalizedText("lib_log_appcrash_default_email")) });
		emailIntent.putExtra("android.intent.extra.SUBJECT",  AppPreferences.getString(ctx, "log_appcrash_report_email_subject",
				String.format(getLocalizedText("lib_log_appcrash_mail_subj_text"), appName), appName));
		Intent chooserIntent = Intent.createChooser(emailIntent, getLocalizedText("lib_log_appcrash_email_chooser_title"));

		if (chooserIntent!=null) {
			// A new task flag is added because ctx is only known to be a Context.
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(chooserIntent);
			return true;
		}
		return false;
	}

	/**
	 * Writes one entry into an open archive. The writer is deliberately not closed, since that
	 * would close the whole ZipOutputStream; returns -1 if the entry cannot be opened.
	 */
	private static long writeZipEntry(BufferedReader reader, ZipOutputStream zipStream, String entryName) {
		
		BufferedWriter writer = null;
		long result = -1;
		try {
			zipStream.putNextEntry(new ZipEntry(entryName));
		    writer = new BufferedWriter(new OutputStreamWriter(zipStream));
		    result = copyStream(reader, writer);
		    zipStream.closeEntry();
		} catch (Exception e) {
			TinyLogger.error("Error writing to stream", e);
		} 
		
		return result;
	}

	/**
	 * A ".zip" destination becomes an archive with a single entry named after the file without
	 * that suffix, e.g. logint.txt.zip holds logint.txt; other names get plain text. The reader is
	 * left open for the caller.
	 */
	private static long writeToFile(BufferedReader reader, File dstFile) {
		BufferedWriter writer = null;
		FileOutputStream dstWriter = null;
		ZipOutputStream zipOutStream = null;
		long result = -1;
		try {
			dstWriter = new FileOutputStream(dstFile);
			if (dstFile.getName().endsWith(".zip")) {
				Pattern dotZipDropper = Pattern.compile("\\.zip$");
			    zipOutStream = new ZipOutputStream(dstWriter);
			    zipOutStream.putNextEntry(new ZipEntry(dotZipDropper.matcher(dstFile.getName()).replaceAll("")));
			    writer = new BufferedWriter(new OutputStreamWriter(zipOutStream));
			    result = copyStream(reader, writer);
			    zipOutStream.closeEntry();
			} else {
				writer = new BufferedWriter(new OutputStreamWriter(dstWriter));				
				result = copyStream(reader, writer);
			}
		} catch (Exception e) {
			TinyLogger.error("Error writing to stream", e);
		} 
		if (zipOutStream!=null) {
			try { zipOutStream.close(); } catch (IOException e) { }
		}
		if (dstWriter!=null) {
			try { dstWriter.close(); } catch (IOException e) { }
		}
		return result;
	}
	
}
