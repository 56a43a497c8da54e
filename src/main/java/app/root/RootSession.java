/*
 * Runs commands in one long-lived shell process, normally started as su -c sh, and gathers each
 * command's output and exit status into a CommandResult. create launches the process, and
 * attachProcess wraps its three streams as Latin-1 readers and a writer, then runs echo 1 as a
 * probe and marks the session broken if that fails. In marker mode each exec writes the command
 * plus an echo of its exit status between two copies of the marker string, reads stdout lines
 * until that marker arrives, then takes whatever stderr has ready. Nothing here synchronizes, so
 * commands on one session must not overlap: they share the streams and pendingChar; close sends
 * exit and releases the process.
 */
package app.root;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.misc.utils.callbacks.Callback;

public class RootSession {
    /**
     * Latin-1 maps each byte 0 to 255 to one char and back, so binary payloads read char by char
     * below survive decoding unchanged.
     */
    private static final Charset latin1Charset = Charset.forName("ISO-8859-1");
    /**
     * A stdout line ending with this marker carries the exit status and ends one command's output.
     */
    private static final String SIGN = "AC0UmBcQL1Jp5SXT1lAmT42K7Dxu9yxs3C75mHa0AcZ0h0sicBAIyOFP";

    @Nullable private Process process;
    /**
     * Exit value of the shell once it has been seen to end; non-null makes isAlive false.
     */
    @Nullable private Integer exitCode;
    @Nullable private OutputStreamWriter stdinWriter;
    @Nullable private BufferedWriter stdin;
    @Nullable private InputStreamReader stdoutReader;
    @Nullable private BufferedReader stdout;
    @Nullable private InputStreamReader stderrReader;
    @Nullable private BufferedReader stderr;

    /**
     * Set when the shell process could not be started.
     */
    private boolean rootUnavailable;
    /**
     * Set when the startup probe fails or a command is interrupted; the streams are closed at the
     * same time.
     */
    private boolean broken;
    /**
     * True after a command was sent without the marker, so its output was never read; close then
     * skips sending exit.
     */
    private boolean asynchronous;

    private boolean useMarker;

    /**
     * Static, so it turns logging on or off for every session at once.
     */
    private static boolean debug = false;

    public static void setDebug(boolean state) {
        debug = state;
    }

    /**
     * An IOException ends the closing early, but the finally block still clears every field, so
     * isAlive reports false afterwards.
     */
    private void closeResources() {
        try {
            if (this.process != null) {
                this.process.destroy();
            }

            if (this.stdin != null) {
                this.stdin.close();
            }

            if (this.stdinWriter != null) {
                this.stdinWriter.close();
            }

            if (this.stdout != null) {
                this.stdout.close();
            }

            if (this.stdoutReader != null) {
                this.stdoutReader.close();
            }

            if (this.stderr != null) {
                this.stderr.close();
            }

            if (this.stderrReader != null) {
                this.stderrReader.close();
            }
        } catch (IOException e) {
            TinyLogger.error("[RootSession.closeResources]", e);
        } finally {
            this.process = null;
            this.stdin = null;
            this.stdinWriter = null;
            this.stdout = null;
            this.stdoutReader = null;
            this.stderr = null;
            this.stderrReader = null;
        }
    }

    @NonNull
    public static RootSession openRootShell() {
        return RootSession.create(true, "su", "-c", "sh");
    }

    public boolean isAlive() {
        // The cheap flags are checked first; exitValue throws IllegalThreadStateException while
        // the process runs, so getting a value means it has exited.
        boolean alive = !this.broken && !this.rootUnavailable && this.process != null && this.exitCode == null;

        if (alive) {
            try {
                this.process.exitValue();
                alive = false;
            } catch (IllegalThreadStateException ignored) { }
        }

        return alive;
    }

    public boolean getBroken() {
        return this.broken;
    }

    public boolean getRootUnavailable() {
        return this.rootUnavailable;
    }

