/*
 * Shows HTML text in a TextView and replaces every link span, whether from HTML anchors or added
 * by Linkify, with a NativeURLSpan that sends clicks by URL prefix to in-app screens, the dialer,
 * mail compose or a viewer. setText(String) builds the spans and installs a movement method that
 * uses a GestureDetector to tell single taps from double taps, then clicks the span under the
 * finger or the stored click listener. A static stopClick flag is shared by all instances:
 * creating a context menu sets it, and the next click consumes it and does nothing else. Letter
 * spacing and the extra space below the last line are computed separately.
 */
package com.welbefen.kit.internal.common.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.Browser;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.Linkify;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactVerificationActivity;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

public class SpannableTextView extends MXVariableTextView implements IGetLineSpaceExtra {

	/**
	 * Called from onLayout after every layout pass, not only when the size changes.
	 */
	public static interface OnLayoutListener {
		public void onLayouted(TextView widget);
	}

	/**
	 * Its constructor casts targetView, so it only accepts a SpannableTextView.
	 */
	public static class SpannableTextViewContextMenuInfo implements ContextMenuInfo {
		public SpannableTextViewContextMenuInfo(View targetView) {
			this.targetView = (SpannableTextView) targetView;
		}

		public SpannableTextView targetView;
	}

	/**
	 * Replaces URLSpan for every link. Its colour comes from a separate ForegroundColorSpan set
	 * beside it in setText(String).
	 */
	private static class NativeURLSpan extends ClickableSpan {
		NativeURLSpan(Context context, String url) {
			this.mUrl = url;
			this.mContext = context;
		}

		private String mUrl;
		private Context mContext;
		/**
		 * The visible text the span covers. The #topics branch reads it, so it must be set before
		 * a click.
		 */
		private String spanText;

