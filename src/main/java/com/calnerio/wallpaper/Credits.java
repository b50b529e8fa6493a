/*
 * Lists the wallpaper credits from a string-array resource, one row per entry, under a toolbar
 * whose navigation button and the back key both return to MainActivity.
 */
package com.calnerio.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calnerio.marblequoteswallpapers.R;

public class Credits extends AppCompatActivity {

    ListView listView;

    public Toolbar toolbar;

    @Override
    public void onBackPressed() {
        // The screen is finished by super.onBackPressed(); FLAG_ACTIVITY_REORDER_TO_FRONT then
        // reuses a MainActivity already in the task instead of creating another.
        super.onBackPressed();
        Intent intent = new Intent(Credits.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits);

        toolbar = findViewById(R.id.toolbarCredits);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setTitle("Credits");
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Credits.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });

        listView = findViewById(R.id.creditsListView);

        // An ArrayAdapter given only a layout resource needs that layout's root to be a TextView;
        // each string in wallpaper_credits becomes one row in array order, and an empty array
        // gives an empty list.
        ArrayAdapter<String> creditsArrayAdapter = new ArrayAdapter<String>(this,R.layout.list_view_copyright_screen,this.getResources().getStringArray(R.array.wallpaper_credits));
        listView.setAdapter(creditsArrayAdapter);
    }
}
