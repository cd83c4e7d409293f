package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;

/**
 * An empty row that keeps a large space in the conversation; it shows no message.
 */
public class BigPlaceHolderViewHolder extends BaseViewHolder {

    @Override
    public View createCurrentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_place_holder, null);
        view.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.mx_big_place_holder_height));
        return view;
    }
}
