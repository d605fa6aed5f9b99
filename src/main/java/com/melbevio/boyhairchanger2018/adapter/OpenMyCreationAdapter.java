/*
 * Lists saved creation images and runs a multi-select mode whose state is the static
 * MyCreationActivity.selected_pos_list. A long press starts or extends the selection and notifies
 * the activity. While the list is non-empty, a plain tap selects instead of opening. The select
 * button removes a position and calls manageDeselect once the list is empty. Highlights are set
 * directly on the holder, and binding does not set or clear them from the list.
 */
package com.melbevio.boyhairchanger2018.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melbevio.boyhairchanger2018.R;
import com.melbevio.boyhairchanger2018.activity.CreationViewerActivity;
import com.melbevio.boyhairchanger2018.activity.MyCreationActivity;

import java.util.ArrayList;

@SuppressLint({"NewApi", "InflateParams"})
public class OpenMyCreationAdapter extends RecyclerView.Adapter<OpenMyCreationAdapter.MyViewHolder> {

    // getItemCount and every bind read this list; the positions in the selection list index into
    // it.
    private ArrayList<String> allImageList = new ArrayList<>();
    public ArrayList<String> selectImageList = new ArrayList<String>();
    private Context context;
    private LayoutInflater inflater;
    MyCreationActivity creation;


    public OpenMyCreationAdapter(Context context, ArrayList<String> allImageList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.allImageList = allImageList;
        // This is a plain reference assignment, so selectImageList and allImageList are the same
        // list object, and a change through one shows through the other.
        selectImageList = allImageList;
        setHasStableIds(true);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_gallery_adapter, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public int getItemCount() {

        return allImageList.size();
    }

    @Override
    public void onBindViewHolder(final OpenMyCreationAdapter.MyViewHolder holder, final int position) {


        String path = allImageList.get(position);
        // Glide loads the path into the preview asynchronously.
        Glide.with(context).load(path).into(holder.roundedImageView);

        holder.roundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection means a tap opens the image. Otherwise the tap selects the
                // position, once; imgbtn_select unselects it.
                if (MyCreationActivity.selected_pos_list.size() == 0) {
                    ((MyCreationActivity) context).beforeNextActivity(position);
                } else {
                    // The listeners capture position at bind time, so they act on the row's index
                    // as of its last bind.
                    holder.imgbtn_select.setVisibility(View.VISIBLE);
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#F4A083"));
                    if (!MyCreationActivity.selected_pos_list.contains(position))
                        MyCreationActivity.selected_pos_list.add(position);
                }

            }
        });

        holder.imgbtn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.imgbtn_select.setVisibility(View.GONE);
                holder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                // Removes every copy of position, not only the first. remove(int) drops by index,
                // and i-- re-reads the element that shifts into slot i. With list [3,5] and
                // position 3, index 0 is removed, then 5 is checked at index 0.
                for (int i = 0; i < MyCreationActivity.selected_pos_list.size(); i++) {
                    if (position == MyCreationActivity.selected_pos_list.get(i)) {
                        MyCreationActivity.selected_pos_list.remove(i);
                        i--;
                    }
                }
                // Rebinds all rows after the removal.
                notifyDataSetChanged();
                if (MyCreationActivity.selected_pos_list.size() == 0) {
                    ((MyCreationActivity)context).manageDeselect();
                }
            }
        });

        holder.roundedImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press adds the position unless it is already in the list.
                if (!MyCreationActivity.selected_pos_list.contains(position))
                    MyCreationActivity.selected_pos_list.add(position);
                // Returning true below consumes the long press, so the tap listener does not also
                // run for the same touch.
                holder.imgbtn_select.setVisibility(View.VISIBLE);
                holder.cardView.setCardBackgroundColor(Color.parseColor("#F4A083"));
                ((MyCreationActivity)context).itemLongPress(position);

                return true;
            }
        });

    }

    // Opens the viewer with the image path, its position and isFromMain set to true, then finishes
    // the hosting activity, which must be a MyCreationActivity.
    private void loadNewActivity(int position) {
        Intent intent = new Intent(context, CreationViewerActivity.class);
        intent.putExtra("img_path", allImageList.get(position));
        intent.putExtra("id", position);
        intent.putExtra("isFromMain", true);
        context.startActivity(intent);
        ((MyCreationActivity) context).finish();
    }

    @Override
    public long getItemId(int position) {
        // Using the position as id, together with setHasStableIds in the constructor, keeps ids
        // fixed only while the list order does not change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position; position 4's holder never shows position 7.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView roundedImageView;
        public ImageButton imgbtn_select;
        public CardView cardView;
        public View v;

        public MyViewHolder(View v) {
            super(v);
            this.v = v;
            roundedImageView = v.findViewById(R.id.gallery_image_preview_item);
            imgbtn_select = v.findViewById(R.id.imgbtn_select);
            cardView = v.findViewById(R.id.cardView);

        }
    }


}
