/*
 * Renders a chat export as one HTML page, written straight to a Writer the caller supplies.
 * writeChat writes the head with the escaped title, hands a ThreadWriter to the caller's block,
 * and then writes the footer. Inside that block, each writeThread call opens a thread box, hands a
 * MessageWriter over the same Writer to its own block, and then closes the box. Messages and
 * thread headers come from fixed templates whose %NAME% placeholders are replaced with
 * HTML-escaped text, so the markup nests correctly only if the blocks run in this order. All three
 * levels share the one Writer and never flush or close it.
 */
package fennevio.apps.undelete.util;

import java.io.IOException;
import java.io.Writer;

import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The templates are held as constants and reached through INSTANCE, and the private constructor
 * keeps that the only instance.
 */
public final class ChatHtml {

    /**
     * Page start up to and including the closing head tag: document type, UTF-8 charset, the
     * %CHAT_TITLE% placeholder and the style sheet that every template below depends on through
     * its class names.
     */
    private static final String PAGE_HEAD;

    static {
        // Incoming and missed boxes align their text to the start, and outgoing boxes float right
        // and align to the end. All three are capped at 80% of the width and share the same
        // padding and rounded corners.
        PAGE_HEAD =
                "<!DOCTYPE html>\n" +
                        "<html lang=\"en\">\n" +
                        "<head>\n" +
                        "    <meta charset=\"UTF-8\">\n" +
                        "    <title>%CHAT_TITLE%</title>\n" +
                        "    <style type=\"text/css\">\n" +
                        "        .message {\n" +
                        "            font-family: sans-serif;\n" +
                        "            font-weight: lighter;\n" +
                        "            display: inline-block;\n" +
                        "            width: 100%;\n" +
                        "            margin-top: 4pt;\n" +
                        "        }\n" +
                        "\n" +
                        "        .message-incoming {\n" +
                        "            background: #a5e1a5;\n" +
                        "            text-align: start;\n" +
                        "            max-width: 80%;\n" +
                        "            border-radius: 4pt;\n" +
                        "            padding: 4pt;\n" +
                        "        }\n" +
                        "        .message-missed {\n" +
                        "            background: #e69f9c;\n" +
                        "            text-align: start;\n" +
                        "            max-width: 80%;\n" +
                        "            border-radius: 4pt;\n" +
                        "            padding: 4pt;\n" +
                        "        }\n" +
                        "        .message-outgoing {\n" +
                        "            background: #9dd9e7;\n" +
                        "            text-align: end;\n" +
                        "            max-width: 80%;\n" +
                        "            float: right;\n" +
                        "            border-radius: 4pt;\n" +
                        "            padding: 4pt;\n" +
                        "        }\n" +
                        "\n" +
                        "        .message-body {\n" +
                        "            word-wrap: normal;\n" +
                        "            font-weight: normal;\n" +
                        "            font-size: medium;\n" +
                        "            padding-top: 4pt;\n" +
                        "            padding-bottom: 4pt;\n" +
                        "        }\n" +
                        "        .message-body-small {\n" +
                        "            word-wrap: normal;\n" +
                        "            font-weight: normal;\n" +
                        "            font-size: small;\n" +
                        "            padding-top: 4pt;\n" +
                        "            padding-bottom: 4pt;\n" +
                        "        }\n" +
                        "        .message-name {\n" +
                        "            word-wrap: normal;\n" +
                        "            font-weight: bold;\n" +
                        "            font-size: medium;\n" +
                        "            padding-top: 4pt;\n" +
                        "            padding-bottom: 4pt;\n" +
                        "        }\n" +
                        "\n" +
                        "        .message-number {\n" +
                        "            word-wrap: normal;\n" +
                        "            font-weight: normal;\n" +
                        "            font-size: medium;\n" +
                        "            padding-top: 4pt;\n" +
                        "            padding-bottom: 4pt;\n" +
                        "        }\n" +
                        "\n" +
                        "        .message-date {\n" +
                        "            font-size: small;\n" +
                        "        }\n" +
                        "\n" +
                        "        .message-thread {\n" +
                        "            margin-bottom: 4pt;\n" +
                        "            font-family: sans-serif;\n" +
                        "            font-weight: lighter;\n" +
                        "            display: block;\n" +
                        "            background: #ebebeb;\n" +
                        "        }\n" +
                        "\n" +
                        "        .message-thread-content {\n" +
                        "            padding-left: 4pt;\n" +
                        "            padding-right: 4pt;\n" +
                        "            padding-bottom: 4pt;\n" +
                        "            padding-top: 4pt;\n" +
                        "        }\n" +
                        "\n" +
                        "        .message-thread-header {\n" +
                        "            background: #d1d1d1;\n" +
                        "            font-weight: bolder;\n" +
                        "            font-size: larger;\n" +
                        "            padding: 4pt;\n" +
                        "        }\n" +
                        "\n" +
                        "        .message-thread-sub-header {\n" +
                        "            margin-top: 2pt;\n" +
                        "            font-weight: normal;\n" +
                        "            background: #d1d1d1;\n" +
                        "            font-size: small;\n" +
                        "            padding-left: 4pt;\n" +
                        "        }\n" +
                        "         .footer {\n" +
                        "            font-size: small;\n" +
                        "            font-weight: lighter;\n" +
                        "            font-family: sans-serif;\n" +
                        "            text-align: center;\n" +
                        "            width: 100%;\n" +
                        "            margin-top: 2em;\n" +
                        "        }\n" +
                        "    </style>\n" +
                        "</head>\n";
    }

