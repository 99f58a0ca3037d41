/*
 * Callback interface that receives the list of image folders once a folder query has finished.
 */
package com.sysavan.image.common;

import com.sysavan.image.model.ImgFolderModel;

import java.util.List;

/**
 * 图片目录查询完成的回调（主线程）
 */
public interface ImageDataListener {
    void imgFolderUpdata(List<ImgFolderModel> imgFolderModels);
}
