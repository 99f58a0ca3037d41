/*
 * Grid adapter that binds each image's micro thumbnail and checkbox, keeps the checked images in
 * the order they were checked, and passes that list to a CheckListener after every accepted
 * change. Tapping a thumbnail decodes the full file, sampled down to near screen size, into an
 * ImageView laid over the parent view until that view is tapped. Any notifyDataSetChanged call,
 * such as after a folder switch, first clears all checks and select flags, so selections never
 * carry across a refresh.
 */
package com.sysavan.image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.sysavan.common.util.BLog;
import com.sysavan.common.util.Screen;
import com.sysavan.common.util.UIHelper;
import com.sysavan.image.SysavanImage;
import com.sysavan.image.model.ImageModel;

import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over a list owned by SysavanImage; it tracks checked images in checkedList and
 * enforces SysavanImage.MAX_COUNT.
 */
public class ImageListAdapter extends BaseAdapter {
List<ImageModel> imageModels;
    /**
     * The same list object goes to the listener each time, so receivers see later changes to it.
     */
    List<ImageModel> checkedList = new ArrayList<>();
    Context context;
    CheckListener listener;
    /**
     * The preview click casts this to ViewGroup and adds the preview to it as a child.
     */
    View parentView;

public ImageListAdapter(Context context,View view, List<ImageModel> imageModels,CheckListener listener) {
        this.imageModels = imageModels;
    this.context = context;
    this.listener =listener;
        this.parentView = view;
        }

        @Override
        public int getCount() {
        return  imageModels.size();
        }

        @Override
        public Object getItem(int position) {
        return imageModels.get(position);
        }

        @Override
        public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list is refilled.
        return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
        // Only a new row is inflated; a recycled row reuses the holder from its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(UIHelper.layoutID("sysavan_item_image"), null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = view.findViewById(UIHelper.ID("imageView"));
            viewHolder.checkBox = view.findViewById(UIHelper.ID("checkBox"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
            
            // The thumbnail is looked up by the image's id on every bind.
            Bitmap bimage = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageModels.get(position).getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
            SoftReference<Bitmap> imageCache = new SoftReference<Bitmap>(bimage);
             Bitmap bitmap = imageCache.get();
            if (bitmap!=null) {
                viewHolder.imageView.setImageBitmap(bimage);
            }

            // The listener is set before the setChecked call below, and setChecked does not fire
            // onClick, so restoring state on bind leaves checkedList unchanged.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox)view;
                            boolean select = checkBox.isChecked();
                    // The checkbox has already flipped when onClick runs. At or past the limit a new
                    // check is undone; e.g. with MAX_COUNT 5 and 5 checked, a sixth is refused.
                    if (select&&checkedList.size()>= SysavanImage.MAX_COUNT){

                        checkBox.setChecked(false);
                        Toast.makeText(context,"最多只能发送"+SysavanImage.MAX_COUNT+"张图片",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Storing the flag on the model lets a recycled row restore the right state at
                    // the setChecked call below.
                    imageModels.get(position).setSelect(select);
                    if (select){
                        checkedList.add(imageModels.get(position));
                    }else {
                        // Removal matches by ImageModel.equals, which compares instances unless it
                        // is overridden.
                        checkedList.remove(imageModels.get(position));
                    }
                    Log.d("sysavan", "onCheckedChanged:" + checkedList.size());
                    // Passes the live checkedList itself, not a snapshot.
                    listener.onCheck(checkedList);
                }
            });
            // Restores the check from the model, since a recycled view still carries the previous
            // row's state.
            viewHolder.checkBox.setChecked(imageModels.get(position).isSelect());

            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Decodes the file sampled down to about the screen's size and shows it
                        // screen-sized over parentView; tapping the overlay removes it.
                        FileInputStream fis = new FileInputStream(imageModels.get(position).getPath());
                        int[] w_h = Screen.screenSize(context);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the image's dimensions, without decoding
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imageModels.get(position).getPath(), options);
                        // The sample size is the larger whole-number ratio of image to screen, at
                        // least 1; e.g. a 4000x3000 image on a 1080x1920 screen gives max(3, 1) =
                        // 3.
                        options.inSampleSize = Math.max(1, Math.max(options.outWidth / w_h[0], options.outHeight / w_h[1]));
                        options.inJustDecodeBounds = false;
                        // The bounds pass read the file by path, so this stream is still at its
                        // start.
                        Bitmap bitmap  = BitmapFactory.decodeStream(fis, null, options);
                        fis.close();
                        final ImageView imageView = new ImageView(context);
                        imageView.setImageBitmap(bitmap);
                        BLog.d("w:"+w_h[0]+"--h:"+w_h[1]);
                        // The preview is sized to the full screen in pixels, width then height.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w_h[0],w_h[1]);
                        imageView.setLayoutParams(params);
                        ((ViewGroup)parentView).addView(imageView);
                        // Tapping the preview removes it from whatever parent it is attached to.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ViewGroup)imageView.getParent()).removeView(imageView);
                            }
                        });
                        imageView.setBackgroundColor(Color.BLACK);

                    } catch (Exception e) {
                        // Any failure opening or decoding the file ends in a toast instead of a
                        // preview.
                        e.printStackTrace();
                        Toast.makeText(context,"图片无法打开",Toast.LENGTH_SHORT).show();
                    }

                }
            });


            return view;
        }

    @Override
    public void notifyDataSetChanged() {
        // The listener is not notified here, so a receiver holding checkedList sees it emptied.
        checkedList.clear();
  for (ImageModel imageModel : imageModels) {
      // Clears the flags on the list as it stands now, so a newly loaded folder starts unchecked.
      imageModel.setSelect(false);
  }
        super.notifyDataSetChanged();
    }

    class ViewHolder{
            ImageView imageView;
            CheckBox checkBox;
        }
        /**
         * Called after each accepted check or uncheck; a refused check past the limit does not
         * call it.
         */
        public interface  CheckListener{
                void  onCheck(List<ImageModel> imageModels);
        }
        }
