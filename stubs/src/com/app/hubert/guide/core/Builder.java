// Stand-in for NewbieGuide's Builder: not the real library. show() puts the pages, one after another,
// over the activity's content on a dimmed layer (a tap goes on); a label is shown only once.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        // Unlike NewbieGuide, which throws when no label was set, this stub goes on and uses the
        // label as the preference key as it stands.
        if (pages.isEmpty() || prefs.getBoolean(label, false)) return;
        prefs.edit().putBoolean(label, true).apply();
        showPage((ViewGroup) activity.findViewById(android.R.id.content), 0);
    }

    private void showPage(final ViewGroup root, final int index) {
        final FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(0xb2000000);
        LayoutInflater.from(activity).inflate(pages.get(index).getLayoutResId(), layer, true);
        layer.setOnClickListener(v -> {
            root.removeView(layer);
            if (index + 1 < pages.size()) showPage(root, index + 1);
        });
        root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
