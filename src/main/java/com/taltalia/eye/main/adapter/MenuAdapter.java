/*
 * Backs a menu list with MenuItem rows, highlighting the row whose key equals the selected key and
 * optionally showing an alarm marker on one row. The selected key and the alarm flag are static,
 * so every instance shares them. The static setters change them without redrawing, while
 * setSelectedKeyAndRefresh also asks the list to rebind. getView recycles rows through a
 * ViewHolder kept in each row's tag.
 */
package com.taltalia.eye.main.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.golite.eye.R;
import com.taltalia.eye.App;
import com.taltalia.eye.main.model.entity.MenuItem;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.util.UserManager;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private List<MenuItem> items = new ArrayList<>();
    private Context context;
    /**
     * Static and shared by all instances; it starts as PreviewFragment's simple class name, so
     * that row is highlighted until another key is set.
     */
    private static String selectedKey = PreviewFragment.class.getSimpleName();
    /**
     * The marker appears only when this is true, the row key is "AlarmFragment" and the user's
     * alarm badge is not disabled; changing it does not redraw the list by itself.
     */
    public static boolean showAlarmNew = false;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Keeps the empty item list and a null context, so getCount is zero until items are supplied
     * another way.
     */
    public MenuAdapter() {
    }

    public MenuAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Null or empty keys are ignored, so the highlight can't be cleared this way; otherwise the
     * key is stored for every instance and the attached list rebinds its rows.
     */
    public void setSelectedKeyAndRefresh(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        selectedKey = key;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; getItem delegates here.
     */
    public MenuItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no row to recycle, one is inflated and its child views are cached in a ViewHolder
        // tag so later rebinds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_list_item_menu, parent, false);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.ll_main_menu_item);
            holder.checkBox = convertView.findViewById(R.id.main_cb_menu_title);
            holder.badge = convertView.findViewById(R.id.iv_main_menu_version_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItem item = getItemAt(position);
        // A null entry returns the row without binding anything.
        if (item == null) {
            return convertView;
        }

        // The no-argument constructor leaves context null, so resources then come from the App
        // instance.
        if (context == null) {
            context = App.getInstance();
        }
        Drawable icon = context.getResources().getDrawable(item.getIcon());
        // Both branches set background, text colour, checked state and icon tint, because a
        // recycled row still carries the previous row's state; the icon is tinted with SRC_ATOP to
        // match the text colour.
        if (getSelectedKey().equals(item.getKey())) {
            holder.container.setBackgroundResource(R.color.main_menu_bg_selected);
            holder.checkBox.setTextColor(context.getResources().getColor(R.color.white));
            holder.checkBox.setChecked(true);
            icon.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.container.setBackgroundResource(R.drawable.publico_selector_main_menu_bg);
            holder.checkBox.setTextColor(context.getResources().getColor(R.color.main_menu_text));
            holder.checkBox.setChecked(false);
            icon.setColorFilter(context.getResources().getColor(R.color.main_menu_text), PorterDuff.Mode.SRC_ATOP);
        }

        // The marker drawable goes to the right of the text with the icon on the left; the else
        // branch sets no right drawable, so a recycled row drops an earlier marker.
        if (!UserManager.getInstance().isAlarmBadgeDisabled() && "AlarmFragment".equals(item.getKey()) && showAlarmNew) {
            Drawable arrow = context.getResources().getDrawable(R.drawable.main_icon_new_alarm_push);
            arrow.setBounds(0,0,arrow.getMinimumWidth(),arrow.getMinimumHeight());
            holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(icon,null,arrow,null);
        } else {
            holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
        holder.checkBox.setText(item.getTitle());
        return convertView;
    }

    /**
     * Falls back to the PreviewFragment default if setSelectedKey stored null, so the equals call
     * in getView never runs on null.
     */
    public String getSelectedKey() {
        if (selectedKey == null) {
            selectedKey = PreviewFragment.class.getSimpleName();
        }
        return selectedKey;
    }

    /**
     * Unlike setSelectedKeyAndRefresh, this accepts null or empty keys and does not redraw; the
     * list shows the change only at its next rebind.
     */
    public static void setSelectedKey(String key) {
        selectedKey = key;
    }

    public static void setShowAlarmNew(boolean showAlarmNew) {
        MenuAdapter.showAlarmNew = showAlarmNew;
    }

    private class ViewHolder {
        private ImageView badge;
        private LinearLayout container;
        private CheckBox checkBox;
    }
}
