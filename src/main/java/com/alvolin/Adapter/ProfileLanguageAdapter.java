/*
 * Single-choice list of names from a String array, one radio button per RecyclerView row, with the
 * first row checked until a tap. A tap records its position and copies into the hosting
 * SearchLanguageActivity the name and the id at the same index of countries_id. It then rebinds
 * every row so only that row stays checked.
 */
package com.alvolin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Activity.SearchLanguageActivity;
import com.alvolin.R;

public class ProfileLanguageAdapter extends RecyclerView.Adapter<ProfileLanguageAdapter.Holder> {

    Context mContext;
    String selectedLan;
    String[] arrayList, countries_id;
    private RadioButton lastCheckedRB = null;
    int selectedPosition=0;

    /**
     * countries_id must be at least as long as arrayList and in the same order, and mContext must
     * be a SearchLanguageActivity, or a tap throws.
     */
    public ProfileLanguageAdapter(Context mContext, String[] arrayList, String  selectedLan, String[] countries_id) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        this.selectedLan = selectedLan;
        this.countries_id = countries_id;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.raw_profile_language_layout, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {

        holder.mRbLanguage.setText(arrayList[position]);
        holder.mRbLanguage.setChecked(position == selectedPosition);
        holder.mRbLanguage.setTag(position);
        holder.mRbLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With arrayList {"A","B"} and countries_id {"1","2"}, tapping row 1 sets
                // selectedPosition to 1 and writes "B" and "2" into the activity.
                selectedPosition = (Integer) view.getTag();
                ((SearchLanguageActivity) mContext).selectedCountry = holder.mRbLanguage.getText().toString();
                ((SearchLanguageActivity) mContext).selectedCountryId = countries_id[position];
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.length;
    }

    public class Holder extends RecyclerView.ViewHolder {
        private RadioButton mRbLanguage;
        private RadioGroup mRadioGroup;

        public Holder(@NonNull View itemView) {
            super(itemView);

            mRbLanguage=itemView.findViewById(R.id.rbLanguage);
            mRadioGroup=itemView.findViewById(R.id.radioGroup);
        }
    }
}
