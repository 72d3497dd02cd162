package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helloenglish.b2b.R;

/**
 * Adds the rows of the multiplayer lists (friends, suggested opponents, tournaments, ticket packs)
 * with the layout multiplayer_row: a title, a detail and an action word.
 */
public final class MultiplayerRows {

    private MultiplayerRows() {
    }

    /**
     * Adds a row to the list and returns it; a tap on it runs onClick.
     */
    public static View addRow(Activity activity, ViewGroup list, String title, String detail, String action, View.OnClickListener onClick) {
        View row = LayoutInflater.from(activity).inflate(R.layout.multiplayer_row, list, false);
        ((TextView) row.findViewById(R.id.rowTitle)).setText(title);
        ((TextView) row.findViewById(R.id.rowDetail)).setText(detail);
        ((TextView) row.findViewById(R.id.rowAction)).setText(action);
        row.setOnClickListener(onClick);
        list.addView(row);
        return row;
    }

    /**
     * Inflates the panel layout multiplayer_panel over the whole screen, hidden.
     */
    public static View addPanel(Activity activity, ViewGroup parent) {
        View panel = LayoutInflater.from(activity).inflate(R.layout.multiplayer_panel, parent, false);
        panel.setVisibility(View.GONE);
        parent.addView(panel);
        return panel;
    }
}
