/*
 * Builds an image picker overlay from a layout, with a folder spinner above a grid of images.
 * ImageProvider reports folders through a callback that appends them to imgFolderModelList, the
 * same list the folder adapter reads. Choosing a folder copies that folder's images into
 * mImageModelList, the list the grid adapter reads, and refreshes the grid. The grid adapter
 * reports checked images; confirm passes them to the listener given to show, cancel passes null,
 * and both then detach the view from its parent.
 */
package com.sysavan.image;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysavan.common.util.BLog;
import com.sysavan.common.util.UIHelper;
import com.sysavan.image.adapter.FolderAdapter;
import com.sysavan.image.adapter.ImageListAdapter;
import com.sysavan.image.common.ImageDataListener;
import com.sysavan.image.common.ImageProvider;
import com.sysavan.image.model.ImageModel;
import com.sysavan.image.model.ImgFolderModel;

import java.util.ArrayList;
import java.util.List;

public class SysavanImage {
    private Activity activity;

    private List<ImageModel> mImageModelList = new ArrayList<>();
    private List<ImgFolderModel> imgFolderModelList = new ArrayList<>();
    /**
     * Static and public, so the limit is shared by every picker and read directly by
     * ImageListAdapter on each click.
     */
    public static int MAX_COUNT = 5;
    private Spinner mSpinner;
    private BaseAdapter folderAdapter = null;
    private TextView tvSure;
    /**
     * Stays null until the first check event; after that it is the adapter's own checked list, not
     * a copy.
     */
    private List<ImageModel> checkedImageModels;
    /**
     * Set by show; the confirm and cancel handlers check it for null before calling it.
     */
    private SysavanImageListener listener;
    private final View view;
    private BaseAdapter imageListAdapter;

    public SysavanImage(Activity activity) {
        this.activity = activity;
        UIHelper.init(activity);
        // Inflated with no parent, so it appears only once show adds it to a container.
        view = LayoutInflater.from(activity).inflate(UIHelper.layoutID("sysavan_image_list"), null);
        GridView gridView = view.findViewById(UIHelper.ID("gridView"));
        mSpinner = view.findViewById(UIHelper.ID("spinner"));
        tvSure = view.findViewById(UIHelper.ID("tv_sure"));
        view.findViewById(UIHelper.ID("title")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BLog.d("点击背景");
            }
        });
        ImageProvider imageProvider = new ImageProvider(activity, new ImageDataListener() {
            @Override
            public void imgFolderUpdata(List<ImgFolderModel> imgFolderModels) {
                // Folders are appended, not replaced, into the list folderAdapter wraps, so
                // notifying that adapter redraws the spinner.
                imgFolderModelList.addAll(imgFolderModels);
                folderAdapter.notifyDataSetChanged();
                Log.e("sysavan", "imgFolderUpdata:" + imgFolderModelList.size());

            }
        });
        imageProvider.getImageFolders();

        // The grid adapter gets mImageModelList itself, so the folder handler can refill it in
        // place.
        imageListAdapter = new ImageListAdapter(activity, view,mImageModelList, new ImageListAdapter.CheckListener() {
            @Override
            public void onCheck(List<ImageModel> imageModels) {

                // The label shows the current count, e.g. three checked images put 3 in the
                // parentheses.
                tvSure.setText("确定(" + imageModels.size() + ")");
                checkedImageModels = imageModels;


            }
        });

       tvSure.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // If nothing was ever checked the listener gets null rather than an empty list.
               if ( checkedImageModels!=null){
                   if (listener!=null){
                       listener.onSelectImgResult(checkedImageModels);

                   }
               }else {
                   if (listener!=null)
                   listener.onSelectImgResult(null);
               }
               ( (ViewGroup)(view.getParent())).removeView(view);
           }
       });

        view.findViewById(UIHelper.ID("tv_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)
                listener.onSelectImgResult(null);
                ( (ViewGroup)(view.getParent())).removeView(view);
            }
        });


        // Built on the same list the provider callback fills.
        folderAdapter = new FolderAdapter(activity, imgFolderModelList);
        gridView.setAdapter(imageListAdapter);
        mSpinner.setAdapter(folderAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                Log.d("sysavan", "onItemSelected:" + position);
                // position lines up with imgFolderModelList because the folder adapter is backed by
                // that same list.
                ImgFolderModel imgFolderModel = imgFolderModelList.get(position);
                // Refilling the shared list and notifying also clears all checks, because
                // ImageListAdapter's notifyDataSetChanged resets its checked list and select flags
                // first.
                mImageModelList.clear();
                mImageModelList.addAll(imgFolderModel.getImageModels());
                imageListAdapter.notifyDataSetChanged();
                // Hides the folder thumbnail in the spinner's collapsed view; FolderAdapter makes
                // it visible again on every bind.
                mSpinner.getSelectedView().findViewById(UIHelper.ID("icon")).setVisibility(View.GONE);



            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mSpinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }
    public void show(final SysavanImageListener listener) {
         // Uses the window's decor view as the host, so the picker covers the whole window.
         this.show((ViewGroup) activity.getWindow().getDecorView(),listener);
    }

    public void show(ViewGroup viewGroup,final SysavanImageListener listener) {
        this.listener = listener;
        // Confirm and cancel both remove the view again, so it can be shown later.
        viewGroup.addView(view);
    }
    public  void  setMaxSelectedPhoto(int count){
        // Takes effect on the next checkbox click, since the adapter reads MAX_COUNT there.
        MAX_COUNT = count;
    }


    /**
     * Receives the checked images on confirm, or null on cancel or when nothing was checked.
     */
    public interface SysavanImageListener {
        void onSelectImgResult(List<ImageModel> imgResult);
    }


}
