/*
 * Binds a caller-owned list of ConversationMessage objects to a RecyclerView and turns row
 * gestures into Handler messages instead of calling the screen directly. setHandler must be called
 * before any row can be touched, because each listener reads the handler only when it fires.
 * setShowNewMaskMessageId marks the row whose message id matches, and that row shows the earlier
 * entry. Tapping the entry clears the mark, redraws the list and sends what 4, so the screen can
 * load older messages.
 */
package com.welbefen.kit.internal.circle.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.util.SystemDateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the personal dynamics: each message's first article (else its text) and when it
 * came. The actions go to the screen's handler: touching a row opens its article (what 3, the
 * article), a long touch deletes it (what 2, the message), and the "earlier" entry under the
 * marked message loads earlier ones (what 4).
 */
public class PersonalMessageAdapter extends RecyclerView.Adapter<PersonalMessageAdapter.ViewHolder> {
    private final Context context;
    private final List<ConversationMessage> messages;
    private Handler handler;
    /**
     * -1 marks no message, which is also the state after the earlier entry is tapped.
     */
    private int showNewMaskMessageId = -1;

    /** Shows the list itself (not a copy). */
    public PersonalMessageAdapter(Context context, List<ConversationMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The message (by message_id) under which the "earlier" entry shows. */
    public void setShowNewMaskMessageId(int messageId) {
        showNewMaskMessageId = messageId;
        notifyDataSetChanged();
    }

    /** Empties the list. */
    public void cleanUp() {
        // Clears the caller's own list, because the adapter keeps that list itself and not a copy.
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.mx_personal_dynamic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ConversationMessage message = messages.get(position);
        // Articles are parsed from the message on its first bind only; later binds reuse the
        // stored list.
        if (message.getArticleList() == null) {
            message.convertArticleList();
        }
        // A message with no articles uses its plain text as the title, and its row ignores
        // ordinary taps.
        final ConversationMessageArticle article = message.getArticleList().isEmpty() ? null : message.getArticleList().get(0);
        holder.title.setText(article != null ? article.getTitle() : message.getBody_text());
        holder.time.setText(formatTime(message.getCreated_at()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (article != null) {
                    handler.obtainMessage(3, article).sendToTarget();
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                handler.obtainMessage(2, message).sendToTarget();
                // Returning true consumes the long press, so no ordinary tap follows it.
                return true;
            }
        });
        // Visibility is set again on every bind, so a recycled holder never keeps the entry from
        // another message.
        holder.more.setVisibility(message.getMessage_id() == showNewMaskMessageId ? View.VISIBLE : View.GONE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark is cleared before the handler hears of the tap, so the entry disappears
                // at once while earlier messages load.
                showNewMaskMessageId = -1;
                notifyDataSetChanged();
                handler.obtainMessage(4).sendToTarget();
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    private String formatTime(String createdAt) {
        if (TextUtils.isEmpty(createdAt)) {
            return "";
        }
        try {
            // Parses the same way as the circle list: an unparsable value is shown as is, and an
            // empty one shows nothing.
            long millis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(createdAt).getTime();
            return SystemDateUtils.formateTime(context, millis);
        } catch (ParseException e) {
            return createdAt;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final TextView more;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.mx_dynamic_item_title);
            time = (TextView) itemView.findViewById(R.id.mx_dynamic_item_time);
            more = (TextView) itemView.findViewById(R.id.mx_dynamic_item_more);
        }
    }
}
