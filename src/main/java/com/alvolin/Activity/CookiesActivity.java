package com.alvolin.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvolin.R;

public class CookiesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        TextView tvPageTitle = findViewById(R.id.tvPageTitle);
        TextView tvPageText = findViewById(R.id.tvPageText);
        tvPageTitle.setText(R.string.cookies_title);
        tvPageText.setText(R.string.cookies_text);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
