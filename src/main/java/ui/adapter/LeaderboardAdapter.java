/*
 * RecyclerView adapter that lists leaderboard rows from two parallel lists of names and scores.
 * Each row shows the name, the score, a rank of position plus one, and a cartoon avatar picked by
 * position and loaded with Glide. onCreateViewHolder inflates the row and caches its views;
 * onBindViewHolder fills them for each position.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnenex.gamesapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder> {
    /**
     * The name list sets the item count, so the score list must be at least as long.
     */
    private final ArrayList<String> names;
    private final ArrayList<String> scores;

    public LeaderboardAdapter(ArrayList<String> names, ArrayList<String> scores) {
        this.names = names;
        this.scores = scores;
    }


    @Override
    public void onBindViewHolder(LeaderboardViewHolder holder, final int position) {

        holder.nameView.setText(names.get(position));
        holder.scoreView.setText(scores.get(position));
        // Ranks count from 1, so position 0 shows "1".
        String rank = String.valueOf(position + 1);

        holder.rankView.setText(rank);


        // Avatars repeat every five rows. For example, position 7 gives 7 % 5 = 2, which shows
        // cartoon3.
        int imageNumber = position % 5;
        RequestOptions options = new RequestOptions();

        switch (imageNumber) {
            case 0:
                options.placeholder(R.drawable.cartoon6);
                // The same drawable serves as both placeholder and loaded image, so the avatar
                // shows right away while Glide loads.
                Glide.with(holder.itemView.getContext()).load(R.drawable.cartoon6)
                        .apply(options.placeholder(R.drawable.cartoon6)).into(holder.avatarView);
                break;


            case 1:
                options.placeholder(R.drawable.cartoon2);
                Glide.with(holder.itemView.getContext()).load(R.drawable.cartoon2)
                        .apply(options.placeholder(R.drawable.cartoon2)).into(holder.avatarView);
                break;


            case 2:
                options.placeholder(R.drawable.cartoon3);
                Glide.with(holder.itemView.getContext()).load(R.drawable.cartoon3)
                        .apply(options.placeholder(R.drawable.cartoon3)).into(holder.avatarView);
                break;


            case 3:
                options.placeholder(R.drawable.cartoon4);
                Glide.with(holder.itemView.getContext()).load(R.drawable.cartoon4)
                        .apply(options.placeholder(R.drawable.cartoon4)).into(holder.avatarView);
                break;


            case 4:
                options.placeholder(R.drawable.cartoon5);
                Glide.with(holder.itemView.getContext()).load(R.drawable.cartoon5)
                        .apply(options.placeholder(R.drawable.cartoon5)).into(holder.avatarView);
                break;
            default:
                break;
        }
    }

    @Override
    public LeaderboardAdapter.LeaderboardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the row view itself.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.leaderboard_layout, viewGroup, false);
        return new LeaderboardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.names.size();
    }

    /**
     * Looks up the row's views once, so binding does not search the layout again each time a row
     * is reused.
     */
    class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView scoreView;
        private final CircleImageView avatarView;
        private final TextView rankView;


        LeaderboardViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvLeaderboardName);
            scoreView = view.findViewById(R.id.tvLeaderboardScore);
            avatarView = view.findViewById(R.id.ivLeaderboardImage);

            rankView = view.findViewById(R.id.tvLeaderboardSno);


        }
    }
}
