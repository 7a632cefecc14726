package com.alvolin.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvolin.R;

/** A page with a title, a text and a way back; the other pages give their own title and text. */
public class TermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        TextView tvPageTitle = findViewById(R.id.tvPageTitle);
        TextView tvPageText = findViewById(R.id.tvPageText);
        tvPageTitle.setText(pageTitle());
        tvPageText.setText(pageText());
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected int pageTitle() {
        return R.string.terms_title;
    }

    protected int pageText() {
        return R.string.terms_text;
    }
}
