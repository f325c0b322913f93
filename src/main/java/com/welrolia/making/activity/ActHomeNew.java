/*
 * Builds the home screen menu: four fixed labels go into a list, which is handed to a MenuAdapter
 * and shown in a vertical RecyclerView, so the adapter renders every row.
 */
package com.welrolia.making.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.R;
import com.welrolia.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActHomeNew extends AppCompatActivity {
    private RecyclerView recyclerMenu;
    private MenuAdapter menuAdapter;
    private List<String> listMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_main_layout);

        // All entries are added before the adapter is created, so it gets the full list and needs
        // no change notification.
        listMenu = new ArrayList<>();
        listMenu.add("Crop Irrigation");
        listMenu.add("Sprinkler Irrigation");
        listMenu.add("Pipes");
        listMenu.add("Mulching Paper");

        recyclerMenu = findViewById(R.id.recyclerMenu);

        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerMenu.setLayoutManager(linearLayoutManager);

        menuAdapter = new MenuAdapter(this, listMenu);
        recyclerMenu.setAdapter(menuAdapter);

    }


}
