/*
 * Fills a settings list from SampleItem rows of three kinds: a switch row, a plain text row and a
 * row with an icon. An item's type picks both its view type and its layout, so a recycled view
 * always has the layout of its kind. Turning a switch writes the new state into the item and saves
 * it through ConfigService under the item's name. The switch at position 0 also starts or stops
 * JPush messages.
 */
package com.solviro.reader.activity.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.widget.switchbutton.SwitchButton;

public class SampleAdapter extends ArrayAdapter<SampleAdapter.SampleItem>
{
    /**
     * One row: name is the config key for switch rows and the second text line for the other
     * kinds.
     */
    public static class SampleItem
    {
        /**
         * For icon rows: unchecked and with no name.
         */
        public SampleItem(String title,int imgResId, EnumSampleItemType type)
        {
            this(title, false,null, type, imgResId);
        }
        /**
         * Rows built this way have imgResId set to -1.
         */
        public SampleItem(String title, boolean checked, EnumSampleItemType type)
        {
            this(title, checked,null, type, -1);
        }

        public SampleItem(String title, boolean checked, String name, EnumSampleItemType type)
        {
            this(title, checked,name, type, -1);
        }

        public SampleItem(String title, boolean checked, String name, EnumSampleItemType type,int imgResId)
        {
            this.title = title;
            this.checked = checked;
            this.name = name;
            this.type = type;
            this.imgResId = imgResId;
        }
        public String title;
        public boolean checked;
        public String name;
        public EnumSampleItemType type;
        private int imgResId;
    }

    /**
     * The values 0 to 2 serve as Android view types, which must run from 0 to getViewTypeCount() -
     * 1; a new constant needs the next number.
     */
    public enum EnumSampleItemType
    {
        CHECKED(0),
        NORMAL(1),
        ICON(2);

        private EnumSampleItemType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        private int value;
    }

    public SampleAdapter(Context context)
    {
        super(context, 0);
    }

    @Override
    public int getItemViewType(int position)
    {
        // For example, an ICON item gives 2.
        return getItem(position).type.getValue();
    }

    @Override
    public int getViewTypeCount()
    {
        return EnumSampleItemType.values().length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        switch (getItem(position).type)
        {
            case CHECKED:
                // A view is only reused for the same view type, so one passed in already has this
                // layout.
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.config_item_checked, null);
                TextView textView = (TextView) convertView.findViewById(R.id.text_view);
                textView.setText(getItem(position).title);
                SwitchButton tButton = (SwitchButton) convertView.findViewById(R.id.toggle_button);
                // The switch shows the stored state; the listener below is set again on every
                // call, so it always refers to this position.
                tButton.setCheckedImmediatelyNoEvent(getItem(position).checked);
                tButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        SampleItem item = getItem(position);
                        // kept in the item too, so the row shows it when it is drawn again
                        item.checked = isChecked;
                        // The item's name is the key the state is saved under.
                        ConfigService.saveValue(item.name, isChecked);
                        // The first switch turns push messages on and off
                        if (position == 0)
                        {
                            if (isChecked)
                            {
                                JPushInterface.resumePush(ReaderApplication.getContext());
                            }
                            else
                            {
                                JPushInterface.stopPush(ReaderApplication.getContext());
                            }
                        }
                    }
                });
                break;
            case NORMAL:
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.config_item_normal, null);
                TextView textView1 = (TextView) convertView.findViewById(R.id.text_view);
                textView1.setText(getItem(position).title);
                TextView textView2 = (TextView) convertView.findViewById(R.id.text_view_1);
                textView2.setText(getItem(position).name);
                break;
            case ICON:
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.config_item_icon, null);
                // The image comes from the item's own resource id.
                ImageView imgView = (ImageView) convertView.findViewById(R.id.img_icon);
                imgView.setImageResource(getItem(position).imgResId);
                TextView textView3 = (TextView) convertView.findViewById(R.id.text_view);
                textView3.setText(getItem(position).title);
                TextView textView4 = (TextView) convertView.findViewById(R.id.text_view_1);
                textView4.setText(getItem(position).name);
                break;
            default:
                return convertView;
        }
        return convertView;
    }
}
