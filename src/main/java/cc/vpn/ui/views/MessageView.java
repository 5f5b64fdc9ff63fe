/*
 * Shows one UserMessage as an icon glyph beside HTML-formatted text, styled by the message type.
 * setMessage picks the colors, icon and background for the type, then adds an inline link color to
 * every anchor tag. setHtmlText then parses the HTML and swaps each URLSpan for a LinkSpan, so
 * taps are routed back to checkLink. The icon font is loaded on the first non-null message and
 * kept for later ones.
 */
package cc.vpn.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import cc.vpn.R;
import cc.vpn.domain.UserMessage;
import cc.vpn.domain.UserMessageType;
import cc.vpn.FontLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageView extends LinearLayout {
	private TextView iconView;
	private TextView textView;
	private Typeface iconTypeface;
	private UserMessage message;
	
	public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // The info background is the default until a message is set.
        setBackgroundResource(R.drawable.message_bg_info);
        
        iconView = new TextView(getContext());
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(iconView, iconParams);
        
        textView = new TextView(getContext(), null, android.R.attr.textViewStyle);
        
        // Zero width with weight 1 lets the text take all the horizontal space the icon leaves.
        // The margins are raw pixels, not dp.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
        textParams.setMargins(10, 0, 10, 0);
        addView(textView, textParams);
    }
	
	public UserMessage getMessage() {
		return message;
	}
	
	public void setMessage(UserMessage message) {
		this.message = message;
		
		String icon;
		int textColorId;
		int linkColorId;
		int backgroundId;
		
		// A null message clears both texts but keeps the previous colors and background.
		if (message == null) {
			textView.setText("");
            iconView.setText("");
		} else {
			// A message without a type is shown as INFO. WARNING and ERROR share one glyph and
			// differ only in colors and background.
			switch (message.getType() != null ? message.getType() : UserMessageType.INFO) {
				case SUCCESS:
					icon = "\uf14a";
					textColorId = R.color.message_success_fg;
					linkColorId = R.color.message_success_link;
					backgroundId = R.drawable.message_bg_success;
					break;
					
				case WARNING:
					icon = "\uf06a";
					textColorId = R.color.message_warning_fg;
					linkColorId = R.color.message_warning_link;
					backgroundId = R.drawable.message_bg_warning;
					break;
					
				case ERROR:
					icon = "\uf06a";
					textColorId = R.color.message_error_fg;
					linkColorId = R.color.message_error_link;
					backgroundId = R.drawable.message_bg_error;
					break;
				
				default:
					icon = "\uf05a";
					textColorId = R.color.message_info_fg;
					linkColorId = R.color.message_info_link;
					backgroundId = R.drawable.message_bg_info;
			}
			
			Resources res = getResources();
			int linkColor = res.getColor(linkColorId);
			int textColor = res.getColor(textColorId);
            String text = message.getText();

            if (text != null) {
                // Masking with 0xFFFFFF drops the alpha byte, so a link color of 0xFF3366CC
                // becomes "#3366CC".
                String cssColor = String.format("#%06X", (0xFFFFFF & linkColor));

                // Add link color style
                Pattern pattern = Pattern.compile("<a([ ][^>]*)?>", Pattern.CASE_INSENSITIVE);
                StringBuffer buffer = new StringBuffer();
                Matcher matcher = pattern.matcher(text);

                // The pattern matches a bare <a> or <a followed by a space and attributes, so tags
                // such as <abbr> are left alone. Each match is rebuilt with its attributes plus a
                // style, so <a href="x"> becomes <a href="x" style="color:#3366CC;">. A bare <a>
                // has a null group, which becomes an empty string. quoteReplacement stops a '$' or
                // '\' in the attributes from being read as a group reference.
                while (matcher.find()) {
                    matcher.appendReplacement(buffer, Matcher.quoteReplacement("<a" + StringUtils.defaultString(matcher.group(1))
                            + String.format(" style=\"color:%s;\"", cssColor) + ">"));
                }

                // appendTail copies the text after the last match; without it the end of the
                // message would be lost.
                matcher.appendTail(buffer);
                text = buffer.toString();
            }
			
			textView.setTextColor(textColor);

            textView.setLinkTextColor(linkColor);
            // Null text becomes an empty string before it is parsed as HTML.
            setHtmlText(textView, StringUtils.defaultString(text));
			
			// The typeface is loaded once and cached in the field; later messages only recolor and
			// relabel the icon.
			if (iconTypeface == null) {
				iconTypeface = FontLoader.load(getContext(), "fontawesome.ttf");
				iconView.setTypeface(iconTypeface);
			}
			
			iconView.setTextColor(textColor);
			iconView.setText(icon);
			
			setBackgroundResource(backgroundId);
		}
	}
	
	final void checkLink(String url) {
        if (url == null) {
            return;
        }

        if (StringUtils.startsWith(url, "http")) {
            return;
        }
    }
	
	/**
	 * Replaces one URLSpan with a LinkSpan over the same range and with the same flags. Start, end
	 * and flags are read first, because a removed span no longer reports its position.
	 */
	protected void replaceLinkSpan(SpannableStringBuilder builder, URLSpan span) {
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);
        int flags = builder.getSpanFlags(span);
        LinkSpan linkSpan = new LinkSpan(this, span);

        builder.setSpan(linkSpan, start, end, flags);
        builder.removeSpan(span);
    }
	
	/**
	 * The fromHtml result is copied into a SpannableStringBuilder so its spans can be replaced.
	 * The URLSpans are collected into an array up front, so the loop is not affected by the spans
	 * it adds and removes.
	 */
	protected void setHtmlText(TextView textView, String text) {
        Spanned spannedText = Html.fromHtml(text);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(spannedText);
        URLSpan[] urlSpans = spannableBuilder.getSpans(0, spannedText.length(), URLSpan.class);

        for (URLSpan span : urlSpans) {
            replaceLinkSpan(spannableBuilder, span);
        }

        textView.setText(spannableBuilder);
    }
}