    /**
     * Closes the page after a footer credit line, and is written last by writeChat and
     * writeChatPage, after all threads.
     */
    private static final String PAGE_FOOT =
            "<div class=\"footer\">\n" +
                    "    Restored by <a href=\"https://play.google.com/store/apps/details?id=fennevio.apps.undelete\">Undeleter for android</a>.\n" +
                    "</div>\n" +
                    "</body>\n" +
                    "</html>\n";

    /**
     * Opens a thread box with a header that shows %AUTHOR% and a sub-header that shows
     * %AUTHOR_KEY%. The header div is closed inside the template, which leaves the thread and
     * content divs open for the messages and then THREAD_CLOSE.
     */
    private static final String THREAD_WITH_AUTHOR =
            "<div class=\"message-thread\">\n" +
                    "    <div class=\"message-thread-header\">%AUTHOR%\n" +
                    "        <div class=\"message-thread-sub-header\">\n" +
                    "            %AUTHOR_KEY%\n" +
                    "        </div>\n" +
                    "    </div>\n" +
                    "    <div class=\"message-thread-content\">\n";

    /**
     * The same opening without a header, so it has no placeholders and is written as it stands.
     */
    private static final String THREAD_WITHOUT_AUTHOR =
            "<div class=\"message-thread\">\n" +
                    "    <div class=\"message-thread-content\">\n";

    /**
     * Closes the content div and then the thread div, which either thread template leaves open.
     */
    private static final String THREAD_CLOSE = "</div></div>\n";

    /**
     * A single closing div, returned by getDivClose.
     */
    private static final String DIV_CLOSE = "</div>\n";

    /**
     * Plain incoming bubble with only a body and a date, using the medium-size body class.
     */
    private static final String INCOMING_MESSAGE =
            "<div class=\"message\">\n" +
                    "            <div class=\"message-incoming\">\n" +
                    "                <div class=\"message-body\">%MESSAGE_BODY%</div>\n" +
                    "                <div class=\"message-date\">%MESSAGE_DATE%</div>\n" +
                    "            </div>\n" +
                    "        </div>";

    /**
     * Incoming bubble with a bold name line above a smaller body. The three-argument
     * writeIncomingNamed fills its name slot with the number.
     */
    private static final String INCOMING_NAMED_MESSAGE =
            "<div class=\"message\">\n" +
                    "            <div class=\"message-incoming\">\n" +
                    "               <div class=\"message-name\">%MESSAGE_NAME%</div>\n" +
                    "                <div class=\"message-body-small\">%MESSAGE_BODY%</div>\n" +
                    "                <div class=\"message-date\">%MESSAGE_DATE%</div>\n" +
                    "            </div>\n" +
                    "        </div>";

