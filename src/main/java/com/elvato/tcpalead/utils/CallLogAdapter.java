/*
 * Shows a list of calls in a RecyclerView and tracks at most one selected row by its index. The
 * list given to the constructor is stored as it is, and getItemCount and onBindViewHolder read it
 * directly. Each change of selection redraws every row through notifyDataSetChanged.
 * onBindViewHolder paints the selected row in the selected color, and getSelectedItem maps the
 * index back to its call. Every created cell gets the same click listener.
 */
package com.elvato.tcpalead.utils;

import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvato.tcpalead.R;
import com.elvato.tcpalead.models.CallModel;
import com.elvato.tcpalead.models.ContactModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogAdapterViewHolder> {

    /**
     * Only onCreateViewHolder attaches this listener, so it must be set before the RecyclerView
     * creates cells. Cells that already exist keep the listener they were given.
     */
    private View.OnClickListener itemClickListener;

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A sentinel index meaning that no row is selected. getSelectedItem returns null for it.
     */
    public final static int ITEM_SELECTED_NONE = -1;

    private List<CallModel> calls;
    private int selectedItem = ITEM_SELECTED_NONE;

    public CallLogAdapter(List<CallModel> calls) {
        this.calls = calls;
    }

    /**
     * pos must be a valid index into calls, because getSelectedItem later reads it with calls.get.
     */
    public void onItemSelected(int pos) {
        selectedItem = pos;
        // A full refresh repaints both the row that was selected before and the newly selected
        // row.
        this.notifyDataSetChanged();
    }

    public void unselectAllItems() {
        selectedItem = ITEM_SELECTED_NONE;
        this.notifyDataSetChanged();
    }

    public CallModel getSelectedItem() {
        CallModel call = null;
        if (selectedItem != ITEM_SELECTED_NONE) {
            call = calls.get(selectedItem);
        }
        return call;
    }

    /**
     * Holds one cell. When it is built, ButterKnife fills in the bound views and both colors.
     */
    public class CallLogAdapterViewHolder extends RecyclerView.ViewHolder {
        @BindColor(R.color.reportCellNormalColor)
        int cellNormalColor;
        @BindColor(R.color.reportCellSelectedColor)
        int cellSelectedColor;

        @BindView(R.id.call_log_cell_layout)
        ConstraintLayout layout;
        @BindView(R.id.call_log_cell_avatar)
        ImageView avatar;
        @BindView(R.id.call_log_cell_call_type_image)
        ImageView callTypeImage;
        @BindView(R.id.call_log_cell_title)
        TextView title;
        @BindView(R.id.call_log_cell_description)
        TextView description;

        public CallLogAdapterViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    @Override
    public CallLogAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_log_cell, parent, false);

        itemView.setOnClickListener(itemClickListener);

        return new CallLogAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CallLogAdapterViewHolder holder, int position) {
        // The call's contact is used without a null check, so every CallModel in the list needs a
        // contact.
        CallModel call = calls.get(position);
        ContactModel contact = call.getContact();

        String name = contact.getFullName();
        String phone = contact.getPhone();

        // Both branches set the color, because a recycled cell otherwise keeps the background of
        // the row it showed before.
        if (position == selectedItem) {
            holder.layout.setBackgroundColor(holder.cellSelectedColor);
        } else {
            holder.layout.setBackgroundColor(holder.cellNormalColor);
        }

        // The title falls back from the contact's name to the formatted phone number.
        if (name != null) {
            holder.title.setText(name);
        } else {
            String formattedPhone = PhoneNumberUtils.formatNumber(phone);
            holder.title.setText(formattedPhone);
        }

        // The placeholder avatar replaces any image left on a recycled cell.
        Bitmap img = contact.getAvatarImage();
        if (img != null) {
            holder.avatar.setImageBitmap(img);
        } else {
            holder.avatar.setImageResource(R.drawable.ic_unknown_avatar);
        }

        Date date = call.getDate();
        // A call with no date shows the unknown-description string instead of a time.
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm MM-dd-yyyy");
            String dateString = dateFormat.format(date);
            holder.description.setText(dateString);
        } else {
            holder.description.setText(R.string.contact_cell_unknown_description);
        }

        // Other call types show no icon, so a recycled cell does not keep the icon of its
        // previous call.
        switch (call.getType()) {
            // Missed calls use the same icon as incoming calls.
            case android.provider.CallLog.Calls.INCOMING_TYPE:
            case android.provider.CallLog.Calls.MISSED_TYPE:
                holder.callTypeImage.setImageResource(R.drawable.ic_call_incoming);
                break;
            case android.provider.CallLog.Calls.OUTGOING_TYPE:
                holder.callTypeImage.setImageResource(R.drawable.ic_call_outgoing);
                break;
            default:
                holder.callTypeImage.setImageDrawable(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }
}
