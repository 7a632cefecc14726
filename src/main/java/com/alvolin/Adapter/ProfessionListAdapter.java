/*
 * Single-choice list of profession names, one radio button per RecyclerView row. selectedPosition
 * marks the checked row and starts at 0, so the first row shows checked before any tap. A tap
 * stores the new position, writes the name and its matching id into the hosting
 * SearchProfessionActivity, and redraws every row so only the tapped one stays checked.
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

import com.alvolin.Activity.SearchProfessionActivity;
import com.alvolin.R;

import java.util.ArrayList;

public class ProfessionListAdapter extends RecyclerView.Adapter<ProfessionListAdapter.Holder> {

    Context mContext;
    String selectedLan;
    ArrayList<String> arrayList, profession_ids;
    private RadioButton lastCheckedRB = null;
    int selectedPosition=0;

    public ProfessionListAdapter(Context mContext, ArrayList<String> arrayList, String  selectedLan, ArrayList<String> profession_ids) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        this.selectedLan = selectedLan;
        this.profession_ids = profession_ids;
    }

    @NonNull
    @Override
    public ProfessionListAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.raw_profile_language_layout, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfessionListAdapter.Holder holder, final int position) {

        holder.mRbLanguage.setText(arrayList.get(position));
        // Set on every bind, not only on taps, so a recycled row drops a check it had for another
        // position.
        holder.mRbLanguage.setChecked(position == selectedPosition);
        // The bound position is stored on the button so the click handler can read it back. For
        // example, a tap on the third row sets selectedPosition to 2.
        holder.mRbLanguage.setTag(position);
        holder.mRbLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the chosen name and its id into SearchProfessionActivity. mContext must
                // be that activity, and profession_ids must line up with arrayList by index.
                selectedPosition = (Integer) view.getTag();
                ((SearchProfessionActivity) mContext).selectedProfession = holder.mRbLanguage.getText().toString();
                ((SearchProfessionActivity) mContext).selectedProfessionId = profession_ids.get(position);
                // Rebinding every row unchecks the earlier choice, through the setChecked call
                // above.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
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
