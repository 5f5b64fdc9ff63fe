/*
 * A clickable span that wraps a URLSpan. When tapped, it passes the wrapped span's URL to its
 * owning MessageView instead of acting on the URL itself.
 */
package cc.vpn.ui.views;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

class LinkSpan extends ClickableSpan {
    final MessageView messageView;
    final URLSpan urlSpan;

    LinkSpan(MessageView messageView, URLSpan urlSpan) {
        super();
        this.messageView = messageView;
        this.urlSpan = urlSpan;
    }

    @Override
    public void onClick(View widget) {
        // pass the original URL to the message view
        messageView.checkLink(urlSpan.getURL());
    }
}