    private RootSession() {
        this(true);
    }

    private RootSession(boolean marker) {
        this.useMarker = marker;
    }

    @NonNull
    public static RootSession create(boolean marker, String shell, String... args) {
        RootSession shellWrapper = new RootSession(marker);
        // The shell goes first and the arguments follow: shell "su" with "-c", "sh" gives su -c
        // sh.
        String[] cmdLine = new String[args.length + 1];
        System.arraycopy(args, 0, cmdLine, 1, args.length);
        cmdLine[0] = shell;

        Process shellProcess;
        try {
            if (debug) {
                TinyLogger.info("[RootSession.create]");
            }

            // Runtime.exec throws IOException when the program cannot be started, which is
            // recorded as root being unavailable.
            shellProcess = Runtime.getRuntime().exec(cmdLine);
        } catch (IOException e) {
            if (debug) {
                TinyLogger.error("[RootSession.create]: failed getting runtime", e);
            }

            shellWrapper.rootUnavailable = true;
            return shellWrapper;
        }

        if (shellProcess != null) {
            // attachProcess also runs the probe and may mark the session broken.
            shellWrapper.attachProcess(shellProcess);
        } else {
            if (debug) {
                TinyLogger.info("[RootSession.create]: error! we don't have root.");
            }

            shellWrapper.rootUnavailable = true;
        }

        // A session is always returned; callers learn of failure through getRootUnavailable,
        // getBroken or isAlive.
        return shellWrapper;
    }

    private boolean isNewline(int c) {
        return 13 == c || 10 == c;
    }

    private int pendingChar = -1;

    // A pair of different newline chars ends one line; a repeated newline is kept for the next call.
    @Nullable
    private String readOutputLine(@NonNull BufferedReader reader) throws IOException {
        // Reads only what reader.ready reports, so it does not wait for more stderr and returns
        // null when nothing is ready and no char is held. For "ab\r\ncd" the CR then LF end "ab"
        // and the next call gives "cd"; for "ab\n\ncd" the second LF is held and gives an empty
        // line next, and the held 'c' then starts "cd".
        StringBuilder lineBuilder = new StringBuilder();
        boolean charsRead = false;
        int prevChar = -1;

        // A held newline is not added but counts as the previous char, so the line can come out
        // empty.
        if (pendingChar >= 0) {
            charsRead = true;
            prevChar = pendingChar;

            if (!isNewline(prevChar)) {
                lineBuilder.append((char)pendingChar);
            }

            pendingChar = -1;
        }

        while (reader.ready()) {
            int c = reader.read();
            if (c < 0) {
                break;
            }

            if (isNewline(c)) {
                if (isNewline(prevChar)) {
                    if (prevChar != c) {
                        break;
                    } else {
                        pendingChar = c;
                        break;
                    }
                }
            } else if (isNewline(prevChar)) {
                pendingChar = c;
                break;
            } else {
                lineBuilder.append((char)c);
            }

            charsRead = true;
            prevChar = c;
        }

        if (charsRead) {
            return lineBuilder.toString();
        } else {
            return null;
        }
    }

    @NonNull
    private CommandResult execWithCallback(@NonNull String command, @Nullable Callback<byte[]> binCallback) {
        // Uses the marker mode chosen when the session was created.
        return  this.execCommandInternal(command, binCallback, this.useMarker);
    }

