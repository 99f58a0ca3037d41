/*
 * Spinner adapter that shows each image folder as a thumbnail, a name and an image count. It reads
 * straight from a list it does not copy, so whoever changes that list must call
 * notifyDataSetChanged afterwards. Row views are recycled through a ViewHolder kept in each view's
 * tag.
 */
package com.sysavan.image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavan.common.util.UIHelper;
import com.sysavan.image.model.ImgFolderModel;

import java.util.List;

public class FolderAdapter extends BaseAdapter {
    /**
     * Held by reference; getCount and getView read it on every call.
     */
    List<ImgFolderModel> imgFolderModels;
    Context context;

    public FolderAdapter(Context context, List<ImgFolderModel> imgFolderModels) {
        this.imgFolderModels = imgFolderModels;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.imgFolderModels.size();
    }

    @Override
    public Object getItem(int position) {
        return imgFolderModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different folder once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(UIHelper.layoutID("sysavan_item_folder"), null);
            viewHolder = new ViewHolder();
            viewHolder.icon = view.findViewById(UIHelper.ID("icon"));
            viewHolder.name = view.findViewById(UIHelper.ID("name"));
            viewHolder.count = view.findViewById(UIHelper.ID("count"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The folder's id is passed to MediaStore as an image id, and the micro thumbnail is
        // fetched synchronously on each bind.
        Bitmap bimage = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imgFolderModels.get(position).getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
        viewHolder.icon.setImageBitmap(bimage);
        viewHolder.name.setText(imgFolderModels.get(position).getName());
        // The count is wrapped in parentheses, e.g. 12 shows as (12).
        viewHolder.count.setText("(" + imgFolderModels.get(position).getCount() + ")");
        // Reset on every bind because SysavanImage hides this icon in the selected view, and
        // recycled views would otherwise stay hidden.
        viewHolder.icon.setVisibility(View.VISIBLE);

        return view;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
    }
}
