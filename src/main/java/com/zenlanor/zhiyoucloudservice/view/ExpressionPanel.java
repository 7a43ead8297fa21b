/*
 * Shows a seven-column face grid in a container and inserts a tapped face into an edit field. The
 * grid is built once, on the first toggle, from FaceManager's type-0 map; later toggles only flip
 * the container's visibility. A click turns the face's token into a spannable sized to the input's
 * text and writes it over the current selection.
 */
package com.zenlanor.zhiyoucloudservice.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zenlanor.zhiyoucloudservice.adapter.FaceGridAdapter;
import com.zenlanor.zhiyoucloudservice.util.FaceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The face panel: a grid of the faces in assets/face.txt, shown in the container; a tapped face
 * puts its [token] into the input, drawn as the face image.
 */
public class ExpressionPanel {
    private LinearLayout container;
    private EditText input;
    private Activity activity;
    private GridView grid;

    public ExpressionPanel(LinearLayout container, EditText input, Activity activity) {
        this.container = container;
        this.input = input;
        this.activity = activity;
    }

    public void toggle() {
        if (grid == null) {
            // type 0: file name -> token
            final Map<String, String> faces = FaceManager.getInstance(activity).getFaceMap(0);
            final List<String> names = new ArrayList<>(faces.keySet());
            // Sorted once and shared with the adapter, so a clicked position indexes the same name
            // the grid shows.
            Collections.sort(names);
            grid = new GridView(activity);
            grid.setNumColumns(7);
            grid.setAdapter(new FaceGridAdapter(names, activity));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CharSequence face = FaceManager.getInstance(activity)
                            .buildSpannable(faces.get(names.get(position)), input.getTextSize());
                    // Replaces the selected text, or inserts at the cursor when start equals end;
                    // a negative selection offset, as when the field has no selection, is clamped
                    // to 0 so the face goes at the start.
                    input.getText().replace(Math.max(input.getSelectionStart(), 0), Math.max(input.getSelectionEnd(), 0), face);
                }
            });
            container.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        container.setVisibility(container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
