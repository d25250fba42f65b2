package tormetra.apps.demoapp.utility;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Handles the list tags that Html.fromHtml leaves out: ul items get a bullet, ol items their number,
 * each on its own line.
 */
public class HtmlTagHandler implements Html.TagHandler {

    // One entry per open list: -1 for ul, otherwise the next ol item number.
    private final Deque<Integer> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.push(tag.equalsIgnoreCase("ul") ? -1 : 1);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            newLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                newLine(output);
                // An li outside any list is shown as a bullet.
                int next = lists.isEmpty() ? -1 : lists.peek();
                if (next < 0) {
                    output.append("\u2022 ");
                } else {
                    output.append(String.valueOf(next)).append(". ");
                    lists.pop();
                    lists.push(next + 1);
                }
            } else {
                newLine(output);
            }
        }
    }

    private void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append("\n");
    }
}
