// Stand-in for the MultiImageSelector library's gallery picker (no registry serves it): lists the
// image files of the device's pictures folder, and those of "default_list", one check box a row;
// at most "max_select_count" can be checked; OK returns the checked paths in "select_result"
// with RESULT_OK. There is no camera row.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MultiImageSelectorActivity extends Activity {

    private final ArrayList<String> selected = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only max_select_count and default_list are read; the library's select_count_mode and
        // show_camera extras are ignored, so single mode still allows several checks.
        final int max = getIntent().getIntExtra("max_select_count", 9);
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> defaults = getIntent().getStringArrayListExtra("default_list");
        if (defaults != null) {
            paths.addAll(defaults);
            selected.addAll(defaults);
        }
        // Lists one folder's top level, unlike the library, which queries MediaStore.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile() && f.getName().matches("(?i).*\\.(jpe?g|png|gif|bmp|webp)") && !paths.contains(f.getPath())) {
                    paths.add(f.getPath());
                }
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
            finish();
        });
        root.addView(ok);
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (final String path : paths) {
            CheckBox row = new CheckBox(this);
            row.setText(path);
            row.setChecked(selected.contains(path));
            row.setOnCheckedChangeListener((box, checked) -> {
                if (!checked) selected.remove(path);
                else if (selected.size() < max) selected.add(path);
                else box.setChecked(false);
            });
            rows.addView(row);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        root.addView(scroll);
        setContentView(root);
    }
}