		public void setSpanText(String spanText) {
			this.spanText = spanText;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(@NonNull View widget) {
			// A click that follows context menu creation is swallowed here and clears the shared
			// flag.
			if (stopClick) {
				stopClick = false;
				return;
			}
			// With no signed-in user or current identity, no link of any kind opens.
			if (MXCacheManager.getInstance().getCurrentUser() == null || MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null)
				return;
			if (mUrl.startsWith("#users")) {
				// Expects "#users/<id>"; the second '/' segment must parse as an int, or parseInt
				// throws.
				String userId = mUrl.split("/")[1];
				WBSysUtils.viewPersonInfo(widget.getContext(), Integer.parseInt(userId));
			} else if (mUrl.startsWith("#topics")) {
				String topicId = mUrl.replaceFirst("#topics/", "");
				int topid = Integer.valueOf(topicId);
				Intent intent = new Intent(widget.getContext(), TopicsDetailActivity.class);
				intent.putExtra("topic_id", topid);
				// The topic name drops the first and last character of the span text, so "xabcx"
				// gives "abc"; spanText must be at least 2 characters long.
				intent.putExtra("topic_name", this.spanText.substring(1, this.spanText.length() - 1));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				widget.getContext().startActivity(intent);
			} else if (mUrl.startsWith("#groups")) {
				String[] values = mUrl.split("/");
				int networkId = Integer.parseInt(values[1]);
				MXUIEngine.getInstance().switchToCircle(widget.getContext(), networkId);
			} else if (mUrl.startsWith("#verification")) {
				if (MXCacheManager.getInstance().getCurrentUser() == null || MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null)
					return;
				Intent intent = new Intent(widget.getContext(), ContactVerificationActivity.class);
				// Takes the third '/' segment as a comma list. One id is used as it is. With two
				// ids, the one that is not the current identity is used, so "a/b/5,9" with
				// identity 5 opens 9. Any other count does nothing.
				String[] userIds = mUrl.split("/")[2].split(",");
				String personal_id = "";
				if (userIds.length == 1) {
					personal_id = userIds[0];
				} else if (userIds.length == 2) {
					int user_Id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
					if (TextUtils.equals(userIds[0], String.valueOf(user_Id))) {
						personal_id = userIds[1];
					} else {
						personal_id = userIds[0];
					}
				} else {
					return;
				}
				intent.putExtra("personal_id", Integer.valueOf(personal_id));
				widget.getContext().startActivity(intent);
			} else if (mUrl.startsWith("#revokeMsgEdit")) {
				// Takes the URL from index 17 up to the first comma as the text to put back into
				// the chat editor.
				String msgContent = mUrl.substring(17, mUrl.length()).split(",")[0];
				ChatController.getInstance().addConversationEditContent(widget.getContext(), msgContent);
			} else if (mUrl.startsWith("#event/")) {
				// Sends the click to the listener stored by setOnClickListener on the view, not to
				// the span.
				if (widget instanceof SpannableTextView) {
					SpannableTextView spannableTextView = (SpannableTextView) widget;
					if (spannableTextView.clickListener != null) {
						spannableTextView.clickListener.onClick(widget);
					}
				}
			} else if (mUrl.startsWith("#placeholder")) {
			} else if (mUrl.startsWith("tel:")) {
				// The number is the part after the first ':'. It is passed with a null name.
				String mobile = mUrl.split(":")[1];
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", null);
				jsonObject.put("mobile", String.valueOf(mobile));
				WBSysUtils.addPhoneToContactOrDial(mContext, jsonObject);
			} else {
				Uri uri = Uri.parse(mUrl);
				if (uri != null && "mailto".equals(uri.getScheme())) {
					Context context = widget.getContext();
					final PackageManager packageManager = context.getPackageManager();
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
					// Without an app that can handle SENDTO, a toast is shown and nothing starts.
					if (packageManager.resolveActivity(intent, 0) == null) {
						// No app installed to handle mail intent.
						WBSysUtils.toast(context, context.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
					} else {
						// When the mail feature is on and the mail app is enabled, the intent is
						// pointed at the in-app compose screen; otherwise the system picks the
						// handler.
						if (MXFeatureEngine.getInstance(context).isMailEnable()) {
							if (MXMail.isMailAppEnable(context)) {
								intent.setClass(context, MessageCompose.class);
							}
						}

						context.startActivity(intent);
					}
				} else {
					Context context = widget.getContext();
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
					try {
						// A URI no app can view is logged and ignored rather than thrown.
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						MXLog.e("mx_app_warning", e);
					}
				}
			}

		}
	}

	/**
	 * The last raw string passed to setText(String) or setSpacingText; applySpacing and
	 * getLinkPlainText rebuild from it.
	 */
	private String orignText;
	private OnLayoutListener mOnLayoutListener;
	private float spacing = 0;
	/**
	 * Plain text of the parsed HTML, without link URLs or smiley conversion.
	 */
	private String fullText;
	private String plainText;
	private Context mContext;
	/**
	 * Links found by Linkify in the last setText(String) call. It is replaced only when at least
	 * one was found, so otherwise it keeps its earlier value.
	 */
	private URLSpan[] mUrls;
	private View.OnClickListener clickListener = null;
	/**
	 * The constant is only a default; the constructor replaces it with the colour resource.
	 */
	private int linkColor = COLOR_LINK_TEXT;
	private static final int COLOR_LINK_TEXT = 0xFF2F7DCD;

	public String getFullText() {
		return fullText;
	}

	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	public void setRichText(String orignText) {
		if (orignText != null) {
			// Drops newlines, so only HTML tags such as <br/> break lines.
			setText(orignText.replaceAll("\n", ""));
		}
	}

	public void setUnRichText(String text) {
		if (text != null) {
			// Turns newlines into <br/> so Html.fromHtml keeps the line breaks instead of treating
			// them as whitespace.
			setText(text.replaceAll("\n", "<br/>"));
		}
	}

	public static String getCopyText(String text) {
		if (text != null && !"".equals(text)) {
			if (text.contains("\r\n")) {
				text = text.replace("\r\n", "<br/>");
			}

			if (text.contains("\n")) {
				text = text.replace("\n", "<br/>");
			}
			Spanned html = Html.fromHtml(text);
			int forRealLength = html.length();
			StringBuffer buffer = new StringBuffer(html.toString());

			if (html instanceof Spannable) {
				try {
					Spannable spannableText = (Spannable) html;
					URLSpan[] urls = spannableText.getSpans(0, forRealLength, URLSpan.class);
					// Goes from the last span to the first, so each replacement, which changes the
					// buffer length, does not shift the offsets of spans still to be replaced.
					for (int i = urls.length - 1; i >= 0; i--) {
						buffer = buffer.replace(spannableText.getSpanStart(urls[i]), spannableText.getSpanEnd(urls[i]), urls[i].getURL());
					}

				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
					// If replacing fails, falls back to StringUtils' plain form of the unconverted
					// text.
					String t = StringUtils.getLinkPlainText(text);
					return t;
				}
			}
			return buffer.toString();
		} else {
			return "";
		}
	}

	public SpannableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRect = new Rect();
		linkColor = mContext.getResources().getColor(R.color.mx_common_link_text_color);
	}

