/*
 * Record of one command sent to a shell, holding the command text, its process, stdout and stderr
 * lines, and status flags. isSuccess needs root to have been available, no error flagged and an
 * exit code of exactly 0, so the initial -1 counts as failure.
 */
package app.root;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CommandResult {
    public final String command;
    @Nullable
    public Process process;

    public boolean error = false;
    public boolean noRoot = false;
    public int exitCode = -1;

    @NonNull
    public final List<String> output;
    @NonNull
    public final List<String> errorOutput;

    public CommandResult(String command) {
        this.command = command;
        this.output = new ArrayList<String>();
        this.errorOutput = new ArrayList<String>();
    }

    public boolean isSuccess() {
        return !this.noRoot && !this.error && this.exitCode == 0;
    }
}
