/*
 * Renders one chat through ChatHtml with two threads, one given a name and number and one given
 * neither, then checks the div nesting, the escaping of the title and message text, and that the
 * page ends with its closing html tag.
 */
package fennevio.apps.undelete.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import kotlin.Unit;

public class ChatHtmlTest {

    /** Every div a chat opens is closed, in both forms of thread, and the text is escaped. */
    @Test
    public void threadsAreClosed() throws Exception {
        StringWriter out = new StringWriter();
        ChatHtml.INSTANCE.writeChat(out, "SMS <backup>", chat -> {
            chat.writeThread("Alice", "+1555", thread -> {
                thread.writeIncoming("hi & bye", "today");
                return Unit.INSTANCE;
            });
            chat.writeThread(thread -> {
                thread.writeOutgoing("<b>", "now");
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        String html = out.toString();
        int depth = 0;
        // The \b stops a longer tag name that starts with div from matching. Depth must never drop
        // below zero, so no close comes before its open, and it must end at 0, so each open is
        // closed.
        Matcher m = Pattern.compile("<div\\b|</div>").matcher(html);
        while (m.find()) {
            depth += m.group().equals("</div>") ? -1 : 1;
            assertTrue(html, depth >= 0);
        }
        assertEquals(html, 0, depth);
        assertTrue(html.contains("SMS &lt;backup&gt;"));
        assertTrue(html.contains("hi &amp; bye"));
        assertTrue(html.trim().endsWith("</html>"));
    }
}
