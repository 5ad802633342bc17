/*
 * Renders each PaymentItem as an icon plus a name in the platform grid and lets the fragment map a
 * position back to a platform id. The list is kept as passed in. getCount reports zero for a null
 * list, so the grid then never asks getView for a row.
 */
package com.tortetro.mobilesdk.charge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetro.mobilesdk.charge.model.PaymentItem;
import com.tortetro.sdkcore.util.AppUtil;

import java.util.List;

public final class ChargePlatformAdapter extends BaseAdapter {

    private List<PaymentItem> platforms;
    private Context context;

    public ChargePlatformAdapter(Context context,List<PaymentItem> paymentItems){
        this.platforms = paymentItems;
        this.context = context;
    }
    @Override
    public int getCount() {
        if(platforms == null){
            return 0;
        }
        return platforms.size();
    }

    @Override
    public Object getItem(int i) {
        if(platforms == null){
            return null;
        }
        return platforms.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    private PaymentItem getModel(int i){
        if (platforms == null){
            return null;
        }
        return platforms.get(i);
    }

    /**
     * Used by the fragment's click handler to turn a grid position into the platform id sent to
     * the charge center.
     */
    public int getPlatformIdAt(int i){
        return platforms.get(i).getPlatformId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the passed-in view is not reused.
        View layout = LayoutInflater.from(context).inflate(AppUtil.getLayoutResId(context, "snail_charge_platform_item"), null);
        ViewHolder holder;
        holder = new ViewHolder();
        holder.icon = (ImageView)layout.findViewById(AppUtil.getResId(context,"snail_charge_image_icon","id"));
        holder.nameText = (TextView)layout.findViewById(AppUtil.getResId(context,"snail_charge_text_name","id"));
        layout.setTag(holder);
        PaymentItem item = this.platforms.get(i);
        // The image name is resolved to a drawable in the host package. getIdentifier returns 0
        // when no drawable matches, and that case falls back to snail_charge_icon_empty.
        int imageId = context.getResources().getIdentifier(item.getImageName(),"drawable",context.getPackageName());
        if(imageId == 0){
            imageId = AppUtil.getResId(context,"snail_charge_icon_empty","drawable");
        }
        // Only items flagged new get the marker background behind their icon.
        if(item.isNew()){
            holder.icon.setBackgroundResource(AppUtil.getDrawableResId(context,"snail_charge_icon_gridview_new"));
        }
        holder.icon.setImageResource(imageId);
        holder.nameText.setText(item.getName());
        return layout;
    }

    /**
     * Attached to each row as its tag, holding the icon and name views.
     */
    final class ViewHolder{
        private ImageView icon;
        private TextView nameText;
    }

}