    @NonNull
    private CommandResult execCommandInternal(@NonNull String command, @Nullable Callback<byte[]> binCallback, boolean useMarker) {
        CommandResult cmdResult = new CommandResult(command);

        try {
            boolean writeSuccess;
            try {
                if (debug) {
                    TinyLogger.error("[RootSession.execCommandInternal] exec '%s'", command);
                }

                // Records the process the command ran in, even if the session is closed later.
                cmdResult.process = this.process;
                this.stdin.write(command);
                // Without the marker the command is sent and the result returned at once: output
                // stays empty and exitCode stays -1.
                if (!useMarker) {
                    this.stdin.write("\n");
                    this.stdin.flush();
                    this.asynchronous = true;
                    return cmdResult;
                }

                this.asynchronous = false;
                // the shell prints the exit code between two markers after the command
                this.stdin.write("; echo " + SIGN + "$?" + SIGN);
                this.stdin.write("\n");
                this.stdin.flush();

                writeSuccess = true;
            } catch (IOException e) {
                TinyLogger.error("[RootSession.execCommandInternal] write error", e);
                // A write failure skips reading; the code below then waits for the shell to exit
                // and marks the result an error.
                writeSuccess = false;
            }

            if (writeSuccess) {
                String binMarker = "BIN DATA:";

                while (true) {
                    // readLine blocks until a full line arrives; null means the shell's stdout has
                    // closed.
                    String line = this.stdout.readLine();
                    if (line == null) {
                        break;
                    }

                    boolean stop;
                    // The status line has the form output, marker, code, marker: output "done"
                    // with no trailing newline gives "done" + marker + "0" + marker, and after
                    // both markers are stripped "done" is kept as the last output line. When the
                    // output ended with a newline the line is marker + "0" + marker, which leaves
                    // an empty remainder and ends the loop before anything is added.
                    if (line.endsWith(SIGN)) {
                        String marked = line.substring(0, line.length() - SIGN.length());

                        int i = marked.length() - 1;
                        while (i >= 0) {
                            char c = marked.charAt(i);
                            // The scan walks back over digits and minus signs, so negative codes
                            // are parsed too.
                            if (!Character.isDigit(c) && c != '-') {
                                break;
                            }
                            --i;
                        }
                        ++i;

                        String retStr = marked.substring(i);
                        marked = marked.substring(0, i);

                        try {
                            cmdResult.exitCode = Integer.parseInt(retStr);
                        } catch (NumberFormatException e) {
                            TinyLogger.error("[RootSession.execCommandInternal] retCode error", e);
                            cmdResult.exitCode = -1;
                        }

                        // Without the opening marker the loop ends and this line is not added to
                        // the output.
                        if (!marked.endsWith(SIGN)) {
                            TinyLogger.error("[RootSession.execCommandInternal] signature begin not found, '%s'", line);
                            break;
                        }

                        line = marked.substring(0, marked.length() - SIGN.length());
                        if (StringUtils.isEmpty(line)) {
                            break;
                        }

                        stop = true;
                    } else if (binCallback != null && line.startsWith(binMarker)) {
                        // A header line of the form "BIN DATA:n" is followed by n raw bytes read
                        // char by char; a size that does not parse counts as 0 and nothing is
                        // read. The header line itself is still added to the output.
                        int binSize = StringUtils.parseInt(line.substring(binMarker.length()), 0);
                        if (binSize  > 0) {
                            byte[] data = new byte[binSize];

                            for (int i = 0; i < data.length; ++i) {
                                data[i] = (byte) this.stdout.read();
                            }

                            binCallback.call(data);
                        }

                        stop = false;
                    } else {
                        stop = false;
                    }

                    // Every line reaching here is stored, including a binary header and text in
                    // front of the status marker.
                    cmdResult.output.add(line);
                    // Thread.interrupted clears the flag. The rest of the output, marker included,
                    // stays unread, so the session is closed and marked broken.
                    if (Thread.interrupted()) {
                        TinyLogger.info("[RootSession.execCommandInternal]: we got interrupted.");
                        this.broken = true;
                        closeResources();
                        return cmdResult;
                    }

                    if (stop) {
                        break;
                    }
                }

                while (true) {
                    // Stderr is read only after stdout's marker, and only what has already
                    // arrived, since readOutputLine does not wait.
                    String line = this.readOutputLine(this.stderr);
                    if (line == null) {
                        break;
                    }

                    // Leading empty stderr lines are dropped; once one non-empty line is stored,
                    // later empty lines are kept.
                    if (cmdResult.errorOutput.size() != 0 || line.length() != 0) {
                        if (debug) {
                            TinyLogger.error("[RootSession.execCommandInternal][stderr]: %s", line);
                        }

                        cmdResult.errorOutput.add(line);
                    }
                }
            }

            if (debug) {
                TinyLogger.info("[RootSession.execCommandInternal]: returned value: %d", cmdResult.exitCode);
            }

            Integer exitCode = null;

            try {
                if (!writeSuccess) {
                    try {
                        // waitFor blocks until the shell exits; an interruption is ignored and
                        // exitValue below may then throw.
                        this.process.waitFor();
                    } catch (InterruptedException ignored) { }
                }

                // Throws IllegalThreadStateException while the shell still runs, which leaves
                // exitCode null.
                exitCode = this.process.exitValue();
            } catch (IllegalThreadStateException ignored) { }

            // When the shell has exited or no status was parsed, the shell's exit value is stored
            // on the session. For the command exit 3 the shell ends, readLine returns null, the
            // parsed code stays -1 and exitValue gives 3, so the result is an error and the
            // session stops being alive.
            if (exitCode != null || cmdResult.exitCode == -1) {
                this.exitCode = exitCode;
                if (debug) {
                    TinyLogger.info("[RootSession.execCommandInternal] shell exit = %s", exitCode);
                }

                if (exitCode != null && exitCode != 0 || cmdResult.exitCode == -1) {
                    cmdResult.error = true;
                }
            }
        } catch (IOException e) {
            // A read failure marks the result as an error; the exit code stays as parsed so far.
            TinyLogger.error("[RootSession.execCommandInternal]: IOException", e);
            cmdResult.error = true;
        }

        return cmdResult;
    }