	/**
	 * Overloads TextView.setText(CharSequence). Calls with a CharSequence argument skip all this
	 * processing.
	 */
	public void setText(String text) {
		this.orignText = text;
		if (text != null && !"".equals(text)) {
			Spanned html = Html.fromHtml(text);
			fullText = html.toString();
			// linkify Urls
			int forRealLength = html.length();

			if (html instanceof Spannable) {
				try {
					Spannable spannableText = (Spannable) html;
					URLSpan[] urls = spannableText.getSpans(0, forRealLength, URLSpan.class);
					// The HTML is shown first so that getText() gives the text content is built
					// from.
					setText(html);
					SpannableString content = new SpannableString(getText());
					for (URLSpan span : urls) {
						NativeURLSpan urlSpan = new NativeURLSpan(mContext, span.getURL());
						// The click span is EXCLUSIVE_INCLUSIVE, so text inserted at its end joins
						// the link; the colour span does not grow.
						content.setSpan(urlSpan, spannableText.getSpanStart(span), spannableText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						content.setSpan(new ForegroundColorSpan(linkColor), spannableText.getSpanStart(span), spannableText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Span positions are read before the HTML span is removed on the next
						// line.
						urlSpan.setSpanText(html.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString());
						content.removeSpan(span);
					}

					// Linkify runs after the HTML anchors have been converted, so the getSpans
					// below returns only the URLSpans it added.
					Linkify.addLinks(content, 15);

					URLSpan[] urlspans = content.getSpans(0, forRealLength, URLSpan.class);
					if (urlspans.length != 0) {
						mUrls = urlspans;
					}
					for (URLSpan span : urlspans) {
						NativeURLSpan urlSpan = new NativeURLSpan(mContext, span.getURL());
						content.setSpan(urlSpan, content.getSpanStart(span), content.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						content.setSpan(new ForegroundColorSpan(linkColor), content.getSpanStart(span), content.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						urlSpan.setSpanText(html.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString());
						content.removeSpan(span);
					}
					float scale = this.getScale();
					float textSize = getTextSize();
					// Smiley codes become images sized by the current scale and text size; the
					// result is what is finally displayed.
					CharSequence val = ConversationSmileyConversionUtil.getInstace(mContext).getExpressionString(mContext, content, scale, textSize);
					setText(val);
				} catch (Exception e) {
					// Any failure while building spans leaves the plain parsed HTML on screen.
					MXLog.e("mx_app_warning", e);
					setText(html);
				}
			} else {
				setText(html);
			}

			// A new movement method is made on each non-empty call; an empty or null text leaves
			// the display and the movement method unchanged.
			setMovementMethod(createMovementMethod(mContext));
		}
	}

	public void setEnlarge() {
		float scale = this.getScale();
		// Each call multiplies the scale again, so two calls give 2.25 times the first value.
		scale = scale * 1.5f;
		this.setScale(scale);
	}

	@Override
	public void setOnCreateContextMenuListener(final OnCreateContextMenuListener l) {
		super.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				// Marks the next click to be dropped, so the tap that ends the long press does not
				// also open a link or run the click listener.
				stopClick = true;
				if (l != null) {
					l.onCreateContextMenu(menu, v, menuInfo);
				}
			}
		});
	}

	@Override
	public void setOnLongClickListener(final OnLongClickListener l) {
		// Always wraps, even for null, so the view keeps a long-click listener that returns false.
		super.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (l != null) {
					return l.onLongClick(v);
				}
				return false;
			}
		});
	}

	public void forbidLongClick() {
		setOnLongClickListener(null);
	}

	@Override
	public URLSpan[] getUrls() {
		return mUrls;
	}

	private MovementMethod createMovementMethod(Context context) {
		// Single-tap dispatch is done by the detector. Touches it does not consume fall through to
		// scrolling.
		return new ScrollingMovementMethod() {
			private boolean quickDouble = false;
			private long lastSingleTapUpTime = 0;
			private MotionEvent event;
			private Spannable buffer;
			private TextView widget;

			@Override
			public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
				x = (int) event.getX();
				y = (int) event.getY();
				// The fields are stored before the detector sees the event, because
				// onSingleTapConfirmed reads them and may fire inside this call for the release.
				// x and y are reset on every event because that handler shifts them in place.
				this.widget = widget;
				this.buffer = buffer;
				this.event = event;
				boolean isHandle = detector.onTouchEvent(event);
				if (isHandle)
					return true;
				return super.onTouchEvent(widget, buffer, event);
			}

			@Override
			public void initialize(TextView widget, Spannable text) {
			}

			int x = 0;
			int y = 0;

			final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// Consumes the second tap of a double tap, so nothing is clicked for it.
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent ev) {
					long clickTime = System.currentTimeMillis();
					// Tap-ups less than 500 ms apart count as a double tap, and
					// onSingleTapConfirmed then ignores the tap.
					if (clickTime - lastSingleTapUpTime > 500) {// 双击超时间设置
						quickDouble = false;
					} else {
						quickDouble = true;
					}
					lastSingleTapUpTime = clickTime;
					return true;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					if (quickDouble) {
						return false;
					} else {
						// Turns view coordinates into layout coordinates. For example, a touch at
						// x=50 with 10 left padding and no scroll gives x=40.
						x -= widget.getTotalPaddingLeft();
						y -= widget.getTotalPaddingTop();

						x += widget.getScrollX();
						y += widget.getScrollY();

						Layout layout = widget.getLayout();
						int line = layout.getLineForVertical(y);
						int off16 = layout.getOffsetForHorizontal(line, x);

						// Uses the event saved in onTouchEvent, not e, to decide between click and
						// selection.
						ClickableSpan[] link = buffer.getSpans(off16, off16, ClickableSpan.class);

						if (link.length != 0) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								// Only the first clickable span at the offset is clicked.
								link[0].onClick(widget);
							} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
								Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
							}
							return true;

						} else {
							// The outer listener is run only on a release, and a pending stopClick
							// cancels it.
							if (event.getAction() == MotionEvent.ACTION_UP && ((SpannableTextView) widget).getOnClickListener() != null) {
								if (stopClick) {
									stopClick = false;
								} else {
									((SpannableTextView) widget).getOnClickListener().onClick(widget);
								}
							}
							Selection.removeSelection(buffer);
							return true;
						}
					}
				}
			});

			@Override
			public boolean canSelectArbitrarily() {
				return true;
			}

			@Override
			public void onTakeFocus(TextView widget, Spannable text, int direction) {
				// Focus arriving forward or down puts the cursor at the end only when there is no
				// layout; from any other direction it always goes there.
				if ((direction & (View.FOCUS_FORWARD | View.FOCUS_DOWN)) != 0) {
					if (widget.getLayout() == null) {
						// This shouldn't be null, but do something sensible if
						// it is.
						Selection.setSelection(text, text.length());
					}
				} else {
					Selection.setSelection(text, text.length());
				}
			}
		};

	}

	public void setLinkColor(int linkColor) {
		// Links already built keep their colour; the new colour applies from the next
		// setText(String).
		this.linkColor = linkColor;
		invalidate();
	}

	/**
	 * Static, so a context menu on one view cancels the next click on any instance.
	 */
	private static boolean stopClick;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Does not call super. The listener is only stored and is run by the movement method or the
	 * #event links, not by the view's own click handling.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
	}

	public View.OnClickListener getOnClickListener() {
		return clickListener;
	}

	public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
		this.mOnLayoutListener = onLayoutListener;

	}

	public void removeOnLayoutListener(OnLayoutListener onLayoutListener) {
		// Clears only if the given listener is the one registered.
		if (mOnLayoutListener == onLayoutListener) {
			mOnLayoutListener = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mOnLayoutListener != null) {
			mOnLayoutListener.onLayouted(this);
		}
	}

	@Override
	protected ContextMenuInfo getContextMenuInfo() {
		// Gives context menu handlers the view itself through targetView.
		return new SpannableTextViewContextMenuInfo(this);
	}

	public String getLinkPlainText() {
		// An explicit plain text from setPlainText takes precedence over one derived from the raw
		// text.
		if (plainText != null) {
			return plainText;
		}
		return StringUtils.getLinkPlainText(orignText);
	}

	@Override
	public int getSpaceExtra() {
		return calculateExtraSpace();
	}

	private Rect mRect = null;

	/**
	 * Static tap counter for SpannableLinkMovementMethod; only the two runnables set it back to
	 * zero.
	 */
	private static int spannableLinkClickCount = 0;

	public int calculateExtraSpace() {
		// An empty or unlaid-out view has line count 0, giving -1 and a result of 0. Otherwise
		// getLayout is not null here.
		int line = getLineCount() - 1;
		if (line >= 0) {
			Layout layout = getLayout();
			TextPaint paint = layout.getPaint();
			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			int descent = metrics.descent;
			// getLineBounds returns the baseline and fills mRect. The extra space is the rect
			// bottom minus baseline plus descent, so baseline 100, descent 8 and bottom 112 give
			// 4.
			int lineTop = getLineBounds(line, mRect);
			int bottom = mRect.bottom;
			int h = lineTop + descent;
			// Gives 0 whenever the measured height differs from the layout height.
			if (getMeasuredHeight() != getLayout().getHeight()) {
				return 0;
			}
			return bottom - h;
		}
		return 0;
	}

	public float getSpacing() {
		return spacing;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
		applySpacing();
	}

	public void setSpacingText(String text) {
		this.orignText = text;
		applySpacing();
	}

	private void applySpacing() {
		if (this.orignText == null) {
			return;
		}
		StringBuilder span = new StringBuilder();
		// Puts a no-break space between each pair of characters, so "abc" becomes "a b c" with 5
		// characters.
		for (int i = 0; i < this.orignText.length(); i++) {
			span.append(orignText.charAt(i));
			if ((i + 1) < orignText.length()) {
				span.append('\u00A0');
			}
		}

		SpannableString spannableString = new SpannableString(span.toString());
		int length = span.toString().length();
		if (length > 1) {
			// Odd indices are the inserted spaces; each is scaled by (spacing+1)/10, so spacing 0
			// gives 0.1 of the normal width and 9 gives full width.
			for (int i = 1; i < span.toString().length(); i += 2) {
				spannableString.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Calls super directly, so the spaced text has no links or smileys and mUrls is not
		// changed.
		super.setText(spannableString, TextView.BufferType.SPANNABLE);
	}

	static class DoubleTapRunnable implements Runnable {

		@Override
		public void run() {
			spannableLinkClickCount = 0;
		}

	}

	/**
	 * Copies the action when built, so run uses the event's action at the time it was posted.
	 */
	static class SingleTapConfirmedRunnable implements Runnable {
		ClickableSpan link[];
		MotionEvent event;
		TextView widget;
		Spannable buffer;
		int action;

		SingleTapConfirmedRunnable(TextView widget, Spannable buffer, MotionEvent event, ClickableSpan link[]) {

			this.buffer = buffer;
			this.event = event;
			this.widget = widget;
			action = event.getAction();
			this.link = link;
		}

		@Override
		public void run() {
			spannableLinkClickCount = 0;
			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					// Unlike the detector path, a press with a link does not select it here.
					link[0].onClick(widget);
				}
			} else {
				if (action == MotionEvent.ACTION_UP && ((SpannableTextView) widget).getOnClickListener() != null) {
					if (stopClick) {
						stopClick = false;
					} else {
						((SpannableTextView) widget).getOnClickListener().onClick(widget);
					}
				}
				Selection.removeSelection(buffer);
			}
		}

	}

	@Override
	public boolean hasFocusable() {
		return false;
	}

	static class SpannableLinkMovementMethod extends ScrollingMovementMethod {

		private SingleTapConfirmedRunnable singleRunnable;
		private Handler clickHandler = new Handler();
		/**
		 * Lazily made on first use. Its Handler is bound to the looper of the thread that creates
		 * it.
		 */
		private static SpannableLinkMovementMethod sInstance;

		public static MovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new SpannableLinkMovementMethod();
			}

			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();

			// Non-clickable widgets get no link handling and no scrolling.
			if (!widget.isClickable()) {
				return false;
			}

			if (action == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				// A second release while a single tap is pending cancels it and resets the
				// counter, so neither tap clicks.
				if (spannableLinkClickCount > 0) {
					if (singleRunnable != null) {
						clickHandler.removeCallbacks(singleRunnable);
					}

					clickHandler.post(new DoubleTapRunnable());
				} else {
					singleRunnable = new SingleTapConfirmedRunnable(widget, buffer, event, link);
					spannableLinkClickCount++;
					// The first release waits 500 ms before clicking, so a second one can cancel
					// it.
					clickHandler.postDelayed(singleRunnable, 500);
				}

			}
			if (widget.isClickable()) {
			}
			// Returns true for every event on a clickable widget, so the inherited scrolling never
			// runs.
			return true;

		}

	}
}
