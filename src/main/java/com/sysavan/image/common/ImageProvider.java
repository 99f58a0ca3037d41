/*
 * Queries the MediaStore for JPEG and PNG images on a background AsyncTask and groups them by the
 * name of their parent directory into folder models. It then puts one aggregate folder holding
 * every grouped image at the front of the list. The caller builds the provider with a listener and
 * calls getImageFolders, and later receives the list through imgFolderUpdata in onPostExecute.
 * Folder order follows the first time each directory name appears in the query, which is sorted by
 * DATE_ADDED ascending.
 */
package com.sysavan.image.common;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.sysavan.image.model.ImageModel;
import com.sysavan.image.model.ImgFolderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageProvider {
    Context context;
    ImageDataListener imageDataListener;
    public ImageProvider(Context context,ImageDataListener imageDataListener) {
        this.context = context;
        this.imageDataListener = imageDataListener;
    }

    /**
     * 获取所有图片目录
     */
    public  void getImageFolders() {
        // Each call starts a new task, and the result arrives later through the listener rather
        // than as a return value.
        new ImgFolderTask().execute();
    }


    class ImgFolderTask extends AsyncTask<Void, Void, List<ImgFolderModel>> {
        @Override
        protected void onPostExecute(List<ImgFolderModel> folderModels) {
            super.onPostExecute(folderModels);
            // Exceptions in doInBackground are caught, so this still receives whatever list was
            // built before the failure, possibly an empty one.
            imageDataListener.imgFolderUpdata(folderModels);
            Log.e("sysavan","onPostExecute:"+folderModels.size());
        }

        @Override
        protected List<ImgFolderModel> doInBackground(Void... voids) {
            List<ImgFolderModel> folderModels = new ArrayList<>();
            Cursor cursor = null;
            long startTime = System.currentTimeMillis();
            try {
                 // Fetches only the file path and row id columns, filtered to two MIME types and
                 // ordered by DATE_ADDED, so the first image seen for each folder is its earliest
                 // added.
                 cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.MIME_TYPE + "= ? or " + MediaStore.Images.Media.MIME_TYPE + "= ?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED);

                List<Image> datas = new ArrayList<>();
                // Rows are copied into Image records before any grouping starts.
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    Image image = new Image(id, path);
                    datas.add(image);
                }

                List<String> dirs = new ArrayList<>();
                Map<String, List<ImageModel>> map = new LinkedHashMap<>();
                List<ImageModel> allImageModels = new ArrayList<>();
                for (Image data : datas) {
                    File file = new File(data.path);
                    // A path with no parent directory is skipped and appears in no folder, not
                    // even the aggregate one.
                    if (file.getParentFile() == null) {
                        continue;
                    }
                    String dirName = file.getParentFile().getName();
                    // The grouping key is the directory's short name, not its absolute path, so
                    // /a/Camera and /b/Camera merge into one folder whose dir is whichever was
                    // seen first. Each image costs a linear scan over the distinct names seen so
                    // far.
                    if (!dirs.contains(dirName)) {
                        dirs.add(dirName);

                        ImgFolderModel folderModel = new ImgFolderModel();
                        folderModel.setDir(file.getParentFile().getAbsolutePath());
                        // The first image seen for a directory becomes its cover, together with
                        // that image's id.
                        folderModel.setFistImgPath(data.path);
                        folderModel.setId(data.id);
                        folderModel.setName(dirName);
                        folderModels.add(folderModel);

                        map.put(dirName, new ArrayList<>());
                    }

                    ImageModel imageModel = new ImageModel();
                    imageModel.setId(data.id);
                    imageModel.setPath(data.path);
                    List<ImageModel> imageModels = map.get(dirName);
                    imageModels.add(imageModel);
                    map.put(dirName, imageModels);
                }

                // Each folder's list and count are filled only after all rows are grouped. The
                // aggregate list is built folder by folder, so it is ordered by folder first and
                // by date second.
                for (ImgFolderModel folderModel : folderModels) {
                    folderModel.setImageModels(map.get(folderModel.getName()));
                    folderModel.setCount(map.get(folderModel.getName()).size());
                    allImageModels.addAll(map.get(folderModel.getName()));
                }

                // The aggregate entry borrows the first folder's cover path and id, has no dir
                // set, and goes in at index 0. With no images, get(0) throws, the catch below
                // absorbs it, and an empty list is returned.
                ImgFolderModel folderModel = new ImgFolderModel();
                folderModel.setFistImgPath(folderModels.get(0).getFistImgPath());
                folderModel.setId(folderModels.get(0).getId());
                folderModel.setName("全部");
                folderModel.setCount(allImageModels.size());
                folderModel.setImageModels(allImageModels);
                folderModels.add(0, folderModel);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Closes the cursor whether or not the grouping succeeded.
                if (cursor != null) {
                    cursor.close();
                }
            }
            long endTime = System.currentTimeMillis();
            Log.e("sysavan","ImgFolderTask耗时："+(endTime-startTime));
            return folderModels;
        }
    }


    /**
     * Holds the id and path of one cursor row between the query and the grouping pass.
     */
    private class Image {
        int id;
        String path = "";

        public Image(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }
}
