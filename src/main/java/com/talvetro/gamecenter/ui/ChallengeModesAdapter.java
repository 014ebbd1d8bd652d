/*
 * Adapter giving one padded 18sp text row per challenge mode, showing its title; rows are built
 * once and reused.
 */
package com.talvetro.gamecenter.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.ChallengeMode;

import java.util.List;

/**
 * Rows of the mode chooser in CreatePrivateChallenge: one title per challenge mode.
 */
final class ChallengeModesAdapter extends DGCBaseAdapter<ChallengeMode> {

    public ChallengeModesAdapter(Profile profile, List<ChallengeMode> list) {
        super(profile, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Padding is set only when the row is created, and reuse changes only the text. At density
        // 1.5 the padding is 18 px.
        if (convertView == null) {
            int pad = (int) (12 * Configuration.getDensity(mProfile));
            convertView = AbstractView.generateTextView(mProfile, -1, null, 18.0f, Gravity.CENTER_VERTICAL, -1, null);
            convertView.setPadding(pad, pad, pad, pad);
        }
        ((TextView) convertView).setText(getObject(position).title);
        return convertView;
    }
}
