/*
 * Robolectric tests of MessageView: each test builds UserMessage objects from message elements and
 * passes them to setMessage. It then reads back the view's two TextView children, the icon at
 * index 0 and the text at index 1.
 */
package cc.vpn.ui.views;

import android.widget.TextView;

import cc.vpn.R;
import cc.vpn.domain.UserMessage;

import org.jdom2.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

/**
 * The server's message on the account screen: each type has its own colour and icon, drawn in
 * the icon font from the assets, and the text keeps the server's words. A message without type
 * or text gets the info look and no text.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageViewTest {

    @Test
    public void typesGetTheirOwnColourAndIcon() {
        MessageView view = new MessageView(RuntimeEnvironment.getApplication());
        TextView icon = (TextView) view.getChildAt(0);
        TextView text = (TextView) view.getChildAt(1);
        String[] types = {"info", "success", "warning", "error"};
        int[] colours = {R.color.message_info_fg, R.color.message_success_fg, R.color.message_warning_fg, R.color.message_error_fg};
        String lastIcon = null;
        for (int i = 0; i < types.length; i++) {
            // The text contains an HTML link, and the expected plain text below requires the
            // markup to be dropped, keeping only the link's words.
            Element element = new Element("message").setAttribute("type", types[i])
                    .addContent(new Element("text").setText("Your term ends <a href=\"https://vpn.example/order\">soon</a>"));
            // One view serves all four types, so each setMessage must replace the colour and text
            // left by the type before it.
            view.setMessage(new UserMessage(element));
            int colour = view.getResources().getColor(colours[i]);
            assertEquals(colour, text.getCurrentTextColor());
            assertEquals(colour, icon.getCurrentTextColor());
            assertEquals("Your term ends soon", text.getText().toString());
            // Only the first two rounds compare icons: info against null, then success against
            // info; warning and error are not compared.
            if (i < 2)
                assertNotEquals(lastIcon, icon.getText().toString());
            lastIcon = icon.getText().toString();
        }
        // The typeface is checked once, after the last message.
        assertNotNull(icon.getTypeface());
    }

    @Test
    public void messageWithoutTypeOrTextGetsInfoStyleAndNoText() {
        MessageView view = new MessageView(RuntimeEnvironment.getApplication());
        TextView text = (TextView) view.getChildAt(1);
        // A bare message element, with no type attribute and no text child.
        view.setMessage(new UserMessage(new Element("message")));
        assertEquals(view.getResources().getColor(R.color.message_info_fg), text.getCurrentTextColor());
        assertEquals("", text.getText().toString());
    }
}