    /**
     * Incoming bubble with both a name line and a number line, used when a non-null name is given.
     */
    private static final String INCOMING_NAMED_NUMBER_MESSAGE =
            "<div class=\"message\">\n" +
                    "            <div class=\"message-incoming\">\n" +
                    "                <div class=\"message-name\">%MESSAGE_NAME%</div>\n" +
                    "                <div class=\"message-number\">%MESSAGE_NUMBER%</div>\n" +
                    "                <div class=\"message-body-small\">%MESSAGE_BODY%</div>\n" +
                    "                <div class=\"message-date\">%MESSAGE_DATE%</div>\n" +
                    "            </div>\n" +
                    "        </div>";

    /**
     * Outgoing bubbles put both message and message-outgoing on the inner div, so that box gets
     * the message rules as well as the right float and end alignment.
     */
    private static final String OUTGOING_MESSAGE =
            " <div class=\"message\">\n" +
                    "            <div class=\"message message-outgoing\">\n" +
                    "                <div class=\"message-body\">%MESSAGE_BODY%</div>\n" +
                    "                <div class=\"message-date\">%MESSAGE_DATE%</div>\n" +
                    "            </div>\n" +
                    "        </div>";


    /**
     * Outgoing counterpart of the name-and-number bubble, filled by the four-argument
     * writeOutgoingNamed.
     */
    private static final String OUTGOING_NAMED_NUMBER_MESSAGE =
            " <div class=\"message\">\n" +
                    "            <div class=\"message message-outgoing\">\n" +
                    "                <div class=\"message-name\">%MESSAGE_NAME%</div>\n" +
                    "                <div class=\"message-number\">%MESSAGE_NUMBER%</div>\n" +
                    "                <div class=\"message-body-small\">%MESSAGE_BODY%</div>\n" +
                    "                <div class=\"message-date\">%MESSAGE_DATE%</div>\n" +
                    "            </div>\n" +
                    "        </div>";

    /**
     * Outgoing bubble with a single name line, which gets the number when no name is given.
     */
    private static final String OUTGOING_NAMED_MESSAGE =
            " <div class=\"message\">\n" +
                    "            <div class=\"message message-outgoing\">\n" +
                    "                <div class=\"message-name\">%MESSAGE_NAME%</div>\n" +
                    "                <div class=\"message-body-small\">%MESSAGE_BODY%</div>\n" +
                    "                <div class=\"message-date\">%MESSAGE_DATE%</div>\n" +
                    "            </div>\n" +
                    "        </div>";

    /**
     * Missed bubbles use the message-missed background but otherwise match the outgoing layout,
     * here with both name and number lines.
     */
    private static final String MISSED_NAMED_NUMBER_MESSAGE =
            " <div class=\"message\">\n" +
                    "            <div class=\"message message-missed\">\n" +
                    "                <div class=\"message-name\">%MESSAGE_NAME%</div>\n" +
                    "                <div class=\"message-number\">%MESSAGE_NUMBER%</div>\n" +
                    "                <div class=\"message-body-small\">%MESSAGE_BODY%</div>\n" +
                    "                <div class=\"message-date\">%MESSAGE_DATE%</div>\n" +
                    "            </div>\n" +
                    "        </div>";

    /**
     * Missed bubble with a single name line, filled by the three-argument writeMissedNamed.
     */
    private static final String MISSED_NAMED_MESSAGE =
            " <div class=\"message\">\n" +
                    "            <div class=\"message message-missed\">\n" +
                    "                <div class=\"message-name\">%MESSAGE_NAME%</div>\n" +
                    "                <div class=\"message-body-small\">%MESSAGE_BODY%</div>\n" +
                    "                <div class=\"message-date\">%MESSAGE_DATE%</div>\n" +
                    "            </div>\n" +
                    "        </div>";

    /**
     * Shared instance that the nested writers pass to the template accessors.
     */
    @NotNull
    public static final ChatHtml INSTANCE = new ChatHtml();

    /**
     * Writes single message bubbles to the Writer it wraps. ThreadWriter creates one per thread,
     * so the bubbles land inside the open thread box. It holds no state besides that Writer, so
     * its methods can be called in any order and any number of times.
     */
    public static final class MessageWriter {

        @NotNull
        private final Writer out;

        public MessageWriter(@NotNull Writer out) {
            // The null check fails at construction rather than at the first write.
            Intrinsics.checkNotNullParameter(out, "out");
            this.out = out;
        }

