/*
 * Supplies the rows of a list of playback speeds. Each row shows one speed's label. The row whose
 * mode and factor match the speed given at construction is tinted with the blue text color, and
 * every other row uses the normal text color.
 */
package com.taltalia.eye.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.golite.eye.R;
import com.taltalia.eye.playback.model.entity.PlaybackSpeed;

/**
 * 速度适配器
 */

public class SpeedAdapter extends BaseAdapter {

    private Context context;
    private PlaybackSpeed[] speeds;
    private PlaybackSpeed selectedSpeed;

    public SpeedAdapter(Context context, PlaybackSpeed[] speeds, PlaybackSpeed selectedSpeed) {
        this.context = context;
        this.speeds = speeds;
        this.selectedSpeed = selectedSpeed;
    }

    @Override
    public int getCount() {
        return speeds.length;
    }

    @Override
    public Object getItem(int position) {
        return getSpeed(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns NORMAL when no array was given. Otherwise it indexes the array directly, so the
     * position must lie within its bounds.
     */
    public PlaybackSpeed getSpeed(int position) {
        return speeds == null ? PlaybackSpeed.NORMAL : speeds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so the label view is looked up
        // only when a new row is inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            View layout = LayoutInflater.from(context).inflate(R.layout.playback_list_item_speed, null);
            holder.speedText = layout.findViewById(R.id.playback_tv_speed_type);
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlaybackSpeed speed = getSpeed(position);
        holder.speedText.setText(speed.getLabel());
        // Matching compares mode and factor and ignores the label. For example, a speed (0, 0,
        // "x1") matches NORMAL (0, 0, "normal playback"), so its row is highlighted.
        boolean isSame = speed.isSameSpeed(selectedSpeed);
        int colorId = isSame ? R.color.public_text_blue : R.color.public_text;
        int color = context.getResources().getColor(colorId);
        holder.speedText.setTextColor(color);

        return convertView;
    }

    static class ViewHolder {
        TextView speedText;
    }
}