    private void attachProcess(Process p) {
        this.process = p;
        this.stdinWriter = new OutputStreamWriter(this.process.getOutputStream(), latin1Charset);
        // Each stream gets a 1024-char buffer in front of its Latin-1 converter.
        this.stdin = new BufferedWriter(this.stdinWriter, 1024);
        this.stdoutReader = new InputStreamReader(this.process.getInputStream(), latin1Charset);
        this.stdout = new BufferedReader(this.stdoutReader, 1024);
        this.stderrReader = new InputStreamReader(this.process.getErrorStream(), latin1Charset);
        this.stderr = new BufferedReader(this.stderrReader, 1024);

        // The probe always uses the marker, whatever mode the session has, so a session without
        // markers still checks that the shell answers.
        CommandResult result = this.execCommandInternal("echo 1", null, true);
        // A shell that has already exited, as when su is refused, or a probe without a parsed
        // status leaves the session broken with its streams closed.
        if (this.exitCode != null || result.error) {
            this.broken = true;
            closeResources();
        }
    }

    @NonNull
    public CommandResult exec(@NonNull String command) {
        CommandResult result;

        // A dead session or an empty command, as StringUtils.isEmpty judges it, gets a result
        // without sending anything. An empty command on a live session returns exit code 127 with
        // both flags false, so isSuccess is still false.
        if (!this.isAlive() || StringUtils.isEmpty(command)) {
            result = new CommandResult(command);

            result.error = broken;
            result.noRoot = rootUnavailable;
            if (StringUtils.isEmpty(command)) {
                result.exitCode = 127;
            }

            return result;
        }

        return execWithCallback(command, null);
    }

    public void close() {
        Throwable error = null;

        try {
            // exit goes through the normal path, so the shell closes and readLine sees end of
            // stream; it is skipped after an unmarked command whose output is still unread.
            if (!this.asynchronous && this.isAlive()) {
                execWithCallback("exit", null);
            }
        } catch (Throwable e) {
            error = e;
        }

        // Resources are released before any error from sending exit is rethrown, wrapped in
        // RuntimeException.
        closeResources();

        if (error != null) {
            throw new RuntimeException(error);
        }
    }
}