        /**
         * Body and date are both escaped, so the text a<b & 'c' ends up in the markup as a&lt;b
         * &amp; &#39;c&#39; and shows literally.
         */
        public final void writeIncoming(@NotNull String body, @NotNull String date) {
            // The try also wraps the null checks, so their exception and any IOException from the
            // Writer both leave through sneakyThrow unchanged, without a throws clause.
            try {
                Intrinsics.checkNotNullParameter(body, "body");
                Intrinsics.checkNotNullParameter(date, "date");
                // Each replace swaps every case-sensitive occurrence of a placeholder and returns
                // a new string, so the shared template stays intact for the next message.
                out.write(StringsKt.replace(StringsKt.replace(ChatHtml.getIncomingMessage(INSTANCE), "%MESSAGE_DATE%", escapeHtml(date), false), "%MESSAGE_BODY%", escapeHtml(body), false));
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Same steps as writeIncoming but with the outgoing template, so the bubble floats to the
         * right.
         */
        public final void writeOutgoing(@NotNull String body, @NotNull String date) {
            try {
                Intrinsics.checkNotNullParameter(body, "body");
                Intrinsics.checkNotNullParameter(date, "date");
                out.write(StringsKt.replace(StringsKt.replace(ChatHtml.getOutgoingMessage(INSTANCE), "%MESSAGE_DATE%", escapeHtml(date), false), "%MESSAGE_BODY%", escapeHtml(body), false));
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * The template is chosen by the name. A non-null name gives the bubble with both name and
         * number lines, and a null name falls through to the three-argument overload.
         */
        public final void writeOutgoingNamed(@Nullable String name, @NotNull String number, @NotNull String body, @NotNull String date) {
            try {
                Intrinsics.checkNotNullParameter(number, "number");
                Intrinsics.checkNotNullParameter(body, "body");
                Intrinsics.checkNotNullParameter(date, "date");
                if (name != null) {
                    // Values are substituted in the order date, number, name, body, and each is
                    // escaped before it goes in.
                    out.write(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(ChatHtml.getOutgoingNamedNumberMessage(INSTANCE), "%MESSAGE_DATE%", escapeHtml(date), false), "%MESSAGE_NUMBER%", escapeHtml(number), false), "%MESSAGE_NAME%", escapeHtml(name), false), "%MESSAGE_BODY%", escapeHtml(body), false));
                } else {
                    // With no name, the number takes the name line and no separate number line is
                    // written. For example, name null and number 555 give a single bold line
                    // reading 555.
                    writeOutgoingNamed(number, body, date);
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Incoming version of the same choice: a name selects the name-and-number bubble, and null
         * selects the single-line bubble that shows the number.
         */
        public final void writeIncomingNamed(@Nullable String name, @NotNull String number, @NotNull String body, @NotNull String date) {
            try {
                Intrinsics.checkNotNullParameter(number, "number");
                Intrinsics.checkNotNullParameter(body, "body");
                Intrinsics.checkNotNullParameter(date, "date");
                if (name != null) {
                    out.write(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(ChatHtml.getIncomingNamedNumberMessage(INSTANCE), "%MESSAGE_DATE%", escapeHtml(date), false), "%MESSAGE_NUMBER%", escapeHtml(number), false), "%MESSAGE_NAME%", escapeHtml(name), false), "%MESSAGE_BODY%", escapeHtml(body), false));
                } else {
                    writeIncomingNamed(number, body, date);
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Missed version of the same choice, drawn with the message-missed style.
         */
        public final void writeMissedNamed(@Nullable String name, @NotNull String number, @NotNull String body, @NotNull String date) {
            try {
                Intrinsics.checkNotNullParameter(number, "number");
                Intrinsics.checkNotNullParameter(body, "body");
                Intrinsics.checkNotNullParameter(date, "date");
                if (name != null) {
                    out.write(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(ChatHtml.getMissedNamedNumberMessage(INSTANCE), "%MESSAGE_DATE%", escapeHtml(date), false), "%MESSAGE_NUMBER%", escapeHtml(number), false), "%MESSAGE_NAME%", escapeHtml(name), false), "%MESSAGE_BODY%", escapeHtml(body), false));
                } else {
                    writeMissedNamed(number, body, date);
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Unlike the four-argument overloads, this one declares IOException instead of rethrowing
         * it through sneakyThrow, so a direct caller has to handle it.
         */
        public final void writeOutgoingNamed(@NotNull String number, @NotNull String body, @NotNull String date) throws IOException {
            Intrinsics.checkNotNullParameter(number, "number");
            Intrinsics.checkNotNullParameter(body, "body");
            Intrinsics.checkNotNullParameter(date, "date");
            // The number goes into %MESSAGE_NAME%, because this template has no number slot.
            out.write(StringsKt.replace(StringsKt.replace(StringsKt.replace(ChatHtml.getOutgoingNamedMessage(INSTANCE), "%MESSAGE_DATE%", escapeHtml(date), false), "%MESSAGE_NAME%", escapeHtml(number), false), "%MESSAGE_BODY%", escapeHtml(body), false));
        }

        /**
         * Fills the incoming single-name template, again with the number in the name slot.
         */
        public final void writeIncomingNamed(@NotNull String number, @NotNull String body, @NotNull String date) throws IOException {
            Intrinsics.checkNotNullParameter(number, "number");
            Intrinsics.checkNotNullParameter(body, "body");
            Intrinsics.checkNotNullParameter(date, "date");
            out.write(StringsKt.replace(StringsKt.replace(StringsKt.replace(ChatHtml.getIncomingNamedMessage(INSTANCE), "%MESSAGE_DATE%", escapeHtml(date), false), "%MESSAGE_NAME%", escapeHtml(number), false), "%MESSAGE_BODY%", escapeHtml(body), false));
        }

        /**
         * Fills the missed single-name template the same way, with the number as the name.
         */
        public final void writeMissedNamed(@NotNull String number, @NotNull String body, @NotNull String date) throws IOException {
            Intrinsics.checkNotNullParameter(number, "number");
            Intrinsics.checkNotNullParameter(body, "body");
            Intrinsics.checkNotNullParameter(date, "date");
            out.write(StringsKt.replace(StringsKt.replace(StringsKt.replace(ChatHtml.getMissedNamedMessage(INSTANCE), "%MESSAGE_DATE%", escapeHtml(date), false), "%MESSAGE_NAME%", escapeHtml(number), false), "%MESSAGE_BODY%", escapeHtml(body), false));
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // After erasure the cast to T is unchecked, so the original throwable is thrown as it
            // is. The declared RuntimeException return type only lets callers write throw
            // sneakyThrow(e); the method never returns normally.
            throw (T) thrown;
        }
    }

    /**
     * Writes thread boxes. Each call wraps the caller's block in the opening and closing markup,
     * and the messages that the block writes go through a MessageWriter on the same Writer.
     */
    public static final class ThreadWriter {

        @NotNull
        private final Writer out;

        public ThreadWriter(@NotNull Writer out) {
            Intrinsics.checkNotNullParameter(out, "out");
            this.out = out;
        }

        /**
         * Opens a thread with a header, runs block, then closes the thread. If block throws,
         * THREAD_CLOSE is not written and the exception leaves through sneakyThrow, so the output
         * ends inside an open box.
         */
        public final void writeThread(@NotNull String author, @NotNull String authorAccount, @NotNull Function1<? super MessageWriter, Unit> block) {
            try {
                Intrinsics.checkNotNullParameter(author, "author");
                Intrinsics.checkNotNullParameter(authorAccount, "authorAccount");
                Intrinsics.checkNotNullParameter(block, "block");
                // The author and the account are escaped before they replace %AUTHOR% and
                // %AUTHOR_KEY%.
                out.write(StringsKt.replace(StringsKt.replace(ChatHtml.getThreadWithAuthor(INSTANCE), "%AUTHOR%", escapeHtml(author), false), "%AUTHOR_KEY%", escapeHtml(authorAccount), false));
                // Each thread gets a new MessageWriter, which holds only the Writer, so nothing
                // carries over from one thread to the next.
                block.invoke(new MessageWriter(out));
                // Written only after block returns, so everything the block wrote ends up inside
                // this thread's content div.
                out.write(ChatHtml.getThreadClose(INSTANCE));
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Opens a thread with no header and otherwise behaves like the overload that takes an
         * author.
         */
        public final void writeThread(@NotNull Function1<? super MessageWriter, Unit> block) {
            try {
                Intrinsics.checkNotNullParameter(block, "block");
                out.write(ChatHtml.getThreadWithoutAuthor(INSTANCE));
                block.invoke(new MessageWriter(out));
                out.write(ChatHtml.getThreadClose(INSTANCE));
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Same rethrow helper as in MessageWriter: the throwable leaves unchanged and the
            // method never returns.
            throw (T) thrown;
        }
    }

    /**
     * Only INSTANCE is ever created.
     */
    private ChatHtml() {
    }

    /**
     * Replaces the five characters that have meaning in HTML text and attribute values with
     * entities and copies every other character as it is. For example, Tom & "Jo" becomes Tom
     * &amp; &quot;Jo&quot;. An empty string gives an empty string, and a null argument fails at
     * text.length() with a NullPointerException.
     */
    private static String escapeHtml(String text) {
        // The extra 16 is only a starting size. The builder grows when many characters expand;
        // each & adds four characters, for example.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each input character is read once and the output goes to a separate builder, so the
            // & of an entity just appended is never escaped a second time.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Accessors the nested writers call with INSTANCE; each returns its constant template
     * unchanged.
     */
    public static final String getIncomingNamedMessage(ChatHtml $this) {
        return INCOMING_NAMED_MESSAGE;
    }

    public static final String getIncomingNamedNumberMessage(ChatHtml $this) {
        return INCOMING_NAMED_NUMBER_MESSAGE;
    }

    public static final String getMissedNamedMessage(ChatHtml $this) {
        return MISSED_NAMED_MESSAGE;
    }

    public static final String getMissedNamedNumberMessage(ChatHtml $this) {
        return MISSED_NAMED_NUMBER_MESSAGE;
    }

    public static final String getOutgoingNamedMessage(ChatHtml $this) {
        return OUTGOING_NAMED_MESSAGE;
    }

    public static final String getOutgoingNamedNumberMessage(ChatHtml $this) {
        return OUTGOING_NAMED_NUMBER_MESSAGE;
    }

    public static final String getIncomingMessage(ChatHtml $this) {
        return INCOMING_MESSAGE;
    }

    public static final String getOutgoingMessage(ChatHtml $this) {
        return OUTGOING_MESSAGE;
    }

    public static final String getThreadClose(ChatHtml $this) {
        return THREAD_CLOSE;
    }

    public static final String getDivClose(ChatHtml $this) {
        return DIV_CLOSE;
    }

    public static final String getThreadWithAuthor(ChatHtml $this) {
        return THREAD_WITH_AUTHOR;
    }

    public static final String getThreadWithoutAuthor(ChatHtml $this) {
        return THREAD_WITHOUT_AUTHOR;
    }

    /**
     * Writes a whole page: the head with the escaped title, whatever block writes through the
     * ThreadWriter, and then the footer. An IOException from out is declared here rather than
     * rethrown, and out is neither flushed nor closed.
     */
    public final void writeChat(@NotNull Writer out, @NotNull String title, @NotNull Function1<? super ThreadWriter, Unit> block) throws IOException {
        Intrinsics.checkNotNullParameter(out, "out");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(block, "block");
        out.write(StringsKt.replace(ChatHtml.PAGE_HEAD, "%CHAT_TITLE%", escapeHtml(title), false));
        // A single ThreadWriter serves the whole block, so threads appear in the order the block
        // writes them.
        block.invoke(new ThreadWriter(out));
        // Not reached if block throws, which leaves the page without its footer.
        out.write(PAGE_FOOT);
    }

    /**
     * Produces the same output as writeChat, step for step.
     */
    public final void writeChatPage(@NotNull Writer out, @NotNull String title, @NotNull Function1<? super ThreadWriter, Unit> block) throws IOException {
        Intrinsics.checkNotNullParameter(out, "out");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(block, "block");
        out.write(StringsKt.replace(PAGE_HEAD, "%CHAT_TITLE%", escapeHtml(title), false));
        block.invoke(new ThreadWriter(out));
        out.write(PAGE_FOOT);
    }
}
