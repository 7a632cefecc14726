package com.alvolin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Adapter.ProfileLanguageAdapter;
import com.alvolin.R;

/**
 * Picks a country (no extra) or a language (extra "language"). ProfileLanguageAdapter writes the
 * pick into selectedCountry / selectedCountryId; Save hands a country to EditProfileActivity.
 */
public class SearchLanguageActivity extends AppCompatActivity {

    private ImageView img_navigation;
    TextView tvTitle, tvSave;
    private RecyclerView mRecycleLanguage;
    String[] languages = {"english", "french", "german", "italian", "russian", "portuguese", "spanish", "turkish", "dutch", "ukraine"};
    String[] countries = {"United States", "United Kingdom", "Canada", "Australia", "India", "Germany", "France", "Spain", "Italy", "Brazil"};
    String[] countriesId = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    boolean isLanguage;
    /**
     * The adapter shows the first row checked, so they start on it.
     */
    public String selectedCountry, selectedCountryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_language);
        // EditProfileActivity puts "language" even when it is null, so the key tells the mode.
        isLanguage = getIntent().hasExtra("language");

        img_navigation = findViewById(R.id.img_navigation);
        tvTitle = findViewById(R.id.tvTitle);
        tvSave = findViewById(R.id.tvSave);
        mRecycleLanguage = findViewById(R.id.recycleLanguage);

        String[] names = isLanguage ? languages : countries;
        selectedCountry = names[0];
        selectedCountryId = isLanguage ? languages[0] : countriesId[0];
        tvTitle.setText(isLanguage ? "Language" : "Country");
        mRecycleLanguage.setLayoutManager(new LinearLayoutManager(SearchLanguageActivity.this));
        mRecycleLanguage.setAdapter(new ProfileLanguageAdapter(SearchLanguageActivity.this, names, getIntent().getStringExtra("language"), isLanguage ? languages : countriesId));

        img_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile has no language field to send, so a language pick just returns.
                if (isLanguage) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(SearchLanguageActivity.this, EditProfileActivity.class);
                    intent.putExtra("selectedCountry", selectedCountry);
                    intent.putExtra("selectedCountryId", selectedCountryId);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
